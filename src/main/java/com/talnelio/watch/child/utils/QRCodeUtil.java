/*
 * Encodes text as a QR bitmap with ZXing's BarcodeEncoder, and stores a shown bitmap as the
 * child's QR file. The two steps are separate calls: encode, show, then setQRCodeToView with the
 * same bitmap.
 */
package com.talnelio.watch.child.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.talnelio.watch.child.entity.Child;

import java.io.File;
import java.io.IOException;

/**
 * The QR image of a child's binding code.
 */
public class QRCodeUtil {
    /**
     * Side length in pixels of the square image.
     */
    private static final int QR_SIZE = 400;

    /** Encodes text as a QR_SIZE x QR_SIZE QR code bitmap. */
    public static Bitmap CreateQRCode(String text) throws WriterException {
        // WriterException reaches the caller, for example for text too long for a QR code.
        return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
    }

    /**
     * Keeps the shown QR image as a JPEG at FileUtil.getQrcodeFile, the file QRCodeAct shares.
     * A failed write only logs; the image on screen is not affected.
     */
    public static void setQRCodeToView(Activity activity, Bitmap bitmap, Child child) {
        File file = FileUtil.getQrcodeFile(activity, child.getImei());
        try {
            // getQrcodeFile has already made the folder. saveFile gets its parent and name back,
            // and writes a full-quality JPEG over any older image for the same imei.
            FileUtil.saveFile(bitmap, file.getParent(), file.getName());
        } catch (IOException e) {
            Log.d("QRCodeUtil", "save qrcode failed: " + e);
        }
    }
}
