/*
 * Keeps a BLE GATT connection to the device at the static mac and watches it for loss. A Timer
 * every 200 ms reads RSSI and calls connect when no connection event has come for 11 s. RSSI
 * callbacks mark the link connected, and 35 identical readings in a row count as a loss. A loss
 * goes through notifyDisconDelay, limited to one per 5 s and delayed 500 ms, and then
 * notifyDisconnected alerts by broadcast in the foreground or by vibration, a repeating ringtone
 * and a notification in the background. connect needs isBleOpen, which only the adapter state
 * receiver sets.
 */
package com.talnelio.watch.child.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.talnelio.watch.child.utils.DisplayUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.Notify;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {
	/**
	 * Static flags shared with other classes; isRuning is true from onStartCommand until
	 * onDestroy.
	 */
	public static boolean isRuning = false;
	public static boolean isConnected = false;
	public static boolean isBleOpen = false;
	public static boolean hasReminded = false;
	/** 蓝牙设备地址 */
	public static String mac;
	/** 蓝牙适配器 */
	private BluetoothAdapter mBluetoothAdapter;
	/** 蓝牙设备连接对象 */
	private BluetoothGatt mBluetoothGatt;

	/** 最后一次发起连接或提示断开的时间 **/
	private long lastClickTime;
	/** 最后一次成功连接的时间 **/
	private long lastStateConnectedTime;

	/** 每隔多长时间读取一次rssi判断是否连接断开 **/
	private static final int READ_RSSI_PERIOD = 200;
	/** 如果连续相同读取到的rssi的值达到35次，则断开 **/
	private static final int RSSI_ERROR_COUNT = 35;

	private int oldRssi;
	/**
	 * Counts repeats of oldRssi; starts at -1, returns to 0 when the reading changes.
	 */
	private int count;

	/**
	 * Only ever set to STATE_CONNECTED in this class.
	 */
	private int currentStatus;

	private Timer timer;
	private TimerTask timerTask;
	Handler mHandler = new Handler();
	private Timer timer2;
	private TimerTask timerTask2;

	@Override
	public IBinder onBind(Intent intent) {
		mac = intent.getStringExtra("mac");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isRuning = true;
		// A start without a mac extra, or with a null intent, keeps the previous mac.
		if (intent != null && intent.hasExtra("mac")) {
			mac = intent.getStringExtra("mac");
			Log.d("", "onStartCommand,mac=" + mac);
		}

		// Cancelled first so only one polling timer runs after repeated starts.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (mBluetoothGatt != null) {
					if (currentStatus == BluetoothProfile.STATE_CONNECTED) {
						mBluetoothGatt.readRemoteRssi();
					}
					// checkConnectState resets lastStateConnectedTime when it returns true, so
					// while disconnected a reconnect comes at most every 11 s.
					if (checkConnectState() && !isConnected) {
						Log.d("", "");
						connect();
					}
				} else {
					// Without a GATT object, connect is tried on every tick; it does nothing until
					// isBleOpen is true.
					connect();
				}
			}
		};
		timer.schedule(timerTask, 10, READ_RSSI_PERIOD);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isConnected = false;
		count = -1;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The state is read from the default adapter rather than from the intent's extras.
				if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
					isBleOpen = true;
					connect();
				} else if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
					isBleOpen = false;
					isConnected = false;
					Toast.makeText(BleService.this, "", Toast.LENGTH_LONG).show();
					SendBroadcasts.sendBleRunBackground(BleService.this, false);
				}
			}
		}
	};

	private void connect() {
		if (isBleOpen && (mac != null || mBluetoothGatt != null)) {
			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
			// Runs off the caller's thread; the old GATT is closed before connectGatt so only one
			// GATT object is kept.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("", "");
					lastClickTime = System.currentTimeMillis();
					closeGatt();
					mBluetoothGatt = device.connectGatt(BleService.this, false, mGattCallback);
				}
			}).start();
		}
	}

	public boolean checkConnectState() {
		long currentT = System.currentTimeMillis();
		// Example: last value 0, a check at 11001 returns true and stores 11001.
		if (currentT - lastStateConnectedTime > 11000) {
			lastStateConnectedTime = currentT;
			return true;
		} else {
			return false;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d("", "STATE_DISCONNECTED");
				isConnected = false;
				// Moves the reconnect check about 10 s earlier.
				lastStateConnectedTime -= 10000;
				notifyDisconDelay();
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d("", "STATE_CONNECTED");
				currentStatus = BluetoothProfile.STATE_CONNECTED;
				lastStateConnectedTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
			Log.d("", "rssi == " + rssi + "  status==" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Only non-positive readings are counted.
				if (rssi <= 0) {
					if (oldRssi != rssi) {
						oldRssi = rssi;
						count = 0;
					} else {
						count++;
					}
					// Readings 0 to 34 of the same value mark the link connected and broadcast
					// each time; at 35 the loss is raised and count jumps to -1000000, so further
					// equal readings cannot reach 35 again until the value changes.
					if (count < RSSI_ERROR_COUNT && count >= 0) {
						isConnected = true;
						SendBroadcasts.sendBleConnected(BleService.this);
					} else if (count == RSSI_ERROR_COUNT) {
						isConnected = false;
						count = -1000000;
						notifyDisconDelay();
						lastStateConnectedTime -= 10000;
					}
				}
			}
		}
	};

	private void notifyDisconDelay() {
		// Within 5 s of the last connect attempt or alert, the loss is not reported.
		if (!isFastDoubleClick(5000)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reported only if no RSSI or connect event set isConnected again within 500
					// ms.
					if (!isConnected) {
						notifyDisconnected();
					}
				}
			}, 500);
		}
	}

	/**
	 * Returns true inside the window; otherwise stamps lastClickTime and returns false.
	 */
	public boolean isFastDoubleClick(int duration) {
		long time = System.currentTimeMillis();
		boolean result = false;
		if (time - lastClickTime < duration) {
			result = true;
		} else {
			lastClickTime = time;
		}

		return result;
	}

	private void notifyDisconnected() {
		isConnected = false;
		if (isBleOpen) {
			// A second, separate 2 s guard kept in DisplayUtil.
			if (!DisplayUtil.isFastDoubleClick(2000)) {
				Log.d("", "notifyDisconnected");
				if (!Util.isAppBroughtToBackground(this)) {
					SendBroadcasts.sendBleDisconnected(this);
					Log.d("", "555555555555");
				} else {
					Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					v.vibrate(new long[] {}, -1);
					Log.d("", "33333333333333333333");
					/** 默认提示声音 */
					Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "");
					final Ringtone r = RingtoneManager.getRingtone(this, uri);
					// Any earlier ringing timer is cancelled so only one rings.
					if (timer2 != null) {
						timer2.cancel();
					}
					timer2 = new Timer();
					timerTask2 = new TimerTask() {
						public void run() {
							Log.d("", "0000000000000000");
							// Every 10 s the ringtone stops for good once reconnected or once the
							// app is in the foreground; otherwise it plays again.
							if (isConnected) {
								r.stop();
								cancel();
								timer2.cancel();
								return;
							}
							if (Util.isAppBroughtToBackground(BleService.this)) {
								r.play();
							} else {
								r.stop();
								cancel();
								timer2.cancel();
							}
						}
					};
					// First run is immediate, then every 10000 ms.
					timer2.schedule(timerTask2, 0, 10000);
					Notify.notifyBleDisconnected(this);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRuning = false;
		isConnected = false;
		unregisterReceiver(receiver);
		Log.d("", "===========================");
		// Both timers are cancelled so no polling or ringing runs after destroy.
		if (timer != null) {
			timer.cancel();
			timerTask.cancel();
		}
		if (timer2 != null) {
			timer2.cancel();
			timerTask2.cancel();
		}
		closeGatt();
	}

	private void closeGatt() {
		// Nulling it lets the polling timer and connect see that no GATT object exists.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			Log.d("", "closeGatt over");
		}
	}
}
