/*
 * Robolectric tests that drive the location screens end to end. Each case registers a fresh
 * account bound to new watches and feeds watch reports through the harness server. It then logs in
 * through the login screen with one map SDK picked and taps through to a screen. The flows locate,
 * history, allLoc and safeArea are written once and run on AMap or Google Maps by passing the map
 * button and screen class. map() finds the screen's map, and Shown reads either SDK into plain
 * [lat, lon] arrays, so the same assertions serve both.
 */
package com.talnelio.watch.child;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.talnelio.watch.child.app.AllLocAMapAct;
import com.talnelio.watch.child.app.AllLocGoogleAct;
import com.talnelio.watch.child.app.HistoryLocAMapAct;
import com.talnelio.watch.child.app.HistoryLocGoogleAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.LoginAct;
import com.talnelio.watch.child.app.SafeAreaAMapAct;
import com.talnelio.watch.child.app.SafeAreaGoogleAct;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.ReturnGetFenceArea;
import com.talnelio.watch.child.entity.ReturnGetHisLoc;
import com.talnelio.watch.child.fragment.MapFragmentGoogle;
import com.talnelio.watch.child.ui.RadarRefreshView;
import com.talnelio.watch.child.ui.Runner;
import com.talnelio.watch.child.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location jobs (locate now, history, all children, safe area), each on the AMap and on Google Maps. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * Password shared by account() when registering and by login() when typing it, so any account
     * made here can log in.
     */
    private static final String PWD = "secret1";

    @Before
    public void setUp() throws Exception {
        // Clears the harness before every test, so each case starts from its own new account and
        // watches.
        JobHarness.reset();
    }

    @Test
    public void locateNowOnAMap() throws Exception {
        // Each test binds its own new IMEI, so the reports sent here reach only this account.
        String imei = JobHarness.newImei();
        HomeAct home = login(R.id.tvAMap, account(imei));
        // The AMap is available at once from the home MapView, unlike the Google map below, which
        // arrives through a callback.
        locate(home, imei, ((MapView) home.findViewById(R.id.mapView)).getMap());
    }

    @Test
    public void locateNowOnGoogle() throws Exception {
        String imei = JobHarness.newImei();
        HomeAct home = login(R.id.tvGoogle, account(imei));
        // The Google map is handed over asynchronously, so it is captured into a reference and
        // waited for up to 5 s before use.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragmentGoogle) {
                ((MapFragmentGoogle) f).getMapAsync(map::set);
            }
        }
        assertTrue(JobHarness.waitFor(() -> map.get() != null, 5000));
        locate(home, imei, map.get());
        // Locating now leaves the Google camera at zoom 15.
        assertEquals(15f, map.get().getCameraPosition().zoom, 0f);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home); // a dialog covers the screen a moment
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Idling 200 ms lets the resume run; the map must then still hold exactly one marker, so
        // the resume adds no other.
        JobHarness.idleFor(200);
        assertEquals(1, map.get().getMarkers().size());
    }

    @Test
    public void historyOnAMap() throws Exception {
        // On AMap the last fix is reported with the address Park Gate, which the info window must
        // show; the Google run reports none and expects an empty address field.
        history(R.id.tvAMap, HistoryLocAMapAct.class, "Park Gate");
    }

    @Test
    public void historyOnGoogle() throws Exception {
        history(R.id.tvGoogle, HistoryLocGoogleAct.class, "");
    }

    @Test
    public void allChildrenOnAMap() throws Exception {
        allLoc(R.id.tvAMap, AllLocAMapAct.class);
    }

    @Test
    public void allChildrenOnGoogle() throws Exception {
        allLoc(R.id.tvGoogle, AllLocGoogleAct.class);
    }

    @Test
    public void safeAreaOnAMap() throws Exception {
        safeArea(R.id.tvAMap, SafeAreaAMapAct.class);
    }

    @Test
    public void safeAreaOnGoogle() throws Exception {
        safeArea(R.id.tvGoogle, SafeAreaGoogleAct.class);
    }

    /** The watch reports, then the user taps locate: the watch's answer ends the radar early. */
    private void locate(HomeAct home, String imei, Object map) throws Exception {
        // The watch reports first, so the home screen has a fix before the locate tap; a
        // 19-character tv_time is the sign that this report has been shown.
        report(imei, "22.55 113.95 power=64 steps=321");
        TextView time = (TextView) home.findViewById(R.id.tv_time);
        assertTrue(JobHarness.waitFor(() -> time.getText().length() == 19, 15000));
        JobHarness.tap(home, R.id.flLocation);
        RadarRefreshView radar = (RadarRefreshView) home.findViewById(R.id.radarRefreshView);
        assertTrue(radar.isRadar());
        String wait = home.getString(R.string.text_positioning_wait_watch);
        // The wait ends once the waiting-for-watch toast has shown and the radar no longer holds
        // an IMEI, which is how the watch's answer shows up here.
        assertTrue(JobHarness.waitFor(() -> ShadowToast.showedToast(wait) && radar.getImei() == null, 15000));
        // Five more seconds of main-looper time give any pending timeout a chance to run; the
        // radar must then be hidden and the over-time toast never shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, radar.getVisibility());
        assertFalse(ShadowToast.showedToast(home.getString(R.string.text_positioning_over_time)));
        // With no address in the report, the address field shows the coordinates with six
        // decimals: 22.55 becomes 22.550000.
        assertEquals("22.550000,113.950000", text(home, R.id.tv_address));
        // The battery view keeps its level in a private field, read here by reflection; 64 comes
        // from power=64 in the report and must also be stored through the DAO for this IMEI.
        java.lang.reflect.Field battery = home.findViewById(R.id.batteryView).getClass().getDeclaredField("batteryPercent");
        battery.setAccessible(true);
        assertEquals(64, battery.get(home.findViewById(R.id.batteryView)));
        assertTrue(text(home, R.id.tvSteps).endsWith("321"));
        assertEquals(64, new TldDataDAOImpl(home).getTldData(imei).getPower());
        // The located fix is checked on the last marker, and the camera target must sit on its
        // latitude.
        Shown shown = new Shown(map);
        assertPoint(22.55, 113.95, shown.markers.get(shown.markers.size() - 1), 1e-9);
        assertEquals(22.55, shown.camera[0], 1e-9);
    }

    /** The day's track with its last fix, a replay, a day back and forward, a day picked in the calendar, and two days back at once. */
    private void history(int mapButton, Class<? extends Activity> screen, String address) throws Exception {
        // Reports cover four days with known counts: today three fixes, yesterday two, three days
        // back two far away at 48.85 and 48.86, and two days back none.
        String imei = JobHarness.newImei();
        String phone = account(imei);
        // The first eight characters of DateUtil's time string are the day; appending HHmmss such
        // as 080000 gives each report its time.
        String today = DateUtil.getTimeFromTo(day(0)).substring(0, 8), yesterday = DateUtil.getTimeFromTo(day(-1)).substring(0, 8);
        report(imei, "22.56 113.96 time=" + yesterday + "080000");
        report(imei, "22.57 113.96 time=" + yesterday + "090000");
        report(imei, "22.54 113.94 time=" + today + "080000");
        report(imei, "22.55 113.94 time=" + today + "090000");
        // Today's last fix has type=2 and, on AMap only, an address; its info window is the one
        // checked below.
        report(imei, "22.55 113.95 type=2 time=" + today + "100000" + (address.isEmpty() ? "" : " address=" + address));
        String far = DateUtil.getTimeFromTo(day(-3)).substring(0, 8);
        report(imei, "48.85 2.35 time=" + far + "080000");
        report(imei, "48.86 2.35 time=" + far + "090000");
        HomeAct home = login(mapButton, phone);
        JobHarness.tap(home, R.id.tv_find);
        JobHarness.tap(home, R.id.ll_history_loc);
        Activity act = JobHarness.next(home, screen);
        Object map = map(act);
        // The screen opens on today, drawn as one polyline of its three fixes starting at 22.54,
        // 113.94, with a marker on the 10:00 fix.
        assertTrue(JobHarness.waitFor(() -> new Shown(map).lines.size() == 1, 15000));
        Shown shown = new Shown(map);
        assertEquals(3, shown.lines.get(0).size());
        assertPoint(22.54, 113.94, shown.lines.get(0).get(0), 1e-9);
        assertPoint(22.55, 113.95, shown.markers.get(0), 1e-9);
        assertNotNull("no info window", shown.window);
        assertEquals("10:00:00", text(shown.window, R.id.tvTime));
        assertEquals(address, text(shown.window, R.id.tvAddress));

        // The replay runs the Runner within five seconds of looper time; afterwards one marker
        // remains near the last fix, within 1e-4 rather than exactly, and its window still reads
        // 10:00:00.
        JobHarness.tap(act, R.id.iv_run);
        Runner runner = (Runner) act.findViewById(R.id.runner);
        assertTrue(runner.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(runner.isRunning());
        shown = new Shown(map);
        assertEquals(1, shown.markers.size());
        assertPoint(22.55, 113.95, shown.markers.get(0), 1e-4);
        assertEquals("10:00:00", text(shown.window, R.id.tvTime));

        // One day back shows yesterday's two fixes and its date, with the right arrow fully
        // opaque; tapping it returns to today's three.
        JobHarness.tap(act, R.id.ivLeft);
        assertTrue(JobHarness.waitFor(() -> new Shown(map).lines.size() == 1, 15000));
        assertEquals(2, new Shown(map).lines.get(0).size());
        assertEquals(DateUtil.getCNDate(day(-1)), text(act, R.id.tvDate));
        assertEquals(1f, act.findViewById(R.id.ivRight).getAlpha(), 0f);
        JobHarness.tap(act, R.id.ivRight);
        assertEquals(3, new Shown(map).lines.get(0).size());

        // The date opens a calendar popup. When day(-2) falls in the previous month, as it does on
        // the 1st, the calendar is turned back first; the day cell is then found by its
        // day-of-month tag.
        JobHarness.tap(act, R.id.tvDate);
        Application app = RuntimeEnvironment.getApplication();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        Calendar before = Calendar.getInstance();
        before.setTime(day(-2));
        if (before.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            popup.findViewById(R.id.id_last_month).performClick();
        }
        popup.findViewById(R.id.calendarView).findViewWithTag(before.get(Calendar.DAY_OF_MONTH)).performClick();
        // Nothing was reported two days back, so the empty-history toast shows and no line is
        // drawn, yet the date still moves to that day.
        String empty = act.getString(R.string.text_his_data_empty);
        assertTrue(JobHarness.waitFor(() -> ShadowToast.showedToast(empty), 15000));
        assertTrue(new Shown(map).lines.isEmpty());
        assertEquals(DateUtil.getCNDate(day(-2)), text(act, R.id.tvDate));

        // The second tap comes before the first day's reply, which the handler must take without an
        // exception (EventBus would log it); back on that day, a far track gets its own zoom.
        JobHarness.Events events = new JobHarness.Events();
        // Starting from two days back, the first click asks for three days back and the second for
        // four; Events is created before the clicks, so neither reply is missed.
        JobHarness.allowClick();
        act.findViewById(R.id.ivLeft).performClick();
        JobHarness.tap(act, R.id.ivLeft);
        events.await(ReturnGetHisLoc.class);
        events.await(ReturnGetHisLoc.class);
        events.close();
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(l -> l.throwable != null));
        // Stepping right lands on three days back, whose two fixes lie near 48.86, 2.35; the
        // camera moves to the last of them and zooms past 14.
        JobHarness.tap(act, R.id.ivRight);
        assertEquals(2, new Shown(map).lines.get(0).size());
        assertPoint(48.86, 2.35, new Shown(map).camera, 1e-9);
        assertTrue(new Shown(map).camera[2] > 14);
    }

    /** One marker while one child has reported, a marker per child, the info window of a tapped one, and a refresh after a child moved. */
    private void allLoc(int mapButton, Class<? extends Activity> screen) throws Exception {
        // Two watches on one account; only a has reported when the screen opens, so the first load
        // shows a single marker.
        String a = JobHarness.newImei(), b = JobHarness.newImei();
        String phone = account(a, b);
        String today = DateUtil.getTimeFromTo(day(0)).substring(0, 8);
        report(a, "22.54 113.94 time=" + today + "083015 address=School");
        HomeAct home = login(mapButton, phone);
        JobHarness.tap(home, R.id.tv_find);
        JobHarness.tap(home, R.id.ll_all_loc);
        Activity act = JobHarness.next(home, screen);
        Object map = map(act);
        assertTrue(JobHarness.waitFor(() -> !new Shown(map).markers.isEmpty(), 15000));
        assertEquals(1, new Shown(map).markers.size());
        // Markers are matched by title against the IMEI, so tapping a opens its info window.
        new Shown(map).tap(a);
        assertNotNull("no info window", new Shown(map).window);

        // b reports with type=1 and the right button refreshes; b's marker is expected 0.0002
        // north and east of 22.56, 113.96, while a's sits exactly on its fix.
        report(b, "22.56 113.96 type=1");
        JobHarness.tap(act, R.id.tv_right);
        assertTrue(JobHarness.waitFor(() -> new Shown(map).markers.size() == 2, 15000));
        Shown shown = new Shown(map);
        assertPoint(22.54, 113.94, shown.markers.get(0), 1e-9);
        assertPoint(22.5602, 113.9602, shown.markers.get(1), 1e-9);

        shown.tap(a);
        shown = new Shown(map);
        // The window reads Kid, the IMEI from index 11, two spaces and the report time: 083015
        // shows as 08:30:15.
        assertEquals("Kid" + a.substring(11) + "  08:30:15", text(shown.window, R.id.tvTime));
        assertEquals("School", text(shown.window, R.id.tvAddress));

        // After b moves to 22.58, 113.98, a refresh must move its marker to 22.5802 with the same
        // offset and add no third marker.
        report(b, "22.58 113.98");
        JobHarness.tap(act, R.id.tv_right);
        assertTrue(JobHarness.waitFor(() -> new Shown(map).markers.size() == 2
                && Math.abs(new Shown(map).markers.get(1)[0] - 22.5802) < 1e-9, 15000));
    }

    /** No fence yet: fetched (none), one drawn around the child and saved; the next visit shows it. */
    private void safeArea(int mapButton, Class<? extends Activity> screen) throws Exception {
        String imei = JobHarness.newImei();
        String phone = account(imei);
        // The child at 22.55, 113.95 is the point the fence is drawn around and later checked
        // against.
        report(imei, "22.55 113.95");
        HomeAct home = login(mapButton, phone);
        JobHarness.tap(home, R.id.tv_set);
        // Events is set up before the tap, so the fence reply cannot pass unseen; with no fence
        // saved, the summary shows the no-safe-area text.
        JobHarness.Events events = new JobHarness.Events();
        JobHarness.tap(home, R.id.ll_safe_area);
        Activity act = JobHarness.next(home, screen);
        events.await(ReturnGetFenceArea.class);
        events.close();
        assertEquals(act.getString(R.string.text_no_safe_area), text(act, R.id.summary));

        // The right button adds a drawing view as the last child of MapRoot; 100 ms of idling lets
        // it be laid out before its size is read.
        JobHarness.tap(act, R.id.tv_right);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup root = (ViewGroup) act.findViewById(R.id.MapRoot);
        View draw = root.getChildAt(root.getChildCount() - 1);
        // A square of side 160 px around the view centre: DOWN at the top-left corner, MOVE
        // through the other three, then UP back at top-left, since i = 4 wraps to 0 through i % 4.
        int x = draw.getWidth() / 2, y = draw.getHeight() / 2, d = 80;
        int[][] stroke = {{x - d, y - d}, {x + d, y - d}, {x + d, y + d}, {x - d, y + d}};
        for (int i = 0; i <= stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int[] p = stroke[i % stroke.length];
            draw.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p[0], p[1], 0));
        }
        // A closed stroke brings up the bottom buttons and a four-point polygon; the left button
        // saves it and closes the screen.
        assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_button).getVisibility());
        assertEquals(4, new Shown(map(act)).polygons.get(0).size());
        JobHarness.tap(act, R.id.leftButton);
        assertTrue(JobHarness.waitFor(act::isFinishing, 15000));

        // The server's show answer begins with OK, which is stripped before the JSON is parsed;
        // the first saved fence must have four points.
        JSONArray points = JSON.parseObject(JobHarness.server().command("show " + imei).replaceFirst("^OK\\s*", ""))
                .getJSONArray("fenceAreas").getJSONObject(0).getJSONArray("points");
        assertEquals(4, points.size());
        // With north up, the top-left corner lies north-west of the child (higher latitude, lower
        // longitude) and the bottom-right one south-east, so the square encloses 22.55, 113.95.
        assertTrue(points.getJSONArray(0).getDoubleValue(0) > 22.55 && points.getJSONArray(2).getDoubleValue(0) < 22.55);
        assertTrue(points.getJSONArray(0).getDoubleValue(1) < 113.95 && points.getJSONArray(2).getDoubleValue(1) > 113.95);

        // Reopening the screen loads the saved fence as one four-point polygon with the area-set
        // summary; the location button then centres the camera on the child.
        JobHarness.tap(home, R.id.ll_safe_area);
        Activity again = JobHarness.next(home, screen);
        Object map = map(again);
        assertTrue(JobHarness.waitFor(() -> new Shown(map).polygons.size() == 1, 5000));
        assertEquals(4, new Shown(map).polygons.get(0).size());
        assertEquals(again.getString(R.string.text_set_area_ok), text(again, R.id.summary));
        JobHarness.tap(again, R.id.gmas_location_type);
        assertPoint(22.55, 113.95, new Shown(map).camera, 1e-9);
    }

    // ---- helpers

    /** Makes an account with the watches bound; returns its phone. */
    static String account(String... imeis) throws Exception {
        // A new phone number per call, with all given watches bound to it under the shared
        // password.
        String phone = JobHarness.newPhone();
        JobHarness.registerWithWatches(phone, PWD, imeis);
        return phone;
    }

    /** Logs in by typing, with the map picked on the login screen. */
    static HomeAct login(int mapButton, String phone) throws Exception {
        // The map button is tapped before typing, so HomeAct opens with that SDK's map.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        JobHarness.tap(login, mapButton);
        JobHarness.type(login, R.id.et_phone, phone);
        JobHarness.type(login, R.id.et_password, PWD);
        JobHarness.tap(login, R.id.bt_login);
        return JobHarness.next(login, HomeAct.class);
    }

    private static void report(String imei, String args) throws Exception {
        // The harness server takes a watch report; the answer must begin with OK and serves as the
        // failure message otherwise.
        String answer = JobHarness.server().command("report " + imei + " " + args);
        assertTrue(answer, answer.startsWith("OK"));
    }

    private static java.util.Date day(int offset) {
        // Adding to DAY_OF_MONTH rolls over month and year ends, so day(-2) on the 1st lands in
        // the previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTime();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Works on a [lat, lon] pair or on the first two entries of a camera array, each within delta.
     */
    private static void assertPoint(double lat, double lon, double[] p, double delta) {
        assertEquals(lat, p[0], delta);
        assertEquals(lon, p[1], delta);
    }

    /** The screen's map: the AMap of its MapView, or the GoogleMap of its MapFragment once ready. */
    private static Object map(Activity act) {
        // AMap screens hold a MapView under mapView or area_amap; a screen with neither is read as
        // a Google MapFragment at googleMap, whose map arrives by callback and is waited for up to
        // 5 s.
        View v = act.findViewById(R.id.mapView) != null ? act.findViewById(R.id.mapView) : act.findViewById(R.id.area_amap);
        if (v != null) {
            return ((MapView) v).getMap();
        }
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) act.getFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(map::set);
        assertTrue(JobHarness.waitFor(() -> map.get() != null, 5000));
        return map.get();
    }

    /** What a map (either SDK) shows: [lat, lon] of markers, lines and polygons, the camera's [lat, lon, zoom], and the open info window. */
    private static final class Shown {
        /**
         * Each list holds [lat, lon] pairs in the order the SDK returns them, and tests index
         * markers by that order.
         */
        final List<double[]> markers = new ArrayList<>();
        final List<List<double[]>> lines = new ArrayList<>();
        final List<List<double[]>> polygons = new ArrayList<>();
        final double[] camera;
        final Object map;
        /**
         * The info window of the last marker reporting it shown, or null when none is open.
         */
        View window;

        /**
         * Everything is read at construction, so a Shown is a snapshot; tests build a new one
         * after each change.
         */
        Shown(Object map) {
            this.map = map;
            if (map instanceof AMap) {
                AMap m = (AMap) map;
                for (com.amap.api.maps.model.Marker k : m.getMarkers()) {
                    markers.add(new double[]{k.getPosition().latitude, k.getPosition().longitude});
                    window = k.isInfoWindowShown() ? k.getInfoWindow() : window;
                }
                for (com.amap.api.maps.model.Polyline l : m.getPolylines()) {
                    lines.add(points(l.getPoints()));
                }
                for (com.amap.api.maps.model.Polygon g : m.getPolygons()) {
                    polygons.add(points(g.getPoints()));
                }
                camera = new double[]{m.getCameraPosition().target.latitude, m.getCameraPosition().target.longitude, m.getCameraPosition().zoom};
            } else {
                GoogleMap m = (GoogleMap) map;
                for (com.google.android.gms.maps.model.Marker k : m.getMarkers()) {
                    markers.add(new double[]{k.getPosition().latitude, k.getPosition().longitude});
                    window = k.isInfoWindowShown() ? k.getInfoWindow() : window;
                }
                for (com.google.android.gms.maps.model.Polyline l : m.getPolylines()) {
                    lines.add(points(l.getPoints()));
                }
                for (com.google.android.gms.maps.model.Polygon g : m.getPolygons()) {
                    polygons.add(points(g.getPoints()));
                }
                camera = new double[]{m.getCameraPosition().target.latitude, m.getCameraPosition().target.longitude, m.getCameraPosition().zoom};
            }
        }

        /** Taps the marker with this title, as the map does: through its marker click listener. */
        void tap(String title) {
            // Calls the map's own click listener with every marker whose title equals the given
            // one, so the screen's handler runs as on a real tap.
            if (map instanceof AMap) {
                for (com.amap.api.maps.model.Marker k : ((AMap) map).getMarkers()) {
                    if (title.equals(k.getTitle())) {
                        ((AMap) map).getOnMarkerClickListener().onMarkerClick(k);
                    }
                }
            } else {
                for (com.google.android.gms.maps.model.Marker k : ((GoogleMap) map).getMarkers()) {
                    if (title.equals(k.getTitle())) {
                        ((GoogleMap) map).getOnMarkerClickListener().onMarkerClick(k);
                    }
                }
            }
        }

        /**
         * Converts either SDK's LatLng list; anything that is not an AMap LatLng is cast as a
         * Google one.
         */
        private static List<double[]> points(List<?> latLngs) {
            List<double[]> out = new ArrayList<>();
            for (Object o : latLngs) {
                out.add(o instanceof com.amap.api.maps.model.LatLng
                        ? new double[]{((com.amap.api.maps.model.LatLng) o).latitude, ((com.amap.api.maps.model.LatLng) o).longitude}
                        : new double[]{((com.google.android.gms.maps.model.LatLng) o).latitude,
                        ((com.google.android.gms.maps.model.LatLng) o).longitude});
            }
            return out;
        }
    }
}
