/*
 * Screen for the Bluetooth companion mode: it asks for Bluetooth to be switched on, then starts
 * Ble3Service and reflects the service's progress through broadcasts. getStateText both picks the
 * status text and swaps the scanning and cannot-find panels, so the receiver only sets the text.
 * The current child sits in a static field filled before each service start; cancel and exit send
 * a blueSwitch set-parameter packet of "0" for that child's IMEI, clear the field and stop the
 * service, while retry starts it again.
 */
package com.talnelio.watch.child.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.service.Ble3Service;
import com.talnelio.watch.child.ui.CircleImageDrawable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.BluetoothCommandService;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

public class Ble3Act extends BaseAct implements View.OnClickListener{
    private TitleBar titleBar;
    private ImageView ivParent;
    private ImageView ivChild;
    private ImageView ivScan;
    private TextView tvState;
    private LinearLayout llCannotFind;
    private LinearLayout llBleNormal;
    private TextView tvBleCancel;
    private TextView tvBleRetry;
    private TextView tvBleExit;
    /**
     * Static, so all instances share it; filled from Util.getCurrentChild before every runBg and
     * set to null by cancel and exit.
     */
    private static Child child;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code matched in onActivityResult; any other code is ignored there.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble3);

        init();
        registerBroadcast();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            showTip("Bluetooth is not available");
            // finish() called from onCreate skips onStart, so the null adapter is never used
            // there.
            finish();
        }
    }

    /**
     * Besides returning the text, each state sets the views: connected shows the avatar and
     * scanning panel and restarts the rotation; none stops it and shows the cannot-find panel;
     * connecting and any other value only hide the avatar and leave the panels as they are.
     */
    private String getStateText(int state){
        String str;
        if(state == BluetoothCommandService.STATE_CONNECTED){
            ivChild.setVisibility(View.VISIBLE);
            llCannotFind.setVisibility(View.GONE);
            llBleNormal.setVisibility(View.VISIBLE);
            ivScan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_ble_new_round));
            str = getString(R.string.blue_state_connected);
        }else if(state == BluetoothCommandService.STATE_CONNECTING){
            ivChild.setVisibility(View.INVISIBLE);
            str = getString(R.string.blue_state_connecting);
        }else if(state == BluetoothCommandService.STATE_NONE){
            ivChild.setVisibility(View.INVISIBLE);
            ivScan.clearAnimation();
            llBleNormal.setVisibility(View.GONE);
            llCannotFind.setVisibility(View.VISIBLE);
            str = getString(R.string.blue_state_none);
        }else {
            ivChild.setVisibility(View.INVISIBLE);
            str = getString(R.string.blue_state_begin);
        }
        return str;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.talnelio.child.watch.ACTION_BLUE_STATE")){
                // A missing extra reads as 0 and is then handled like any state equal to 0.
                int state = intent.getIntExtra("int",0);
                tvState.setText(getStateText(state));
            }else if(action.equals("com.talnelio.child.watch.ACTION_BLUE_EXIT")){
                // This exit broadcast is what closes the progress dialog opened by bleExit, then
                // leaves the screen.
                dismiss();
                back();
            }else if(action.equals("com.talnelio.child.watch.ACTION_BLUE_OVER_TIME")){
                // A time-out shows the same cannot-find panel as the none state, but with the
                // cannot-find text.
                tvState.setText(getString(R.string.blue_cannot_find));
                ivScan.clearAnimation();
                llCannotFind.setVisibility(View.VISIBLE);
                llBleNormal.setVisibility(View.GONE);
            }
        }
    };
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talnelio.child.watch.ACTION_BLUE_STATE");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_BLUE_EXIT");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_BLUE_OVER_TIME");
        registerReceiver(receiver,intentFilter);
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        ivParent = (ImageView) findViewById(R.id.ivParent);
        ivChild = (ImageView) findViewById(R.id.ivChild);
        ivScan = (ImageView) findViewById(R.id.ivScan);
        tvState = (TextView) findViewById(R.id.tvState);
        llCannotFind = (LinearLayout) findViewById(R.id.llCannotFind);
        llBleNormal = (LinearLayout) findViewById(R.id.llBleNormal);
        tvBleCancel = (TextView) findViewById(R.id.tvBleCancel);
        tvBleRetry = (TextView) findViewById(R.id.tvBleRetry);
        tvBleExit = (TextView) findViewById(R.id.tvBleExit);

        titleBar.setTitleWithoutBack("随行");

        // The rotation starts at once, before any state broadcast; the avatar stays hidden until
        // the connected state shows it.
        ivScan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_ble_new_round));
        ivParent.setImageDrawable(new CircleImageDrawable(
                BitmapFactory.decodeResource(getResources(), R.drawable.ble_center)));
        ivChild.setImageDrawable(new CircleImageDrawable(Util.getHeadBitmap(this, Util.getCurrentChild(this))));
        ivChild.setVisibility(View.INVISIBLE);

        tvBleCancel.setOnClickListener(this);
        tvBleRetry.setOnClickListener(this);
        tvBleExit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        // runBg() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, start the background service
        } else {
            // onStart runs each time the screen becomes visible, so coming back to it starts
            // Ble3Service again; startService on a running service only delivers another start
            // request.
            child = Util.getCurrentChild(this);
            runBg();
        }
    }
    @Override
    protected void onDestroy() {
        // The base onDestroy runs first and drops its own receiver; this screen's receiver is
        // unregistered after it.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    child = Util.getCurrentChild(this);
                    runBg();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    showTip("bt_not_enabled_leaving");

                    finish();
                }
                break;
            default:break;
        }
    }

    private void runBg() {
        Log.i("runBg");
        Intent intent = new Intent(getApplicationContext(), Ble3Service.class);
        startService(intent);
    }
    private void stopBg() {
        Intent intent = new Intent(getApplicationContext(), Ble3Service.class);
        stopService(intent);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvBleCancel:
                bleCancel();
                break;
            case R.id.tvBleRetry:
                bleRetry();
                break;
            case R.id.tvBleExit:
                bleExit();
                break;
        }

    }

    private void bleExit() {
        // The progress dialog stays up until the exit broadcast dismisses it and closes the
        // screen; the packet is built from child before child is cleared.
        showProgress(getString(R.string.blue_exiting));
        sendPacket(NetWork.getSetParameterPacket(new Set(child.getImei(),"blueSwitch","0",0)));
        ivScan.clearAnimation();
        child = null;
        stopBg();

    }

    private void bleRetry() {
        // Retry swaps the panels back and resets the text to the starting state by hand, before
        // any broadcast from the restarted service arrives.
        child = Util.getCurrentChild(this);
        runBg();
        llCannotFind.setVisibility(View.GONE);
        llBleNormal.setVisibility(View.VISIBLE);
        tvState.setText(getString(R.string.blue_state_begin));
        ivScan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_ble_new_round));
    }

    private void bleCancel() {
        // Unlike exit, no progress dialog is shown and the animation is left running, and the
        // screen itself is not closed here.
        sendPacket(NetWork.getSetParameterPacket(new Set(child.getImei(),"blueSwitch","0",0)));
        child = null;
        stopBg();
    }
}
