/*
 * Keeps the CPU awake, and the Wi-Fi radio too when on Wi-Fi, during network work, and answers
 * connectivity questions. lock and unLock share two lazily created, process-wide locks, and every
 * lock step is skipped when the WAKE_LOCK permission is absent. Calls pair as lock then unLock.
 * Because acquire happens only when a lock is not held, repeated lock calls do not stack, so one
 * unLock releases everything. The connectivity helpers (hasNetwork, getNetWorkInfo, ping) stand
 * alone and share no state.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SocketUtil {
	private static final String PERMISSION_WAKE_LOCK = "android.permission.WAKE_LOCK";
	private static final String WAKE_LOCK_NAME = "com.talnelio.watch.child.utils.SocketUtil.wake_lock_name";
	private static final String WIFI_LOCK_NAME = "com.talnelio.watch.child.utils.SocketUtil.wifi_lock_name";

	/**
	 * Created once on first use and reused for the life of the process, so lock and unLock always
	 * act on the same objects.
	 */
	private static volatile WakeLock WAKE_LOCK = null;
	private static volatile WifiLock WIFI_LOCK = null;

	public static void lock(Context context) {
		// Without the permission the getters return null, so this guard also prevents calling
		// isHeld on null.
		if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
			WakeLock wl = getWakeLock(context.getApplicationContext());
			// The locks are reference counted, so each acquire needs its own release. Acquiring
			// only when not held keeps the count at one at most.
			if (!wl.isHeld()) {
				wl.acquire();
			}
			// The Wi-Fi lock is taken only when the active network is Wi-Fi at the moment of
			// locking.
			if (isWifi(context)) {
				WifiLock wfLock = getWifiLock(context.getApplicationContext());
				if (!wfLock.isHeld())
					wfLock.acquire();
			}
		}
	}

	public static void unLock(Context context) {
		if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
			WakeLock wl = getWakeLock(context.getApplicationContext());
			if (wl.isHeld()) {
				wl.release();
			}
			// Released regardless of the current network type, because the network may have
			// changed since lock acquired it.
			WifiLock wfLock = getWifiLock(context.getApplicationContext());
			if (wfLock.isHeld()) {
				wfLock.release();
			}
		}
	}

	/**
	 * True only when an active network exists, is available and reports TYPE_WIFI.
	 */
	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isWifi = false;
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifi = true;
			}
		}
		return isWifi;
	}

	/**
	 * 获取Wifi锁
	 */
	private static WifiLock getWifiLock(Context context) {
		WifiLock ret = null;
		// The empty branch leaves ret null, so callers must check the permission first, as lock
		// and unLock do.
		if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
		} else {
			if (WIFI_LOCK == null) {
				WifiManager mgr = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WIFI_LOCK = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
						WIFI_LOCK_NAME);
				WIFI_LOCK.setReferenceCounted(true);
			}
			ret = WIFI_LOCK;
		}
		return ret;
	}

	/**
	 * 获取电源锁
	 */
	private final synchronized static WakeLock getWakeLock(Context context) {
		WakeLock ret = null;
		if (context.checkCallingOrSelfPermission(PERMISSION_WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
		} else {
			if (WAKE_LOCK == null) {
				PowerManager mgr = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				WAKE_LOCK = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						WAKE_LOCK_NAME);
				WAKE_LOCK.setReferenceCounted(true);
			}
			ret = WAKE_LOCK;
		}
		return ret;
	}

	/**
	 * Returns false when there is no manager, no active network, or the network is unavailable or
	 * not connected or connecting. On Wi-Fi the result comes from pingSupplicant; any other type
	 * returns true. Any exception also yields false.
	 */
	public static boolean getNetWorkInfo(Context context) {
		boolean result = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				if (networkinfo == null || !networkinfo.isAvailable()) {
					result = false;
				} else {
					if (!networkinfo.isConnectedOrConnecting()) {
						result = false;
					} else {
						if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
							Log.d("当前网络类型--wifi");
							WifiManager mWifiManager = (WifiManager) context
									.getSystemService(Context.WIFI_SERVICE);
							result = mWifiManager.pingSupplicant();
						} else {
							Log.d("当前网络类型--其他");
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Checks only availability, not connection state, so it can be true where getNetWorkInfo
		// is false.
		return ni != null && ni.isAvailable();
	}

	// ping 地址

	public static boolean ping() {
		String result = null;
		try {
			String ip = "www.baidu.com";
			// -c 3 sends three probes and -w 100 sets the overall deadline in seconds. The calling
			// thread blocks until the process ends, so this should not run on the UI thread.
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping3次
			// 读取ping的内容
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			// All output is drained before waitFor so the child process cannot stall on a full
			// output pipe.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			Log.d("ping result : " + stringBuffer.toString());
			// ping的状态
			int status = p.waitFor();
			// Exit status 0 means at least one reply came back; any other status returns false.
			if (status == 0) {
				result = "success";
				// The finally block still runs and logs "success" before this return takes effect.
				return true;
			} else {
				result = "failed";
			}
		} catch (IOException e) {
			result = "IOException";
		} catch (InterruptedException e) {
			result = "InterruptedException";
		} finally {
			Log.d("pint result = " + result);
		}
		return false;
	}

}
