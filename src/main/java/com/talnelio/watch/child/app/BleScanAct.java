/*
 * Shows a Bluetooth search screen for the current child. It checks that the device has an adapter
 * and asks the user to turn Bluetooth on if needed, then starts BleScanService to do the scanning.
 * Progress comes back as broadcasts, and the receiver registered in onCreate maps each state code
 * to a status text and toggles the child avatar, the rotating scan animation and the two layout
 * rows. Cancel and exit send a blueSwitch parameter packet for the current child's IMEI and stop
 * the service, while retry restarts the service and resets the screen to its searching look. The
 * static child field is reloaded before each start and cleared after each stop.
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
import com.talnelio.watch.child.service.BleScanService;
import com.talnelio.watch.child.ui.CircleImageDrawable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

//蓝牙扫描页面
public class BleScanAct extends BaseAct implements View.OnClickListener {
    /**
     * State codes carried in the "int" extra of the state broadcast. The receiver ignores any
     * other value, including the -1 default used when the extra is absent.
     */
    public static final int STATE_FINDING = 0;//正在寻找蓝牙
    public static final int STATE_FINDED = 1;//找到蓝牙了
    public static final int STATE_MISS = 2;//未找到
    public static final int STATE_OVER_TIME = 3;//超时
    private TitleBar titleBar;
    private ImageView ivParent, ivChild, ivScan;
    private TextView tvState;
    /**
     * Static, so it is shared by every instance of this screen. bleExit and bleCancel read its
     * IMEI, so it has to be loaded (in init, onStart or bleRetry) before either of them runs.
     */
    private static Child child;
    private LinearLayout llCannotFind, llBleNormal;
    private TextView tvBleCancel, tvBleRetry, tvBleExit;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code matched in onActivityResult to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble3);
        init();
        // The receiver is registered before the adapter check, so the unregister in onDestroy has
        // something to remove even when finish is called just below.
        registerBroadcast();
        mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // A device without Bluetooth gets a null adapter, and the screen closes instead of
        // continuing.
        if (mBluetoothAdapter == null) {
            showTip("Bluetooth is not available");
            finish();
        }
    }

    /**
     * Maps a state code to its display string. Any unknown code falls back to the same text as
     * STATE_FINDING.
     */
    private String getStateText(int state) {
        return (state == STATE_FINDED) ? getString(R.string.blue_state_connected) : (state == STATE_MISS)
                ? getString(R.string.blue_state_none) : (state == STATE_OVER_TIME) ?
                getString(R.string.blue_state_connot_find) : (state == STATE_FINDING) ?
                getString(R.string.blue_state_begin) : getString(R.string.blue_state_begin);
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // onReceive matches these two actions by exact string, so senders must use the same
        // strings.
        filter.addAction("com.talnelio.child.watch.ACTION_BLUE_EXIT");
        filter.addAction("com.talnelio.child.watch.ACTION_BLUE_STATE");
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An exit broadcast hides the progress indicator and leaves the screen.
            if (action.equals("com.talnelio.child.watch.ACTION_BLUE_EXIT")) {
                dismiss();
                back();
            } else if (action.equals("com.talnelio.child.watch.ACTION_BLUE_STATE")) {
                // A missing extra yields -1, which matches no branch and leaves the screen
                // unchanged.
                int state = intent.getIntExtra("int", -1);
                if (state == STATE_FINDED) {
                    tvState.setText(getStateText(STATE_FINDED));
                    // The animation is started again because the miss and timeout branches clear
                    // it, so a find that follows a miss still shows the scan spinning.
                    ivScan.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_ble_new_round));

                    ivChild.setVisibility(View.VISIBLE);
                    llCannotFind.setVisibility(View.GONE);
                    llBleNormal.setVisibility(View.VISIBLE);
                } else if (state == STATE_FINDING) {
                    tvState.setText(getStateText(STATE_FINDING));
                } else if (state == STATE_MISS) {
                    // Miss and timeout look the same apart from the text: the avatar is hidden,
                    // the animation stops, and llBleNormal is swapped for llCannotFind.
                    tvState.setText(getStateText(STATE_MISS));
                    ivChild.setVisibility(View.INVISIBLE);
                    ivScan.clearAnimation();

                    llCannotFind.setVisibility(View.VISIBLE);
                    llBleNormal.setVisibility(View.GONE);
                } else if (state == STATE_OVER_TIME) {
                    tvState.setText(getStateText(STATE_OVER_TIME));
                    ivChild.setVisibility(View.INVISIBLE);
                    ivScan.clearAnimation();
                    llBleNormal.setVisibility(View.GONE);
                    llCannotFind.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void init() {
        // Loaded here and again in onStart and bleRetry, because exit and cancel set the static
        // field to null.
        child = Util.getCurrentChild(this);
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

        titleBar.setTitleWithoutBack(getString(R.string.blue_title));
        // The scan animation starts at once, before any broadcast arrives, so the screen already
        // looks busy while the service starts.
        ivScan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_ble_new_round));

        ivParent.setImageDrawable(new CircleImageDrawable(BitmapFactory.decodeResource(
                getResources(), R.drawable.ble_center)));
        ivChild.setImageDrawable(new CircleImageDrawable(Util.getHeadBitmap(this, Util.getCurrentChild(this))));
        // The avatar stays hidden until a STATE_FINDED broadcast makes it visible.
        ivChild.setVisibility(View.INVISIBLE);

        tvBleCancel.setOnClickListener(this);
        tvBleRetry.setOnClickListener(this);
        tvBleExit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When Bluetooth is off, the service is started only after the enable prompt returns
        // RESULT_OK in onActivityResult. Otherwise it starts here, on every return to the screen.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            child = Util.getCurrentChild(this);
            runBg();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any other result, including the user declining, closes the screen without
                // starting the service.
                if (resultCode == Activity.RESULT_OK) {
                    runBg();
                } else {
                    showTip("bt_not_enabled_leaving");
                    finish();
                }
        }
    }


    private void runBg() {
        Log.i("runBg");
        Intent i = new Intent(getApplicationContext(), BleScanService.class);
        // Calling startService on a service that is already running does not create a second
        // instance. It delivers another start command to the existing one.
        startService(i);
    }

    private void stopBg() {
        Intent i = new Intent(getApplicationContext(), BleScanService.class);
        stopService(i);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBleCancel) {
            bleCancel();
        } else if (id == R.id.tvBleRetry) {
            bleRetry();
        } else if (id == R.id.tvBleExit) {
            bleExit();
        }
    }

    private void bleExit() {
        showProgress(getString(R.string.blue_exiting));
        // Sends blueSwitch "0" with a final argument of 0. bleCancel sends the same value with 1
        // and shows no progress.
        sendPacket(NetWork.getSetParameterPacket(new Set(child.getImei(), "blueSwitch", "0", 0)));
        ivScan.clearAnimation();
        // Cleared only after the IMEI has been read on the line above, so the packet is built
        // before the field becomes null.
        child = null;
        stopBg();
    }

    private void bleRetry() {
        // Reloaded first because exit or cancel may have set the static field to null.
        child = Util.getCurrentChild(this);
        runBg();
        // The view is reset to the searching state right away, without waiting for the service's
        // first broadcast.
        tvState.setText(getStateText(STATE_FINDING));
        ivChild.setVisibility(View.INVISIBLE);
        llCannotFind.setVisibility(View.GONE);
        llBleNormal.setVisibility(View.VISIBLE);
        ivScan.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_ble_new_round));
    }

    private void bleCancel() {
        sendPacket(NetWork.getSetParameterPacket(new Set(child.getImei(), "blueSwitch", "0", 1)));
        child = null;
        stopBg();
    }

}
