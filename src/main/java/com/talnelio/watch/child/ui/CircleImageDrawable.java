/*
 * The constructor wraps the bitmap in a clamped BitmapShader once. Each draw computes a
 * scale-and-centre matrix from the current bounds, sets it on that shader and paints one circle
 * with it, so the bitmap itself is never resized. Alpha and colour filter changes go to the same
 * Paint and trigger a redraw.
 */
package com.talnelio.watch.child.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to the largest circle that fits the bounds (used for the avatars). The
 * bitmap's shorter side is scaled to the circle's diameter and centred.
 */
public class CircleImageDrawable extends Drawable {
    private Bitmap mBitmap;
    private Paint mPaint;

    public CircleImageDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (bitmap != null) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A null bitmap (no head could be decoded) draws nothing.
        if (mBitmap == null) {
            return;
        }
        Rect r = getBounds();
        float diameter = Math.min(r.width(), r.height());
        float side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        if (diameter <= 0 || side <= 0) {
            return;
        }
        // Example: 100x80 bounds and a 400x300 bitmap give diameter 80, side 300 and scale 80/300,
        // so the bitmap draws at about 106.7x80 and the extra width falls outside the circle.
        float scale = diameter / side;
        // Centre the bitmap on the bounds' centre.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scaled bitmap's centre is moved to the bounds' centre; with the example bounds at
        // 0,0 the bitmap lands at x 50 - 53.3 = -3.3 and y 40 - 40 = 0.
        matrix.postTranslate(r.exactCenterX() - mBitmap.getWidth() * scale / 2,
                r.exactCenterY() - mBitmap.getHeight() * scale / 2);
        mPaint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), diameter / 2, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means there is no intrinsic size; otherwise the size is a square of the bitmap's
        // shorter side, which is the part that draw fits into the circle.
        return mBitmap == null ? -1 : Math.min(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
