/*
 * Base activity shared by the app's screens: onCreate registers one receiver for screen on/off and
 * the app's own alert broadcasts, starts MyNetService unless already logged in or the isKot flag
 * is set, and adds the activity to AppManager; onDestroy unregisters the receiver. Each alert goes
 * to a notify method that vibrates, plays a sound and shows an EditDialog kept in its own field,
 * so repeats of one alert never stack while it is open. The persisted isKot flag ties onExit,
 * onCreate and onResume together. Subclasses also get packet sending, a progress dialog, a reused
 * toast and back-key handling.
 */
package com.talnelio.watch.child.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.service.MyNetService;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.ProgressDialog;
import com.talnelio.watch.child.utils.AppManager;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.MyConstants;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

public class BaseAct extends AppCompatActivity implements MyConstants  {
    private static final String TAG = "BaseAct";
    private Toast mToast;
    private ProgressDialog mProgress;
    /**
     * Runs on the main thread for every action added in register(), reading Message extras under
     * "message" and a LocMark under "locMark". The connectivity and family-number actions are also
     * delivered here but match no branch, so nothing happens for them.
     */
    BroadcastReceiver baseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_SCREEN_ON)){
                SocketUtil.lock(context);
            }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                SocketUtil.unLock(context);
            }else if (action.equals("com.talnelio.child.watch.ACTION_KOT")) {
                notifyKot();
            }else if(action.equals("com.talnelio.child.watch.ACTION_CHECK_AREA_OUT")){
                Message message = (Message) intent.getSerializableExtra("message");
                notifyOutOfArea(message);
            }else if(action.equals("com.talnelio.child.watch.ACTION_PUSH_TE")){
                Message message = (Message) intent.getSerializableExtra("message");
                checkEvent(message);
            }else if(action.equals("com.talnelio.child.watch.ACTION_CHECK_POWER_LOW")){
                Message message = (Message) intent.getSerializableExtra("message");
                notifyPowerLow(message);
            }else if(action.equals("com.talnelio.child.watch.ACTION_CHECK_POSITION_TO")){
                LocMark locMark = (LocMark) intent.getSerializableExtra("locMark");
                // Only this branch checks its extra for null; a missing LocMark is dropped with no
                // sound or dialog.
                if(locMark != null){
                    notifyPTo(locMark);
                }
            }else if(action.equals("com.talnelio.child.watch.ACTION_PUSH_AUDIO")){
                // A new voice message gets vibration, sound and a toast but no dialog.
                Util.startVibrate(context);
                Util.playSound(context, R.raw.notificationsound);
                showTip(getString(R.string.t_new_voice));
            }else if(action.equals("com.talnelio.child.watch.ACTION_BLE_DISCONNECTED")){
                notifyBleDisconnect();
            }
        }
    };

    /**
     * Dispatches on Message.getType(): 0 goes to notifyWatchCill, 1 to notifyWatchDrop, 2 to
     * notifyWatchOn; any other type is ignored with no alert at all.
     */
    private void checkEvent(Message message) {
        if(message.getType() == 0){
            notifyWatchCill(message);
        }else if(message.getType() == 1){
            notifyWatchDrop(message);
        }else if(message.getType() == 2){
            notifyWatchOn(message);
        }
    }
    private EditDialog pToDialog;
    protected void notifyPTo(LocMark locMark) {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.notificationsound);
        // A dialog is built only when none exists or the last one is closed, so a second broadcast
        // while it is open only vibrates and sounds again, and the open dialog keeps the first
        // text.
        if(pToDialog == null || !pToDialog.isShowing()){
            pToDialog = new EditDialog(this);
            // notify_position_to is formatted with two arguments in this order: the name of the
            // child found by the mark's children ID, then the mark's name.
            pToDialog.createShowDialog(getString(R.string.notify_warning), String.format(getString(R.string.notify_position_to)
                    , Util.getChildByWearID(this, locMark.getChildrenID()).getChildrenName(), locMark.getName()),
                    new EditDialog.OnOKClickListener() {
                        @Override
                        public void okClick(String text) {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            pToDialog.show();
        }

    }

    private EditDialog dropDialog;
    /**
     * Watch-on has no dialog of its own; its content is shown as a toast, and only when the drop
     * dialog is not open, so it never appears over an open drop alert.
     */
    private void notifyWatchOn(Message message) {
        if(dropDialog == null || !dropDialog.isShowing()){
            showTip(message.getContent());
        }
    }

    /**
     * Same single-dialog pattern as notifyPTo, but with the dididi sound and the message's own
     * title and content; both buttons do nothing beyond closing the dialog.
     */
    private void notifyWatchDrop(Message message) {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.dididi);
        if(dropDialog == null || !dropDialog.isShowing()){
            dropDialog = new EditDialog(this);
            dropDialog.createShowDialog(message.getTitle(), message.getContent(),
                    new EditDialog.OnOKClickListener() {
                        @Override
                        public void okClick(String text) {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            dropDialog.show();
        }
    }
    private EditDialog cillDialog;
    private void notifyWatchCill(Message message) {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.dididi);
        if(cillDialog == null || !cillDialog.isShowing()){
            cillDialog = new EditDialog(this);
            cillDialog.createShowDialog(message.getTitle(), message.getContent(),
                    new EditDialog.OnOKClickListener() {
                        @Override
                        public void okClick(String text) {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            cillDialog.show();
        }
    }

    private EditDialog bleDialog;
    /**
     * Title and body come from string resources because the disconnect broadcast carries no
     * extras.
     */
    private void notifyBleDisconnect() {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.dididi);
        if(bleDialog == null || !bleDialog.isShowing()){
            bleDialog = new EditDialog(this);
            bleDialog.createShowDialog(getString(R.string.alarm_ble), getString(R.string.blue_notify),
                    new EditDialog.OnOKClickListener() {
                        @Override
                        public void okClick(String text) {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            bleDialog.show();
        }

    }

    private EditDialog powerDialog;
    protected void notifyPowerLow(Message message) {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.dididi);
        if(powerDialog == null || !powerDialog.isShowing()){
            powerDialog = new EditDialog(this);
            powerDialog.createShowDialog(message.getTitle(), message.getContent(),
                    new EditDialog.OnOKClickListener() {
                        @Override
                        public void okClick(String text) {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });

            powerDialog.show();
    }
    }

    private EditDialog areaDialog;
    private void notifyOutOfArea(Message message) {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.dididi);
        if(areaDialog == null || !areaDialog.isShowing()){
            areaDialog = new EditDialog(this);
            areaDialog.createShowDialog(message.getTitle(), message.getContent(),
                    new EditDialog.OnOKClickListener() {
                        @Override
                        public void okClick(String text) {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });
            areaDialog.show();
        }
    }

    private EditDialog kotDialog;
    /**
     * Unlike the other alerts, both buttons here call onExit, so this dialog cannot be dismissed
     * without leaving to the login screen.
     */
    private void notifyKot() {
        Util.startVibrate(this);
        Util.playSound(this, R.raw.notificationsound);

        if(kotDialog == null || !kotDialog.isShowing()){
            kotDialog = new EditDialog(this);
            kotDialog.createShowDialog(getString(R.string.notify_kot_title),
                    getString(R.string.notify_kot), new EditDialog.OnOKClickListener() {
                        @Override
                        public void cancelClick() {
                            onExit();
                        }

                        @Override
                        public void okClick(String text) {
                            onExit();
                        }
                    });
            kotDialog.show();
        }

    }

    /**
     * isKot is saved before LoginAct is started, so LoginAct's own BaseAct.onCreate sees it set
     * and does not start MyNetService again. AppManager then finishes every tracked activity and
     * finish() ends this one.
     */
    public void onExit() {
        NetWork.newInstance().stopNetWork();
        SPUtil.put(this, "isKot", true);
        Intent intent = new Intent(this, MyNetService.class);
        stopService(intent);
        Util.clearCurrentChild();
        AppManager.newInstance().finishAll();
        intent = new Intent(this, LoginAct.class);
        startActivity(intent);
        finish();
    }

    private void register(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.talnelio.child.watch.ACTION_PUSH_FAMILY_NUM");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_KOT");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_CHECK_AREA_OUT");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_CHECK_POSITION_TO");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_CHECK_POWER_LOW");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_PUSH_TE");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_PUSH_AUDIO");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_BLE_DISCONNECTED");
        // RECEIVER_NOT_EXPORTED (API 33) keeps other apps' broadcasts of these actions out; the
        // system's screen and network broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(baseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(baseReceiver,intentFilter);
        }
    }

    /**
     * When Util.isFastDoubleClick() reports true the ACTION_DOWN is swallowed and never reaches
     * the views; every other action always passes through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (Util.isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register();
        boolean isKot = SPUtil.getBoolean(this, "isKot");
        // The service starts only when not logged in and isKot is unset, so after onExit no screen
        // restarts it until the flag is cleared elsewhere.
        if(!NetWork.newInstance().isLogined() && !isKot){
            Intent intent = new Intent(this, MyNetService.class);
            startService(intent);
        }
        // Registration with AppManager is what lets onExit's finishAll and back()'s finishActivity
        // reach this activity.
        AppManager.newInstance().addActivity(this);
        Log.d("info","类名2：" + AppManager.newInstance().getClassName(this));
    }
    @Override
    protected void onResume() {
        super.onResume();
        //获取被踢下线情况
        boolean isKot = SPUtil.getBoolean(this, "isKot");
        // Runs on every resume, so while isKot stays true the kot dialog comes back each time any
        // screen but login, password recovery or registration comes to the front; notifyKot's
        // field check keeps it from opening twice on one screen.
        if(isKot && !getClass().equals(LoginAct.class)
                && !getClass().equals(FindPasswordAct.class) &&
                !getClass().equals(RegisterAct.class)){
            notifyKot();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("tag","BaseAct onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with register() in onCreate; subclasses that call super.onDestroy() drop the base
        // receiver here.
        unregisterReceiver(baseReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("info","父类onKeyDown");
        // HomeAct sends its task to the background and falls through to super.onKeyDown; every
        // other screen closes through back() and the key is consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(this instanceof HomeAct){
                moveTaskToBack(false);
            }else{
                back();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes through AppManager.finishActivity rather than calling finish() directly, then applies
     * the left/right slide transition.
     */
    public void back(){
        Log.d("info","父类back");
        AppManager.newInstance().finishActivity(this);
        overridePendingTransition(R.anim.push_left_int,R.anim.push_right_out);
    }

    public void sendPacket(MyPacket myPacket){
        NetWork.newInstance().send(myPacket);
    }

    public void sendPacket(MyPacket myPacket, Context context){
        NetWork.newInstance().send(myPacket, context);
    }

    /**
     * The dialog and its icon are created once per activity and reused; only the message changes
     * between calls.
     */
    public void showProgress(String msg){
        if(mProgress == null){
            mProgress = new ProgressDialog(this);
            mProgress.createDialog(R.drawable.refresh_normal);
        }
        mProgress.setMessage(msg);
        mProgress.show();
    }

    /**
     * Does nothing when no progress dialog was ever created or it is already hidden.
     */
    public void dismiss(){
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
    }
    /**
     * One Toast is kept and its text replaced, so rapid tips update the visible toast instead of
     * queueing several.
     */
    public void showTip(String tip) {
        if(mToast == null){
            mToast = Toast.makeText(this,tip,Toast.LENGTH_SHORT);
        }
        mToast.setText(tip);
        mToast.show();
    }

}
