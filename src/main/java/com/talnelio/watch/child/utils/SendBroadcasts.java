/*
 * Sends broadcasts that stay inside this app. Each public method builds an Intent for a given or
 * fixed action and attaches at most one extra under a fixed key ("data", "msg", "int", "long",
 * "event", "locMark", "packet", "message", "enable" or "mac"). All of them end in sendInPackage,
 * which limits delivery to this app's own package. A receiver must read the extra with the same
 * key and type the sender used. A static counter records how many TLD push broadcasts this process
 * has sent.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.content.Intent;

import com.talnelio.watch.child.entity.Event;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.MyPacket;

public class SendBroadcasts implements MyConstants {
	private static String TAG = "SendBroadcasts";
	/**
	 * Only the String-message overload increments this, and only for the TLD push action. Nothing
	 * resets it, so it counts from process start.
	 */
	private static int count = 0;

	/**
	 * Sends a bare action with no extras; the connected, disconnected and cannot-find helpers
	 * reuse it.
	 */
	public static void sendAction(Context context, String action) {
		Log.d(TAG, "发送广播:" + action);
		Intent intent = new Intent(action);
		sendInPackage(context, intent);
	}

	/**
	 * Receivers get the array back under the key "data".
	 */
	public static void send(Context context, String action, String[] data) {
		Log.d(TAG, "发送广播:" + action);
		Intent intent = new Intent(action);
		intent.putExtra("data", data);
		sendInPackage(context, intent);
	}

	// msg
	public static void sendAction(Context context, String action, String msg) {
		Log.d(TAG, "发送广播:" + action);
		// Action must be non-null because equals is called on it. Only this one action string
		// bumps the counter.
		if (action.equals("com.talnelio.child.watch.ACTION_PUSH_TLD")) {
			count++;
			Log.d("发送了多少个TLD:" + count);
		}
		Intent intent = new Intent(action);
		intent.putExtra("msg", msg);
		sendInPackage(context, intent);
	}

	// state
	public static void sendAction(Context context, String action, int state) {
		Log.d(TAG, "发送广播:" + action);
		Intent intent = new Intent(action);
		// The key is the literal "int", so receivers must call getIntExtra("int", default).
		intent.putExtra("int", state);
		sendInPackage(context, intent);
	}

	// wearID
	public static void sendAction(Context context, String action, long wearID) {
		Log.d(TAG, "发送广播:" + action);
		Intent intent = new Intent(action);
		// The value goes under the key "long" rather than a name tied to its meaning.
		intent.putExtra("long", wearID);
		sendInPackage(context, intent);
	}

	// 蓝牙后台运行
	public static void sendBleRunBackground(Context context, boolean enable) {
		// Unlike the generic overloads, this sends without logging.
		Intent intent = new Intent("com.talnelio.child.watch.ACTION_BLE_RUN_BACKGROUND");
		intent.putExtra("enable", enable);
		sendInPackage(context, intent);
	}

	// 已经连接到手表蓝牙
	public static void sendBleConnected(Context context) {
		sendAction(context, "com.talnelio.child.watch.ACTION_BLE_CONNECTED");
	}

	// 已经失去手表蓝牙连接
	public static void sendBleDisconnected(Context context) {
		sendAction(context, "com.talnelio.child.watch.ACTION_BLE_DISCONNECTED");
	}

	// 正在扫描手表
	public static void sendBleFindAndConnecting(Context context, String mac) {
		Intent intent = new Intent("com.talnelio.child.watch.ACTION_BLE_FIND_AND_CONNECTING");
		// The MAC string travels under the key "mac".
		intent.putExtra("mac", mac);
		sendInPackage(context, intent);
	}

	// 找不到手表
	public static void sendBleCannotFindWatch(Context context) {
		sendAction(context, "com.talnelio.child.watch.ACTION_BLE_CANNOT_FIND_WATCH");
	}

	// event
	public static void sendEvent(Context context, String action, Event event) {
		Log.d(TAG, "发送广播:" + action);
		Intent intent = new Intent(action);
		// Receivers read this extra under the key "event".
		intent.putExtra("event", event);
		sendInPackage(context, intent);
	}

	// loc
	public static void sendAction(Context context, String action, LocMark loc) {
		Log.d(TAG, "发送广播:" + action);
		Intent intent = new Intent(action);
		// Receivers read this extra under the key "locMark".
		intent.putExtra("locMark", loc);
		sendInPackage(context, intent);
	}

	// packet
	public static void sendAction(Context mContext, String action,
			MyPacket packet) {
		// The packet is stored under "packet" and, unlike the other overloads, is not logged.
		Intent intent = new Intent(action);
		intent.putExtra("packet", packet);
		sendInPackage(mContext, intent);
	}

	public static void sendPushAudio(Context context, Message message) {
		sendMessage(context, message, "com.talnelio.child.watch.ACTION_PUSH_AUDIO");
	}

	public static void sendPowerLow(Context context, Message message) {
		sendMessage(context, message, "com.talnelio.child.watch.ACTION_CHECK_POWER_LOW");
	}

	public static void sendPushEvent(Context context, Message message) {
		sendMessage(context, message, "com.talnelio.child.watch.ACTION_PUSH_TE");
	}

	public static void sendOutOfArea(Context context, Message message) {
		sendMessage(context, message, "com.talnelio.child.watch.ACTION_CHECK_AREA_OUT");
	}

	/**
	 * Shared by the four Message helpers, which differ only in action; the payload always uses the
	 * key "message".
	 */
	private static void sendMessage(Context context, Message message,
			String action) {
		Intent intent = new Intent(action);
		intent.putExtra("message", message);
		sendInPackage(context, intent);
	}

	private static void sendInPackage(Context context, Intent intent) {
		// Setting the package makes the broadcast implicit-but-scoped: only receivers inside this
		// application get it, whether declared in the manifest or registered at runtime.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
