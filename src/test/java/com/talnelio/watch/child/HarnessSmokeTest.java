package com.talnelio.watch.child;

import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HarnessSmokeTest {
    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
    }

    @Test
    public void loginOpensHomeWithTheBoundWatch() throws Exception {
        String phone = JobHarness.newPhone();
        String imei = JobHarness.newImei();
        JobHarness.registerWithWatches(phone, "secret1", imei);
        HomeAct home = JobHarness.login(phone, "secret1");
        assertEquals(imei, Util.getCurrentChild(home).getImei());
    }
}
