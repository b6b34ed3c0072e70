/*
 * Drives Check.checkEvent and Check.checkTldData with events and position reports for one watch,
 * then checks what each leaves behind: messages stored for the login phone, the drop and fence
 * states kept by Util, arrival broadcasts, and a location mark's notified flag. setUp stores child
 * 7, Ann, under PHONE with the watch IMEI. It switches on the fall, strap and fence parameters
 * with a fall level of 2 and saves a square fence. Tests change parameters midway through set.
 * Every event takes the next time from clock, so a later event always carries a later time.
 */
package com.talnelio.watch.child.utils;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.FenceAreaDAOImpl;
import com.talnelio.watch.child.dbs.LocMarkDAOImpl;
import com.talnelio.watch.child.dbs.MessageDAOImpl;
import com.talnelio.watch.child.dbs.MyBaseHelper;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Event;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.Loc;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.entity.Wifi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the watch's alarms and arrivals pass through (Check) before a message is stored, and the message store's limit. */
@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {
    private static final String PHONE = "13900000001";
    private static final String IMEI = "861234567890123";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test starts counting again and its first
     * event gets time(1).
     */
    private int clock;

    @Before
    public void setUp() {
        Util.setPhone(ctx, PHONE);
        Child child = new Child();
        child.settLoginID(PHONE);
        child.setImei(IMEI);
        child.setChildrenID(7);
        child.setChildrenName("Ann");
        new ChildDAOImpl(ctx).insertChild(child);
        set("cillSwitch", "1");
        set("cillLevel", "2");
        set("beltSwitch", "1");
        set("fenceSwitch", "1");
        // The corners span latitude 22.53 to 22.55 and longitude 113.93 to 113.95, so reports at
        // 22.54, 113.94 fall inside and those at 22.60 or 22.61 fall outside.
        double[][] square = { { 22.53, 113.93 }, { 22.53, 113.95 }, { 22.55, 113.95 }, { 22.55, 113.93 } };
        new FenceAreaDAOImpl(ctx).updateOrInsert(PHONE, new FenceArea(7, "school", square));
    }

    @Test
    public void fallBelowTheLevelOrWithTheSwitchOffIsNotStored() {
        // Level 1 is under the stored cillLevel of 2 and is dropped; level 2 in the next step is
        // stored, so a level equal to the setting passes.
        event("CILL", 1);
        assertEquals(0, messages().size());
        event("CILL", 2);
        assertEquals(1, messages().size());
        set("cillSwitch", "0");
        // Level 3 passes the level, but cillSwitch is now 0, so nothing is added.
        event("CILL", 3);
        assertEquals(1, messages().size());
    }

    @Test
    public void strapOffIsStoredOnceUntilPutOnAndNotWithTheSwitchOff() {
        event("BELT_DROP", 0);
        event("BELT_DROP", 0);
        assertEquals(1, messages().size());
        event("BELT_ON", 0);
        assertEquals(2, messages().size());
        assertFalse(Util.getDropState(ctx, IMEI));
        set("beltSwitch", "0");
        // With beltSwitch 0 the drop neither stores a message nor sets the drop state.
        event("BELT_DROP", 0);
        assertEquals(2, messages().size());
        assertFalse(Util.getDropState(ctx, IMEI));
    }

    @Test
    public void lowBatteryOnlyOnReachingTenOrFiveFromAnotherStoredValue() {
        // Nothing earlier is stored, so this 10% has nothing to compare with; the next three go
        // from 10 to 10, 10 to 7 and 50 to 11, and none reaches 10 or 5 from another value.
        report(22.54, 113.94, 10, null);
        report(22.54, 113.94, 10, 10);
        report(22.54, 113.94, 7, 10);
        report(22.54, 113.94, 11, 50);
        assertEquals(0, messages().size());
        report(22.54, 113.94, 5, 7);
        assertEquals(1, messages().size());
        assertEquals("The watch of Ann is low on battery: 5%", messages().get(0).getContent());
    }

    @Test
    public void leavingIsStoredOnlyOnceAfterBeingInsideAndNeverWithTheFenceSwitchOff() {
        report(22.60, 113.94, 100, null);
        assertEquals(0, messages().size());
        report(22.54, 113.94, 100, null);
        assertTrue(Util.getSPAreaState(ctx, IMEI));
        set("fenceSwitch", "0");
        // With fenceSwitch 0 the exit is ignored and the inside state is kept, so the next exit
        // with the switch on still counts.
        report(22.60, 113.94, 100, null);
        assertEquals(0, messages().size());
        assertTrue(Util.getSPAreaState(ctx, IMEI));
        set("fenceSwitch", "1");
        report(22.60, 113.94, 100, null);
        // A second report outside adds nothing, because the first exit already cleared the inside
        // state.
        report(22.61, 113.94, 100, null);
        assertEquals(1, messages().size());
        assertEquals(3, messages().get(0).getType());
        assertFalse(Util.getSPAreaState(ctx, IMEI));
    }

    @Test
    public void arrivalIsToldOnceWhileNotifiedAndNeverWithTheArrivedSwitchOff() {
        set("fenceSwitch", "0");
        set("arrivedSwitch", "0");
        // The mark sits at the reports' point and carries the Wi-Fi that arrive() reports; with
        // the fence switch off, only the arrival rule can act.
        new LocMarkDAOImpl(ctx).updateLocMarks(Collections.singletonList(new LocMark(7, "Home", 1,
                new Loc(22.54, 113.94), Collections.singletonList(new Wifi("A0B1C2D3E4F5", "home")), true, false)));
        arrive();
        assertEquals(0, arrivals());
        set("arrivedSwitch", "1");
        arrive();
        // The repeat sends nothing more, because the first arrival left the mark notified.
        arrive();
        assertEquals(1, arrivals());
        assertTrue(new LocMarkDAOImpl(ctx).getLocMarks(7).get(0).isNotified());
    }

    @Test
    public void theMessageListKeepsTheNewest200() {
        // The 205 events get times 1 to 205; only the newest 200, times 6 to 205, stay, and the
        // list runs newest first, so index 199 is time 6.
        for (int i = 0; i < 205; i++) {
            event("BELT_ON", 0);
        }
        List<Message> kept = messages();
        assertEquals(200, kept.size());
        assertEquals(time(6), kept.get(199).getTime());
        // Counting the table's rows shows the older messages were deleted, not just left out of
        // the list.
        assertEquals(200, DatabaseUtils.queryNumEntries(new MyBaseHelper(ctx).getReadableDatabase(),
                MyBaseHelper.TABLE_MESSAGE));
        // another login's message of the time trimmed next stays
        Message other = new Message();
        other.setImei(IMEI);
        other.setTitle("Watch put on");
        other.setContent("Ann");
        other.setTime(time(6));
        new MessageDAOImpl(ctx).insertMessage("13900000002", other);
        // The 206th event trims PHONE's oldest message, time 6, while the other phone's message
        // with the same time survives, so trimming goes by login.
        event("BELT_ON", 0);
        assertEquals(time(7), messages().get(199).getTime());
        assertEquals(1, new MessageDAOImpl(ctx).getMessages("13900000002").size());
    }

    @Test
    public void eventsYearsApartSortOldestFirst() {
        assertTrue(new Event(IMEI, "CILL", 2, "20240101000000").compareTo(new Event(IMEI, "CILL", 2, "20260101000000")) < 0);
    }

    private void set(String name, String value) {
        new SetDAOImpl(ctx).updateOrInsert(new Set(IMEI, name, value, 1));
    }

    private void event(String name, int value) {
        Check.checkEvent(ctx, new Event(IMEI, name, value, time(++clock)));
    }

    /** A report at lat/lon with the given battery, after one with battery {@code before} was stored (none if null). */
    private void report(double lat, double lon, int power, Integer before) {
        TldData last = new TldData();
        last.setImei(IMEI);
        // With no earlier report the power is set but the record is never written, so checkTldData
        // finds no previous report.
        last.setPower(before == null ? 0 : before);
        if (before != null) {
            new TldDataDAOImpl(ctx).updateOrInsert(IMEI, JSON.toJSONString(last));
        }
        TldData now = new TldData();
        now.setImei(IMEI);
        now.setPower(power);
        now.setLoc(new Loc(lat, lon));
        Check.checkTldData(ctx, now);
    }

    /** A report that sees the mark's Wi-Fi. */
    private void arrive() {
        TldData now = new TldData();
        now.setImei(IMEI);
        now.setPower(100);
        now.setLoc(new Loc(22.54, 113.94));
        now.setWifis(Collections.singletonList(new Wifi("A0B1C2D3E4F5", "home")));
        Check.checkTldData(ctx, now);
    }

    /** Arrivals told to the screen in front. */
    private long arrivals() {
        return shadowOf((Application) ctx).getBroadcastIntents().stream()
                .filter(i -> "com.talnelio.child.watch.ACTION_CHECK_POSITION_TO".equals(i.getAction())).count();
    }

    private static String time(int n) {
        // Adds n to a fixed stamp: time(6) is "20240101000006" and time(205) is "20240101000205".
        return String.valueOf(20240101000000L + n);
    }

    private List<Message> messages() {
        return new MessageDAOImpl(ctx).getMessages(PHONE);
    }
}
