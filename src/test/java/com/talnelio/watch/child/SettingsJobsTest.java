/*
 * Checks the settings tab and its child screens end to end: each test calls settings() to log in
 * and open the tab, changes something through the views, waits for the matching reply event
 * through JobHarness.Events, and then compares three views of the result, namely the server's
 * record read with "show", the local SetDAOImpl or FamilyDAOImpl store, and the text on screen.
 * Tests that need pushes from outside open an OtherParent, a second account bound to the same
 * watch on its own socket, whose packets reach this app as another phone's changes. events and
 * other are created per test by settings() and released in tearDown; a test that never calls
 * settings() leaves both null.
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.QuiteTimeAct;
import com.talnelio.watch.child.app.SetFamilyAct;
import com.talnelio.watch.child.dbs.FamilyDAOImpl;
import com.talnelio.watch.child.dbs.MessageDAOImpl;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.entity.FamilyNumber;
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.entity.QuietTime;
import com.talnelio.watch.child.entity.ReturnQueryMR;
import com.talnelio.watch.child.entity.ReturnSetDT;
import com.talnelio.watch.child.entity.ReturnSetFM;
import com.talnelio.watch.child.entity.ReturnSetMR;
import com.talnelio.watch.child.entity.ReturnSetTS;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.ui.ProgressDialog;
import com.talnelio.watch.child.ui.SlipButton;
import com.talnelio.watch.child.utils.NetWork;
import com.valmedex.client.tcp.SocketClient;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch settings jobs: parameters (S_TS, P_TS), the watch's time, family numbers, quiet times. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String PWD = "secret1";
    /**
     * JUnit creates a new instance for each test, so every test gets its own phone and watch.
     */
    private final String phone = JobHarness.newPhone();
    private final String imei = JobHarness.newImei();
    /**
     * Created in settings() after login and closed in tearDown.
     */
    private JobHarness.Events events;
    /**
     * Only set when settings(true, ...) adds a second parent.
     */
    private OtherParent other;

    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
    }

    @After
    public void tearDown() {
        // The other parent's socket is closed so its connection does not outlive the test.
        if (other != null) {
            other.client.destory();
        }
        if (events != null) {
            events.close();
        }
    }

    @Test
    public void eachSwitchIsSentStoredAndShown() throws Exception {
        HomeAct home = settings();
        int[] ids = { R.id.sb_loc_swh, R.id.sb_sleep_period, R.id.sb_cill_swh, R.id.sb_belt_swh, R.id.sb_ble,
                R.id.sb_fence_swh, R.id.sb_arrive_swh };
        String[] names = { "locSwitch", "sleepPeriod", "cillSwitch", "beltSwitch", "blueSwitch", "fenceSwitch",
                "arrivedSwitch" };
        for (int i = 0; i < ids.length; i++) {
            SlipButton sb = home.findViewById(ids[i]);
            // The value expected after the click is the opposite of the current state: a checked
            // switch sends "0", an unchecked one sends "1".
            String now = sb.isChecked() ? "0" : "1";
            sb.performClick();
            // Each click must get its own ReturnSetTS with status 0 before the next switch is
            // tried, so replies cannot be confused between switches.
            assertEquals("0", events.await(ReturnSetTS.class).getBody().getStatus());
            // The sleep switch turns the period's enabled flag; the others its value.
            String field = names[i].equals("sleepPeriod") ? "enabled" : "paraValue";
            // The same value is checked in three places: the server's parameter, the row
            // SetDAOImpl saved, and the switch looked up again from the screen.
            assertEquals(names[i], now, standIn(names[i]).getString(field));
            Set saved = new SetDAOImpl(home).getSet(imei, names[i]);
            // getEnabled is joined to an empty string so both branches compare as text with now.
            assertEquals(names[i], now, field.equals("enabled") ? "" + saved.getEnabled() : saved.getParaValue());
            assertEquals(now.equals("1"), ((SlipButton) home.findViewById(ids[i])).isChecked());
        }
        // One toast is checked, the one left by the last switch.
        assertEquals(home.getString(R.string.text_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsAndSleepTimesAreSentAndShown() throws Exception {
        HomeAct home = settings();
        // Location mode takes radio2, location period radio0 and cill level radio3; the asserts
        // below expect 2, 3 and 3, so radio0 of the period dialog is expected to send 3.
        choose(home, R.id.ll_loc_mode, R.id.radio2);
        choose(home, R.id.ll_loc_period, R.id.radio0);
        choose(home, R.id.ll_cill_level, R.id.radio3);
        pickTime(home, R.id.bt_sleep_start, 22, 30);
        pickTime(home, R.id.bt_sleep_end, 6, 45);
        // Three dialog choices and two sleep times make five requests, each answered by its own
        // ReturnSetTS with status 0.
        for (int i = 0; i < 5; i++) {
            assertEquals("0", events.await(ReturnSetTS.class).getBody().getStatus());
        }

        assertEquals("2", standIn("locMode").getString("paraValue"));
        assertEquals("3", standIn("locPeriod").getString("paraValue"));
        assertEquals("3", standIn("cillLevel").getString("paraValue"));
        // The sleep period is one eight-digit value, start HHmm then end HHmm: 22:30 and 06:45
        // give 22300645, and the same string is stored locally.
        assertEquals("22300645", standIn("sleepPeriod").getString("paraValue"));
        assertEquals("22300645", new SetDAOImpl(home).getSet(imei, "sleepPeriod").getParaValue());
        assertEquals(home.getResources().getStringArray(R.array.loc_mode)[2], text(home, R.id.id_loc_mode_hint));
        assertEquals(home.getResources().getStringArray(R.array.cill_level)[3], text(home, R.id.id_cill_level_hint));
        // Only the leading 3 of the interval hint is checked.
        assertTrue(text(home, R.id.id_loc_interval_hint).startsWith("3"));
        assertEquals("22:30", text(home, R.id.bt_sleep_start));
        assertEquals("06:45", text(home, R.id.bt_sleep_end));
    }

    @Test
    public void refusedSleepPeriodShowsTheSavedTimesAgain() throws Exception {
        HomeAct home = settings();
        // The saved period is 00:00 to 07:00, as the asserts below show; choosing 07:00 as start
        // is refused by the server with status 1.
        pickTime(home, R.id.bt_sleep_start, 7, 0);
        ReturnSetTS reply = events.await(ReturnSetTS.class);
        assertEquals("1", reply.getBody().getStatus());
        // The refusal toast shows the server's own msg text.
        assertEquals(reply.getBody().getMsg(), ShadowToast.getTextOfLatestToast());
        // After the refusal the button goes back to the saved 00:00 and neither the local store
        // nor the server's record changes.
        assertEquals("00:00", text(home, R.id.bt_sleep_start));
        assertEquals("00000700", new SetDAOImpl(home).getSet(imei, "sleepPeriod").getParaValue());
        assertEquals("00000700", standIn("sleepPeriod").getString("paraValue"));
    }

    @Test
    public void unansweredChangeFallsBackAfterTheTimeout() throws Exception {
        HomeAct home = settings();
        // The app's connection is closed, so no reply can come and only the app's own timer can
        // end the wait.
        NetWork.newInstance().destory();
        SlipButton fence = home.findViewById(R.id.sb_fence_swh);
        fence.performClick();
        // The switch flips at once, before any reply.
        assertTrue(fence.isChecked());
        // Advancing the main looper 21 seconds runs the app's timeout, which shows d_time_out and
        // turns the switch back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(home.getString(R.string.d_time_out), ShadowToast.getTextOfLatestToast());
        assertFalse(fence.isChecked());
    }

    @Test
    public void choosingTheSameModeSendsNothingAndShowsNoProgress() throws Exception {
        HomeAct home = settings();
        // Counts every ReturnSetTS posted on the default EventBus while registered, replies to
        // this test or not.
        SetTsReplies replies = new SetTsReplies();
        EventBus.getDefault().register(replies);
        // radio1 is the mode already in force, so confirming it should neither send a request nor
        // show progress.
        choose(home, R.id.ll_loc_mode, R.id.radio1);
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may be of another kind; the check only fails on a ProgressDialog that
        // is showing.
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
        // One second of idling gives any reply a chance to arrive before the count is read.
        JobHarness.idleFor(1000);
        EventBus.getDefault().unregister(replies);
        assertEquals(0, replies.count);
    }

    @Test
    public void anotherParentsChangeRefreshesTheScreen() throws Exception {
        HomeAct home = settings(true);
        // The other parent sets locMode to "0"; this app receives it as a push, not as a reply to
        // its own request.
        other.send(NetWork.getSetParameterPacket(new Set(imei, "locMode", "0", 1)));
        String mode0 = home.getResources().getStringArray(R.array.loc_mode)[0];
        // The hint is expected to show the first entry of loc_mode once the value 0 arrives.
        assertTrue(JobHarness.waitFor(() -> mode0.equals(text(home, R.id.id_loc_mode_hint)), 15000));
        assertEquals("0", new SetDAOImpl(home).getSet(imei, "locMode").getParaValue());
        // The push also posts exactly one notification through the application's notification
        // manager.
        assertTrue(JobHarness.waitFor(() -> shadowOf(notifications()).size() == 1, 15000));
    }

    @Test
    public void settingTheWatchTimeSendsTheClock() throws Exception {
        HomeAct home = settings();
        JobHarness.tap(home, R.id.ll_set_date_time);
        assertEquals("0", events.await(ReturnSetDT.class).getBody().getStatus());
        assertEquals(home.getString(R.string.set_date_time_success), ShadowToast.getTextOfLatestToast());
        // Only the date part of the clock, yyyyMMdd of today, is matched against the server's
        // record.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(JobHarness.server().command("show " + imei).contains("\"clock\":\"" + today));
    }

    @Test
    public void familyNumbersAreSubmittedInEightSlots() throws Exception {
        HomeAct home = settings();
        JobHarness.tap(home, R.id.ll_relation_phone);
        SetFamilyAct act = JobHarness.next(home, SetFamilyAct.class);
        // Only the first and third fields are filled, the third with spaces around it, to show
        // trimming and that an empty slot keeps its place.
        JobHarness.type(act, R.id.et_one, "13800000001");
        JobHarness.type(act, R.id.et_three, " 13800000003 ");
        JobHarness.tap(act, R.id.tv_right);
        assertEquals("0", events.await(ReturnSetFM.class).getBody().getStatus());
        assertTrue(act.isFinishing());
        JSONArray fms = standInWatch().getJSONArray("fms");
        // The server always gets eight slots: the empty second slot is sent with an empty mobile
        // and the third keeps its position, trimmed.
        assertEquals(8, fms.size());
        assertEquals("13800000003", fms.getJSONObject(2).getString("mobile"));
        assertEquals("", fms.getJSONObject(1).getString("mobile"));
        // The local store is read back too; its first entry is the first field's number.
        assertEquals("13800000001", new FamilyDAOImpl(act).getFamilyStr(imei).get(0).getMobile());
    }

    @Test
    public void anotherParentsFamilyNumbersAreStoredAndShown() throws Exception {
        HomeAct home = settings(true);
        // The other parent sets one family number for the watch from its own connection.
        other.send(NetWork.getSetFamilyNumberPacket(imei, Arrays.asList(new FamilyNumber(0, "13911112222"))));
        // The numbers are stored first, then the message, then the notification.
        assertTrue(JobHarness.waitFor(() -> shadowOf(notifications()).size() == 1, 15000));
        assertEquals("13911112222", new FamilyDAOImpl(home).getFamilyStr(imei).get(0).getMobile());
        // The push also stores a message for this phone; the first one read back has type 7.
        assertEquals(7, new MessageDAOImpl(home).getMessages(phone).get(0).getType());
        JobHarness.tap(home, R.id.ll_relation_phone);
        // Reopening the family screen shows the pushed number in the first field.
        assertEquals("13911112222", text(JobHarness.next(home, SetFamilyAct.class), R.id.et_one));
    }

    @Test
    public void quietTimesOpenFromTheServerAndSaveEdited() throws Exception {
        // Set by the other parent while this one is logged out, so only Q_MR brings it.
        HomeAct home = settings(true, NetWork.getSetQuietTimePacket(imei, Arrays.asList(new QuietTime(0, 1, "2130", "0600"))));
        JobHarness.tap(home, R.id.ll_quiet_time);
        QuiteTimeAct act = JobHarness.next(home, QuiteTimeAct.class);
        LinearLayout rows = act.findViewById(R.id.sqt_lin_root);
        // The rows fill only after the quiet-time query is answered, so the count is waited for
        // rather than read at once.
        assertTrue(JobHarness.waitFor(() -> rows.getChildCount() == 1, 15000));
        assertEquals("21:30", text(rows.getChildAt(0), R.id.sqt_one_start));
        // Three more rows make four; the add button is then disabled, which the assert below
        // checks.
        for (int i = 0; i < 3; i++) {
            JobHarness.tap(act, R.id.ib_set_quiet_time_jia);
        }
        assertEquals(4, rows.getChildCount());
        assertFalse(act.findViewById(R.id.ib_set_quiet_time_jia).isEnabled());
        // The second row gets start 12:15 and its switch turned, then sqt_can is tapped.
        pickTime(rows.getChildAt(1), R.id.sqt_one_start, 12, 15);
        rows.getChildAt(1).findViewById(R.id.slipButton).performClick();
        JobHarness.tap(act, R.id.sqt_can);
        // The third row is removed with its own minus button; three rows stay and adding is
        // allowed again.
        View gone = rows.getChildAt(2);
        gone.findViewById(R.id.ib_set_quite_time_jian_1).performClick();
        JobHarness.tap(act, R.id.sqt_can);
        assertEquals(3, rows.getChildCount());
        assertTrue(act.findViewById(R.id.ib_set_quiet_time_jia).isEnabled());
        saveQuietTimes(act);
        assertTrue(act.isFinishing());
        // The server keeps three periods; the second starts at 1215 and is enabled, and the row
        // that was fourth before the removal now carries index 2, so indexes are renumbered on
        // save.
        JSONArray mrs = standInWatch().getJSONArray("mrs");
        assertEquals(3, mrs.size());
        assertEquals("1215", mrs.getJSONObject(1).getString("start"));
        assertEquals(1, mrs.getJSONObject(1).getIntValue("enabled"));
        assertEquals(2, mrs.getJSONObject(2).getIntValue("index"));
    }

    @Test
    public void savingNoPeriodsClearsThemAndTheMarkerIsNotShown() throws Exception {
        HomeAct home = settings();
        JobHarness.tap(home, R.id.ll_quiet_time);
        QuiteTimeAct act = JobHarness.next(home, QuiteTimeAct.class);
        // Waits for the query reply so the list is final before sqt_can is tapped.
        events.await(ReturnQueryMR.class);
        JobHarness.tap(act, R.id.sqt_can);
        assertEquals(act.getString(R.string.text_set_no_quiet_time), ShadowToast.getTextOfLatestToast());
        saveQuietTimes(act);
        JSONArray mrs = standInWatch().getJSONArray("mrs");
        // Saving with no rows still sends one entry: disabled, start 0000 and end 0000, together
        // "00000000".
        assertEquals(1, mrs.size());
        assertEquals(0, mrs.getJSONObject(0).getIntValue("enabled"));
        assertEquals("00000000", mrs.getJSONObject(0).getString("start") + mrs.getJSONObject(0).getString("end"));
        JobHarness.tap(home, R.id.ll_quiet_time);
        QuiteTimeAct again = JobHarness.next(home, QuiteTimeAct.class);
        events.await(ReturnQueryMR.class);
        // On reopening, that cleared entry is not shown as a row; the notice that no quiet time is
        // set shows instead.
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.sqt_lin_root)).getChildCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_set_quiet_time1_notice).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private HomeAct settings() throws Exception {
        return settings(false);
    }

    /** Logs in as the user with a bound watch and opens the settings tab; with another parent of the watch. */
    private HomeAct settings(boolean withOtherParent, MyPacket... sentFirst) throws Exception {
        // The user's account last: LoginAct logs in with the saved credentials, which would kick the other off.
        String phone2 = JobHarness.newPhone();
        // Both accounts bind the same watch; phone2 is registered only when a second parent is
        // wanted.
        if (withOtherParent) {
            JobHarness.registerWithWatches(phone2, PWD, imei);
        }
        JobHarness.registerWithWatches(phone, PWD, imei);
        if (withOtherParent) {
            other = new OtherParent(phone2);
            // Packets in sentFirst go out before this user logs in, so the app can only learn them
            // from its own queries after login.
            for (MyPacket p : sentFirst) {
                other.send(p);
            }
        }
        HomeAct home = JobHarness.login(phone, PWD);
        // Events is made after login, so the tests only await replies that come from here on.
        events = new JobHarness.Events();
        JobHarness.tap(home, R.id.tv_set);
        return home;
    }

    private void choose(Activity home, int row, int radio) throws Exception {
        JobHarness.tap(home, row);
        // The row opens a dialog; the radio is clicked and tv_ok confirms, as a user would.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(radio).performClick();
        d.findViewById(R.id.tv_ok).performClick();
    }

    private static void pickTime(Activity act, int button, int hour, int minute) throws Exception {
        // Starts from the window's decor view so the same search works for whole screens and for
        // single list rows.
        pickTime(act.getWindow().getDecorView(), button, hour, minute);
    }

    private static void pickTime(View root, int button, int hour, int minute) throws Exception {
        JobHarness.allowClick();
        root.findViewById(button).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, the positive button hands the time to the app's listener,
        // and idling the main looper runs what that listener posts.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveQuietTimes(QuiteTimeAct act) throws Exception {
        // Saving opens a confirm dialog; its tv_ok sends the periods, whose ReturnSetMR must have
        // status 0 and leave text_set_success.
        JobHarness.tap(act, R.id.tv_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("0", events.await(ReturnSetMR.class).getBody().getStatus());
        assertEquals(act.getString(R.string.text_set_success), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity act, int id) {
        // Searches the whole window, so views in any part of the screen are found.
        return text(act.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Those the app posted: NetWork handles pushes with the application's context. */
    private static android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    private JSONObject standInWatch() throws Exception {
        String shown = JobHarness.server().command("show " + imei);
        // The show reply has a prefix before the JSON, so parsing starts at the first brace.
        return JSONObject.parseObject(shown.substring(shown.indexOf('{')));
    }

    /**
     * Finds a parameter by paraName in the server's parameters array; a missing name fails the
     * test instead of returning null.
     */
    private JSONObject standIn(String paraName) throws Exception {
        JSONArray sets = standInWatch().getJSONArray("parameters");
        for (int i = 0; i < sets.size(); i++) {
            if (sets.getJSONObject(i).getString("paraName").equals(paraName)) {
                return sets.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + paraName + " on the stand-in");
    }

    /**
     * Class and handler are public and the handler is named onEventMainThread, which is how
     * greenrobot EventBus finds a subscriber method and runs it on the main thread.
     */
    public static final class SetTsReplies {
        int count;

        public void onEventMainThread(ReturnSetTS reply) {
            count++;
        }
    }

    /** A second parent of the same watch, logged in on a connection of its own as from another phone. */
    private static final class OtherParent {
        final SocketClient client;
        /**
         * Every JSON the socket delivers is queued here by the callback given to
         * JobHarness.otherPhone.
         */
        private final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();

        OtherParent(String phone) throws Exception {
            client = JobHarness.otherPhone((json, bins) -> replies.add(json));
            JSONObject login = new JSONObject();
            // nanoTime gives the request an id that differs from others in the run.
            login.put("id", System.nanoTime());
            login.put("code", "LOGIN");
            JSONObject body = new JSONObject();
            body.put("phone", phone);
            body.put("password", PWD);
            login.put("body", body);
            // The two flags follow the order used in send() below, need-reply then after-login:
            // login asks for a reply and goes out before the client counts as logged in.
            client.send(login, true, false);
            assertEquals("0", await("R_LOGIN").getJSONObject("body").getString("status"));
            // Marked logged in only after R_LOGIN came back with status 0.
            client.setLogined(true);
        }

        void send(MyPacket p) throws Exception {
            client.send(p.getJsonObject(), p.isNeedReply(), p.isAfterLogin(), p.getBins());
            // The reply code is the request's code with R_ in front, as LOGIN gives R_LOGIN; any
            // status but 0 fails the test.
            String code = "R_" + p.getJsonObject().getString("code");
            assertEquals(code, "0", await(code).getJSONObject("body").getString("status"));
        }

        private JSONObject await(String code) throws Exception {
            // Replies with other codes are dropped; the loop ends with an AssertionError once no
            // reply arrives for 15 seconds.
            for (JSONObject r; (r = replies.poll(15, TimeUnit.SECONDS)) != null; ) {
                if (code.equals(r.getString("code"))) {
                    client.addReply(r.getLongValue("id"));
                    return r;
                }
            }
            throw new AssertionError("no " + code);
        }
    }
}
