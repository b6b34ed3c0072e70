/*
 * Builds the paths of avatars, voice files and QR images under one storage root, and writes and
 * reads those files. Every getter goes through getRoot, giving head/<id>.jpg,
 * audio/<imei>/<id>.amr and qrcode/<imei>.jpg. Only getQrcodeFile and saveFile create folders. The
 * other getters just name them, so writers must use saveFile or create the folder first.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talnelio.watch.child.entity.Voice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Where the app keeps avatars, voice messages and the QR image, under its own files folder on
 * external storage (the internal one when there is none), and the file reads and writes on them.
 */
public class FileUtil {

	/**
	 * Each getter calls this again, so if external storage comes or goes between calls, paths can
	 * move between the two roots.
	 */
	private static File getRoot(Context context) {
		File root = context.getExternalFilesDir(null);
		return root != null ? root : context.getFilesDir();
	}

	public static String getHeadFolder(Context context) {
		return new File(getRoot(context), "head").getAbsolutePath();
	}

	/**
	 * Avatars are named by their avatar id: 12 gives "12.jpg".
	 */
	public static String getHeadFileName(Long avatarPicID) {
		// A null id still concatenates, giving "null.jpg".
		return avatarPicID + ".jpg";
	}

	public static String getHeadFilePath(Context context, Long avatarPicID) {
		return new File(getHeadFolder(context), getHeadFileName(avatarPicID)).getAbsolutePath();
	}

	/**
	 * Each watch's voices get a folder named by its imei, used as given.
	 */
	public static String getAudioFolder(Context context, String imei) {
		return new File(new File(getRoot(context), "audio"), imei).getAbsolutePath();
	}

	/**
	 * Named like the recorder's files, digits then ".amr", so the name parses back to the id.
	 */
	public static String getAudioFileName(long audioID) {
		return audioID + ".amr";
	}

	public static String getAudioPath(Context context, String imei, long audioID) {
		return new File(getAudioFolder(context, imei), getAudioFileName(audioID)).getAbsolutePath();
	}

	/**
	 * The file the QR code image of this watch is written to for sharing. Its folder is created.
	 */
	public static File getQrcodeFile(Context context, String imei) {
		File dir = new File(getRoot(context), "qrcode");
		// The result of mkdirs is ignored here, so a folder that cannot be made shows up only when
		// the file is written.
		dir.mkdirs();
		return new File(dir, imei + ".jpg");
	}

	/**
	 * Writes the bitmap as a JPEG. The folder is created when missing.
	 */
	public static void saveFile(Bitmap bitmap, String dir, String fileName) throws IOException {
		saveFile(Bitmap2Bytes(bitmap), dir, fileName);
	}

	/**
	 * Writes the bytes as they are. The folder is created when missing.
	 */
	public static void saveFile(byte[] bytes, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		// An existing folder is reused; one that cannot be made ends the call with an IOException
		// naming it, before any stream opens.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// FileOutputStream replaces a file of the same name, so saving under the same id or imei
		// overwrites the old image.
		OutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			out.write(bytes);
		} finally {
			// Closing in finally releases the file even when write throws, and the exception still
			// reaches the caller.
			out.close();
		}
	}

	/**
	 * The bitmap as JPEG bytes, the form the avatar upload declares.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 100 is the highest JPEG quality, so these bytes are as large as this format makes them.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Null when the bytes are missing or are not an image.
	 */
	public static Bitmap getBitmapFromByte(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// decodeByteArray itself returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Deletes the voice's audio file, if it has one.
	 */
	public static void deleteVoice(Voice voice) {
		// A null path means no file. The result of delete is ignored, so an already missing file
		// is no error.
		if (voice.getFilePath() != null) {
			new File(voice.getFilePath()).delete();
		}
	}

	/**
	 * Each voice is handled on its own. A null list throws from the loop.
	 */
	public static void deleteVoices(List<Voice> voices) {
		for (Voice voice : voices) {
			deleteVoice(voice);
		}
	}
}
