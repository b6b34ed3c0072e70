/*
 * Asks the server to switch on its Bluetooth and sends it a pairing pin taken from the current
 * child's IMEI. The server's reply arrives as a ReturnGetBluetooth event, and its MAC becomes the
 * target address, after which Scan3Service is started to scan. The broadcast receiver watches
 * discovery results; on a matching address it stops the scan and opens a BluetoothCommandService
 * connection, and it answers pairing requests with the pin. Connection states come back through
 * mHandler and are rebroadcast as ACTION_BLUE_STATE actions, while a 12-second timer reports a
 * timeout if no target was found by then.
 */
package com.talnelio.watch.child.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnGetBluetooth;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.utils.BleUtil;
import com.talnelio.watch.child.utils.BluetoothCommandService;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Notify;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

/**
 * 接受后台传来的蓝牙信息,与后台连接建立连接
 * 
 */
public class Ble3Service extends Service {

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

	// Message types sent from the BluetoothCommandService Handler
	/** 消息类型 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	// Key names received from the BluetoothCommandService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/** 正在与蓝牙设备通信 */
	private String mConnectedDeviceName = null;

	/** 蓝牙传输指令控制对象 */
	private BluetoothCommandService mCommandService = null;

	/** 连接后的蓝牙设备 */
	private BluetoothDevice mDevice = null;

	/**
	 * 定义接受广播，首先判断行为，然后发现目标设备则连接，收到配对请求则隐式配对
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device;
			String action = intent.getAction();
			// Until the server reply sets address it is null, so equalsIgnoreCase is false and
			// every found device is ignored.
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && device.getAddress().equalsIgnoreCase(address)) {
					Log.d("info", "已找到目标设备, 开始连接");
					// Scanning stops once the target is seen, and setupCommand stores the device
					// in mDevice, which the timeout check and the STATE_NONE branch read.
					stopScan();
					setupCommand(device);
				}
			} else if (action.equals(PAIRING_REQUEST)) {
				Log.d("PAIRING_REQUEST");
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				try {
					Log.d("尝试隐式配对");
					// The pin is the last six IMEI characters set in onStartCommand; any exception
					// from these three calls is only logged.
					BleUtil.setPin(btDevice.getClass(), btDevice, pin);// 手机和蓝牙采集器配对
					BleUtil.createBond(btDevice.getClass(), btDevice);
					BleUtil.cancelPairingUserInput(btDevice.getClass(), btDevice);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("");
				}
			}
		}
	};

	/**
	 * The Handler that gets information back from the
	 * BluetoothCommandService
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from the BluetoothCommandService built in setupCommand, which was
			// given this handler.
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE: {
				// arg1 carries the command service state, and each state is rebroadcast on
				// ACTION_BLUE_STATE with its own number.
				switch (msg.arg1) {
				case BluetoothCommandService.STATE_CONNECTED:
					SendBroadcasts.sendAction(Ble3Service.this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 3);
					break;
				case BluetoothCommandService.STATE_CONNECTING:
					SendBroadcasts.sendAction(Ble3Service.this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 2);
					break;
				case BluetoothCommandService.STATE_NONE:
					SendBroadcasts.sendAction(Ble3Service.this, "com.talnelio.child.watch.ACTION_BLUE_STATE", 0);
					// mDevice is set in setupCommand and never cleared in this class, so the
					// disconnect alert fires only if STATE_NONE arrives before any target was
					// found.
					if (mDevice == null) {
						// With the app in the foreground the alert is a broadcast; otherwise it is
						// a system notification.
						if (!Util.isAppBroughtToBackground(Ble3Service.this)) {
							SendBroadcasts.sendAction(Ble3Service.this, "com.talnelio.child.watch.ACTION_BLE_DISCONNECTED");
						} else {
							Notify.notifyBleDisconnected(Ble3Service.this);
						}
					}
					break;
				}
				break;
			}
			case MESSAGE_DEVICE_NAME: {
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				showTip("连接到设备： " + mConnectedDeviceName);
				break;
			}
			case MESSAGE_TOAST:
				showTip(msg.getData().getString(TOAST));
				break;
			}
		}
	};

	// 接收后台返回的蓝牙信息
	public void onEventMainThread(ReturnGetBluetooth mReturn) {
		// Any status other than "0" is an error: its message is shown and no scan starts.
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			// Replies for another IMEI are ignored; child is the one loaded in onStartCommand.
			if (child.getImei().equals(mReturn.getBody().getImei())) {
				// getFormatMac returns null unless the MAC has 12 characters, and then no scan
				// starts.
				address = getFormatMac(mReturn.getBody().getMac());
				if (address != null) {
					Log.i("已获取到蓝牙地址：" + address);
					startScan();// 已获取到蓝牙地址，开启定时扫描
				}
			}
		}
	}

	/**
	 * 1. 打开后台蓝牙开关 2.向后台发送蓝牙配对信息
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		pin = "123456";
		child = Util.getCurrentChild(this);
		// The pin is the IMEI's last six characters; for a 15-character IMEI that is substring(9,
		// 15).
		pin = child.getImei().substring(child.getImei().length() - 6, child.getImei().length());
		// The blueSwitch packet is sent before the Bluetooth packet with IMEI and pin; the
		// server's answer comes back to onEventMainThread.
		NetWork.newInstance().send(
				NetWork.getSetParameterPacket(new Set(child.getImei(), "blueSwitch", "1", 1)));// 打开后台蓝牙开关
		NetWork.newInstance().send(NetWork.getBluePacket(child.getImei(), pin));
		// Runs on the main thread after 12000 ms; every start command posts one more such check.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDevice == null) {// 超时仍未连接上设备
					SendBroadcasts.sendAction(Ble3Service.this, "com.talnelio.child.watch.ACTION_BLUE_OVER_TIME");
				}
			}
		}, 12 * 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering here lets reply events and discovery broadcasts reach the service before
		// onStartCommand sends its requests; onDestroy undoes both.
		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(PAIRING_REQUEST);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stopping this service also switches the phone's Bluetooth adapter off.
		BluetoothAdapter.getDefaultAdapter().disable();
		SendBroadcasts.sendAction(this, "com.talnelio.child.watch.ACTION_BLUE_EXIT");// 发送最后一个状态
		unregisterReceiver(receiver);
		try {
			if (mCommandService != null) {
				// stop is wrapped so an exception does not skip the rest of teardown.
				mCommandService.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops the pending timeout and queued messages so none run after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		child = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 提示消息
	 * 
	 * @param str
	 */
	private void showTip(String str) {
		// One Toast is reused, so a new tip replaces the previous text instead of stacking.
		if (mToast == null) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * 配置通信命令（连接蓝牙设备）
	 * 
	 * @param device
	 */
	@SuppressLint("NewApi")
	protected void setupCommand(BluetoothDevice device) {
		Log.i("setUpCommand");
		mDevice = device;
		// Any earlier connection is stopped before a fresh command service is built, so only one
		// connection attempt lives at a time.
		if (mCommandService != null) { // 停止蓝牙连接
			mCommandService.stop();
		}

		// 建立蓝牙连接命令对象（获取蓝牙连接对象）
		mCommandService = new BluetoothCommandService(this, mHandler);
		// 与后台设备建立连接
		mCommandService.connect(device);
	}

	/**
	 * 格式化Mac 地址 12位分成六组
	 * 
	 * @param mac
	 */
	private String getFormatMac(String mac) {
		// Example: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; case is kept, and the receiver
		// compares ignoring case.
		if (mac != null && mac.length() == 12) {
			String[] s = new String[] { mac.substring(0, 2), mac.substring(2, 4), mac.substring(4, 6), mac.substring(6, 8), mac.substring(8, 10), mac.substring(10, 12) };

			String formatMAC = String.format("%s:%s:%s:%s:%s:%s", s[0], s[1], s[2], s[3], s[4], s[5]);
			return formatMAC;
		}
		return null;
	}

	/**
	 * 开启定时扫描
	 */
	private void startScan() {
		// Scan3Service does the scanning; this service only starts and stops it and hears its
		// results as ACTION_FOUND broadcasts.
		Intent intent = new Intent(this, Scan3Service.class);// 开启后台服务的定时扫描
		startService(intent);
	}

	/**
	 * 关闭定时扫描
	 */
	private void stopScan() {
		Intent intent = new Intent(this, Scan3Service.class);// 关闭后台服务的定时扫描
		stopService(intent);
	}

}
