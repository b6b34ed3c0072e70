/*
 * Discovery runs as a loop on the Handler created with the service. onStartCommand posts
 * mScanRunnable at once. Each run cancels any discovery still going, starts a new one and reposts
 * itself after SCAN_PERIOD. onDestroy removes the pending run before it cancels discovery. The
 * adapter is fetched once in onCreate; when it is null the loop keeps rescheduling but never
 * scans.
 */
package com.talnelio.watch.child.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.talnelio.watch.child.utils.Log;

/**
 * Runs classic Bluetooth discovery over and over while it is started; found devices reach the
 * starters' ACTION_FOUND receivers. A new round starts every SCAN_PERIOD, which is about how long
 * one discovery lasts. Stopping the service cancels the discovery.
 */
public class Scan3Service extends Service {
    /**
     * 12 000 ms between the starts of two rounds.
     */
    private static final int SCAN_PERIOD = 12 * 1000;

    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler = new Handler();
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothAdapter != null) {
                // Cancelling first makes every round begin with a fresh discovery.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                Log.d("Scan3Service", "startDiscovery");
                mBluetoothAdapter.startDiscovery();
            }
            // This repost happens even when the adapter is null, so the loop ends only through
            // removeCallbacks.
            mHandler.postDelayed(this, SCAN_PERIOD);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start begins a new round at once instead of adding a second loop.
        mHandler.removeCallbacks(mScanRunnable);
        mHandler.post(mScanRunnable);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is removed first so that a pending run cannot start discovery again after
        // it is cancelled.
        mHandler.removeCallbacks(mScanRunnable);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }
}
