/*
 * Tests how the app finds the watch over Bluetooth. It covers the BleScanAct and Ble3Act screens
 * and the BleScanService, Scan3Service, Ble3Service, BleService and ScanService services, with the
 * adapter, devices, GATT and sockets all shadowed. Devices are delivered as ACTION_FOUND
 * broadcasts, and time moves only as the main looper is idled, so round lengths and timeouts are
 * measured in simulated milliseconds. Services the app asks to start are not run by themselves:
 * next() pulls their intents from the shadow application, and the test builds them with
 * Robolectric. The blueSwitch parameter is read back from the stub server's show command.
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnelio.watch.child.app.Ble3Act;
import com.talnelio.watch.child.app.BleScanAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.service.Ble3Service;
import com.talnelio.watch.child.service.BleScanService;
import com.talnelio.watch.child.service.BleService;
import com.talnelio.watch.child.service.Scan3Service;
import com.talnelio.watch.child.service.ScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.talnelio.watch.child.JobHarness.idleFor;
import static com.talnelio.watch.child.JobHarness.server;
import static com.talnelio.watch.child.JobHarness.tap;
import static com.talnelio.watch.child.JobHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the watch over Bluetooth, with the host's Bluetooth from Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    /**
     * The first test gives the stub these digits in lower case without colons and still expects a
     * match.
     */
    private static final String MAC = "A1:B2:C3:D4:E5:F6";
    /**
     * Set by loginWithWatch; used by blueSwitch and the PIN check.
     */
    private String imei;
    private BluetoothAdapter adapter;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
        stub = server();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void settingsFindTheWatchThenAlarmWhenLostTwiceAndExitTurnsTheSwitchOff() throws Exception {
        HomeAct home = loginWithWatch("a1b2c3d4e5f6");
        tap(home, R.id.tv_set);
        tap(home, R.id.ll_ble);
        // Reached from the Settings tab's Bluetooth row.
        BleScanAct act = JobHarness.next(home, BleScanAct.class);
        // Bluetooth is off: the screen asks the system to turn it on, and the user agrees.
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The adapter is switched on before RESULT_OK is delivered, so the screen finds Bluetooth
        // on when it reacts.
        shadowOf(adapter).setEnabled(true);
        shadowOf(act).receiveResult(ask, Activity.RESULT_OK, null);
        // The app's start request is taken from the queue by started(), and the test then creates
        // and starts the service itself.
        ServiceController<BleScanService> service =
                Robolectric.buildService(BleScanService.class, started(BleScanService.class)).create().startCommand(0, 1);
        // The watch's Bluetooth is switched on and its MAC comes back; discovery starts.
        Robolectric.buildService(Scan3Service.class, started(Scan3Service.class)).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
        // Starting the search sets blueSwitch to "1" on the server.
        assertEquals("1", blueSwitch());

        // The matching MAC gives the connected state and the child icon, and Scan3Service is then
        // stopped.
        found(adapter.getRemoteDevice(MAC));
        assertEquals(act.getString(R.string.blue_state_connected), state(act));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ivChild).getVisibility());
        stopped(Scan3Service.class);

        // Round 0 found it; rounds 1 and 2 (17 s each, then a 2 s pause) go by without the watch.
        // The pause is a delayed task, not a sleep holding up the main thread: the next scan starts
        // 2 s after the round's end stopped the last one.
        while (shadowOf(app()).getNextStartedService() != null || shadowOf(app()).getNextStoppedService() != null) {
        }
        // The empty loop above drains the queued start and stop intents, so only new ones count
        // here. Time then moves in 500 ms steps until a round ends.
        while (shadowOf(app()).getNextStoppedService() == null) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        long roundEnd = SystemClock.uptimeMillis();
        while (shadowOf(app()).getNextStartedService() == null) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The 500 ms steps divide 2000 evenly, so the gap between the round's stop and the next
        // start must measure exactly 2000 ms.
        assertEquals(2000, SystemClock.uptimeMillis() - roundEnd);
        // Two more periods of 19 s each (17 s scanning, 2 s pause) with no found broadcast leave
        // the watch lost.
        for (int round = 1; round < 3; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(19));
        }
        assertEquals(act.getString(R.string.blue_state_none), state(act));
        assertEquals(View.VISIBLE, act.findViewById(R.id.llCannotFind).getVisibility());
        assertTrue(alarmShown(act));

        // Exiting stops BleScanService and finishes the screen. The server's blueSwitch goes back
        // to "0" asynchronously, so it is polled.
        tap(act, R.id.tvBleExit);
        stopped(BleScanService.class);
        service.destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertTrue(waitFor(() -> "0".equals(blueSwitch()), 15000));
    }

    @Test
    public void otherDevicesDoNotCountAndTheSearchTimesOutAfter20s() throws Exception {
        // Upper-case MAC on the stub for the remaining screen tests.
        HomeAct home = loginWithWatch("A1B2C3D4E5F6");
        shadowOf(adapter).setEnabled(true);
        BleScanAct act = Robolectric.buildActivity(BleScanAct.class, new Intent(home, BleScanAct.class)).setup().get();
        Robolectric.buildService(BleScanService.class, started(BleScanService.class)).create().startCommand(0, 1);
        // Only takes the start intent off the queue; Scan3Service itself is not built here.
        started(Scan3Service.class);
        // The last digit differs from MAC, so the state stays at the beginning of the search.
        found(adapter.getRemoteDevice("A1:B2:C3:D4:E5:F7"));
        assertEquals(act.getString(R.string.blue_state_begin), state(act));
        // After 20 s of simulated time without the watch, the screen reports that it cannot find
        // it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(act.getString(R.string.blue_state_connot_find), state(act));
        // Cancel, retry, cancel: the retry takes the current child up again.
        tap(act, R.id.tvBleCancel);
        tap(act, R.id.tvBleRetry);
        tap(act, R.id.tvBleCancel);
    }

    @Test
    public void scanStartedAgainRunsOneRoundAtATime() throws Exception {
        HomeAct home = loginWithWatch("A1B2C3D4E5F6");
        shadowOf(adapter).setEnabled(true);
        BleScanAct act = Robolectric.buildActivity(BleScanAct.class, new Intent(home, BleScanAct.class)).setup().get();
        ServiceController<BleScanService> service =
                Robolectric.buildService(BleScanService.class, started(BleScanService.class)).create().startCommand(0, 1);
        started(Scan3Service.class);
        // 10 s later the screen comes to the front again and starts the scan again; the watch is found.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A second start command (id 2) at 10 s; the test expects it not to begin a parallel
        // round.
        service.startCommand(0, 2);
        found(adapter.getRemoteDevice(MAC));
        // Only one round has ended since, so the watch still counts as found.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(act.getString(R.string.blue_state_connected), state(act));
    }

    @Test
    public void ble3PairsWithTheWatchPinAndConnectsOverRfcomm() throws Exception {
        HomeAct home = loginWithWatch("A1B2C3D4E5F6");
        shadowOf(adapter).setEnabled(true);
        Ble3Act act = Robolectric.buildActivity(Ble3Act.class, new Intent(home, Ble3Act.class)).setup().get();
        Robolectric.buildService(Ble3Service.class, started(Ble3Service.class)).create().startCommand(0, 1);
        started(Scan3Service.class);
        assertEquals("1", blueSwitch());

        BluetoothDevice watch = adapter.getRemoteDevice(MAC);
        shadowOf(watch).setName("Watch");
        // The pairing request is delivered as a broadcast carrying the named device.
        app().sendBroadcast(new Intent(Ble3Service.PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, watch));
        shadowOf(getMainLooper()).idle();
        // The PIN must be the bytes of the IMEI from index 9; for example, "123456789012345" gives
        // "012345".
        assertArrayEquals(imei.substring(9).getBytes(), shadowOf(watch).getPin());

        found(watch);
        assertTrue(waitFor(() -> act.getString(R.string.blue_state_connected).equals(state(act)), 15000));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ivChild).getVisibility());

        // The watch goes out of range: the link drops.
        shadowOf(watch.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder().close();
        assertTrue(waitFor(() -> act.getString(R.string.blue_state_none).equals(state(act)), 15000));
        assertEquals(act.getString(R.string.ble_connection_lost), ShadowToast.getTextOfLatestToast());
        // Cancel, retry and cancel again must run without error after the lost link.
        tap(act, R.id.tvBleCancel);
        tap(act, R.id.tvBleRetry);
        tap(act, R.id.tvBleCancel);
    }

    @Test
    public void bleServiceConnectsGattAndAlarmsWhenTheSignalStops() throws Exception {
        // No MAC is given to the stub; the service gets it from its start intent instead.
        HomeAct home = loginWithWatch(null);
        ServiceController<BleService> service =
                Robolectric.buildService(BleService.class, new Intent().putExtra("mac", MAC)).create().startCommand(0, 1);
        // The user turns Bluetooth on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        BluetoothDevice watch = adapter.getRemoteDevice(MAC);
        assertTrue(waitFor(() -> !shadowOf(watch).getBluetoothGatts().isEmpty(), 5000));
        // Until a link stands, the service's timer dials again on other threads; let that settle first.
        int dialled;
        // Repeats 1 s idles until the number of GATT attempts stops growing, so the connection
        // change goes out after the timer has settled.
        do {
            dialled = shadowOf(watch).getBluetoothGatts().size();
            idleFor(1000);
        } while (dialled != shadowOf(watch).getBluetoothGatts().size());
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The service reads the signal every 200 ms; the host reports the same -50 dBm each time.
        assertTrue(waitFor(() -> BleService.isConnected, 5000));
        // After 35 equal readings (7 s) the watch counts as lost; the alarm follows 500 ms later.
        assertTrue(waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return alarmShown(home);
        }, 15000));
        // After the loss, isConnected is false again.
        assertFalse(BleService.isConnected);
        service.destroy();
    }

    @Test
    public void bleServiceStartedAgainWithoutTheMacKeepsItsWatchAndOneTimer() throws Exception {
        ServiceController<BleService> service =
                Robolectric.buildService(BleService.class, new Intent().putExtra("mac", MAC)).create().startCommand(0, 1);
        // Reads the private timer field by reflection so the first start's Timer can be checked
        // later.
        Field timer = BleService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(service.get());
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        app().sendBroadcast(on);
        BluetoothDevice watch = adapter.getRemoteDevice(MAC);
        assertTrue(waitFor(() -> !shadowOf(watch).getBluetoothGatts().isEmpty(), 5000));
        // Started again with no mac, then Bluetooth comes on again: the same watch is dialled.
        service.withIntent(new Intent()).startCommand(0, 2);
        int gatts = shadowOf(watch).getBluetoothGatts().size();
        app().sendBroadcast(on);
        assertTrue(waitFor(() -> shadowOf(watch).getBluetoothGatts().size() > gatts, 5000));
        // The first start's timer is cancelled, so it takes no more tasks.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        service.destroy();
    }

    @Test
    public void scanServiceReportsTheWatchOrThatItCannotBeFound() throws Exception {
        ServiceController<ScanService> first =
                Robolectric.buildService(ScanService.class, new Intent().putExtra("mac", MAC)).create().startCommand(0, 1);
        // The single LE scan callback the service registered; the test feeds results into it
        // directly.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // A scan hit from a different device, followed by 5 s, gives only the cannot-find
        // broadcast, and the service stops itself.
        scan.onLeScan(adapter.getRemoteDevice("A1:B2:C3:D4:E5:F7"), -60, new byte[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("com.talnelio.child.watch.ACTION_BLE_CANNOT_FIND_WATCH"), broadcasts());
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();

        // Clearing the recorded broadcasts lets the second run's list start empty.
        shadowOf(app()).clearBroadcastIntents();
        ServiceController<ScanService> second =
                Robolectric.buildService(ScanService.class, new Intent().putExtra("mac", MAC)).create().startCommand(0, 1);
        // A hit from the watch's own MAC gives the find-and-connect broadcast, carrying the MAC as
        // the "mac" extra.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -60, new byte[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("com.talnelio.child.watch.ACTION_BLE_FIND_AND_CONNECTING"), broadcasts());
        assertEquals(MAC, shadowOf(app()).getBroadcastIntents().get(0).getStringExtra("mac"));
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
    }

    /** Logs in with a newly bound watch; mac (12 hex digits) is what the watch stand-in reports, or none. */
    private HomeAct loginWithWatch(String mac) throws Exception {
        // Sets a fresh phone and IMEI and registers them with the password used for the login
        // below.
        String phone = JobHarness.newPhone();
        imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, "secret1", imei);
        if (mac != null) {
            // The stub reports the given digits as the watch's MAC; with null, nothing is set.
            assertTrue(server().command("mac " + imei + " " + mac).startsWith("OK"));
        }
        return JobHarness.login(phone, "secret1");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system delivering a device found by discovery. */
    private static void found(BluetoothDevice device) {
        // Idling the main looper lets the registered receivers handle the broadcast before the
        // caller checks.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(getMainLooper()).idle();
    }

    private static String state(Activity act) {
        return ((TextView) act.findViewById(R.id.tvState)).getText().toString();
    }

    private static boolean alarmShown(Activity act) {
        // Only the latest dialog is checked: it must be showing and titled with alarm_ble.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_title);
        return title != null && act.getString(R.string.alarm_ble).equals(title.getText().toString());
    }

    private List<String> broadcasts() {
        // Keeps only actions containing "ACTION_BLE", in the order sent; intents without an action
        // are dropped.
        return shadowOf(app()).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(a -> a != null && a.contains("ACTION_BLE")).collect(Collectors.toList());
    }

    private String blueSwitch() {
        // Skips the first three characters of the show reply, parses the rest as JSON, and returns
        // the first blueSwitch value in the parameters array, or null if there is none.
        JSONObject w = JSON.parseObject(stub.command("show " + imei).substring(3));
        for (Object o : w.getJSONArray("parameters")) {
            if ("blueSwitch".equals(((JSONObject) o).getString("paraName"))) {
                return ((JSONObject) o).getString("paraValue");
            }
        }
        return null;
    }

    /** Waits for the app to start the service, and returns the intent it started it with. */
    private static Intent started(Class<?> cls) {
        return next(cls, true);
    }

    private static Intent stopped(Class<?> cls) {
        return next(cls, false);
    }

    /**
     * Drains the started or stopped queue until an intent for cls appears, polling for up to 15 s.
     * Non-matching intents are consumed along the way, so a later call cannot see them.
     */
    private static Intent next(Class<?> cls, boolean start) {
        AtomicReference<Intent> got = new AtomicReference<>();
        assertTrue(cls.getSimpleName() + (start ? " not started" : " not stopped"), waitFor(() -> {
            Intent i;
            while ((i = start ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStoppedService()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    got.set(i);
                    return true;
                }
            }
            return false;
        }, 15000));
        return got.get();
    }
}
