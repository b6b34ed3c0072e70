/*
 * Draws a battery bar on a translucent dark background. The fill drawable is chosen by charge band
 * and widened with the charge, and the percentage is drawn in white at the right edge.
 * setBatteryPercent clamps the value to 0..100 and invalidates the view, which triggers onDraw.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talnelio.watch.child.R;

public class BatteryView extends View {
    private final int BATTERY_NORMAL = 75;
    private final int BATTERY_HIGH = 95;
    private final int BG_COLOR = 0x40000000;
    private int textMarginVertical = 1;
    private int textMarginRight = 5;
    public static final int BATTERY_LOW = 20;

    /**
     * Kept in 0..100 by setBatteryPercent. At 0 no fill drawable is chosen, so only the background
     * and the "0%" text are drawn.
     */
    private int batteryPercent = 0;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        int l = 0;
        int t = 0;

        setBackgroundColor(BG_COLOR);
        Drawable dr = null;
        // Bands: 1–19 red, 20–74 yellow, 75–94 green, 95–100 full.
        if (batteryPercent > 0 && batteryPercent < BATTERY_LOW) {
            dr = ContextCompat.getDrawable(getContext(), R.drawable.battery_bg_red);
        } else if (batteryPercent >= BATTERY_LOW && batteryPercent < BATTERY_NORMAL)  {
            dr = ContextCompat.getDrawable(getContext(), R.drawable.battery_bg_yellow);
        } else if (batteryPercent >= BATTERY_NORMAL && batteryPercent < BATTERY_HIGH)  {
            dr = ContextCompat.getDrawable(getContext(), R.drawable.battery_bg_green);
        } else if (batteryPercent >= BATTERY_HIGH && batteryPercent <= 100)  {
            dr = ContextCompat.getDrawable(getContext(), R.drawable.battery_bg_full);
        }

        if (dr != null) {
            int img_w = dr.getIntrinsicWidth();

            int b;

            if (batteryPercent >= BATTERY_HIGH && batteryPercent <= 100) {
                b = w;
            } else {
                // Width grows linearly from the drawable's intrinsic width at 0% to the whole view
                // at 95%; e.g. w = 200, img_w = 20 and 50% give 50 * 180 / 95 + 20 = 94 + 20 = 114
                // px.
                b = (batteryPercent * (w - img_w)) / BATTERY_HIGH + img_w;
            }
            dr.setBounds(l, t, b, h);
            dr.draw(canvas);
        }

        // 绘制电量百分比
        drawPowerPercent(canvas, w, h, t);
    }

    private void drawPowerPercent(Canvas canvas, int w, int h, int t) {
        int mv = dp2px(textMarginVertical);
        int mr = dp2px(textMarginRight);
        // Only left (w minus the right margin) and bottom (h minus the vertical margin) are used.
        // With right alignment the text ends at that x, and its baseline sits on that bottom.
        Rect textBounds = new Rect(w - mr, t + mv, w - mr, h - mv);
        Paint p = new Paint();
        p.setTextSize(dp2px(15));
        p.setTextAlign(Paint.Align.RIGHT);
        String percentText = batteryPercent + "%";
        p.setColor(Color.WHITE);
        canvas.drawText(percentText, textBounds.left, textBounds.bottom, p);
    }

    public void setBatteryPercent(int percent) {
        batteryPercent = Math.max(percent, 0);
        batteryPercent = Math.min(batteryPercent, 100);
        invalidate();
    }

    private int dp2px(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; e.g. 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dp * density + 0.5f);
    }
}
