/*
 * Forwards debug and info messages to android.util.Log, using a default tag when no tag is given.
 */
package com.talnelio.watch.child.utils;

/**
 * Logging facade over android.util.Log. The one-argument forms log under a fixed tag.
 */
public class Log {
	private static final String TAG = "watch.child";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches
		// android.util.Log.
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
