/*
 * Drives the logged-in app through watch events and position reports pushed by the stub server,
 * then checks what the parent sees. While the app's task is on top, an alarm shows as a dialog
 * with a title and content; while the launcher is on top, it shows as a notification with the same
 * text. The tests also check sound, vibration and the message types stored through MessageDAOImpl
 * under the phone number. Each test starts from JobHarness.reset with a new phone and IMEI
 * registered together and the app in front; inFront switches the top task between the app and the
 * launcher. Helpers wait up to 15 s for each result, because every outcome is reached
 * asynchronously.
 */
package com.talnelio.watch.child;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.MessageAct;
import com.talnelio.watch.child.dbs.MessageDAOImpl;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.ReturnCreateFenceArea;
import com.talnelio.watch.child.entity.ReturnLogin;
import com.talnelio.watch.child.entity.ReturnSetTS;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms from the watch and arrival at a location mark, the message list and the notification mode, run as the parent meets them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    private static final String PWD = "secret1";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in setUp with every MediaPlayer the app builds; sounds()
     * counts those in the STARTED state.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String phone;
    private String imei;
    private String kid;

    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
        // The listener is set before login, so players created for any alarm in the test are
        // caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        phone = JobHarness.newPhone();
        imei = JobHarness.newImei();
        // The child name used in alarm texts is "Kid" plus the IMEI from index 11 on; for example,
        // IMEI "123456789012345" gives "Kid2345".
        kid = "Kid" + imei.substring(11);
        JobHarness.registerWithWatches(phone, PWD, imei);
        // Every test starts with the app in front, so its first alarm is expected as a dialog.
        inFront(true);
    }

    @Test
    public void fallAtTheSetLevelShowsDialogInFrontAndNotificationBehind() throws Exception {
        JobHarness.login(phone, PWD);
        watch("event " + imei + " CILL 1");
        assertEquals("Impact alarm for " + kid + ", strength: Medium", text(awaitDialog("Impact alarm"), R.id.tv_content));
        assertTrue(vibrated());
        assertTrue(sounds() > 0);
        inFront(false);
        watch("event " + imei + " CILL 3");
        Notification n = awaitNotification("Impact alarm for " + kid + ", strength: Very strong");
        // Tapping the notification must open the message list.
        assertEquals(MessageAct.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(types(0, 0), types());
    }

    @Test
    public void strapOffAndOnShowDialogAndTipInFrontAndNotificationsBehind() throws Exception {
        JobHarness.login(phone, PWD);
        watch("event " + imei + " BELT_DROP");
        Dialog drop = awaitDialog("Watch taken off");
        // The dialog is closed with OK before the strap goes back on, so the toast that follows
        // can be checked on its own.
        drop.findViewById(R.id.tv_ok).performClick();
        watch("event " + imei + " BELT_ON");
        // While the app is in front, putting the watch on again gives only a toast, not a dialog.
        assertTrue(JobHarness.waitFor(() -> ("The watch of " + kid + " has been put on again")
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        inFront(false);
        watch("event " + imei + " BELT_DROP");
        awaitNotification("The watch of " + kid + " has been taken off");
        watch("event " + imei + " BELT_ON");
        awaitNotification("The watch of " + kid + " has been put on again");
        // Sorted types: 1 twice for taking the watch off and 2 twice for putting it on, counting
        // both the in-front and the behind runs.
        assertEquals(types(1, 1, 2, 2), types());
    }

    @Test
    public void lowBatteryAtTenAndFiveAlarms() throws Exception {
        JobHarness.login(phone, PWD);
        // A first report at 50% sets a level above the alarm threshold, so the drop to 10% is a
        // crossing.
        watch("report " + imei + " 22.54 113.94 power=50");
        watch("report " + imei + " 22.54 113.94 power=10");
        assertEquals("The watch of " + kid + " is low on battery: 10%", text(awaitDialog("Low battery"), R.id.tv_content));
        inFront(false);
        watch("report " + imei + " 22.54 113.94 power=5");
        awaitNotification("The watch of " + kid + " is low on battery: 5%");
        assertEquals(types(4, 4), types());
    }

    @Test
    public void leavingAndReenteringTheSafeAreaWithTheFenceSwitchOn() throws Exception {
        // The switch and fence are set in a separate session before the UI logs in.
        switchOn("fenceSwitch");
        JobHarness.login(phone, PWD);
        // 22.54,113.94 lies inside the fence square, so the first report announces being back in
        // the area even with the app in front.
        watch("report " + imei + " 22.54 113.94");
        awaitNotification(kid + " is back in the safe area");
        // Clearing removes the earlier notification with the same text, so the later await on the
        // same text can only match a new one.
        clearNotifications();
        // 22.60 is outside the fence's latitude band of 22.53 to 22.55.
        watch("report " + imei + " 22.60 113.94");
        assertEquals(kid + " has left the safe area", text(awaitDialog("Left the safe area"), R.id.tv_content));
        inFront(false);
        watch("report " + imei + " 22.54 113.94");
        awaitNotification(kid + " is back in the safe area");
        watch("report " + imei + " 22.60 113.94");
        awaitNotification(kid + " has left the safe area");
        assertEquals(types(3, 3), types());
    }

    @Test
    public void arrivingAtALocationMarkWithTheArrivedSwitchOn() throws Exception {
        // Gives the stub server a mark named Home at the same point that the reports use, tied to
        // one Wi-Fi entry.
        String mark = JobHarness.server().command("mark " + imei + " Home 22.54 113.94 A0B1C2D3E4F5/home");
        assertTrue(mark, mark.startsWith("OK"));
        switchOn("arrivedSwitch");
        JobHarness.login(phone, PWD);
        // Same coordinates but a MAC differing in its last digit: this must not count as arriving.
        watch("report " + imei + " 22.54 113.94 wifi=A0B1C2D3E4F6/other");
        // The wait for the app to hold data for this IMEI, plus 200 ms of idling, gives any wrong
        // "Notice" dialog time to appear before the loop checks.
        assertTrue(JobHarness.waitFor(() -> Util.tldDataMap.containsKey(imei), 15000));
        JobHarness.idleFor(200);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("a report with another MAC told an arrival", d.findViewById(R.id.tv_title) == null
                    || !"Notice".equals(text(d, R.id.tv_title)));
        }
        watch("report " + imei + " 22.54 113.94 wifi=A0B1C2D3E4F5/home");
        assertEquals(kid + " has arrived at Home", text(awaitDialog("Notice"), R.id.tv_content));
        inFront(false);
        // Moving away first makes the next report at Home a fresh arrival.
        watch("report " + imei + " 22.60 113.94");
        watch("report " + imei + " 22.54 113.94 wifi=A0B1C2D3E4F5/home");
        awaitNotification(kid + " has arrived at Home");
    }

    @Test
    public void messageListShowsBoundChildrenRefreshesAndClearsAfterConfirming() throws Exception {
        HomeAct home = JobHarness.login(phone, PWD);
        // A message for an IMEI this account does not hold is written straight into the database;
        // the list must leave it out.
        Message stranger = new Message();
        stranger.setImei(JobHarness.newImei());
        stranger.setTime("20240101120000");
        stranger.setType(0);
        stranger.setTitle("Stranger");
        stranger.setContent("A watch this account does not hold");
        new MessageDAOImpl(ctx).insertMessage(phone, stranger);
        watch("event " + imei + " CILL 2");
        awaitDialog("Impact alarm").dismiss();
        MessageAct list = openFromFindTab(home, R.id.ll_message, MessageAct.class);
        ListView rows = list.findViewById(R.id.listView);
        // Only the impact alarm is listed: one row, with the clear button visible.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_right).getVisibility());
        watch("event " + imei + " BELT_DROP");
        // The open list picks up the new alarm without being reopened.
        assertTrue(JobHarness.waitFor(() -> rows.getAdapter().getCount() == 2, 15000));
        // Both alarms may carry the same second, so the newest-first order cannot tell them apart.
        assertTrue("Watch taken off".equals(((Message) rows.getAdapter().getItem(0)).getTitle())
                || "Watch taken off".equals(((Message) rows.getAdapter().getItem(1)).getTitle()));
        // Confirming the clear empties the list, hides the button and deletes every stored message
        // for the phone.
        JobHarness.tap(list, R.id.tv_right);
        assertEquals("Clear all messages?", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tv_right).getVisibility());
        assertEquals(0, new MessageDAOImpl(ctx).getMessages(phone).size());
    }

    @Test
    public void notificationModeSilencesSoundOrVibration() throws Exception {
        HomeAct home = JobHarness.login(phone, PWD);
        // Mode index 1 is "Vibration only": the alarm vibrates and starts no player.
        chooseNotifyMode(home, 1, "Vibration only");
        watch("event " + imei + " CILL 2");
        awaitDialog("Impact alarm").dismiss();
        assertTrue(vibrated());
        assertEquals(0, sounds());
        chooseNotifyMode(home, 2, "Sound only");
        // Resetting the shadow vibrator stops the earlier vibration from counting in the "Sound
        // only" check.
        ShadowVibrator.reset();
        inFront(false);
        watch("event " + imei + " CILL 2");
        // In sound-only mode the notification carries no vibration pattern, and exactly one player
        // is in the STARTED state.
        assertNull(awaitNotification("Impact alarm for " + kid + ", strength: Strong").vibrate);
        assertTrue(!vibrated());
        assertEquals(1, sounds());
    }

    // ------------------------------------------------------------------ helpers

    /** The switch on, and for the fence switch a fence around 22.54,113.94, on the server, as another session left them. */
    private void switchOn(String name) throws Exception {
        // The listener is opened before the first send, so replies are watched from the start.
        // Login gives the first child's ID, the parameter is then set to "1", and each step waits
        // for its reply. Closing the events and calling destory leaves the later UI login to run
        // on its own.
        JobHarness.Events events = new JobHarness.Events();
        NetWork.newInstance().send(NetWork.getLoginPacket(ctx), ctx);
        long childrenID = events.await(ReturnLogin.class).getBody().getChildrens().get(0).getChildrenID();
        NetWork.newInstance().send(NetWork.getSetParameterPacket(new Set(imei, name, "1", 1)));
        events.await(ReturnSetTS.class);
        if (name.equals("fenceSwitch")) {
            // Corners of a square from 22.53 to 22.55 latitude and 113.93 to 113.95 longitude;
            // 22.54,113.94 is its centre.
            double[][] square = { { 22.53, 113.93 }, { 22.53, 113.95 }, { 22.55, 113.95 }, { 22.55, 113.93 } };
            NetWork.newInstance().send(NetWork.getCreateFencePacket(new FenceArea(childrenID, "school", square)));
            events.await(ReturnCreateFenceArea.class);
        }
        events.close();
        NetWork.newInstance().destory();
    }

    /**
     * Taps the Find tab, then the given row, and returns the activity of type cls started from
     * home.
     */
    private <T extends android.app.Activity> T openFromFindTab(HomeAct home, int row, Class<T> cls) throws Exception {
        JobHarness.tap(home, R.id.tv_find);
        JobHarness.tap(home, row);
        return JobHarness.next(home, cls);
    }

    /**
     * Opens the notification-mode dialog from the Find tab and clicks the row at index. The hint
     * text on the home screen must then read label.
     */
    private void chooseNotifyMode(HomeAct home, int index, String label) throws Exception {
        JobHarness.tap(home, R.id.tv_find);
        JobHarness.tap(home, R.id.ll_notify);
        ListView modes = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        modes.performItemClick(null, index, index);
        assertEquals(label, ((TextView) home.findViewById(R.id.id_notify_hint)).getText().toString());
    }

    /** Makes the app's own task the top one (true) or the launcher's (false), which Util.isAppBroughtToBackground reads. */
    private void inFront(boolean front) {
        // The list holds this single task, replacing any tasks set before.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = front ? new ComponentName(ctx, HomeAct.class)
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    private void watch(String command) throws Exception {
        // The stub's reply must start with "OK pushed to 1"; the reply is also the failure
        // message, so a failed run shows what the server said.
        String answer = JobHarness.server().command(command);
        assertTrue(answer, answer.startsWith("OK pushed to 1"));
    }

    /** The newest showing dialog with the title. */
    private Dialog awaitDialog(String title) {
        // Each poll scans every dialog shown so far and keeps the last showing one with a matching
        // title, so the newest in shown order wins. Dialogs without a tv_title view are skipped.
        AtomicReference<Dialog> found = new AtomicReference<>();
        assertTrue("no dialog " + title, JobHarness.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.tv_title) != null && title.equals(text(d, R.id.tv_title))) {
                    found.set(d);
                }
            }
            return found.get() != null;
        }, 15000));
        return found.get();
    }

    private Notification awaitNotification(String content) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 0 is checked, so each alarm is expected to replace it.
        // String.valueOf turns a missing text into "null", which never equals content.
        assertTrue("no notification " + content, JobHarness.waitFor(() -> shadowOf(nm).getNotification(0) != null
                && content.equals(String.valueOf(shadowOf(nm).getNotification(0).extras
                .getCharSequence(Notification.EXTRA_TEXT))), 15000));
        return shadowOf(nm).getNotification(0);
    }

    private void clearNotifications() {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private boolean vibrated() {
        // Reads whether the shadow vibrator is vibrating at this moment, not whether it ever did.
        return shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Alarm sounds started since the test began. */
    private int sounds() {
        int n = 0;
        for (ShadowMediaPlayer p : players) {
            n += p.getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
        }
        return n;
    }

    /** The stored message types, in order of type. */
    private List<Integer> types() {
        // Sorting makes the comparison independent of storage order; for example, stored types
        // 2,1,2,1 become [1, 1, 2, 2].
        List<Integer> types = new ArrayList<>();
        for (Message m : new MessageDAOImpl(ctx).getMessages(phone)) {
            types.add(m.getType());
        }
        Collections.sort(types);
        return types;
    }

    /**
     * Builds the expected list to compare with types().
     */
    private static List<Integer> types(Integer... t) {
        return java.util.Arrays.asList(t);
    }
}
