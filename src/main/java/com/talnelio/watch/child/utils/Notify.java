/*
 * Builds and posts status-bar notifications, with one public method for each kind of event. Each
 * method picks a sound (every one except notifyBackToArea plays one), an Intent for HomeAct,
 * LoginAct or MessageAct, and a title and text. It then hands these to useNotifi, which adds the
 * icon, ticker, auto-cancel and optional vibration and posts the result. Every post uses
 * notification id 0 and PendingIntent request code 0, so a newer notification replaces the
 * previous one. Methods given an imei or a LocMark first look up the child's name to put into the
 * text.
 */
package com.talnelio.watch.child.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.LoginAct;
import com.talnelio.watch.child.app.MessageAct;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Message;

public class Notify {
	/**
	 * Set on each useNotifi call and read right after. No other method here reads it, so it only
	 * holds the last manager fetched.
	 */
	private static NotificationManager mNotificationManager;

	/**
	 * The same resource serves as the small icon and, once useNotifi decodes it to a bitmap, as
	 * the large icon.
	 */
	public static int getIcon() {
		return R.drawable.icon_app;
	}

	/**
	 * Shared by every notify method. Callers only choose the sound, target activity and wording;
	 * this method builds the rest.
	 */
	@SuppressWarnings("deprecation")
	private static void useNotifi(Context context, int icon,
			CharSequence contentTitle, CharSequence contentText,
			Intent notificationIntent) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(icon).setContentTitle(contentTitle)
				.setContentText(contentText);
		mBuilder.setTicker(context.getString(R.string.text_new_message));
		mBuilder.setAutoCancel(true);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), icon));
		// notify mode 2 means no vibration
		if (SPUtil.getInt(context, "notifyMode") != 2) {
			// The pattern alternates off and on, in milliseconds: wait 0, vibrate 300, pause 500,
			// then vibrate 700, about 1.5 s in all.
			mBuilder.setVibrate(new long[] { 0, 300, 500, 700 });
		}
		// Request code 0 on every call means intents for the same activity resolve to one
		// PendingIntent. FLAG_UPDATE_CURRENT keeps that PendingIntent and refreshes its extras
		// instead of creating another.
		PendingIntent resultIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultIntent);
		// Id 0 on every post means each new notification replaces whatever this class showed last
		// instead of stacking.
		mNotificationManager.notify(0, mBuilder.build());
	}

	public static void notifyPushTC(Context context, String imei) {
		// The broadcast goes out before the sound, the name lookup and the notification.
		SendBroadcasts.sendAction(context, MyConstants.ACTION_PUSH_TS);
		Util.playSound(context, R.raw.notificationsound);
		// The child is found by IMEI, and its name is the only format argument for
		// notify_push_tc_content.
		String wearName = Util.getChildByImei(context, imei).getChildrenName();
		Intent intent = new Intent(context, HomeAct.class);
		useNotifi(context, getIcon(),
				context.getString(R.string.notify_push_tc), String.format(
						context.getString(R.string.notify_push_tc_content),
						wearName), intent);
	}

	public static void notifyKotOffLine(Context context) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, LoginAct.class);
		useNotifi(context, getIcon(),
				context.getString(R.string.notify_kot_title),
				context.getString(R.string.notify_kot), notificationIntent);
	}

	public static void notifyPower(Context context, Message message) {
		// dididi is used by notifyPower, notifyOutOfArea and notifyBleDisconnected. The other
		// methods that play a sound use notificationsound.
		Util.playSound(context, R.raw.dididi);
		Intent notificationIntent = new Intent(context, HomeAct.class);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyOutOfArea(Context context, Message message) {
		Util.playSound(context, R.raw.dididi);
		Intent notificationIntent = new Intent(context, HomeAct.class);
		// setFlags replaces any existing flags, then addFlags adds NEW_TASK. CLEAR_TASK only works
		// together with NEW_TASK, so swapping these two calls would lose NEW_TASK.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyBackToArea(Context context, String imei) {
		// No sound is played here, only the notification appears.
		String name = Util.getChildByImei(context, imei).getChildrenName();
		Intent notificationIntent = new Intent(context, HomeAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(
				context,
				getIcon(),
				context.getString(R.string.notify_warning),
				String.format(context.getString(R.string.notify_back_to_area),
						name), notificationIntent);
	}

	public static void notifyVoice(Context context, Message message) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, HomeAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyBleDisconnected(Context context) {
		Log.d("zdk", "notifyBleDisconnected");
		Util.playSound(context, R.raw.dididi);
		Intent notificationIntent = new Intent(context, HomeAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Here blu_is_child_nearby is the title and notify_warning is the body. notifyBackToArea
		// and notifyPositionTo use notify_warning as the title instead.
		useNotifi(context, getIcon(),
				context.getString(R.string.blu_is_child_nearby),
				context.getString(R.string.notify_warning), notificationIntent);
	}

	public static void notifyPushEvent(Context context, Message message) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, MessageAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyPositionTo(Context context, LocMark locMark) {
		Util.playSound(context, R.raw.notificationsound);
		// The child is found by the LocMark's children ID, not by IMEI. The format gets the
		// child's name first and the mark's name second: a child "Ann" at mark "School" gives
		// format(template, "Ann", "School").
		String childrenName = Util.getChildByWearID(context,
				locMark.getChildrenID()).getChildrenName();
		Intent notificationIntent = new Intent(context, HomeAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(
				context,
				getIcon(),
				context.getString(R.string.notify_warning),
				String.format(context.getString(R.string.notify_position_to),
						childrenName, locMark.getName()), notificationIntent);
	}

	public static void notifyPushBind(Context context, Message message) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, MessageAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyPushReplyBind(Context context, Message message) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, MessageAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyPushFM(Context context, Message message) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, HomeAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}

	public static void notifyPushAdmin(Context context, Message message) {
		Util.playSound(context, R.raw.notificationsound);
		Intent notificationIntent = new Intent(context, MessageAct.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		useNotifi(context, getIcon(), message.getTitle(), message.getContent(),
				notificationIntent);
	}
}
