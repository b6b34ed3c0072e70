/*
 * Runs the app as its user does against a StubServer started once per JVM and shared by all tests.
 * reset clears the app's static connection, EventBus and caches by reflection and points the saved
 * server address at the StubServer. Accounts and bindings are made through the app's own NetWork
 * packets, and Events collects the EventBus replies so each send can be awaited in order. waitFor
 * drives the main looper while polling, and tap, next and login build the click-and-start sequence
 * the tests use.
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.LoginAct;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnCreateChild;
import com.talnelio.watch.child.entity.ReturnLogin;
import com.talnelio.watch.child.entity.ReturnRegister;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its user does, against the server and watch stand-in started in this JVM.
 * Call {@link #reset()} first in every test: the app keeps its connection and caches in statics.
 */
public final class JobHarness {
    /**
     * Created lazily by server() and kept for every later test in the JVM.
     */
    private static StubServer server;
    /**
     * Incremented on every new phone or IMEI, so two calls within the same microsecond still
     * differ.
     */
    private static int serial;

    private JobHarness() {
    }

    /** The stand-in, started once on free loopback ports. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            // Port 0 asks for free loopback ports; the chosen app port is read back through
            // appPort().
            server = StubServer.start(0, 0);
        }
        return server;
    }

    /** A phone number no earlier test used: 11 digits starting with 1. */
    public static synchronized String newPhone() {
        // The value is taken mod 10^8 and padded to eight digits: 12345 becomes "13900012345",
        // always 11 digits.
        return String.format("139%08d", (System.nanoTime() / 1000 + ++serial) % 100000000L);
    }

    /** A 15-digit IMEI no earlier test used. */
    public static synchronized String newImei() {
        // Taken mod 10^13 and padded to 13 digits after "86", so the result is always 15 digits.
        return String.format("86%013d", (System.nanoTime() / 1000 + ++serial) % 10000000000000L);
    }

    /** Drops what an earlier test left in the app's statics and points the app at the stand-in. */
    public static void reset() throws Exception {
        // Closes the previous test's connection before the statics that point to it are cleared.
        NetWork.newInstance().destory();
        setStatic(NetWork.class, "isKot", false);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(Class.forName("com.talnelio.watch.child.utils.AppManager"), "instance", null);
        setStatic(Class.forName("com.talnelio.watch.child.utils.Util"), "currentChild", null);
        setStatic(Class.forName("com.talnelio.watch.child.utils.Util"), "lastClickTime", 0L);
        // An empty list, not null, so screens that read the children list find no children.
        com.talnelio.watch.child.utils.Util.setChildren(new java.util.ArrayList<Child>());
        com.talnelio.watch.child.utils.Util.tldDataMap.clear();
        com.talnelio.watch.child.utils.Util.bitmapsMap.clear();
        com.talnelio.watch.child.recorder.MediaManager.release();
        // Every media source gets an empty MediaInfo, so Robolectric's player accepts any source
        // the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtil.put(ctx, "serverIP", "127.0.0.1");
        // The app reads its server address from these saved settings.
        SPUtil.put(ctx, "serverPort", String.valueOf(server().appPort()));
    }

    /** Lets a tap through the app's double-tap guard. */
    public static void allowClick() throws Exception {
        // Zeroing the last click time makes the next click look far from any earlier one.
        setStatic(Class.forName("com.talnelio.watch.child.utils.Util"), "lastClickTime", 0L);
    }

    /** Runs the main looper until the condition holds; false after the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // Idles before checking, so a condition already met after one looper pass returns at once;
        // the time is checked after the condition, so it is tested at least once.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short sleep lets the socket threads deliver replies between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while, for replies that should not come. */
    public static void idleFor(long millis) {
        // The condition is never true, so the looper runs for the full time.
        waitFor(() -> false, millis);
    }

    /** Types into a field. */
    public static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Taps a view. */
    public static void tap(Activity act, int id) throws Exception {
        allowClick();
        View v = act.findViewById(id);
        // Fails with the view's resource name when the view has no click listener.
        assertTrue("not clickable: " + act.getResources().getResourceEntryName(id), v.performClick());
        // Runs the posted work of the click, such as packet sends and dialogs, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start one of the given class, and starts it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Drains the started Intents and drops those for other classes, so an earlier unrelated
        // start does not hide the wanted one.
        AtomicReference<Intent> found = new AtomicReference<>();
        boolean ok = waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found.set(i);
                    return true;
                }
            }
            return false;
        }, 15000);
        assertTrue(from.getClass().getSimpleName() + " did not start " + cls.getSimpleName(), ok);
        // Builds and resumes the activity from the found Intent, so it sees the same extras the
        // app put in.
        return Robolectric.buildActivity(cls, found.get()).setup().get();
    }

    /** Makes an account on the stand-in through the app's own REG packet. */
    public static void register(String phone, String pwd) throws Exception {
        // Events is registered before the send, so a quick reply cannot be missed.
        Events events = new Events();
        NetWork.newInstance().send(NetWork.getRegisterPacket(phone, pwd, phone + "@example.com"),
                RuntimeEnvironment.getApplication());
        events.await(ReturnRegister.class);
        events.close();
        // Closes the connection so the next login opens a new one.
        NetWork.newInstance().destory();
    }

    /**
     * Makes an account with watches bound to it (IMEI, verification code shown by the watch, C_CHILDREN2),
     * as AddChildAct sends them, then closes the connection.
     */
    public static void registerWithWatches(String phone, String pwd, String... imeis) throws Exception {
        register(phone, pwd);
        if (imeis.length == 0) {
            return;
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // getLoginPacket is given only the context, so the phone and the DES-encrypted password
        // are saved there first.
        com.talnelio.watch.child.utils.Util.setPhone(ctx, phone);
        com.talnelio.watch.child.utils.Util.setPwd(ctx,
                com.talnelio.watch.child.utils.DES.encryptDES(pwd, com.talnelio.watch.child.utils.DES.getKey()));
        StubServer s = server();
        Events events = new Events();
        NetWork.newInstance().send(NetWork.getLoginPacket(ctx), ctx);
        events.await(ReturnLogin.class);
        for (String imei : imeis) {
            NetWork.newInstance().send(NetWork.getGetCodePacket(imei));
            String[] code = new String[1];
            // The lambda stores each reply in code[0] and polls until the server has a code for
            // the IMEI.
            assertTrue("no code on the watch", waitFor(() -> !(code[0] = s.command("code " + imei)).startsWith("ERR"), 15000));
            Child child = new Child();
            child.setImei(imei);
            // The last four digits of the 15-digit IMEI make the name, which tests later compare
            // against the child bar.
            child.setChildrenName("Kid" + imei.substring(11));
            child.setMobile("1380000" + imei.substring(11));
            child.setDialbackMobile(phone);
            // Strips the "OK" status and any following spaces, leaving only the code.
            NetWork.newInstance().send(NetWork.getCreateChildByHandPacket(code[0].replaceFirst("^OK\\s*", ""), child));
            // Each reply is awaited before the next watch is bound, so replies and watches pair up
            // in order.
            events.await(ReturnCreateChild.class);
        }
        events.close();
        NetWork.newInstance().destory();
    }

    /** Starts the app from its launcher screen and logs in by typing, as the user does; returns the home screen. */
    public static HomeAct login(String phone, String pwd) throws Exception {
        // Typed, not saved: with a saved password LoginAct logs in by itself and the tap would log in twice.
        com.talnelio.watch.child.utils.Util.setPwd(RuntimeEnvironment.getApplication(), "");
        // The controller is kept so the login screen can be taken through its end of life below.
        org.robolectric.android.controller.ActivityController<LoginAct> c = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = c.get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, pwd);
        tap(login, R.id.bt_login);
        HomeAct home = next(login, HomeAct.class);
        // A finished login screen is destroyed so its listeners do not react to later events.
        if (login.isFinishing()) {
            c.pause().stop().destroy(); // as the system does with a finished screen
        }
        return home;
    }

    /** Another phone: a plain SocketClient connected to the stand-in, as a second install of the app. */
    public static com.valmedex.client.tcp.SocketClient otherPhone(com.valmedex.client.tcp.CommandListener listener)
            throws Exception {
        // Each field is set explicitly, since the client opens the connection from this config.
        com.valmedex.client.tcp.ClientConfig c = new com.valmedex.client.tcp.ClientConfig();
        c.host = "127.0.0.1";
        c.port = server().appPort();
        c.connectTimeout = 3;
        c.reconnectPeriod = 60;
        c.reSendPeriod = 30;
        c.survial = 60;
        c.receiveBufferSize = 1024;
        c.protocolHead = "YLF";
        c.heartCode = "BT";
        c.compressSize = 1024;
        com.valmedex.client.tcp.SocketClient client = new com.valmedex.client.tcp.SocketClient(c);
        client.setCommandListener(listener);
        client.connect();
        return client;
    }

    /** Records every EventBus event the app posts, from its creation until close(). */
    public static final class Events {
        /**
         * A copy-on-write list lets the main thread add events while await iterates and removes
         * them.
         */
        private final java.util.List<Object> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus calls this on the main thread for each posted event; the Object parameter takes
         * every event type.
         */
        public void onEventMainThread(Object event) {
            seen.add(event);
        }

        /** Waits for the next unseen event of the type (a reply is posted on the main thread), and takes it. */
        public <T> T await(Class<T> type) {
            // Removes only the first matching event, so two replies of one type are taken by two
            // calls.
            AtomicReference<Object> got = new AtomicReference<>();
            assertTrue("no " + type.getSimpleName(), waitFor(() -> {
                for (Object e : seen) {
                    if (type.isInstance(e)) {
                        seen.remove(e);
                        got.set(e);
                        return true;
                    }
                }
                return false;
            }, 15000));
            return type.cast(got.get());
        }

        public void close() {
            // Without unregistering, this recorder would keep receiving events posted in later
            // tests.
            EventBus.getDefault().unregister(this);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Reads the declared field, private ones included; setAccessible allows writing it.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
