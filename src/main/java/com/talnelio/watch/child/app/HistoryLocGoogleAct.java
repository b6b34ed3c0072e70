/*
 * Shows one day of a child's location history on a Google Map and can replay it as an animated
 * walk. A day's fixes are requested with sendPacket, arrive as a ReturnGetHisLoc event, are
 * thinned in dealHisLoss and cached in listMap under a day key; refreshMap then draws the cached
 * day as a red polyline with a marker on its last fix. The arrow buttons and the calendar popup
 * change currentDate, and refreshDate either redraws from the cache or sends a new request.
 * Playback is driven by MyCountDownTimer: each tick calls startRun for one segment, which moves
 * the camera, slides the Runner view between screen points and then drops a marker on the
 * segment's end fix.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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

public class HistoryLocGoogleAct extends BaseAct implements View.OnClickListener,OnMapReadyCallback {
    private static final String TAG = "HistoryLocGoogleAct";
    /**
     * Cache of thinned fixes keyed by day string; an empty list marks a day already fetched with
     * no data, so refreshDate does not request it again.
     */
    private Map<String,List<HisLoc>> listMap = new HashMap<String,List<HisLoc>>();
    private TextView tvDate;
    /**
     * Rebuilt on every refreshMap with the coordinates that were drawn.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    private LatLng defaultLatLng;
    private Date currentDate;

    private PopupWindow popupWindow;
    private MyCalendarView myCalendarView;
    private GoogleMap mGoogleMap;
    private ImageView ivRight,ivRun;
    private String todayDate;
    private TitleBar titleBar;
    /**
     * Indexed by a fix's locType; render maps any value outside 0..2 to index 0.
     */
    private final int[] locTypeIcons = new int[]{
            R.drawable.ic_overlay_gps,
            R.drawable.ic_agps,
            R.drawable.ic_overlay_wifi,
    };

    private Child child;

    /**
     * Overlay view that is slid across the screen during playback; it is hidden or made invisible
     * whenever a marker stands for the current fix.
     */
    private Runner mRunner;
    private MyCountDownTimer countDownTimer;
    /**
     * The list for the day now drawn; playback reads it by index, and an empty or one-entry list
     * keeps kidRun from starting.
     */
    private List<HisLoc> curHisLocs;
    private Bitmap head;

    /**
     * Bounding box of the drawn day, reset in each refreshMap before the fixes are scanned.
     */
    double minLat, maxLat, minLon, maxLon;
    LatLng lastLatLng;
    LatLng leftTop, rightBottom,center;

    /**
     * Called by EventBus on the main thread for each history reply; the progress dialog is closed
     * first so it also goes away on failure. Only status "0" is treated as data, and any other
     * status only shows the server message.
     */
    public void onEventMainThread(ReturnGetHisLoc mReturn) {
        dismiss();
        if (mReturn.getBody().getStatus().equals("0")) {
            dealHisLoss(mReturn.getBody().getLocs());//保存轨迹数据
        } else {
            showTip(mReturn.getBody().getMsg());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_loc_google);
        EventBus.getDefault().register(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googleMap);
        mapFragment.getMapAsync(this);

        initViewAndData();
        initPopuWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate is always followed by onResume, so this is where today's fixes are first
        // requested; it skips the request when another day is shown or today is already cached.
        if (DateUtil.getTimeFromTo(currentDate).equals(todayDate) && listMap.get(todayDate) == null) {
            sendPacket(NetWork.getGetHistoryLocsPacket(child.getImei(), todayDate));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops further onTick calls from touching the map after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mRunner.isRunning()) {
            mRunner.stopMove();
            mRunner = null;
        }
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Replies can arrive before the map exists, in which case refreshMap returned early; the
        // check below draws such a cached day now.
        mGoogleMap = googleMap;
        initMap();
        // A reply that came before the map is drawn now.
        if (listMap.containsKey(DateUtil.getTimeFromTo(currentDate))) {
            refreshMap();
        }
    }

    private void initMap() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Starts on the default position at zoom 15 until a day with fixes moves the camera.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 15.0f));

        mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);

    }

    /**
     * Because getInfoWindow returns a view, the Maps library uses it as the whole window and does
     * not ask getInfoContents; both return the same view.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return render(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return render(marker);
        }
    };

    /**
     * Builds the info window from the marker title instead of marker fields, so every marker added
     * here must carry a title in the time;locType;address form.
     */
    private View render(Marker marker) {
        View v = getLayoutInflater().inflate(R.layout.history_info_widow, null);
        LinearLayout llBackground = (LinearLayout) v.findViewById(R.id.llBackground);
        llBackground.setBackgroundColor(Color.TRANSPARENT);

        ImageView ivLocType = (ImageView) v.findViewById(R.id.ivLocType);
        // Titles are built as time;locType;address in refreshMap and stopAndShow. The split keeps
        // an empty or ';'-holding address as the third part.
        String[] array = marker.getTitle().split("[;]", 3);
        // Throws NumberFormatException if the middle part is not an integer.
        int locType = Integer.parseInt(array[1]);
        locType = locType >= 0 && locType <= 2 ? locType : 0;
        ivLocType.setBackgroundResource(locTypeIcons[locType]);
        TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
        TextView tvAddress = (TextView) v.findViewById(R.id.tvAddress);
        String title = array[0];
        if (!TextUtils.isEmpty(title)) {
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
     * Takes characters 8–9, 10–11 and 12–13 as hours, minutes and seconds, so a 14-digit time
     * ending in 093015 shows as 09:30:15; a string shorter than 14 characters throws.
     */
    private String getFormatTime(String time) {
        return String.format("%s:%s:%s", time.substring(8, 10),
                time.substring(10, 12), time.substring(12, 14));
    }

    /**
     * Used by the calendar popup; days after now are ignored and picking the day already shown
     * does nothing, so no reload happens.
     */
    protected void refreshDate(Date date) {
        if (date.after(new Date())) {
        } else {
            if (!DateUtil.getTimeFromTo(currentDate).equals(DateUtil.getTimeFromTo(date))) {
                currentDate = date;
                refreshDate();
            }
        }
    }

    /**
     * Bounds start empty, so the box used for zoom spans the fixes alone. Until the map is ready
     * nothing is drawn; onMapReady draws the shown day then.
     */
    private void refreshMap() {
        if (mGoogleMap == null) {
            return;
        }
        // Starting min at MAX_VALUE and max at -MAX_VALUE makes the first fix set both ends of
        // each range.
        minLat = minLon = Double.MAX_VALUE;
        maxLat = maxLon = -Double.MAX_VALUE;
        clearMap();
        points.clear();
        // Callers only get here after the day key is in listMap, so the list is present; an empty
        // list leaves the map cleared and shows a tip.
        curHisLocs = listMap.get(DateUtil.getTimeFromTo(currentDate));
        if (curHisLocs.size() == 0) {
            showTip(getString(R.string.text_his_data_empty));
        } else {
            PolylineOptions polylineOptions = new PolylineOptions();
            for (int i = 0; i < curHisLocs.size(); i++) {
                HisLoc hisLoc = curHisLocs.get(i);
                double lat = hisLoc.getLoc().getLat();
                if (lat > maxLat) {
                    maxLat = lat;
                }
                if (lat < minLat) {
                    minLat = lat;
                }
                double lon = hisLoc.getLoc().getLon();
                if (lon > maxLon) {
                    maxLon = lon;
                }
                if (lon < minLon) {
                    minLon = lon;
                }
                // After the loop this holds the last fix, which the camera and the marker use.
                lastLatLng = new LatLng(lat, lon);
                points.add(lastLatLng);
                polylineOptions.add(lastLatLng);
            }
            polylineOptions.width(10);
            polylineOptions.color(Color.RED);
            mGoogleMap.addPolyline(polylineOptions);

            // These two corners are opposite ends of the box, so their distance is its diagonal;
            // one sixth of it is passed to getScal to pick the zoom.
            leftTop = new LatLng(minLat, maxLon);
            rightBottom = new LatLng(maxLat, minLon);
            center = new LatLng((maxLat + minLat) / 2, (maxLon + minLon) / 2);
            float zoom = LocUtil.getScal(LocUtil.calculateLineDistance(leftTop, rightBottom) / 6);
            Log.d(TAG, "zoom=" + zoom);

            HisLoc lastLoc = curHisLocs.get(curHisLocs.size() - 1);
            // The camera centres on the last fix, not on the box centre, at the zoom derived from
            // the box.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom));
            Bitmap icon = LocUtil.convertLayout2ViewHisLoc(this, R.drawable.kid_run1, head);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(lastLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));
            // The marker stands for the child's position now, so the moving overlay is hidden
            // until playback starts.
            mRunner.setVisibility(View.GONE);

            String title = lastLoc.getTime()
                    + ";"
                    + lastLoc.getLoc().getLocType()
                    + ";"
                    + lastLoc.getLoc().getAddress();
            marker.setTitle(title);
            marker.showInfoWindow();
        }
    }

    private void clearMap() {
        mGoogleMap.clear();
    }

    /**
     * Builds the calendar popup once; month arrows only change the shown month and its label, and
     * tapping a day closes the popup and hands the date to refreshDate.
     */
    private void initPopuWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.calendar_popuwindow, null);
        myCalendarView = (MyCalendarView) view.findViewById(R.id.calendarView);
        final TextView tvMonth = (TextView) view.findViewById(R.id.id_year_month);
        tvMonth.setText(myCalendarView.getYearAndmonth());
        view.findViewById(R.id.id_last_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String yearAndMonth = myCalendarView.showLastMonth();
                tvMonth.setText(yearAndMonth);
            }
        });
        view.findViewById(R.id.id_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String yearAndMonth = myCalendarView.showNextMonth();
                tvMonth.setText(yearAndMonth);
            }
        });
        myCalendarView.setOnItemClickListener(new MyCalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date date) {
                popupWindow.dismiss();
                refreshDate(date);
            }
        });

        popupWindow = new PopupWindow(
                view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus, a background drawable and outside touch together let a tap outside the popup
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Negative pixel offsets set in initViewAndData, 30dp left and 60dp up, so the Runner view is
     * placed relative to the fix's screen point rather than at its top-left corner.
     */
    private float offsetX, offsetY;

    private void startRun(int index) {
        setFromTo(index);
    }

    /**
     * Animates one segment, from fix index to fix index + 1, so index must be below size - 1;
     * onTick checks this. The zoom comes from one sixth of the segment length, the same rule
     * refreshMap uses for the whole day.
     */
    private void setFromTo(final int index) {
        final HisLoc loc1 = curHisLocs.get(index);
        final HisLoc loc2 = curHisLocs.get(index + 1);
        final LatLng l1 = loc1.getLoc().getgoogleMapLatLng();
        final LatLng l2 = loc2.getLoc().getgoogleMapLatLng();
        float zoom = LocUtil.getScal(LocUtil.calculateLineDistance(l1, l2) / 6);
        Log.d(TAG, "zoom=" + zoom);
        mGoogleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(
                        (l1.latitude + l2.latitude) / 2,
                        (l1.longitude + l2.longitude) / 2), zoom),
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Screen points are read only after the camera has settled, because the
                        // projection depends on the camera; points taken earlier would not match
                        // the new view.
                        Point p1 = mGoogleMap.getProjection().toScreenLocation(l1);
                        Point p2 = mGoogleMap.getProjection().toScreenLocation(l2);
                        mRunner.setX(p1.x + offsetX);
                        mRunner.setY(p1.y + offsetY);
                        mRunner.setVisibility(View.VISIBLE);
                        // Clearing removes the polyline and earlier markers, so during playback
                        // only the runner and the latest end marker are shown. If the camera move
                        // is cancelled, onCancel does nothing and this segment is skipped.
                        mGoogleMap.clear();
                        zhiXian(p1, loc1, p2, loc2);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    //动画运动示例
    private void zhiXian(Point p1, final HisLoc loc1, final Point p2, final HisLoc loc2) {
        // Moves between screen points, not LatLngs, over 1200 ms, which fits inside the 1800 ms
        // tick; the end listener then marks the segment's end fix.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new MyEvaluator(), p1, p2);
        valueAnimator.setDuration(1200);
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stopAndShow(p2, loc2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    //运动方式
    private class MyEvaluator implements TypeEvaluator {
        /**
         * Interpolates linearly and truncates to int, and moves the Runner as a side effect; from
         * (100,200) to (300,100) at fraction 0.5 it gives (200,150).
         */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Point p1 = (Point) startValue;
            Point p2 = (Point) endValue;
            Point point = new Point();
            point.x = (int) (p1.x + (p2.x - p1.x) * fraction);
            point.y = (int) (p1.y + (p2.y - p1.y) * fraction);
            mRunner.setX(point.x + offsetX);
            mRunner.setY(point.y + offsetY);
            return point;
        }
    }

    /**
     * Turns the end screen point back into a LatLng with the current projection, so the marker
     * sits where the runner stopped.
     */
    private void stopAndShow(Point p2, HisLoc loc2) {
        mRunner.setVisibility(View.INVISIBLE);
        Bitmap icon = LocUtil.convertLayout2ViewHisLoc(this, R.drawable.kid_run1, head);
        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(mGoogleMap.getProjection().fromScreenLocation(p2))
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));

        String title = loc2.getTime()
                + ";"
                + loc2.getLoc().getLocType()
                + ";"
                + loc2.getLoc().getAddress();
        marker.setTitle(title);
        marker.showInfoWindow();

    }

    /**
     * Toggles playback. Stopping cancels the timer and re-enables gestures; the same reset happens
     * in MyCountDownTimer.onFinish when the run ends by itself.
     */
    private void kidRun() {
        if (mRunner.isRunning()) {
            mRunner.stopMove();
            mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
            countDownTimer.cancel();
            ivRun.setImageResource(R.drawable.icon_his_play);
        } else if (curHisLocs != null && curHisLocs.size() > 1) {
            // Playback needs at least two fixes, since each tick animates a pair.
            mRunner.startMove();
            // One 1800 ms tick per segment plus 100 ms; for 4 fixes the total is 5500 ms, and
            // ticks at about 0, 1800 and 3600 ms give indices 0, 1 and 2.
            countDownTimer = new MyCountDownTimer(1800 * (curHisLocs.size() - 1) + 100, 1800);
            countDownTimer.start();
            // Gestures are locked because the runner positions are screen points taken from the
            // projection; moving the map by hand would leave them off the route.
            mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
            ivRun.setImageResource(R.drawable.icon_his_pause);
        }
    }

    /**
     * Opens the calendar just below the title bar.
     */
    private void showCalender() {
        popupWindow.showAsDropDown(titleBar);
    }

    /**
     * Going back has no lower limit; each step either uses the cache or sends a request.
     */
    private void showDateBefore() {
        currentDate = DateUtil.getDateBefore(currentDate);

        refreshDate();
    }

    private void showDateAfter() {
        // An alpha of 0.5 is the flag that the shown day is today, so there is no later day to go
        // to.
        if (ivRight.getAlpha() != 0.5f) {
            currentDate = DateUtil.getDateAfter(currentDate);
            refreshDate();
        }
    }

    /**
     * Sorts the day's fixes, caches them under their day and redraws if that day is shown. An
     * empty reply is cached as an empty list, so that day is not requested again. The first and
     * last fixes are always kept. With a single fix, that one entry is added twice.
     */
    private void dealHisLoss(List<HisLoc> hisLocs) {
        // Sorting uses HisLoc's own ordering; the distance and angle filters below depend on the
        // order.
        Collections.sort(hisLocs);
        if (hisLocs.size() == 0) {
            // The empty case is stored under the day shown when the reply arrives, not under a day
            // taken from the data.
            listMap.put(DateUtil.getTimeFromTo(currentDate), hisLocs);
            showTip(getString(R.string.text_his_data_empty));
        } else {
            List<HisLoc> newList = new ArrayList<HisLoc>();
            newList.add(hisLocs.get(0));
            HisLoc next;
            // Keeps a middle fix only if it is more than 200 and less than 10000 from the last fix
            // kept; with kept A, a fix B at 150 from A is dropped and the next fix C at 250 from A
            // is kept.
            for (int i = 1; i < hisLocs.size() - 1; i++) {
                next = hisLocs.get(i);
                float distance = LocUtil.calculateLineDistance(newList.get(newList.size() - 1).getLoc().getgoogleMapLatLng(), next.getLoc().getgoogleMapLatLng());
                if (distance > 200 && distance < 10000) {
                    newList.add(next);
                }
            }
            newList.add(hisLocs.get(hisLocs.size() - 1));
            /*删除三点成一直线的点*/
            SparseBooleanArray sba = new SparseBooleanArray();
            // Each inner point i + 1 is flagged from its two neighbours in the list before
            // anything is removed, so every angle uses the distance-filtered points.
            for (int i = 0; i < newList.size() - 2; i++) {
                float a = LocUtil.calculateLineDistance(newList.get(i).getLoc().getgoogleMapLatLng(), newList.get(i + 1).getLoc().getgoogleMapLatLng());
                float b = LocUtil.calculateLineDistance(newList.get(i + 1).getLoc().getgoogleMapLatLng(), newList.get(i + 2).getLoc().getgoogleMapLatLng());
                float c = LocUtil.calculateLineDistance(newList.get(i).getLoc().getgoogleMapLatLng(), newList.get(i + 2).getLoc().getgoogleMapLatLng());
                // The flag is set when Util.getDegree of the three distances is 40 or less.
                sba.put(i + 1, Util.getDegree(a, b, c) <= 40);
            }
            // Removing from the end keeps the lower indices valid; index 0 is never visited and
            // the last index is never flagged, so the ends stay.
            for (int i = newList.size() - 1; i > 0; i--) {
                if (sba.get(i)) {
                    newList.remove(i);
                }
            }
            /*
            * 保存后为yyyyMMdd000000格式
            * */
            String timeFormat = String.format("%s000000", newList.get(0).getTime().substring(0, 8));
            // The key comes from the first fix's time, so it files the fixes under their own day
            // even if the user has since moved to another day.
            listMap.put(timeFormat, newList);
            // A late reply for a day no longer shown stays cached for that day.
            if (!timeFormat.equals(DateUtil.getTimeFromTo(currentDate))) {
                return;
            }
        }
        refreshMap();
    }

    /*
    *如果包含不用发，直接刷新
    * */
    private void refreshDate() {
        // Keeps the right arrow at alpha 0.5 while today is shown and at 1.0 otherwise, which
        // showDateAfter reads as its limit.
        tvDate.setText(DateUtil.getCNDate(currentDate));
        if (ivRight.getAlpha() == 0.5f && !todayDate.equals(DateUtil.getTimeFromTo(currentDate))) {
            ivRight.setAlpha(1.0f);
        } else if (ivRight.getAlpha() == 1.0f && todayDate.equals(DateUtil.getTimeFromTo(currentDate))) {
            ivRight.setAlpha(0.5f);
        }
        // A cached day, empty or not, is drawn at once; otherwise a progress dialog is shown and
        // the reply later reaches dealHisLoss.
        if (listMap.containsKey(DateUtil.getTimeFromTo(currentDate))) {
            refreshMap();
        } else {
            showProgress(getString(R.string.text_get_his_loc));
            sendPacket(NetWork.getGetHistoryLocsPacket(child.getImei(), DateUtil.getTimeFromTo(currentDate)));
        }
    }


    /**
     * Must run before refreshMap, refreshDate or playback, which use child, head, the views and
     * todayDate set here.
     */
    private void initViewAndData() {
        offsetX = -DisplayUtil.dip2px(this, 30);
        offsetY = -DisplayUtil.dip2px(this, 60);
        child = Util.getCurrentChild(this);
        head = Util.getHeadBitmap(this, child);
        // Starts on today, so the right arrow begins dimmed and onResume requests today's fixes.
        currentDate = new Date();
        defaultLatLng = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
        todayDate = DateUtil.getTimeFromTo(new Date());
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
        ivRight.setAlpha(0.5f);
        ivRun.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        findViewById(R.id.ivLeft).setOnClickListener(this);
        findViewById(R.id.ivRight).setOnClickListener(this);
        mRunner.setHead(head);
        tvDate.setText(DateUtil.getCNDate(new Date()));
    }

    /**
     * Keeps its own copies of the total and the interval so onTick can turn the remaining time
     * into a segment index.
     */
    private class MyCountDownTimer extends CountDownTimer {
        private long millisInFuture, countDownInterval;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time divided by the interval; for a 5500 ms run a tick with 1900 ms left
            // gives (5500 - 1900) / 1800 = 2.
            int index = (int) ((millisInFuture - millisUntilFinished) / countDownInterval);
            Log.d("index=" + index);
            // Guards against an index with no next fix, which setFromTo would read.
            if (index < curHisLocs.size() - 1) {
                startRun(index);
            }
        }

        @Override
        public void onFinish() {
            // Only resets when playback was not already stopped by kidRun.
            if (mRunner.isRunning()) {
                mRunner.stopMove();
                mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
                ivRun.setImageResource(R.drawable.icon_his_play);
            }
        }
    }

    double add=0.00005;
}
