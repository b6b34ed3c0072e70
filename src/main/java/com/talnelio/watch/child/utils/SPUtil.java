/*
 * Wraps one private SharedPreferences file: typed getters with fixed defaults, and put overloads
 * that save in the background. Every call opens the file by the same name, so all callers see the
 * same values.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. A missing key reads as 0, false or "".
 */
public class SPUtil {
	private static final String FILE_NAME = "watch_child_prefs";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		// A stored 0 and a missing key read the same, so callers cannot tell them apart.
		return getSp(context).getInt(key, 0);
	}

	public static boolean getBoolean(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void put(Context context, String key, int value) {
		// apply updates memory at once and disk in the background, so a following get sees the
		// value, but a process killed right after may lose it.
		getSp(context).edit().putInt(key, value).apply();
	}

	public static void put(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).apply();
	}

	public static void put(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).apply();
	}
}
