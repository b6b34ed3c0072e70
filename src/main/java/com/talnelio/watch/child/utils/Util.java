/*
 * Static helpers for the child-watch client. They cover login and per-watch flags in shared
 * preferences via SPUtil, dialog sizing from screen metrics, locale checks and input validation.
 * They also keep a process-wide cache of the account's children and the selected child, loaded
 * through ChildDAOImpl, play notification sounds and vibration according to notifyMode, and build
 * avatar bitmaps and notification texts. Child lookups are keyed by getPhone, so the login id must
 * be saved before they return that account's data. The children list and currentChild are shared
 * static state read and replaced by getChildren, refreshChildren, containChild and the setters.
 */
package com.talnelio.watch.child.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.TldData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class Util {
	public static final float SVER = 11f;
	public static final String HOST = "203.0.113.10";
	public static final boolean isRelease = false;
	public static final int PORT = 8983;

	public static final double DEFAULT_LAT = 22.548271;
	public static final double DEFAULT_LON = 113.945636;
	public static final int MAX_CHILDREN = 8;

	/**
	 * Keyed by a child's childrenID as a decimal string; getHeadBitmap reads it and falls back to
	 * drawables on a miss.
	 */
	public static final Map<String, Bitmap> bitmapsMap = new HashMap<String, Bitmap>();
	public static volatile Map<String, TldData> tldDataMap = new ConcurrentHashMap<String, TldData>();
	/**
	 * An empty list means "not loaded"; getChildren reloads from the database whenever it finds it
	 * empty.
	 */
	private static volatile List<Child> children = new ArrayList<Child>();

	private static volatile Child currentChild;

	/**
	 * Holds the time of the last click accepted by isFastDoubleClick; a click inside the window
	 * does not update it.
	 */
	private static long lastClickTime;

	public static String getPhone(Context context) {
		return SPUtil.getString(context, "login_id");
	}

	public static void setPhone(Context context, String loginID) {
		SPUtil.put(context, "login_id", loginID);
	}

	public static String getPwd(Context context) {
		return SPUtil.getString(context, "password");
	}

	public static void setPwd(Context context, String pwd) {
		SPUtil.put(context, "password", pwd);
	}

	public static String getEmail(Context context) {
		return SPUtil.getString(context, "email");
	}

	public static void setEmail(Context context, String email) {
		SPUtil.put(context, "email", email);
	}

	public static boolean getDropState(Context context, String imei) {
		// The key is the IMEI with "drop_state" appended and no separator.
		return SPUtil.getBoolean(context, imei + "drop_state");
	}

	public static void setDropState(Context context, String imei, boolean state) {
		SPUtil.put(context, imei + "drop_state", state);
	}

	public static boolean getSPAreaState(Context context, String imei) {
		// Keyed by both login id and IMEI, e.g. "area_" + login + "_" + imei, so the same watch
		// keeps a separate flag for each account.
		String key = "area_" + getPhone(context) + "_"
				+ imei;
		return SPUtil.getBoolean(context, key);
	}

	public static void setSPAreaState(Context context, String imei,
			boolean isInArea) {
		String key = "area_" + getPhone(context) + "_"
				+ imei;
		SPUtil.put(context, key, isInArea);
	}

	public static void setDialogParams(WindowManager.LayoutParams lay, Context context,
			double perWidth) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is a fraction of the screen width, e.g. 720 px × 0.8 = 576 px; height always wraps
		// content.
		lay.width = (int) (dm.widthPixels * perWidth);
	}

	public static void setParams(WindowManager.LayoutParams lay, Context context,
			double perHeight, double perWidth) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// A fraction of 0 leaves that dimension as it already is in the params.
		if (perHeight != 0) {
			lay.height = (int) (dm.heightPixels * perHeight);
		}
		if (perWidth != 0) {
			lay.width = (int) (dm.widthPixels * perWidth);
		}
		Log.i("tag", "设置dialog的宽、高:" + lay.width + ',' + lay.height);
	}

	public static boolean isZh(Context context) {
		String language = getLocale(context);
		// This tests endsWith on the language code, while getLanguageLocale tests startsWith; for
		// a plain "zh" code both return true.
		return language.endsWith("zh");
	}

	public static int getLanguageLocale(Context context) {
		return getLocale(context).startsWith("zh") ? 1 : 0;
	}

	public static String getLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	public static boolean checkPassWord(String num) {
		boolean isPW = false;
		// Only length is checked: 6 to 16 characters inclusive, any characters. Null returns
		// false.
		if (num != null && num.length() > 5 && num.length() < 17) {
			return true;
		}
		return isPW;
	}

	public static boolean isEmail(String email) {
		if (!TextUtils.isEmpty(email)) {
			// Lowercasing first makes the suffix blacklist below case-insensitive.
			email = email.toLowerCase();
		} else {
			return false;
		}
		if (email.endsWith(".cm") || email.endsWith("@gmial.com")
				|| email.endsWith("@gamil.com") || email.endsWith("@gmai.com")) {
			return false;
		}
		Pattern emailer = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		return emailer.matcher(email).matches();
	}

	public static Child getChildByImei(Context context, String imei) {
		ChildDAOImpl childDAO = new ChildDAOImpl(context);
		return childDAO.getChild(getPhone(context), imei);
	}

	public static Child getChildByWearID(Context context, long wearID) {
		ChildDAOImpl childDAO = new ChildDAOImpl(context);
		return childDAO.getChild(getPhone(context), wearID);
	}

	public static Child getCurrentChild(Context context) {
		// The cached selection counts only if it has a non-empty IMEI. Otherwise the first child
		// is returned without being stored here, though getChildren may set it while loading. With
		// no children the result is null.
		if (currentChild != null
				&& !TextUtils.isEmpty(currentChild.getImei())) {
			return currentChild;
		} else {
			List<Child> children = getChildren(context);
			if (children.size() > 0) {
				return children.get(0);
			} else {
				return null;
			}
		}
	}

	public static void setCurrentChild(Child child) {
		Log.d("setCurrentChild");
		currentChild = child;
	}

	public static void setCurrentChild(Context context, String imei) {
		currentChild = getChildByImei(context, imei);
	}

	public static void clearCurrentChild() {
		currentChild = null;
	}

	public static List<Child> getChildren(Context context) {
		// An account with no children finds the list empty every time, so each call queries the
		// database again.
		if (children == null || children.size() <= 0) {
			ChildDAOImpl childDAO = new ChildDAOImpl(context);
			children = childDAO.getChildren(getPhone(context));
			// Selects the first child by default only when nothing is selected yet.
			if (currentChild == null && children.size() > 0) {
				currentChild = children.get(0);
			}
		}
		return children;
	}

	public static void setChildren(List<Child> childrenLoc) {
		children = childrenLoc;
	}

	public static void refreshChildren(Context context) {
		ChildDAOImpl childDAO = new ChildDAOImpl(context);
		// Always reloads. With an empty result the old selection is left untouched. Otherwise the
		// selection is kept if its IMEI is still present, or else moved to the first child.
		children = childDAO.getChildren(getPhone(context));
		if (children.size() < 1) {
			return;
		}
		List<Child> list = children;
		Child child = getCurrentChild(context);
		if (containChild(list, child)) {
			return;
		} else {
			Log.d("currentChild已被删除");
			setCurrentChild(children.get(0));
		}
	}

	/**
	 * Matches by IMEI. As a side effect it replaces currentChild with the freshly loaded object,
	 * so later reads see the reloaded fields.
	 */
	private static boolean containChild(List<Child> list, Child child) {
		boolean result = false;
		if (child == null) {
			return false;
		}
		for (Child c : list) {
			String imei = c.getImei();
			if (imei.equals(child.getImei())) {
				result = true;
				setCurrentChild(c);
				break;
			}
		}
		return result;
	}

	public static void startVibrate(Context context) {
		int mode = SPUtil.getInt(context, "notifyMode");
		// notifyMode 2 turns off vibration and 1 turns off sound (see playSound); any other value
		// enables both.
		if (mode != 2) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern alternates off/on durations in milliseconds, starting with no delay; -1
			// means it plays once without repeating.
			long[] pattern = new long[] { 0, 250, 200, 250, 150, 150, 75, 150,
					75, 150 };
			vibrator.vibrate(pattern, -1);
		}
	}

	public static void playSound(Context context, int resID) {
		int mode = SPUtil.getInt(context, "notifyMode");
		if (mode != 1) {
			MediaPlayer mp = MediaPlayer.create(context, resID);
			mp.setVolume(1.0f, 1.0f);
			// Each call creates its own player and frees it when playback ends, so overlapping
			// sounds do not share one instance.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
			Log.d("playSound");
		}
	}

	// 动态创建的手表mark图像
	public static Bitmap getHeadBitmap(Context context, Child child) {
		Bitmap b;
		// A null or 0 avatar id uses the gender default directly: 0 gives the male drawable, any
		// other value the female one. Otherwise the cached bitmap is used, with the same gender
		// fallback on a cache miss.
		if (child.getAvatarPicID() == null || child.getAvatarPicID() == 0) {
			if (child.getGender() == 0) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.share_male);
			} else {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.share_female);
			}
		} else {
			b = bitmapsMap.get(Long.toString(child.getChildrenID()));
			if (b == null) {
				if (child.getGender() == 0) {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.share_male);
				} else {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.share_female);
				}
			}
		}
		return b;
	}

	public static Bitmap getHeadBitmap(Context context, String watchID) {
		Child child = getChildByImei(context, watchID);
		Bitmap b;
		// An IMEI with no matching child gets the male default.
		if (child == null) {
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.share_male);
		} else {
			b = bitmapsMap.get(Long.toString(child.getChildrenID()));
			if (b == null) {
				if (child.getGender() == 0) {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.share_male);
				} else {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.share_female);
				}
			}
		}
		return b;
	}

	public static String getLanguage(Context context) {
		boolean isZh = isZh(context);
		return isZh ? "cn" : "en";
	}

	public static String getClientID() {
		return "ylf";
	}

	public static String getMap(Context context) {
		int mapType = SPUtil.getInt(context, "mapType");
		// Stored mapType 0 selects the first map value; any other value, including one never set,
		// selects the second.
		if (mapType == 0) {
			return "amap";
		} else {
			return "google";
		}
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Clicks within 300 ms of the last accepted one return true without moving lastClickTime.
		// With taps every 200 ms from t=0, t=200 is true and t=400 is false. A negative gap from a
		// clock change counts as a normal click.
		if (0 <= timeD && timeD <= 300) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static float getDegree(float a, float b, float c) {
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		// Law of cosines: this is the angle between sides a and b, opposite c. For a=3, b=4, c=5:
		// (9+16−25)/24 = 0, acos gives 90.00.
		double degree = Math.acos((a * a + b * b - c * c)
				/ (2.0 * b * a));
		degree = Math.toDegrees(degree);
		// Formatting with US symbols keeps a dot as the decimal separator, so parseFloat works
		// under any device locale.
		return Float.parseFloat(df.format(degree));
	}

	public static boolean hasGoogleService(Context context) {
		boolean hasService = false;
		try {
			int result = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);
			// Both checks must pass: Play services must report SUCCESS and the maps class must
			// load, otherwise the result is false.
			if (result == ConnectionResult.SUCCESS) {
				Log.d("GooglePlay result = " + result);
				Class.forName("com.google.android.maps.MapActivity");
				hasService = true;
			}
		} catch (ClassNotFoundException e) {
			hasService = false;
		}
		return hasService;
	}

	public static String getContent(Context context, String imei,
			int type, String... args) {
		ChildDAOImpl childDAO = new ChildDAOImpl(context);
		Child child = childDAO.getChild(Util.getPhone(context), imei);
		// Falls back to the IMEI as the display name when no child matches.
		String name = imei;
		if (child != null) {
			name = child.getChildrenName();
		}
		String content = "";
		if (type == 0) {
			// Type 0 reads args[0] directly, so callers must pass a collision level. Type 4
			// defaults to "0%" when no argument is given. Type 5 and unknown types return an empty
			// string.
			content = String.format(context
					.getString(R.string.notify_collision), name,
					getCillString(context, args[0]));
		} else if (type == 1) {
			content = String.format(context
					.getString(R.string.notify_watch_drop), name);
		} else if (type == 2) {
			content = String.format(context
					.getString(R.string.notify_watch_on), name);
		} else if (type == 3) {
			content = String.format(context
					.getString(R.string.notify_out_of_area), name);
		} else if (type == 4) {
			String powerString = "0%";
			if (args.length > 0) {
				powerString = args[0];
			}
			content = String.format(context
					.getString(R.string.notify_power_low), name, powerString);
		} else if (type == 6) {
			content = String.format(context
					.getString(R.string.notify_new_voice), name);
		} else if (type == 7) {
			content = String.format(
					context.getString(R.string.toast_fm_refresh), name);
		}
		return content;
	}

	private static String getCillString(Context context, String string) {
		int cill = 0;
		// Empty or unparsable input is treated as 0. For example "2" maps to hit_2, while "5" or
		// "-1" map to hit_3.
		if (TextUtils.isEmpty(string)) {
			cill = 0;
		} else {
			try {
				cill = Integer.parseInt(string);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (cill == 0) {
			return context.getString(R.string.hit_0);
		} else if (cill == 1) {
			return context.getString(R.string.hit_1);
		} else if (cill == 2) {
			return context.getString(R.string.hit_2);
		} else {
			return context.getString(R.string.hit_3);
		}
	}

	public static String getTitle(Context context, int type) {
		String[] titles = context.getResources().getStringArray(
				R.array.message_type);
		// A negative type passes this check and reaches the final else branch. Types 0–6, 9 and 10
		// use the same index, but type 8 reads titles[7] and type 7 reads titles[8].
		if (type >= titles.length) {
			return context.getString(R.string.message_type_null);
		} else {
			if (type == 0) {
				return titles[0];
			} else if (type == 1) {
				return titles[1];
			} else if (type == 2) {
				return titles[2];
			} else if (type == 3) {
				return titles[3];
			} else if (type == 4) {
				return titles[4];
			} else if (type == 5) {
				return titles[5];
			} else if (type == 6) {
				return titles[6];
			} else if (type == 8) {
				return titles[7];
			} else if (type == 7) {
				return titles[8];
			} else if (type == 9) {
				return titles[9];
			} else if (type == 10) {
				return titles[10];
			} else {
				return context.getString(R.string.message_type_null);
			}
		}
	}

	public static boolean isAppBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Inspects only the top task. It returns true just when that task's top activity is in
		// another package; a null or empty list returns false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
