/*
 * Turns watch reports into user alerts. checkEvent handles discrete events (vibration, band
 * removed, band put back). checkTldData handles periodic data by checking the geofence, battery
 * level and arrival at marked places. Each check first reads a per-device switch from settings and
 * returns if it is missing or "0". Per-device state makes alerts fire once per transition; it is
 * kept through Util (drop state, inside-fence state) or in LocMark rows (notified flag). Alerts
 * are stored as messages and announced by a DB-changed broadcast. They then go out as an in-app
 * broadcast in the foreground or as a system notification otherwise.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.talnelio.watch.child.dbs.FenceAreaDAOImpl;
import com.talnelio.watch.child.dbs.LocMarkDAOImpl;
import com.talnelio.watch.child.dbs.MessageDAOImpl;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Event;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.Loc;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.entity.Wifi;

import java.util.List;

public class Check implements MyConstants {
	public static void checkEvent(Context context, Event event) {
		// Type 0 alerts only when the switch is on and the value reaches the stored level, or when
		// no level is stored. For example, level 3 drops value 2 and passes value 5.
		if (event.getMessageType() == 0) { // 若果是震动
			Set set = new SetDAOImpl(context).getSet(event.getImei(),
					"cillSwitch");
			if (set != null && !set.getParaValue().equals("0")) {
				set = new SetDAOImpl(context).getSet(event.getImei(),
						"cillLevel");
				if (set == null
						|| event.getValue() >= Integer
								.parseInt(set.getParaValue())) {

				} else {
					return;
				}
			} else {
				return;
			}
		} else if (event.getMessageType() == 1) { // 若是掉带
			Set set = new SetDAOImpl(context).getSet(event.getImei(),
					"beltSwitch");
			if (set != null && !set.getParaValue().equals("0")) {
				// Drop state removes duplicates. The first type-1 event sets it and alerts, and
				// later ones return until a type-2 event clears it.
				if (!Util.getDropState(context, event.getImei())) {
					Util.setDropState(context, event.getImei(), true);
				} else {
					return;
				}
			} else {
				return;
			}
		} else if (event.getMessageType() == 2) { // 若是戴回
			// Put-back always produces a message, and any other type skips these checks.
			Util.setDropState(context, event.getImei(), false);
		}
		Message message = new Message();
		message.setImei(event.getImei());
		message.setTime(event.getTime());
		message.setType(event.getMessageType());
		message.setTitle(Util.getTitle(context, event.getMessageType()));
		message.setContent(Util.getContent(context, event.getImei(),
				event.getMessageType(), event.getValue() + ""));
		new MessageDAOImpl(context).insertMessage(Util.getPhone(context),
				message);
		SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");

		// The foreground gets a broadcast and the background a system notification, never both.
		if (!Util.isAppBroughtToBackground(context)) {
			SendBroadcasts.sendPushEvent(context, message);
		} else {
			Notify.notifyPushEvent(context, message);
		}
	}

	public static void checkTldData(Context context, TldData tldData) {
		Log.d("checkTldData");
		// isLogin is false here, so fence transitions do raise alerts.
		checkArea(context, tldData.getLoc(), tldData.getImei(), false);
		checkPower(context, tldData.getPower(), tldData.getImei());
		checkPosition2(context, tldData);
	}

	/**
	 * 回家提醒
	 */
	private static void checkPosition2(Context context, TldData tldData) {
		Set set = new SetDAOImpl(context).getSet(tldData.getImei(),
				"arrivedSwitch");
		if (set == null || set.getParaValue().equals("0")) {


			return;
		}
		Child child = Util.getChildByImei(context, tldData.getImei());
		if (child == null) {

			return;
		}
		List<LocMark> locMarkList = new LocMarkDAOImpl(context).getLocMarks(
				child.getChildrenID());
		if(locMarkList.size() == 0){

			return ;
		}
		for(LocMark locMark : locMarkList){
			// Only marks with checked set are tested.
			if(locMark.isChecked()){
				checkPosition2(context, locMark, tldData);
			}
		}

	}

	/**
	 * 回家提醒2
	 *
	 */
	private static void checkPosition2(Context context, LocMark locMark,
			TldData tldData) {

		// A match means the watch currently sees the mark's first stored Wi-Fi MAC. Arrival alerts
		// once. The notified flag is reset only after the watch moves away by more than 200 in
		// checkDistance, so hovering near the place does not repeat the alert.
		boolean result = hasMac(tldData.getWifis(), locMark.getWifis().get(0)
				.getMac());


		if (result) {

			if (!locMark.isNotified()) {
				notifyPosition2(context, locMark, tldData.getImei());
			}

		} else {

			if (locMark.isNotified()) {
				checkDistance(context, locMark, tldData);
			}

		}

	}

	private static void checkDistance(Context context, LocMark locMark,
			TldData tldData) {
		double distance = AMapUtils.calculateLineDistance(
				locMark.getLoc().getaMapLatLng(), tldData.getLoc().getaMapLatLng());

		// The unit is whatever AMapUtils.calculateLineDistance returns (metres). Resetting
		// notified re-arms the arrival alert.
		if (distance > 200) {

			locMark.setNotified(false);
			new LocMarkDAOImpl(context).updateLocMark(locMark);
		}
	}

	private static boolean hasMac(List<Wifi> wifis, String mac) {

		boolean result = false;
		// An empty scan list means no match.
		if (wifis.size() == 0) {
			return false;
		} else {
			for (Wifi wifi : wifis) {
				if (wifi.getMac().equals(mac)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	// 位置信息
	private static void notifyPosition2(Context context, LocMark locMark,
			String imei) {


		// The flag is set before saving so the stored mark records that it was notified.
		locMark.setNotified(true);

		new LocMarkDAOImpl(context).updateOrInsert(locMark);
		SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");

		if (!Util.isAppBroughtToBackground(context)) {

			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_CHECK_POSITION_TO", locMark);
		} else {

			Notify.notifyPositionTo(context, locMark);
		}
	}

	private static void checkPower(Context context, int power, String imei) {
		// Alerts only on reaching exactly 10 or 5 when the stored previous power differs. Previous
		// 11 and now 10 alerts, 10 again does not, 9 is ignored, and 5 alerts. No alert is raised
		// if there is no previous record.
		if(power <= 10){
			TldData tldData = new TldDataDAOImpl(context).getTldData(imei);
			if(tldData != null){
				Log.d("上次的电量:" + tldData.getPower());
				if((power == 10 && tldData.getPower() != 10)
						|| (power == 5 && tldData.getPower() != 5)){
					Log.d("低电量警报");
					Message message = new Message();
					message.setImei(imei);
					message.setTime(DateUtil.getTimeId());
					message.setType(4);

					message.setTitle(Util.getTitle(context, 4));
					message.setContent(Util.getContent(context, imei, 4,power+"%"));
					new MessageDAOImpl(context).insertMessage(Util.getPhone(context),
							message);
					SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");
					if (!Util.isAppBroughtToBackground(context)) {
						SendBroadcasts.sendPowerLow(context, message);
					} else {
						Notify.notifyPower(context, message);
					}
				}
			}
		}
	}

	/**
	 * 检查围栏
	 */
	// 检查当前位置是否在围栏内
	public static void checkArea(Context context, Loc location, String imei,
			boolean isLogin) {

		// 检查设置开关
		Set set = new SetDAOImpl(context).getSet(imei,
				"fenceSwitch");


		if (set == null || set.getParaValue().equals("0")) {

			return;
		}
		// 获取对应位置
		Child child = Util.getChildByImei(context, imei);
		if (child == null) {

			return;
		}
		FenceArea fenceArea = new FenceAreaDAOImpl(context).getFenceArea(
				Util.getPhone(context), child.getChildrenID());
		if (fenceArea == null) {

			return;
		}

		if (fenceArea.containLocation(location)) {

			// isLogin suppresses all notifications, but the stored state is still updated, so the
			// next report compares against a fresh baseline. Re-entry is notified only when the
			// stored state was outside.
			if (!isLogin && !Util.getSPAreaState(context, imei)) {

				Notify.notifyBackToArea(context, imei);  // 通知在围栏内
			}
			Util.setSPAreaState(context, imei, true);
		} else {
			if (!isLogin) {
				// Leaving alerts only on an inside-to-outside transition, so repeated outside
				// reports stay silent.
				if (Util.getSPAreaState(context, imei)) {
					// 通知栏

					Message message = new Message();
					message.setImei(imei);
					message.setTime(DateUtil.getTimeId());
					message.setType(3);

					message.setTitle(Util.getTitle(context, 3));
					message.setContent(Util.getContent(context, imei, 3));
					new MessageDAOImpl(context).insertMessage(Util.getPhone(context),
							message);
					SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");
					if (!Util.isAppBroughtToBackground(context)) {
						SendBroadcasts.sendOutOfArea(context, message);
					} else {
						Notify.notifyOutOfArea(context, message);
					}
				}
			}
			Util.setSPAreaState(context, imei, false);
		}
	}

}
