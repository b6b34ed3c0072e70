/*
 * connect and stop hold the object's lock and cancel both threads before anything else, so there
 * is at most one attempt and one connection. ConnectThread blocks in connect on its own thread,
 * then hands its socket to connected, which starts ConnectedThread. Each thread reports through a
 * synchronized method that first checks it is still the current thread, so a replaced or cancelled
 * thread stays silent. Every report is sent to the Handler, which receives them in order on its
 * own thread.
 */
package com.talnelio.watch.child.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.service.Ble3Service;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A classic Bluetooth (RFCOMM, serial port profile) connection to the watch. One thread connects,
 * another then holds the connection and notices when it drops. It reports to the Handler with
 * Ble3Service's codes: MESSAGE_STATE_CHANGE with arg1 STATE_*, MESSAGE_DEVICE_NAME once connected
 * and MESSAGE_TOAST when connecting fails or the connection is lost.
 */
public class BluetoothCommandService {
    private static final String TAG = "BluetoothCommandService";
    /** The serial port profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These values travel as arg1 of MESSAGE_STATE_CHANGE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothCommandService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void setState(int state) {
        // arg2 is not used and is set to -1.
        mHandler.obtainMessage(Ble3Service.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Drops any connection and starts connecting to device. */
    public synchronized void connect(BluetoothDevice device) {
        // Cancelling closes the old sockets, which unblocks their threads; those threads then find
        // they are no longer current and report nothing.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // This is sent after start, but the thread's reports go through code that waits for this
        // lock, so CONNECTING always reaches the Handler before CONNECTED or a failure.
        setState(STATE_CONNECTING);
    }

    /** Drops the connection or the attempt. */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Called only while the lock is held, from connect and stop.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // The connect thread has finished; clearing it keeps a later cancelThreads from closing
        // the socket, which ConnectedThread now owns.
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(Ble3Service.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Ble3Service.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // The name is sent before STATE_CONNECTED, so the receiver already has it when the state
        // arrives.
        setState(STATE_CONNECTED);
    }

    private void sendToast(int resId) {
        Message msg = mHandler.obtainMessage(Ble3Service.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Ble3Service.TOAST, mContext.getString(resId));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // A thread cancelled by connect() or stop() no longer reports.
        if (thread == mConnectThread) {
            mConnectThread = null;
            sendToast(R.string.ble_connect_failed);
            setState(STATE_NONE);
        }
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        // A ConnectedThread ended by cancel is no longer mConnectedThread, so a deliberate stop is
        // not reported as a lost connection.
        if (thread == mConnectedThread) {
            mConnectedThread = null;
            sendToast(R.string.ble_connection_lost);
            setState(STATE_NONE);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                // Discovery slows a connection down.
                if (mAdapter != null) {
                    mAdapter.cancelDiscovery();
                }
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or fails; closing mSocket through cancel makes it
                // throw.
                mSocket.connect();
            } catch (Exception e) {
                // IOException when the watch does not answer; SecurityException without the
                // Bluetooth permission.
                Log.d(TAG, "connect failed: " + e);
                // Closes the socket if it was created before the failure.
                cancel();
                connectionFailed(this);
                return;
            }
            synchronized (BluetoothCommandService.this) {
                // This is checked under the lock: if connect or stop ran while this thread was
                // connecting, the new socket is closed instead of kept.
                if (this != mConnectThread) {
                    cancel();
                    return;
                }
                connected(mSocket, mDevice);
            }
        }

        void cancel() {
            try {
                // mSocket is still null when cancel comes before the socket has been created.
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "close failed: " + e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                // Nothing the watch sends is used; reading only tells when the link drops.
                while (in.read(buffer) >= 0) {
                }
            } catch (IOException e) {
                Log.d(TAG, "connection lost: " + e);
            }
            // Reached both when the stream ends with -1 and when the read throws, including when
            // cancel closes the socket.
            connectionLost(this);
        }

        void cancel() {
            try {
                // Closing the socket is what ends the blocked read in run.
                mSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "close failed: " + e);
            }
        }
    }
}
