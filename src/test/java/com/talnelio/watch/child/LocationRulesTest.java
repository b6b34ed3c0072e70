/*
 * Robolectric tests of the rules behind the location screens. Track thinning is checked on the
 * Google history polyline after real reports, then repeated under a locale that writes decimal
 * commas. Fence containment and the ordering of compared fixes are checked by calling the entities
 * directly.
 */
package com.talnelio.watch.child;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.talnelio.watch.child.app.HistoryLocGoogleAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.entity.CompareLoc;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.Loc;
import com.talnelio.watch.child.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the location jobs rest on: thinning a day's track, and whether a fix is inside a fence. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    @Before
    public void setUp() throws Exception {
        JobHarness.reset();
    }

    /**
     * The history screen keeps an inner fix only 200 m to 10 km from the last kept one, then drops a
     * kept fix where the track turns back sharply (40 degrees or less); first and last always stay.
     */
    @Test
    public void historyDropsNearFarAndSpikeFixes() throws Exception {
        String imei = JobHarness.newImei();
        String phone = LocationJobsTest.account(imei);
        // The first eight characters are the day; the loop appends the hours, so the fixes arrive
        // in order.
        String day = DateUtil.getTimeFromTo(new Date()).substring(0, 8);
        String[] fixes = {
                "22.5400 113.9400", // first
                "22.5404 113.9400", // 44 m from the first: too near
                "22.5500 113.9400", // 1.1 km north
                "22.9500 113.9400", // 44 km away: too far
                "22.5500 113.9500", // 1 km east, a right-angle turn
                "22.5400 113.9500", // 1.1 km south, then straight back north: a spike
                "22.5500 113.9510", // last
        };
        for (int i = 0; i < fixes.length; i++) {
            // Fix i gets hour i+1: i = 0 gives 010000 and i = 6 gives 070000; the time keeps six
            // digits only while there are at most nine fixes.
            assertTrue(JobHarness.server().command("report " + imei + " " + fixes[i] + " time=" + day + "0" + (i + 1) + "0000").startsWith("OK"));
        }
        HomeAct home = LocationJobsTest.login(R.id.tvGoogle, phone);
        JobHarness.tap(home, R.id.tv_find);
        JobHarness.tap(home, R.id.ll_history_loc);
        Activity act = JobHarness.next(home, HistoryLocGoogleAct.class);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) act.getFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(map::set);
        // Waits until the map is ready and the track polyline has been drawn.
        assertTrue(JobHarness.waitFor(() -> map.get() != null && map.get().getPolylines().size() == 1, 15000));

        List<LatLng> track = map.get().getPolylines().get(0).getPoints();
        // Indices 1 (too near), 3 (too far) and 5 (spike) are dropped; 4 stays because its turn is
        // a right angle, above 40 degrees.
        int[] kept = {0, 2, 4, 6};
        assertEquals(kept.length, track.size());
        for (int i = 0; i < kept.length; i++) {
            String[] p = fixes[kept[i]].split(" ");
            assertEquals(Double.parseDouble(p[0]), track.get(i).latitude, 1e-9);
            assertEquals(Double.parseDouble(p[1]), track.get(i).longitude, 1e-9);
        }
    }

    /** The same track on a phone whose locale writes decimal commas. */
    @Test
    public void historyThinsTheTrackWithDecimalCommas() throws Exception {
        Locale before = Locale.getDefault();
        // Locale.setDefault changes the JVM default for later tests too, so it is restored in
        // finally even when the check fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            historyDropsNearFarAndSpikeFixes();
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * A fix is inside a fence when the polygon holds it and it is no nearer to a corner than its
     * type's accuracy: 50 m for GPS (0) and WiFi (2), 200 m for type 1.
     */
    @Test
    public void fenceHoldsFixesInsideAndClearOfCorners() {
        FenceArea fence = new FenceArea(1, "square", new double[][]{
                {22.54, 113.94}, {22.54, 113.96}, {22.56, 113.96}, {22.56, 113.94}});
        // The centre is inside; 22.57 lies north of the top edge at 22.56.
        assertTrue(fence.containLocation(loc(22.55, 113.95, 0)));
        assertFalse(fence.containLocation(loc(22.57, 113.95, 0)));
        // about 100 m inside the north-east corner
        Loc nearCorner = loc(22.5594, 113.9593, 0);
        assertTrue(fence.containLocation(nearCorner));
        // Type 1 needs 200 m of clearance, so the same fix, about 100 m from the corner, now
        // counts as outside.
        nearCorner.setLocType(1);
        assertFalse(fence.containLocation(nearCorner));
        // about 30 m inside the corner: too near even for GPS
        assertFalse(fence.containLocation(loc(22.5598, 113.9598, 2)));
    }

    /** Paired watch and phone fixes sort newest first, also years apart. */
    @Test
    public void comparedFixesYearsApartSortNewestFirst() {
        // The second constructor argument is a 14-digit time; a negative result puts the 2026 fix
        // before the 2024 one.
        assertTrue(new CompareLoc(null, "20260101000000", null, null).compareTo(new CompareLoc(null, "20240101000000", null, null)) < 0);
    }

    /**
     * Builds a fix at the given point and sets its type after construction.
     */
    private static Loc loc(double lat, double lon, int type) {
        Loc loc = new Loc(lat, lon);
        loc.setLocType(type);
        return loc;
    }
}
