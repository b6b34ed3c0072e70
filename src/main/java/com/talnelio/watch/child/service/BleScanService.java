/*
 * Checks whether the target device can be found by scanning, without connecting to it. On start it
 * reuses a stored address for the same child or asks the server to switch on Bluetooth, and the
 * ReturnGetBluetooth reply supplies the MAC and starts scanning. Scanning runs in rounds: each
 * round starts Scan3Service and 17 s later reads sba at the round number count, where the receiver
 * records hits. Two rounds in a row without a hit, round 0 still empty after 20 s, or an error
 * reply set isOverTime, which stops further rounds, and each outcome is reported as an
 * ACTION_BLUE_STATE broadcast.
 */
package com.talnelio.watch.child.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnGetBluetooth;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Notify;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

/**
 * 服务 3.0手表扫描蓝牙是否打开,获取链接扫描时间
 * 
 * 
 */
public class BleScanService extends Service {
	/** mToast用于设备提示 */
	private Toast mToast;

	/** 为配对码如果有固定可以写固定值 */
	private String pin = null;

	/** 蓝牙地址 */
	private String address = null;

	/** 配对请求 */
	public static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

	/** 当前孩子 **/
	private Child child;

	/**
	 * Once true, startScan does nothing; only onStartCommand resets it.
	 */
	private boolean isOverTime = false;

	/** 每一轮扫描是否发现了设备，以扫描轮次为键 */
	private SparseBooleanArray sba = new SparseBooleanArray();

	/**
	 * 定义接受广播，首先判断行为，然后记录本轮扫描是否发现目标设备
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device;
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(device.getName() + "" + device.getAddress());
				// address is null until the server reply, so nothing matches before then.
				if (device != null && device.getAddress().equalsIgnoreCase(address)) {
					Log.d("info", "已找到目标设备");
					SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_BLUE_STATE", 1);// 蓝牙扫描广播，手表蓝牙以打开，成功发现后台设备
					// Marks the current round as a hit under count; the round's 17 s check reads
					// this entry.
					stopScan();
					sba.put(count, true);
				}
			}
		}
	};

	/** 接收后台返回的蓝牙信息 */
	public void onEventMainThread(ReturnGetBluetooth mReturn) {
		// An error reply stops all scan rounds through isOverTime.
		if (!mReturn.getBody().getStatus().equals("0")) {// 返回状态不是成功
			isOverTime = true;
			SendBroadcasts.sendAction(this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 3);
		} else {// 返回数据正确
			if (child.getImei().equals(mReturn.getBody().getImei())) {
				address = getFormatMac(mReturn.getBody().getMac());
				if (address != null) {
					Log.i("已获取到蓝牙地址：" + address);
					SendBroadcasts.sendAction(this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 0);// 后台蓝牙已打开
					startScan();// 已获取到蓝牙地址，开启定时扫描
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 已有当前孩子的蓝牙地址则直接扫描，否则向后台发送蓝牙开关和配对信息
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart drops pending checks, flags and round history so checks from an earlier start
		// cannot act on the new run.
		mHandler.removeCallbacksAndMessages(null);
		isOverTime = false;
		sba = new SparseBooleanArray();
		count = 0;
		pin = "123456";
		// 判断关键字有值
		if (child != null && address != null && child.getChildrenID() == Util.getCurrentChild(this).getChildrenID()) {
			count = 0;
			isOverTime = false;
			startScan();// 已经获取到蓝牙地址，开启定时扫描
		} else {
			// 开启蓝牙关键字为null，或者蓝牙连接不是当前人
			// 设置蓝牙地址和配对
			child = Util.getCurrentChild(this);
			// The pin is the IMEI's last six characters, sent with the Bluetooth packet below.
			pin = child.getImei().substring(child.getImei().length() - 6, child.getImei().length());
			NetWork.newInstance().send(
					NetWork.getSetParameterPacket(new Set(child.getImei(), "blueSwitch", "1", 1)));// 打开后台蓝牙开关
			NetWork.newInstance().send(NetWork.getBluePacket(child.getImei(), pin));// 发送连接蓝牙数据包
		}
		// 20s后第一轮扫描仍未发现设备则超时
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!sba.get(0, false)) {
					isOverTime = true;
					SendBroadcasts.sendAction(BleScanService.this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 3);
				}
			}
		}, 20 * 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before any start so the server reply and discovery broadcasts are received;
		// onDestroy undoes both.
		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		SendBroadcasts.sendAction(this, "com.talnelio.child.watch.ACTION_BLUE_EXIT");// 发送最后一个状态
		unregisterReceiver(receiver);
		mHandler.removeCallbacksAndMessages(null);
		// Stops Scan3Service so scanning does not outlive this service.
		stopScan();
		child = null;
	}

	/**
	 * 提示消息
	 * 
	 * @param str
	 */
	private void showTip(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * 格式化Mac 地址 12位分成六组
	 * 
	 * @param mac
	 */
	private String getFormatMac(String mac) {
		if (mac != null && mac.length() == 12) {
			String[] s = new String[] { mac.substring(0, 2), mac.substring(2, 4), mac.substring(4, 6), mac.substring(6, 8), mac.substring(8, 10), mac.substring(10, 12) };

			String formatMAC = String.format("%s:%s:%s:%s:%s:%s", s[0], s[1], s[2], s[3], s[4], s[5]);
			return formatMAC;
		}
		return null;
	}

	/**
	 * Carries both the 20 s timeout and the round timers, so removeCallbacksAndMessages(null)
	 * cancels all of them.
	 */
	private final Handler mHandler = new Handler();

	/** 当前扫描轮次 */
	private int count = 0;

	/**
	 * 开启定时扫描，连续两轮未发现设备则放弃
	 */
	private void startScan() {
		if (!isOverTime) {
			// Trace: round 0 misses, count is 0 so it moves on to round 1; round 1 misses and
			// round 0 missed, so it gives up. A hit in round 0 and a miss in round 1 goes on to
			// round 2, and rounds with hits keep going.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!sba.get(count, false)) {// 当前扫描时间发现设备是true，没有发现是false
						Log.d("前一次没有发现设备");
						if (count > 0 && !sba.get(count - 1, false)) {
							Log.d("前两次没有发现设备");
							isOverTime = true;
							SendBroadcasts.sendAction(BleScanService.this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 2);
							// Foreground gets a broadcast; background gets a system notification.
							if (!Util.isAppBroughtToBackground(BleScanService.this)) {
								SendBroadcasts.sendAction(BleScanService.this, "com.talnelio.child.watch.ACTION_BLE_DISCONNECTED");
							} else {
								Notify.notifyBleDisconnected(BleScanService.this);
							}
							return;// 后台没有打开，彻底放弃
						}
					}
					count++;
					// The scan is stopped, then after a 2000 ms pause startScan restarts
					// Scan3Service and posts the next 17 s check.
					stopScan();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startScan();
						}
					}, 2000);
				}
			}, 17000);
			// Started just after the check is posted, so the 17 s window counts from the start of
			// this round.
			Intent intent = new Intent(this, Scan3Service.class);
			startService(intent);// 开启定时扫描
		}
	}

	/**
	 * 关闭定时扫描
	 */
	private void stopScan() {
		Intent intent = new Intent(this, Scan3Service.class);// 关闭后台服务的定时扫描
		stopService(intent);
	}
}
