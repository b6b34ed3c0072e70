/*
 * Exercises the contacts tab's voice chat and call buttons against the server, with audio bytes
 * written by the test in place of real recording. setUp registers a fresh phone and watch,
 * openContacts logs in and opens the tab, and record() and receive() move voice in each direction.
 * voices(), list(), row() and show() then read back the local VoiceDAOImpl store, the chat list,
 * one list row and the server's record of the watch. Across these tests a delivered voice ends
 * with sending state 2 and a failed one with 1.
 */
package com.talnelio.watch.child;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnelio.watch.child.app.DataEditAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.dbs.FamilyDAOImpl;
import com.talnelio.watch.child.dbs.VoiceDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.FamilyNumber;
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.entity.ReturnLogin;
import com.talnelio.watch.child.entity.ReturnSetFM;
import com.talnelio.watch.child.entity.ReturnUpdateChild;
import com.talnelio.watch.child.entity.Voice;
import com.talnelio.watch.child.recorder.AudioRecorderButton;
import com.talnelio.watch.child.recorder.MediaManager;
import com.talnelio.watch.child.utils.FileUtil;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice messages to and from the watch, calling the watch and having it call back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
    private String phone;
    private String imei;
    private HomeAct home;

    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
        phone = JobHarness.newPhone();
        imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, "secret1", imei);
    }

    @Test
    public void recordedVoiceIsSentAndShownAsSent() throws Exception {
        openContacts();
        record(audio(3000)); // two U_AUDIO blocks
        assertTrue("not sent", JobHarness.waitFor(() -> voices().size() == 1 && voices().get(0).getSendingState() == 2, 15000));
        // The server counts the bytes it got, all 3000.
        assertEquals(3000, show().getJSONArray("voicesReceived").getJSONObject(0).getIntValue("bytes"));
        // Once a sent voice is delivered, its row hides id_recorder_sending.
        assertEquals(View.GONE, row(0).findViewById(R.id.id_recorder_sending).getVisibility());
    }

    @Test
    public void voiceFromTheWatchIsFetchedStoredAndFlagged() throws Exception {
        openContacts();
        receive(1); // 300 bytes: two G_AUDIO blocks
        Voice v = voices().get(0);
        assertTrue(v.isFromWatch());
        // The saved file must hold exactly the bytes the watch sent, audio(300).
        assertArrayEquals(audio(300), Files.readAllBytes(new File(v.getFilePath()).toPath()));
        assertTrue("no red dot", JobHarness.waitFor(() -> home.findViewById(R.id.iv_new_voice).getVisibility() == View.VISIBLE, 5000));
        assertTrue("not marked read on the server", JobHarness.waitFor(
                () -> show().getJSONArray("voicesSent").getJSONObject(0).getJSONArray("readBy").contains(phone), 5000));
        // For an unplayed voice from the watch, the same id_recorder_sending view is visible;
        // after playing it is gone, as playingAVoiceMarksItRead checks.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.id_recorder_sending).getVisibility());
    }

    @Test
    public void refusedVoiceIsShownAsFailed() throws Exception {
        openContacts();
        // The watch is unbound from this account (as ChildrenManagerAct sends it) while the page stays open.
        NetWork.newInstance().send(NetWork.getDeleteChildPacket(Util.getCurrentChild(home).getChildrenID()));
        // The unbinding must reach the server before recording, so the voice is sent to a watch no
        // longer bound to this account.
        assertTrue(JobHarness.waitFor(() -> !show().getJSONArray("parents").contains(phone), 15000));
        record(audio(100));
        assertTrue("no refusal shown", JobHarness.waitFor(
                () -> "This watch is not bound to your account".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The talk button is usable again right after the refusal.
        assertTrue(home.findViewById(R.id.id_recorder_btn).isEnabled());
        // Ten seconds on the main looper let the app's own wait run out, after which the voice is
        // stored as failed, state 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(JobHarness.waitFor(() -> voices().get(0).getSendingState() == 1, 5000));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.id_recorder_sending).getVisibility());
        // The server kept none of it.
        assertEquals(0, show().getJSONArray("voicesReceived").size());
    }

    @Test
    public void leavingTheScreenWhileSendingStillEndsTheWait() throws Exception {
        openContacts();
        NetWork.newInstance().destory(); // no reply will come
        record(audio(100));
        // A call-back request is pending too, so both waits are open when the screen leaves.
        JobHarness.tap(home, R.id.id_recall_listen);
        View recall = home.findViewById(R.id.id_recall_listen);
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(home); // another app opens; the user comes back ten seconds later
        ins.callActivityOnStop(home);
        // Time passes while the activity is stopped; the app's timers on the main looper still
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ins.callActivityOnRestart(home);
        ins.callActivityOnStart(home);
        ins.callActivityOnResume(home);
        // After resuming, the voice must have ended as failed and both buttons be enabled again.
        assertTrue("still sending", JobHarness.waitFor(() -> voices().get(0).getSendingState() == 1, 5000));
        assertTrue(recall.isEnabled());
        assertTrue(home.findViewById(R.id.id_recorder_btn).isEnabled());
    }

    @Test
    public void emptyRecordingIsDroppedWithATip() throws Exception {
        openContacts();
        // A zero-byte file as the recording: the app must drop it with the t_record_right_error
        // tip and store nothing.
        record(new byte[0]);
        assertTrue(JobHarness.waitFor(() -> home.getString(R.string.t_record_right_error)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, voices().size());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void voiceThePlayerCannotPrepareIsStillStoredAndFlagged() throws Exception {
        openContacts();
        File f = File.createTempFile("watch", ".amr");
        f.deleteOnExit();
        Files.write(f.toPath(), audio(300));
        // "OK voice <audioID> ...": the player fails on the file the app will save it to.
        long audioID = Long.parseLong(JobHarness.server().command("voice " + imei + " " + f).split(" ")[2]);
        // The exception is tied to the exact path the app will save this audioID to, so only this
        // file fails to prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileUtil.getAudioPath(home, imei, audioID)),
                new IOException("cannot prepare"));
        // Storing the voice and showing the red dot must not depend on the player preparing.
        assertTrue("not stored", JobHarness.waitFor(() -> voices().size() == 1, 15000));
        assertTrue("no red dot", JobHarness.waitFor(() -> home.findViewById(R.id.iv_new_voice).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void playingAVoiceMarksItRead() throws Exception {
        openContacts();
        receive(1);
        // Clicking the row plays it; MediaManager's static mMediaPlayer is read by reflection to
        // check that it plays.
        list().performItemClick(row(0), 0, 0);
        Field f = MediaManager.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        assertTrue("not playing", ((MediaPlayer) f.get(null)).isPlaying());
        // Playing marks the voice as played in the store, and the red dot then goes away.
        assertTrue(JobHarness.waitFor(() -> voices().get(0).isHasPlayed(), 5000));
        assertTrue("red dot stays", JobHarness.waitFor(
                () -> home.findViewById(R.id.iv_new_voice).getVisibility() != View.VISIBLE, 5000));
        assertEquals(View.GONE, row(0).findViewById(R.id.id_recorder_sending).getVisibility());
    }

    @Test
    public void failedVoiceIsResentFromTheMenu() throws Exception {
        openContacts();
        NetWork.newInstance().destory(); // the connection is lost
        record(audio(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("not failed", JobHarness.waitFor(() -> voices().get(0).getSendingState() == 1, 5000));
        JobHarness.Events events = new JobHarness.Events();
        NetWork.newInstance().send(NetWork.getLoginPacket(home), home); // as MyNetService reconnects
        // Waits for the login reply so the resend goes over a logged-in connection.
        events.await(ReturnLogin.class);
        events.close();
        // Menu entries are matched by their English text.
        menu(0, "Resend");
        assertTrue("not resent", JobHarness.waitFor(() -> voices().get(0).getSendingState() == 2, 15000));
        // The resent voice reaches the server whole, all 100 bytes.
        assertEquals(100, show().getJSONArray("voicesReceived").getJSONObject(0).getIntValue("bytes"));
    }

    @Test
    public void deletingOneVoiceKeepsTheOthers() throws Exception {
        openContacts();
        // Two voices of 300 and 301 bytes, so their files differ.
        receive(2);
        Voice first = voices().get(0);
        menu(0, "Delete");
        assertTrue(JobHarness.waitFor(() -> voices().size() == 1, 5000));
        // The remaining voice has another audioID; only the deleted voice's file is gone.
        assertTrue(first.getAudioID() != voices().get(0).getAudioID());
        assertFalse(new File(first.getFilePath()).exists());
        assertTrue(new File(voices().get(0).getFilePath()).exists());
        assertTrue(JobHarness.waitFor(() -> list().getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void deletingAllVoicesEmptiesTheList() throws Exception {
        openContacts();
        receive(1);
        record(audio(100));
        // One voice from the watch and one recorded make two; the recorded one, at index 1, must
        // be delivered before deleting.
        assertTrue(JobHarness.waitFor(() -> voices().size() == 2 && voices().get(1).getSendingState() == 2, 15000));
        List<Voice> before = voices();
        // Delete all is picked from the second row's menu; every stored voice and its file must
        // go.
        menu(1, "Delete all");
        assertTrue(JobHarness.waitFor(() -> voices().isEmpty() && list().getAdapter().getCount() == 0, 5000));
        for (Voice v : before) {
            assertFalse(new File(v.getFilePath()).exists());
        }
    }

    /** One voice store used from two threads: a lookup never meets the database the other closed. */
    @Test
    public void voiceLookupsRunBesideUpdatesOnAnotherThread() throws Exception {
        VoiceDAOImpl dao = new VoiceDAOImpl(RuntimeEnvironment.getApplication());
        // One voice row is inserted first so every lookup below has something to find.
        Voice voice = new Voice(phone, imei, 1, "20240101000000", 1, false, 2, false, null);
        dao.insertVoice(voice);
        FutureTask<Void> writer = new FutureTask<>(() -> {
            // 500 updates on another thread; while they run, the main thread keeps reading the
            // same row.
            for (int i = 0; i < 500; i++) {
                dao.updateVoice(voice);
            }
            return null;
        });
        new Thread(writer).start();
        // Reads repeat until the writer is done, so lookups and updates overlap on the one
        // VoiceDAOImpl.
        while (!writer.isDone()) {
            assertTrue(dao.isExist(phone, imei, 1));
            assertEquals(1, dao.getVoice(phone, imei, 1).getAudioID());
        }
        // get() rethrows any exception the writer met, so a failure on that thread fails the test.
        writer.get();
    }

    @Test
    public void callingTheWatchDialsItsNumber() throws Exception {
        // The family number is this account's own phone, so calling the watch is allowed.
        setFamilyNumbers(phone);
        openContacts();
        assertTrue(JobHarness.waitFor(() -> new FamilyDAOImpl(home).getFamilyStr(imei).size() == 1, 15000));
        // Activities started earlier are cleared so the next one is the call.
        drainStarted();
        JobHarness.tap(home, R.id.id_call_out);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the watch's own mobile, taken from the current child.
        assertEquals("tel:" + Util.getCurrentChild(home).getMobile(), call.getDataString());
    }

    @Test
    public void noCallWhenTheDialbackNumberIsNotAFamilyNumber() throws Exception {
        // The family number is some other number, not this account's phone, so no call is started.
        setFamilyNumbers("13800000001");
        openContacts();
        assertTrue(JobHarness.waitFor(() -> new FamilyDAOImpl(home).getFamilyStr(imei).size() == 1, 15000));
        drainStarted();
        JobHarness.tap(home, R.id.id_call_out);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.text_phone_is_not_family), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWatchIsAskedToCallBack() throws Exception {
        openContacts();
        JobHarness.tap(home, R.id.id_recall_listen);
        assertFalse(home.findViewById(R.id.id_recall_listen).isEnabled());
        assertTrue(JobHarness.waitFor(() -> home.getString(R.string.t_wait_watch_dialback)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(show().getJSONArray("callbacks").contains(phone));
    }

    @Test
    public void watchWithoutNumbersSendsTheUserToTheEditor() throws Exception {
        // The child is read from the server, both its numbers cleared and sent back before login.
        Child child = JSON.parseObject(show().getString("child"), Child.class);
        child.setMobile("");
        child.setDialbackMobile("");
        beforeLogin(NetWork.getUpdateChildPacket(child), ReturnUpdateChild.class);
        openContacts();
        drainStarted();
        JobHarness.tap(home, R.id.id_call_out);
        // Calling the watch opens DataEditAct with notice_watch_mobile_err instead of dialing.
        assertEquals(DataEditAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(home.getString(R.string.notice_watch_mobile_err), ShadowToast.getTextOfLatestToast());
        JobHarness.tap(home, R.id.id_recall_listen);
        // Asking for a call back also opens DataEditAct.
        assertEquals(DataEditAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        JobHarness.idleFor(1000);
        // After a second, no call-back request has reached the server.
        assertEquals(0, show().getJSONArray("callbacks").size());
    }

    // ------------------------------------------------------------------ helpers

    private void openContacts() throws Exception {
        // No saved password: otherwise LoginAct logs in by itself and the typed login races it on a second connection.
        Util.setPwd(RuntimeEnvironment.getApplication(), "");
        home = JobHarness.login(phone, "secret1");
        // Opens the contacts tab, where the talk, call and chat list views live.
        JobHarness.tap(home, R.id.tv_contact);
    }

    /** Holds the talk button, "speaks" (the shadow recorder writes nothing, so the test writes the file at the button's path), releases. */
    private void record(byte[] audio) throws Exception {
        AudioRecorderButton b = home.findViewById(R.id.id_recorder_btn);
        // ACTION_DOWN starts recording and sets the button's mFilePath; the test then writes the
        // audio at that path.
        b.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Field path = AudioRecorderButton.class.getDeclaredField("mFilePath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(b)).toPath(), audio);
        // Two seconds pass on the main looper between press and release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        b.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling runs what the release posts, such as sending the voice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The watch sends n voice messages; waits until the app has stored them all. */
    private void receive(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("watch", ".amr");
            f.deleteOnExit();
            Files.write(f.toPath(), audio(300 + i));
            // Each file gets its own voice command, and the server must answer OK; sizes 300, 301
            // and so on keep the files apart.
            assertTrue(JobHarness.server().command("voice " + imei + " " + f).startsWith("OK"));
        }
        assertTrue("not stored", JobHarness.waitFor(() -> voices().size() == n, 15000));
        // The list may lag the store; this waits without asserting.
        JobHarness.waitFor(() -> list().getAdapter().getCount() == n, 5000);
    }

    /** Long-presses a row and picks an entry of the menu that opens. */
    private void menu(int position, String entry) {
        ListView list = list();
        // The long-click listener is called directly with the row as the list shows it, at the
        // given position.
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(items.getAdapter().getItem(i))) {
                // Entries are matched by their text; the first equal one is clicked and the main
                // looper run.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The family numbers of the watch, set on the server beforehand (as the family-number screen does). */
    private void setFamilyNumbers(String number) throws Exception {
        beforeLogin(NetWork.getSetFamilyNumberPacket(imei, Arrays.asList(new FamilyNumber(1, number))), ReturnSetFM.class);
    }

    /** Sends a request on a connection of its own before the user logs in, as an earlier session did. */
    private void beforeLogin(MyPacket packet, Class<?> reply) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JobHarness.Events events = new JobHarness.Events();
        // Logs in with the app's saved credentials, sends the packet, waits for its reply, then
        // closes the connection so the later typed login starts anew.
        NetWork.newInstance().send(NetWork.getLoginPacket(ctx), ctx);
        events.await(ReturnLogin.class);
        NetWork.newInstance().send(packet);
        events.await(reply);
        events.close();
        NetWork.newInstance().destory();
    }

    private void drainStarted() {
        // The body is empty: each call takes one started intent until none remain.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
    }

    private ListView list() {
        return home.findViewById(R.id.id_chat_listView);
    }

    private static byte[] audio(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // A fixed pattern so sent and stored bytes compare exactly; n = 3 gives 1, 8, 15.
            b[i] = (byte) (i * 7 + 1);
        }
        return b;
    }

    private List<Voice> voices() {
        return new VoiceDAOImpl(home).getVoices(phone, imei);
    }

    /** The list row as the list shows it. */
    private View row(int i) {
        // A short idle lets the adapter catch up before the row is built; passing no view to reuse
        // makes getView build a fresh row.
        JobHarness.idleFor(200);
        return list().getAdapter().getView(i, null, list());
    }

    private JSONObject show() {
        try {
            // The OK prefix is removed before parsing, and the checked exception is wrapped so
            // show() works inside waitFor lambdas.
            return JSON.parseObject(JobHarness.server().command("show " + imei).replaceFirst("^OK\\s*", ""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
