/*
 * Keeps a login session alive by polling. Each start command, unless NetWork reports isKot,
 * replaces any running timer with a new one that fires after 1 s and then about every 25 s. Each
 * tick stops the service when the stored "isKot" preference is true. Otherwise, when a phone and
 * password are stored, SocketUtil.getNetWorkInfo returns true and NetWork is not logged in, it
 * stops the network twice and resends the login packet. The Timer and TimerTask fields are shared
 * between onStartCommand and onDestroy, which cancels them.
 */
package com.talnelio.watch.child.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class MyNetService extends Service {
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret;
        // When isKot is set, the service stops itself at once and no timer is created.
        if (NetWork.newInstance().isKot()) {
            stopSelf();
            ret = super.onStartCommand(intent, Service.START_FLAG_RETRY, startId);
        } else {
            // The previous timer is cancelled first, so repeated start commands never leave two
            // polling timers running.
            if (mTimer != null) {
                mTimer.cancel();
                mTimerTask.cancel();
            }
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    boolean isKot = SPUtil.getBoolean(MyNetService.this, "isKot");
                    if (isKot) {
                        stopSelf();
                    } else {
                        if (!TextUtils.isEmpty(Util.getPhone(MyNetService.this))
                                && !TextUtils.isEmpty(Util.getPwd(MyNetService.this))
                                && SocketUtil.getNetWorkInfo(MyNetService.this)
                                && !NetWork.newInstance().isLogined()) {
                            reConnect();
                        }
                    }
                }

                private void reConnect() {
                    // This is reached only when not logged in. After a 3 s wait the login state is
                    // checked again, so a login that finished during the wait skips the restart.
                    // The sleeps run on the Timer thread and delay the next tick.
                    if (NetWork.newInstance().isOverTime() || !NetWork.newInstance().isLogined()) {
                        Log.d("info", "restart network?");
                        try {
                            Thread.sleep(3000);
                            if (!NetWork.newInstance().isLogined()) {
                                Log.d("info", "restart network!");
                                NetWork.newInstance().stopNetWork();
                                Thread.sleep(3000);
                                NetWork.newInstance().stopNetWork();
                                NetWork.newInstance().send(NetWork.getLoginPacket(MyNetService.this), MyNetService.this);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // First tick after 1000 ms, later ticks about every 25000 ms, all on this Timer's
            // single thread.
            mTimer.schedule(mTimerTask, 1000, 25000);
            mHandler = new Handler();
            ret = super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimerTask.cancel();
        }
        if (mHandler != null) {
            // Clears anything posted to the handler; the timer thread was already stopped above.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
