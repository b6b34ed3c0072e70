/*
 * Runs a one-off Bluetooth LE scan, with a 5 s deadline, for the device whose address arrives in
 * the "mac" extra. onCreate starts the scan and posts the deadline runnable; onStartCommand, which
 * follows onCreate, stores the address that the scan callback compares against. The first matching
 * result broadcasts find-and-connecting, sets isFinded and stops the service. If the deadline
 * fires with no match and BleService.isConnected is false, a cannot-find broadcast is sent before
 * stopping. onDestroy stops the scan and removes the pending runnable.
 */
package com.talnelio.watch.child.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.SendBroadcasts;

public class ScanService extends Service {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private String mac;
    /**
     * Guards against duplicate scan results: only the first match broadcasts, and the deadline
     * reads this flag to skip the cannot-find broadcast.
     */
    private boolean isFinded;
    private Handler mHandler;
    private Runnable mRunnable;
    private static final int NO_FIND_PERIOD = 5000;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Results that arrive before this runs are compared against a null mac and never
            // match.
            mac = intent.getStringExtra("mac");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isFinded = false;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanLeDevice(true);
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinded && !BleService.isConnected) {
                    SendBroadcasts.sendBleCannotFindWatch(ScanService.this);
                    Log.d("zdk", "sendBleCannotFindWatch");
                }
                Log.d("zdk", "停止蓝牙扫描");
                stopSelf();
            }
        };
        mHandler.postDelayed(mRunnable, NO_FIND_PERIOD);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // The comparison is exact and case-sensitive, so the mac extra must use the
                    // same format as BluetoothDevice.getAddress().
                    if (device != null && device.getAddress() != null) {
                        if (device.getAddress().equals(mac)) {
                            if (!isFinded) {
                                SendBroadcasts.sendBleFindAndConnecting(ScanService.this, mac);
                                isFinded = true;
                                Log.d("zdk", "设备地址为：" + device.getAddress());
                                stopSelf();
                            }
                        }
                    }
                }
            };
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if (mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onDestroy() {
        if (mBluetoothAdapter != null) {
            // Stopping the scan here covers both exits, since a match and the 5 s deadline each
            // call stopSelf.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mLeScanCallback = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
