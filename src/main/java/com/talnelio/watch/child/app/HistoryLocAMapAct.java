/*
 * Shows one day of the current child's location history on an AMap MapView. A day is requested by
 * the child's IMEI and a day key. The ReturnGetHisLoc reply is sorted and thinned by dealHisLoss,
 * cached in listMap, and drawn by refreshMap as a red polyline with a marker whose info window is
 * rebuilt from the marker title. The date label, the arrows and the calendar popup all change
 * currentDate and go through refreshDate, which either draws from the cache or asks the server.
 * Replay runs on a CountDownTimer. Each tick picks a segment, setFromTo flies the camera to it,
 * and moveRunner animates the Runner view across the segment and leaves a marker at its end.
 */
package com.talnelio.watch.child.app;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.HisLoc;
import com.talnelio.watch.child.entity.ReturnGetHisLoc;
import com.talnelio.watch.child.ui.MyCalendarView;
import com.talnelio.watch.child.ui.Runner;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.DateUtil;
import com.talnelio.watch.child.utils.DisplayUtil;
import com.talnelio.watch.child.utils.LocUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current child's track for one day on an AMap map, with a day picker and a replay that walks
 * the runner from fix to fix. The twin of HistoryLocGoogleAct.
 */
public class HistoryLocAMapAct extends BaseAct implements View.OnClickListener {
    private static final String TAG = "HistoryLocAMapAct";
    // Days already fetched, keyed yyyyMMdd000000. An empty list is a day with no fixes.
    private Map<String, List<HisLoc>> listMap = new HashMap<String, List<HisLoc>>();
    private TextView tvDate;
    private LatLng defaultLatLng;
    /**
     * The day on screen. Its key from DateUtil.getTimeFromTo indexes listMap and is sent in
     * requests.
     */
    private Date currentDate;

    private PopupWindow popupWindow;
    private MyCalendarView myCalendarView;
    private MapView mMapView;
    private AMap aMap;
    private ImageView ivRight, ivRun;
    /**
     * Key of the day the screen opened on. It is set once, so it does not advance if the screen
     * stays open past midnight.
     */
    private String todayDate;
    private TitleBar titleBar;
    /**
     * Indexed by a fix's locType, from 0 to 2.
     */
    private final int[] locTypeIcons = new int[]{
            R.drawable.ic_overlay_gps,
            R.drawable.ic_agps,
            R.drawable.ic_overlay_wifi,
    };

    private Child child;

    private Runner mRunner;
    private MyCountDownTimer countDownTimer;
    /**
     * The thinned fixes of the day last drawn, which replay reads. While another day's reply is
     * pending, this can lag behind currentDate.
     */
    private List<HisLoc> curHisLocs;
    /**
     * One bitmap serves both the Runner and every marker icon.
     */
    private Bitmap head;

    /**
     * Negative pixel offsets of 30 dp and 60 dp. They are added whenever the Runner is placed at a
     * screen point, shifting it left and up from that point.
     */
    private float offsetX, offsetY;

    /**
     * Delivered on the main thread by EventBus. Status "0" is the only one treated as success.
     */
    public void onEventMainThread(ReturnGetHisLoc mReturn) {
        // Closes any progress dialog for either outcome.
        dismiss();
        if (mReturn.getBody().getStatus().equals("0")) {
            // The reply names no day itself. dealHisLoss keys a non-empty reply by the time of its
            // first fix and an empty one by currentDate.
            dealHisLoss(mReturn.getBody().getLocs());
        } else {
            showTip(mReturn.getBody().getMsg());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_loc_amap);
        // Registered before any request is sent, so replies are not lost.
        EventBus.getDefault().register(this);

        // This order matters: initViewAndData sets defaultLatLng, child and currentDate, and
        // initMap and the later requests depend on them.
        initViewAndData();
        initMap(savedInstanceState);
        initPopuWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Today's track is fetched only while today is shown and not yet cached.
        if (DateUtil.getTimeFromTo(currentDate).equals(todayDate) && listMap.get(todayDate) == null) {
            // Unlike refreshDate, this request shows no progress dialog.
            sendPacket(NetWork.getGetHistoryLocsPacket(child.getImei(), todayDate));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops later ticks from touching the map after mMapView.onDestroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mRunner.isRunning()) {
            mRunner.stopMove();
        }
        // The map view is destroyed last, after the timer and the Runner have stopped.
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_run) {
            kidRun();
        } else if (i == R.id.tvDate) {
            showCalender();
        } else if (i == R.id.ivLeft) {
            showDateBefore();
        } else if (i == R.id.ivRight) {
            showDateAfter();
        }
    }

    /**
     * The MapView must get onCreate before getMap, as in AllLocAMapAct.
     */
    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // infoWindowAdapter is a field initialiser, so it already exists when construction ends,
        // even though it is declared below this method.
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        // Until the first day is drawn, the camera rests on the default point at zoom 15.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 15f));
    }

    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Both callbacks return the same custom view.
            return render(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return render(marker);
        }
    };

    /**
     * Marker titles are built as time;locType;address. The split keeps an empty or ';'-holding
     * address as the third part.
     */
    private View render(Marker marker) {
        // A fresh view is inflated every time the map asks for the window.
        View v = getLayoutInflater().inflate(R.layout.history_info_widow, null);
        LinearLayout llBackground = (LinearLayout) v.findViewById(R.id.llBackground);
        llBackground.setBackgroundColor(Color.TRANSPARENT);

        ImageView ivLocType = (ImageView) v.findViewById(R.id.ivLocType);
        // The limit of 3 keeps trailing empties. A title "t;1;" splits into "t", "1" and an empty
        // address rather than two parts.
        String[] array = marker.getTitle().split("[;]", 3);
        int locType = Integer.parseInt(array[1]);
        // The type is clamped, so 1 picks ic_agps while 3 or -1 fall back to index 0,
        // ic_overlay_gps.
        locType = locType >= 0 && locType <= 2 ? locType : 0;
        ivLocType.setBackgroundResource(locTypeIcons[locType]);
        TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
        TextView tvAddress = (TextView) v.findViewById(R.id.tvAddress);
        String title = array[0];
        if (!TextUtils.isEmpty(title)) {
            // The first part is a yyyyMMddHHmmss time shown as HH:mm:ss. The white span stands out
            // on the transparent background set above.
            SpannableString titleText = new SpannableString(getFormatTime(title));
            titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), 0);
            tvTime.setTextSize(15);
            tvTime.setText(titleText);
        } else {
            tvTime.setText("");
        }
        String address = array[2];
        if (!TextUtils.isEmpty(address)) {
            SpannableString titleAddress = new SpannableString(address);
            titleAddress.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleAddress.length(), 0);
            tvAddress.setTextSize(12);
            tvAddress.setText(titleAddress);
        } else {
            tvAddress.setText("");
        }
        return v;
    }

    /**
     * yyyyMMddHHmmss to HH:mm:ss.
     */
    private String getFormatTime(String time) {
        // Characters 8 to 14 are used, so "…083015" becomes "08:30:15". At least 14 characters are
        // expected.
        return String.format("%s:%s:%s", time.substring(8, 10),
                time.substring(10, 12), time.substring(12, 14));
    }

    /**
     * Days after now are ignored, and so is picking the day already shown.
     */
    protected void refreshDate(Date date) {
        // A future day is dropped. Comparing day keys instead of Date values treats two times on
        // the same day as one day.
        if (!date.after(new Date())
                && !DateUtil.getTimeFromTo(currentDate).equals(DateUtil.getTimeFromTo(date))) {
            currentDate = date;
            refreshDate();
        }
    }

    /**
     * Draws the shown day's track and a marker on its last fix. The zoom comes from a sixth of the
     * diagonal of the box around the fixes, as on the other map screens.
     */
    private void refreshMap() {
        // The lookup uses currentDate, not the day that was just received.
        List<HisLoc> hisLocs = listMap.get(DateUtil.getTimeFromTo(currentDate));
        if (hisLocs == null) {
            // A reply for another day came in; the shown day's reply is still due.
            return;
        }
        curHisLocs = hisLocs;
        // Clears the previous polyline and markers, including when the new day turns out to be
        // empty.
        aMap.clear();
        if (curHisLocs.size() == 0) {
            showTip(getString(R.string.text_his_data_empty));
            return;
        }
        // The bounds start at the first fix, so the loop's first pass only adds that point to the
        // line.
        LatLng first = curHisLocs.get(0).getLoc().getaMapLatLng();
        double minLat = first.latitude, maxLat = first.latitude;
        double minLon = first.longitude, maxLon = first.longitude;
        LatLng lastLatLng = first;
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int i = 0; i < curHisLocs.size(); i++) {
            lastLatLng = curHisLocs.get(i).getLoc().getaMapLatLng();
            minLat = Math.min(minLat, lastLatLng.latitude);
            maxLat = Math.max(maxLat, lastLatLng.latitude);
            minLon = Math.min(minLon, lastLatLng.longitude);
            maxLon = Math.max(maxLon, lastLatLng.longitude);
            polylineOptions.add(lastLatLng);
        }
        polylineOptions.width(10);
        polylineOptions.color(Color.RED);
        aMap.addPolyline(polylineOptions);

        // These are opposite corners of the box, so the distance between them is its diagonal. A 6
        // km diagonal gives getScal(1000).
        LatLng leftTop = new LatLng(minLat, maxLon);
        LatLng rightBottom = new LatLng(maxLat, minLon);
        float zoom = LocUtil.getScal(AMapUtils.calculateLineDistance(leftTop, rightBottom) / 6);
        Log.d(TAG, "zoom=" + zoom);

        // The camera centres on the last fix rather than the box centre.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom));
        // The runner stays hidden until playback; a static marker shows the last fix.
        mRunner.setVisibility(View.GONE);
        // The marker goes on the last fix, and its info window opens straight away.
        addHisLocMarker(lastLatLng, curHisLocs.get(curHisLocs.size() - 1));
    }

    private void addHisLocMarker(LatLng latLng, HisLoc hisLoc) {
        // LocUtil builds a new icon from kid_run1 and the head on every call.
        Bitmap icon = LocUtil.convertLayout2ViewHisLoc(this, R.drawable.kid_run1, head);
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
        // Built with string concatenation, so a null address appears as the text "null" in the
        // window.
        marker.setTitle(hisLoc.getTime()
                + ";"
                + hisLoc.getLoc().getLocType()
                + ";"
                + hisLoc.getLoc().getAddress());
        marker.showInfoWindow();
    }

    private void initPopuWindow() {
        // The popup is built once. The month arrows replace the header with whatever showLastMonth
        // or showNextMonth returns.
        View view = LayoutInflater.from(this).inflate(R.layout.calendar_popuwindow, null);
        myCalendarView = (MyCalendarView) view.findViewById(R.id.calendarView);
        final TextView tvMonth = (TextView) view.findViewById(R.id.id_year_month);
        tvMonth.setText(myCalendarView.getYearAndmonth());
        view.findViewById(R.id.id_last_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMonth.setText(myCalendarView.showLastMonth());
            }
        });
        view.findViewById(R.id.id_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMonth.setText(myCalendarView.showNextMonth());
            }
        });
        myCalendarView.setOnItemClickListener(new MyCalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date date) {
                // The popup is dismissed before refreshDate, which may show a progress dialog.
                popupWindow.dismiss();
                refreshDate(date);
            }
        });

        popupWindow = new PopupWindow(
                view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable, with a background set, lets a tap outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Flies the camera to the middle of segment index..index+1. The screen points are taken in
     * onFinish, because the projection matches the new camera only once the move has ended.
     */
    private void setFromTo(final int index) {
        // index must be at most size minus 2. onTick guarantees this.
        final HisLoc loc1 = curHisLocs.get(index);
        final HisLoc loc2 = curHisLocs.get(index + 1);
        final LatLng l1 = loc1.getLoc().getaMapLatLng();
        final LatLng l2 = loc2.getLoc().getaMapLatLng();
        // Uses the same sixth-of-distance rule as refreshMap, so fixes 1.2 km apart give
        // getScal(200).
        float zoom = LocUtil.getScal(AMapUtils.calculateLineDistance(l1, l2) / 6);
        Log.d(TAG, "zoom=" + zoom);
        aMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(
                        (l1.latitude + l2.latitude) / 2,
                        (l1.longitude + l2.longitude) / 2), zoom),
                new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        Point p1 = aMap.getProjection().toScreenLocation(l1);
                        Point p2 = aMap.getProjection().toScreenLocation(l2);
                        mRunner.setX(p1.x + offsetX);
                        mRunner.setY(p1.y + offsetY);
                        mRunner.setVisibility(View.VISIBLE);
                        // Only the moving runner shows during the segment.
                        aMap.clear();
                        moveRunner(p1, p2, loc2);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Moves the runner in a straight line over 1200 ms, shorter than the 1800 ms tick, so each
     * segment ends and leaves its marker before the next one starts.
     */
    private void moveRunner(Point p1, final Point p2, final HisLoc loc2) {
        // MyEvaluator moves the Runner as a side effect on every frame.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new MyEvaluator(), p1, p2);
        valueAnimator.setDuration(1200);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The Runner hides, and a static marker takes its place at p2, converted back to a
                // LatLng with the projection of that moment.
                mRunner.setVisibility(View.INVISIBLE);
                addHisLocMarker(aMap.getProjection().fromScreenLocation(p2), loc2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    private class MyEvaluator implements TypeEvaluator<Point> {
        @Override
        public Point evaluate(float fraction, Point p1, Point p2) {
            Point point = new Point();
            // Linear steps: at fraction 0.5, going from x=100 to x=300 gives x=200. The int cast
            // drops any fraction of a pixel.
            point.x = (int) (p1.x + (p2.x - p1.x) * fraction);
            point.y = (int) (p1.y + (p2.y - p1.y) * fraction);
            mRunner.setX(point.x + offsetX);
            mRunner.setY(point.y + offsetY);
            return point;
        }
    }

    /**
     * Starts or stops the replay. Starting needs at least two fixes. Gestures stay off while it
     * runs, because each segment's end is turned back into a LatLng with the current projection.
     */
    private void kidRun() {
        // A tap during replay stops it. With no day drawn, or fewer than two fixes, the tap does
        // nothing.
        if (mRunner.isRunning()) {
            stopRun();
        } else if (curHisLocs != null && curHisLocs.size() > 1) {
            mRunner.startMove();
            // One 1800 ms tick per segment, plus 100 ms.
            countDownTimer = new MyCountDownTimer(1800 * (curHisLocs.size() - 1) + 100, 1800);
            // With 4 fixes the timer runs 5500 ms. Elapsed times of 0, 1800 and 3600 ms map to
            // segments 0, 1 and 2.
            countDownTimer.start();
            aMap.getUiSettings().setAllGesturesEnabled(false);
            ivRun.setImageResource(R.drawable.icon_his_pause);
        }
    }

    private void stopRun() {
        mRunner.stopMove();
        countDownTimer.cancel();
        // Gestures come back on and the icon returns to play.
        aMap.getUiSettings().setAllGesturesEnabled(true);
        ivRun.setImageResource(R.drawable.icon_his_play);
    }

    private void showCalender() {
        // The calendar opens below the title bar.
        popupWindow.showAsDropDown(titleBar);
    }

    private void showDateBefore() {
        // There is no lower limit on stepping back. Each day is fetched once and then read from
        // the cache.
        currentDate = DateUtil.getDateBefore(currentDate);
        refreshDate();
    }

    private void showDateAfter() {
        // At 0.5 the view is on today, so stepping forward is blocked.
        if (ivRight.getAlpha() != 0.5f) {
            currentDate = DateUtil.getDateAfter(currentDate);
            refreshDate();
        }
    }

    /**
     * Sorts the day's fixes, thins them and caches them under their day, then redraws. An inner fix
     * is kept only 200 m to 10 km from the last kept one, and a kept fix where the track turns by 40
     * degrees or less is dropped. The first and last fixes always stay.
     */
    private void dealHisLoss(List<HisLoc> hisLocs) {
        // Sorted by HisLoc's own ordering before any distances are taken.
        Collections.sort(hisLocs);
        if (hisLocs.size() == 0) {
            // An empty reply has no fix to take its day from, so it is cached under the day on
            // screen.
            listMap.put(DateUtil.getTimeFromTo(currentDate), hisLocs);
        } else {
            List<HisLoc> newList = new ArrayList<HisLoc>();
            newList.add(hisLocs.get(0));
            HisLoc next;
            // Each distance is measured from the last kept fix, not the raw neighbour. With fixes
            // 150 m apart in a line, the second is dropped and the third, about 300 m from the
            // first, is kept.
            for (int i = 1; i < hisLocs.size() - 1; i++) {
                next = hisLocs.get(i);
                float distance = AMapUtils.calculateLineDistance(newList.get(newList.size() - 1).getLoc().getaMapLatLng(), next.getLoc().getaMapLatLng());
                if (distance > 200 && distance < 10000) {
                    newList.add(next);
                }
            }
            // The last fix skips the distance check, so it can lie within 200 m of the fix before
            // it.
            newList.add(hisLocs.get(hisLocs.size() - 1));
            SparseBooleanArray sba = new SparseBooleanArray();
            // For inner point i+1, a and b are the legs meeting there and c joins its neighbours.
            // The point is flagged when Util.getDegree of these sides is 40 or less. All flags
            // come from the list before any removal, so neighbouring points can both go.
            for (int i = 0; i < newList.size() - 2; i++) {
                float a = AMapUtils.calculateLineDistance(newList.get(i).getLoc().getaMapLatLng(), newList.get(i + 1).getLoc().getaMapLatLng());
                float b = AMapUtils.calculateLineDistance(newList.get(i + 1).getLoc().getaMapLatLng(), newList.get(i + 2).getLoc().getaMapLatLng());
                float c = AMapUtils.calculateLineDistance(newList.get(i).getLoc().getaMapLatLng(), newList.get(i + 2).getLoc().getaMapLatLng());
                sba.put(i + 1, Util.getDegree(a, b, c) <= 40);
            }
            // Downward, so removals leave the lower indices, and so the sba keys, unshifted.
            for (int i = newList.size() - 1; i > 0; i--) {
                if (sba.get(i)) {
                    newList.remove(i);
                }
            }
            // The key is the first fix's yyyyMMdd followed by 000000. If that is not the shown
            // day, refreshMap finds nothing for currentDate and returns.
            listMap.put(String.format("%s000000", newList.get(0).getTime().substring(0, 8)), newList);
        }
        refreshMap();
    }

    /**
     * Shows the current day: cached days redraw at once, others are requested.
     */
    private void refreshDate() {
        tvDate.setText(DateUtil.getCNDate(currentDate));
        // ivRight's alpha marks today: 0.5 on today, 1.0 on any earlier day.
        ivRight.setAlpha(todayDate.equals(DateUtil.getTimeFromTo(currentDate)) ? 0.5f : 1.0f);
        // A day cached as empty redraws as empty without another request.
        if (listMap.containsKey(DateUtil.getTimeFromTo(currentDate))) {
            refreshMap();
        } else {
            showProgress(getString(R.string.text_get_his_loc));
            // The dialog shown here is closed by onEventMainThread.
            sendPacket(NetWork.getGetHistoryLocsPacket(child.getImei(), DateUtil.getTimeFromTo(currentDate)));
        }
    }

    private void initViewAndData() {
        // Computed once, in pixels, for this display.
        offsetX = -DisplayUtil.dip2px(this, 30);
        offsetY = -DisplayUtil.dip2px(this, 60);
        // The child is fixed for the life of the screen, and its IMEI goes into every request.
        child = Util.getCurrentChild(this);
        head = Util.getHeadBitmap(this, child);
        currentDate = new Date();
        defaultLatLng = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
        todayDate = DateUtil.getTimeFromTo(currentDate);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        ivRun = (ImageView) findViewById(R.id.iv_run);
        mRunner = (Runner) findViewById(R.id.runner);
        tvDate = (TextView) findViewById(R.id.tvDate);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        titleBar.setTitleAndListener(getString(R.string.item_path), null, new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick(boolean isBack) {
                if (isBack) {
                    back();
                }
            }
        });
        // Starts at 0.5 because the screen opens on today.
        ivRight.setAlpha(0.5f);
        ivRun.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        findViewById(R.id.ivLeft).setOnClickListener(this);
        ivRight.setOnClickListener(this);
        mRunner.setHead(head);
        tvDate.setText(DateUtil.getCNDate(currentDate));
    }

    private class MyCountDownTimer extends CountDownTimer {
        /**
         * Kept so that onTick can work out the elapsed time.
         */
        private long millisInFuture, countDownInterval;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The number of whole ticks elapsed is the segment to play.
            int index = (int) ((millisInFuture - millisUntilFinished) / countDownInterval);
            // Guards the segment index, because the last fix has no next fix to move to.
            if (index < curHisLocs.size() - 1) {
                setFromTo(index);
            }
        }

        @Override
        public void onFinish() {
            // Ends replay the way stopRun does. The timer has already run out, so it is not
            // cancelled.
            if (mRunner.isRunning()) {
                mRunner.stopMove();
                aMap.getUiSettings().setAllGesturesEnabled(true);
                ivRun.setImageResource(R.drawable.icon_his_play);
            }
        }
    }
}
