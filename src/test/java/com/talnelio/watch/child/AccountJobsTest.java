/*
 * Drives the account screens end to end under Robolectric against the server JobHarness runs. Each
 * test makes a fresh phone number and imei, builds real activities, types and taps through
 * JobHarness, and waits for toasts, started intents, dialogs or reply events. Screens are followed
 * by reading the next started intent and building its target with JobHarness.next, so tap, next
 * and assert must come in that order. Helpers log in from saved credentials, open the More tab
 * rows, and run a second client on the same account to cause a kick-off.
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talnelio.watch.child.app.AllLocAMapAct;
import com.talnelio.watch.child.app.AllLocGoogleAct;
import com.talnelio.watch.child.app.ChangePwdAct;
import com.talnelio.watch.child.app.FindPasswordAct;
import com.talnelio.watch.child.app.HistoryLocAMapAct;
import com.talnelio.watch.child.app.HistoryLocGoogleAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.LoginAct;
import com.talnelio.watch.child.app.RegisterAct;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.FenceAreaDAOImpl;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.entity.ReturnCreateFenceArea;
import com.talnelio.watch.child.entity.ReturnLogin;
import com.talnelio.watch.child.fragment.MapFragmentAMap;
import com.talnelio.watch.child.fragment.MapFragmentGoogle;
import com.talnelio.watch.child.service.MyNetService;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.utils.DES;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.Util;
import com.valmedex.client.tcp.SocketClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs and the map choice: register, log in (by hand and by itself), recover and change the password, log out, be kicked off. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Robolectric application, also used by the app's DAOs and SPUtil, so the tests read what
     * the app wrote.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String phone;
    private String imei;

    @Before
    public void setUp() throws Exception {
        // Runs before new numbers are made. A fresh phone and imei per test keep one test's
        // accounts out of another.
        JobHarness.reset();
        phone = JobHarness.newPhone();
        imei = JobHarness.newImei();
    }

    /** The phone, password and e-mail checks, a taken phone, then success: back on the login screen, which logs in. */
    @Test
    public void registerChecksThenLogsInWithTheNewAccount() throws Exception {
        // Registered first so the form can be tried with a number that is already taken.
        String taken = JobHarness.newPhone();
        JobHarness.register(taken, "secret1");
        ActivityController<LoginAct> lc = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = lc.get();
        JobHarness.tap(login, R.id.tv_register);
        // Kept so its result can be handed back to the login screen later, as the framework does
        // on return.
        Intent request = shadowOf(login).peekNextStartedActivity();
        RegisterAct reg = JobHarness.next(login, RegisterAct.class);
        // Login is paused and stopped as if covered by the register screen, so it can be restarted
        // and resumed at the end.
        lc.pause().stop();

        // Changing the first digit to 2 gives a number the form rejects, so the button stays
        // disabled.
        JobHarness.type(reg, R.id.et_phone, "2" + phone.substring(1));
        assertFalse(reg.findViewById(R.id.bt_create_login).isEnabled());
        JobHarness.type(reg, R.id.et_phone, phone);
        // Only the password is wrong here, so tv_notice has to show the password error.
        JobHarness.type(reg, R.id.et_password, "12345");
        JobHarness.type(reg, R.id.et_email, "kid@example.com");
        JobHarness.tap(reg, R.id.bt_create_login);
        assertEquals(reg.getString(R.string.text_password_error), text(reg, R.id.tv_notice));
        JobHarness.type(reg, R.id.et_password, "secret1");
        // Now only the e-mail is wrong, changed to a form the screen rejects.
        JobHarness.type(reg, R.id.et_email, "kid@example");
        JobHarness.tap(reg, R.id.bt_create_login);
        assertEquals(reg.getString(R.string.text_email_err), text(reg, R.id.tv_notice));

        JobHarness.type(reg, R.id.et_phone, taken);
        JobHarness.type(reg, R.id.et_email, "kid@example.com");
        JobHarness.tap(reg, R.id.bt_create_login);
        // The refusal comes back from the server asynchronously, so the test waits up to 15 s for
        // its toast, and the screen must stay open.
        assertTrue(JobHarness.waitFor(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(reg.isFinishing());

        JobHarness.type(reg, R.id.et_phone, phone);
        JobHarness.tap(reg, R.id.bt_create_login);
        // Success finishes the register screen; its result code is then passed to the login
        // screen.
        assertTrue("not registered", JobHarness.waitFor(reg::isFinishing, 15000));
        // Created before login resumes, so it catches the LOGIN reply the resumed screen causes.
        JobHarness.Events events = new JobHarness.Events();
        shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), null);
        // On coming back, the login screen fills et_phone with the new number and logs in by
        // itself.
        lc.restart().resume();
        assertEquals(phone, text(login, R.id.et_phone));
        assertEquals("0", events.await(ReturnLogin.class).getBody().getStatus());
        started(login, HomeAct.class);
    }

    /** A wrong password shows the server's msg, clears the saved one and opens nothing on coming back; the right one stores the reply and opens home. */
    @Test
    public void loginStoresTheReplyAndWrongPasswordIsRefused() throws Exception {
        JobHarness.registerWithWatches(phone, "secret1", imei);
        // A watch report whose power the stored TldData must show after login.
        JobHarness.server().command("report " + imei + " 22.54 113.95 power=80");
        // addFence closes its own connection, so the login screen starts with no session.
        long childID = addFence();
        // Stores an empty saved password, so the screen has no password to log in with by itself.
        Util.setPwd(ctx, DES.encryptDES("", DES.getKey()));

        ActivityController<LoginAct> lc = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = lc.get();
        JobHarness.type(login, R.id.et_phone, phone);
        JobHarness.type(login, R.id.et_password, "wrong12");
        JobHarness.tap(login, R.id.bt_login);
        assertTrue(JobHarness.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("", DES.decryptDES(Util.getPwd(ctx), DES.getKey()));
        // Pausing and resuming gives the screen a chance to start something; the loop then drains
        // every started intent and checks that none is home.
        lc.pause().resume();
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertFalse("a refused login opened home", i.getComponent().getClassName().equals(HomeAct.class.getName()));
        }

        JobHarness.type(login, R.id.et_password, "secret1");
        JobHarness.tap(login, R.id.bt_login);
        // The DAO reads below check what the login reply stored: the child, its locMode setting,
        // the fence from addFence and the power from the report.
        JobHarness.next(login, HomeAct.class);
        assertEquals(imei, new ChildDAOImpl(ctx).getChildren(phone).get(0).getImei());
        assertEquals("1", new SetDAOImpl(ctx).getSet(imei, "locMode").getParaValue());
        assertEquals("school", new FenceAreaDAOImpl(ctx).getFenceArea(phone, childID).getName());
        assertEquals(80, new TldDataDAOImpl(ctx).getTldData(imei).getPower());
    }

    /** With saved credentials the login screen logs in by itself; once the connection is gone MyNetService logs in again. */
    @Test
    public void autoLoginAndKeepAlive() throws Exception {
        JobHarness.registerWithWatches(phone, "secret1", imei);
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        started(login, HomeAct.class);
        // Auto-login has to leave the shared NetWork instance with a live session.
        assertTrue(NetWork.newInstance().isLogined());

        // Closing the connection means MyNetService starts with no session and has to log in.
        NetWork.newInstance().destory();
        JobHarness.Events events = new JobHarness.Events();
        // startCommand passes flags 0 and start id 1.
        ServiceController<MyNetService> service = Robolectric.buildService(MyNetService.class).create().startCommand(0, 1);
        try {
            assertEquals("0", events.await(ReturnLogin.class).getBody().getStatus());
            assertTrue(JobHarness.waitFor(() -> NetWork.newInstance().isLogined(), 5000));
        } finally {
            // Destroyed in finally, so a failed assertion still stops the service.
            service.destroy();
        }
    }

    @Test
    public void recoverPassword() throws Exception {
        JobHarness.register(phone, "secret1");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        JobHarness.tap(login, R.id.tv_forget_password);
        FindPasswordAct find = JobHarness.next(login, FindPasswordAct.class);
        JobHarness.type(find, R.id.et_phone, phone);
        JobHarness.tap(find, R.id.bt_confirm);
        assertTrue(JobHarness.waitFor(find::isFinishing, 15000));
        // The toast text comes from the server's reply, here the phone number at example.com.
        assertEquals("The password was sent to " + phone + "@example.com", ShadowToast.getTextOfLatestToast());
    }

    /** A wrong current password is refused on the phone; the right one changes it on the server and goes back to log in. */
    @Test
    public void changePassword() throws Exception {
        HomeAct home = loggedIn();
        ChangePwdAct change = JobHarness.next(tapFind(home, R.id.ll_change_pwd), ChangePwdAct.class);
        // New and confirm match, so the only error left is the current password.
        JobHarness.type(change, R.id.et_current_password, "secret2");
        JobHarness.type(change, R.id.et_new_password, "secret9");
        JobHarness.type(change, R.id.et_confirm_password, "secret9");
        JobHarness.tap(change, R.id.bt_confirm);
        assertEquals(change.getString(R.string.text_old_pwd_err), text(change, R.id.tv_notice));

        // Only the current field is retyped; new and confirm still hold secret9.
        JobHarness.type(change, R.id.et_current_password, "secret1");
        JobHarness.tap(change, R.id.bt_confirm);
        LoginAct login = JobHarness.next(change, LoginAct.class);
        // The login screen arrives with an empty password field.
        assertEquals("", text(login, R.id.et_password));
        // Logging in with secret9 shows that the server took the change.
        JobHarness.type(login, R.id.et_password, "secret9");
        JobHarness.tap(login, R.id.bt_login);
        JobHarness.next(login, HomeAct.class);
    }

    /** Logging out goes back to the login screen, which no longer logs in by itself. */
    @Test
    public void logout() throws Exception {
        HomeAct home = loggedIn();
        LoginAct login = JobHarness.next(tapFind(home, R.id.ll_exit), LoginAct.class);
        // isKot is set on logout, just as on a kick-off.
        assertTrue(SPUtil.getBoolean(ctx, "isKot"));
        // Gives the connection a second to close before the check.
        JobHarness.idleFor(1000);
        assertFalse(NetWork.newInstance().isLogined());
        // Nothing started, so the login screen did not log in by itself.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    /** The same phone logs in on another phone: the stand-in kicks this one, which shows the dialog, then the login screen. */
    @Test
    public void kickedOffWhenLoggedInElsewhere() throws Exception {
        HomeAct home = loggedIn();
        // Sends this phone's own login packet from a second client, so the server sees the same
        // account log in twice.
        SocketClient other = otherPhone(NetWork.getLoginPacket(ctx));
        try {
            // The notice arrives on this phone's connection, so the wait is for an EditDialog to
            // be showing.
            assertTrue("no dialog", JobHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 15000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.notify_kot), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
            assertFalse(NetWork.newInstance().isLogined());
            assertTrue(SPUtil.getBoolean(ctx, "isKot"));
            // Tapping OK is what moves home on to the login screen.
            dialog.findViewById(R.id.tv_ok).performClick();
            started(home, LoginAct.class);
        } finally {
            // Closed even on failure, so its session does not carry into other tests.
            other.destory();
        }
    }

    /** Google picked on the login screen: the map tab and the history and all-locations rows open Google screens; AMap likewise. */
    @Test
    public void mapChoiceIsFollowed() throws Exception {
        JobHarness.registerWithWatches(phone, "secret1", imei);
        // As in the password test, the screen does not log in by itself, so loginFrom types the
        // credentials.
        Util.setPwd(ctx, DES.encryptDES("", DES.getKey()));
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // The map choice is made before logging in, and home then picks its map screens from it.
        JobHarness.tap(login, R.id.tvGoogle);
        HomeAct home = loginFrom(login);
        assertTrue(mapTab(home) instanceof MapFragmentGoogle);
        started(tapFind(home, R.id.ll_history_loc), HistoryLocGoogleAct.class);
        started(tapFind(home, R.id.ll_all_loc), AllLocGoogleAct.class);

        // Logging out gives a login screen where the other map can be picked.
        login = JobHarness.next(tapFind(home, R.id.ll_exit), LoginAct.class);
        JobHarness.tap(login, R.id.tvAMap);
        home = loginFrom(login);
        assertTrue(mapTab(home) instanceof MapFragmentAMap);
        started(tapFind(home, R.id.ll_history_loc), HistoryLocAMapAct.class);
        started(tapFind(home, R.id.ll_all_loc), AllLocAMapAct.class);
    }

    // ------------------------------------------------------------------ helpers

    /** An account with a watch, logged in by the login screen from its saved credentials (one LOGIN only). */
    private HomeAct loggedIn() throws Exception {
        JobHarness.registerWithWatches(phone, "secret1", imei);
        ActivityController<LoginAct> c = Robolectric.buildActivity(LoginAct.class).setup();
        // next waits for home and builds it; the login controller is then taken down, so only home
        // stays alive.
        HomeAct home = JobHarness.next(c.get(), HomeAct.class);
        c.pause().stop().destroy();
        return home;
    }

    private HomeAct loginFrom(LoginAct login) throws Exception {
        JobHarness.type(login, R.id.et_phone, phone);
        JobHarness.type(login, R.id.et_password, "secret1");
        JobHarness.tap(login, R.id.bt_login);
        return JobHarness.next(login, HomeAct.class);
    }

    /** Opens the More tab of home and taps one of its rows. */
    private static HomeAct tapFind(HomeAct home, int row) throws Exception {
        // The More tab has to be open before its row ids are tapped.
        JobHarness.tap(home, R.id.tv_find);
        JobHarness.tap(home, row);
        return home;
    }

    private static Object mapTab(HomeAct home) {
        // Which map fragment is attached shows the map choice; null when neither is.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapFragmentAMap || f instanceof MapFragmentGoogle).findFirst().orElse(null);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts one of the class, without starting it. */
    private static void started(Activity from, Class<?> cls) {
        // Started intents are read and removed one at a time, so each call uses them up; intents
        // with no component are skipped.
        assertTrue(from.getClass().getSimpleName() + " did not start " + cls.getSimpleName(), JobHarness.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }

    /** Saves a fence for the account's watch through the app's C_FENCE_AREA, on a connection of its own. */
    private long addFence() throws Exception {
        JobHarness.Events events = new JobHarness.Events();
        // Logs in on the shared NetWork to learn the child's id from the reply, which the fence
        // needs.
        NetWork.newInstance().send(NetWork.getLoginPacket(ctx), ctx);
        long id = events.await(ReturnLogin.class).getBody().getChildrens().get(0).getChildrenID();
        // A three-point polygon named school, which the login test reads back by that name.
        NetWork.newInstance().send(NetWork.getCreateFencePacket(new FenceArea(id, "school",
                new double[][] { { 22.54, 113.94 }, { 22.55, 113.94 }, { 22.55, 113.96 } })));
        assertNotNull(events.await(ReturnCreateFenceArea.class));
        // The listener and the connection are closed, so the login under test starts with neither.
        events.close();
        NetWork.newInstance().destory();
        return id;
    }

    /** Another phone of the same account: a plain client sending the packet to the stand-in. */
    private static SocketClient otherPhone(MyPacket packet) throws Exception {
        // The listener ignores everything this client receives.
        SocketClient client = JobHarness.otherPhone((json, bins) -> { });
        // The packet's JSON is sent with no binary parts.
        client.send(packet.getJsonObject(), true, false, new byte[0][]);
        return client;
    }
}
