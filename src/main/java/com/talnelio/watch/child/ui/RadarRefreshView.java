/*
 * A circular countdown view: a translucent pie that shrinks clockwise as progress climbs from 1 to
 * max. startRadar posts mRunnable every refreshTime ms. Each run increments progress through
 * dealProgress, which redraws and reposts until progress equals max, then clears imei and calls
 * the finish listener. cancerRadar and detaching from the window stop the loop and reset progress
 * to 0.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talnelio.watch.child.R;

public class RadarRefreshView extends View {
	public static final int DEFAULT_REFRESH_TIME = 150;

	private int progress = 0, max = 360, refreshTime = DEFAULT_REFRESH_TIME;

	private String imei;

	/**
	 * Runs on the UI thread via postDelayed, and each run advances progress by exactly one.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int mProgress = getProgress();
			mProgress++;
			dealProgress(mProgress);
		}
	};

	private Paint mPaint = new Paint();

	private OnFinishListener onFinishListener;

	private int colorWhiteHalf = ContextCompat.getColor(getContext(), R.color.color_white_half);

	public RadarRefreshView(Context context) {
		this(context, null);
	}

	public RadarRefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadarRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int center = getWidth() / 2;
		mPaint.setColor(colorWhiteHalf);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setAntiAlias(true);

		RectF oral = new RectF(0, 0, center * 2, center * 2);

		// rate maps progress onto degrees, so with max 360 it equals progress. Progress 90 gives a
		// sector starting at 0° (3 o'clock, since -90 is 12 o'clock) and sweeping 270°, so a
		// quarter has been eaten away.
		int rate = progress * 360 / max;
		canvas.drawArc(oral, -90 + rate, 360 - rate, true, mPaint);
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public void startRadar() {
		cancerRadar();
		// Progress starts at 1, so with max 360 and 150 ms the countdown takes 359 steps, about
		// 53.9 s.
		progress = 1;
		postDelayed(mRunnable, refreshTime);
	}

	private void dealProgress(int mProgress) {
		setProgress(mProgress);
		// Without a listener the runnable keeps posting, and setProgress wraps values past max
		// back down.
		if (mProgress == max && onFinishListener != null) {
			imei = null;
			onFinishListener.onFinish();
		} else {
			postDelayed(mRunnable, refreshTime);
		}
	}

	public void cancerRadar() {
		removeCallbacks(mRunnable);
		progress = 0;
	}

	public boolean isRadar() {
		// True only while a countdown is running, not before it starts or after it finishes.
		return !(progress == 0 || progress == max);
	}

	public boolean isOverTime() {
		// True once setImei stores a value, until a completed countdown clears it.
		return imei != null;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	private synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			// One subtraction wraps the value, e.g. 361 becomes 1 with max 360.
			progress -= max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancerRadar();
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
