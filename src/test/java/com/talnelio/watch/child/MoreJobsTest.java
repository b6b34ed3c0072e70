/*
 * Drives the More tab of a logged-in home screen under Robolectric and checks each job against
 * what the server keeps, read through text commands on JobHarness.server(). setUp registers a
 * fresh phone bound to a fresh watch, logs in and opens the tab, so every test starts on the same
 * screen with its own account. kept() and show() strip the leading OK from a server reply and
 * parse the JSON that follows, which lets the tests compare the form's input with the server's
 * stored records.
 */
package com.talnelio.watch.child;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.InfoBackAct;
import com.talnelio.watch.child.app.UserAgreementAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs of the More tab: feedback, the user agreement, the app's version, clear data. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private String phone;
    private String imei;
    private HomeAct home;

    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
        phone = JobHarness.newPhone();
        imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, "secret1", imei);
        home = JobHarness.login(phone, "secret1");
        // Opens the More tab; each test taps one of its rows from here.
        JobHarness.tap(home, R.id.tv_find);
    }

    /** Empty feedback is refused with a tip and not sent; written feedback is kept by the server and the form closes. */
    @Test
    public void feedback() throws Exception {
        JobHarness.tap(home, R.id.ll_message_back);
        InfoBackAct form = JobHarness.next(home, InfoBackAct.class);
        JobHarness.tap(form, R.id.bt_submit);
        assertEquals(form.getString(R.string.text_feedback_empty), ShadowToast.getTextOfLatestToast());
        // Half a second of idling gives anything sent by the refused tap time to reach the server
        // before the empty check, so the check proves nothing was sent.
        JobHarness.idleFor(500);
        assertTrue(kept().isEmpty());

        JobHarness.type(form, R.id.et_content, "The map is slow");
        JobHarness.type(form, R.id.et_contact, "mum@example.com");
        JobHarness.tap(form, R.id.bt_submit);
        // The form finishing is the sign that the server answered; the toast and the server's
        // record are only read after that, so the checks do not race the reply.
        assertTrue("not sent", JobHarness.waitFor(form::isFinishing, 15000));
        assertEquals(form.getString(R.string.text_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, kept().size());
        JSONObject kept = kept().getJSONObject(0);
        assertEquals("mum@example.com", kept.getString("contact"));
        assertEquals("The map is slow", kept.getString("content"));
    }

    @Test
    public void userAgreement() throws Exception {
        JobHarness.tap(home, R.id.ll_user_agreement);
        UserAgreementAct act = JobHarness.next(home, UserAgreementAct.class);
        TextView text = act.findViewById(R.id.tv_agreement);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(act.getString(R.string.text_user_agreement_content), text.getText().toString());
        assertFalse(text.getText().toString().trim().isEmpty());
    }

    /** The toast shows the manifest's versionName (1.0). */
    @Test
    public void version() throws Exception {
        JobHarness.tap(home, R.id.ll_update);
        // The toast text itself is the failure message, so a failing run shows what was shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toString().endsWith("1.0"));
    }

    /** CLEAR for the current child's watch empties its reports on the server. */
    @Test
    public void clearData() throws Exception {
        // One location report is added for this watch first, so there is something to clear; the
        // next line proves the count starts at 1.
        JobHarness.server().command("report " + imei + " 22.54 113.95");
        assertEquals(1, show().getIntValue("reports"));
        JobHarness.tap(home, R.id.ll_test);
        assertTrue("not cleared", JobHarness.waitFor(() -> show().getIntValue("reports") == 0, 15000));
    }

    /** The feedback the server keeps from this account. */
    private JSONArray kept() throws Exception {
        JSONArray mine = new JSONArray();
        // The feedback command lists entries as a JSON array after an OK prefix; only entries
        // whose phone is this test's phone are kept, so feedback from other accounts is not
        // counted.
        for (Object o : JSON.parseArray(JobHarness.server().command("feedback").replaceFirst("^OK\\s*", ""))) {
            if (phone.equals(((JSONObject) o).getString("phone"))) {
                mine.add(o);
            }
        }
        return mine;
    }

    private JSONObject show() {
        try {
            // The checked exception is wrapped so show() can be called inside the waitFor lambda.
            return JSON.parseObject(JobHarness.server().command("show " + imei).replaceFirst("^OK\\s*", ""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
