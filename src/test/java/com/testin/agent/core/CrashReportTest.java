/*
 * Starts a stub crash server on port 8984, initialises TestinAgent and lets uncaught exceptions
 * thrown on spare threads reach CrashHandler, then reads what the server received. One test checks
 * the report sent for a single crash. The other cuts the network so a crash is kept in
 * LocalCrashStore, then checks that the next crash sends it along and empties the store. setUp and
 * tearDown save and restore the default uncaught-exception handler, so the agent's handler does
 * not outlive the test.
 */
package com.testin.agent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.TestinAgent;
import com.testin.agent.data.LocalCrashStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CrashServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private Application app;
    private CrashHandler handler;
    private CrashServer server;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        server = CrashServer.start(8984);
        TestinAgent.init(app, "key", "test");
        // The singleton outlives a test's application; in the app each run starts afresh.
        handler = CrashHandler.getInstance(app);
        handler.context = app;
        // Clearing reported lets this test's crash be sent even if an earlier test already
        // reported one.
        handler.reported = false;
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /** Throws on a thread of its own, so the default handler (CrashHandler) gets it. */
    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        // Joining waits up to 20 seconds, so the handler has finished before the assertions run.
        t.join(20000);
    }

    @Test
    public void uncaughtExceptionArrivesAtServer() throws Exception {
        crash("boom");

        assertEquals(1, server.received.size());
        // The server got a JSON array whose first element is the submitted report.
        JSONObject report = new JSONArray(server.received.get(0)).getJSONObject(0);
        assertEquals("submit", report.getString("type"));
        JSONObject content = report.getJSONObject("content");
        assertEquals(0, content.getInt("crashType"));
        String summary = content.getString("summary");
        assertTrue(summary, summary.startsWith("java.lang.IllegalStateException: boom"));
        // The summary starts with the exception's toString and holds the stack, down to the frame
        // in this test class.
        assertTrue(summary, summary.contains("at com.testin.agent.core.CrashReportTest"));
    }

    @Test
    public void reportStoredOfflineGoesUpWithTheNext() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the agent see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        crash("offline");
        assertTrue(server.received.isEmpty());
        assertNotNull(new LocalCrashStore(app).loadPending());

        shadowOf(cm).setActiveNetworkInfo(online);
        handler.reported = false; // as in the app's next run
        crash("online");

        assertEquals(1, server.received.size());
        JSONArray body = new JSONArray(server.received.get(0));
        assertTrue(body.getJSONObject(0).getJSONObject("content").getString("summary").contains("online"));
        // The second array element carries the reports kept offline, here only the earlier one.
        JSONArray cached = body.getJSONObject(1).getJSONArray("content");
        assertEquals(1, cached.length());
        assertTrue(cached.getJSONObject(0).getString("summary").contains("offline"));
        assertNull(new LocalCrashStore(app).loadPending());
    }
}
