/*
 * Converts dp to pixels by screen density, and debounces taps with one timestamp shared by every
 * caller.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;

public class DisplayUtil {
	/**
	 * One value for the whole app, so a tap on one button also blocks a tap on another inside the
	 * window; it starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	/**
	 * dp to pixels for this screen's density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when the last call that returned false was less than ms milliseconds ago, so at most
	 * one call per ms window gets false.
	 */
	public static synchronized boolean isFastDoubleClick(long ms) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A negative gap, from a clock set back, counts as a new click rather than blocking.
		// Example: ms 500, last 1000, now 1300 gives 300, so true.
		if (0 <= timeD && timeD < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
