/*
 * Shows the latest position of every child watch on an AMap map, one marker per device drawn with
 * its head image. onCreate registers for EventBus, builds the map and sends a get-locations
 * packet. The reply reaches onEventMainThread, which passes the list through refresh to
 * addMarkers. Each marker's title holds the device IMEI, and render looks that IMEI up in hisLocs
 * to fill the info window with name, time, address and location-type icon, so hisLocs must be set
 * before a marker can be tapped. The MapView has the activity's lifecycle calls forwarded to it.
 */
package com.talnelio.watch.child.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.HisLoc;
import com.talnelio.watch.child.entity.ReturnGetLocs;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.LocUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllLocAMapAct extends BaseAct {

    private static final String TAG = "AllLocAMapAct";
    private TitleBar mTitleBar;
    /**
     * Camera target at start-up, and the starting value of center and lastLatLng in each
     * addMarkers call.
     */
    private LatLng defaultLatLng = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
    private AMap aMap;
    private MapView mMapView;
    /**
     * Last non-empty list from the server; render reads it to find the record behind a tapped
     * marker.
     */
    private List<HisLoc> hisLocs;
    /**
     * Markers currently drawn; emptied together with the map on every redraw.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Indexed by location type once render has clamped it to 0..2.
     */
    private final int[] locTypeIcons = {R.drawable.ic_overlay_gps, R.drawable.ic_agps, R.drawable.ic_overlay_wifi};

    /**
     * Working values of addMarkers: the position of the latest marker, the bounding box of all
     * markers, two opposite corners of that box and its centre.
     */
    LatLng lastLatLng, center;
    LatLng leftTop, rightBottom;

    double minLat, maxLat, minLon, maxLon;

    /**
     * Reply to the get-locations packet, delivered on the main thread by EventBus. It first hides
     * any progress dialog; a status other than "0" shows the server's message and leaves the map
     * as it was.
     */
    public void onEventMainThread(ReturnGetLocs mReturn) {

        dismiss();

        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            return;
        }

        refresh(mReturn.getBody().getLocs());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_all_loc_amap);
        // Registered before the request goes out so the reply has a receiver; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        initViews(savedInstanceState);

        sendPacket(NetWork.getGetLocsPacket());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity lifecycle passed on to it; onPause and onDestroy do the same.
        mMapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();

    }

    private void initViews(Bundle savedInstanceState) {

        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The right-hand title button asks again for all locations behind a progress dialog, which
        // onEventMainThread later dismisses.
        mTitleBar.setTitleAndListener(getString(R.string.item_all_loc), getString(R.string.text_refresh),
                new TitleBar.OnTitleBarClickListener() {
                    @Override
                    public void onClick(boolean isBack) {
                        if (isBack) {
                            back();
                        } else {
                            showProgress(getString(R.string.text_get_all_loc));
                            sendPacket(NetWork.getGetLocsPacket());
                        }
                    }
                });

        mMapView = (MapView) findViewById(R.id.mapView);
        // Runs before getMap so the view is set up with any saved state first.
        mMapView.onCreate(savedInstanceState);

        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        aMap = mMapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(2);
        aMap.setOnMapClickListener(onMapClickListener);
        aMap.setOnMarkerClickListener(onMarkerClickListener);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        // Default position at zoom 16 until real data arrives.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 16f));
    }

    AMap.OnMapClickListener onMapClickListener = new AMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {
            // Pans to the tapped point over 333 ms and keeps the current zoom.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 333, null);
        }
    };

    /**
     * Both callbacks hand back the same view built by render.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        // 返回null则使用默认的View,非空则替换指定的View或默认布局中的内容
        @Override
        public View getInfoWindow(Marker marker) {
            return render(marker);
        }

        // null使用默认的View，非空返回自定义的View不包含背景
        @Override
        public View getInfoContents(Marker marker) {
            return render(marker);
        }
    };

    // 事件回调接口
    AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            return false;//不消费事件，将marker点击在在地图中心的标志
        }
    };


    /**
     * Builds the info window: the title set in addMarkers holds the IMEI, and the first entry of
     * hisLocs with that IMEI supplies the icon, time and address.
     */
    private View render(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.history_info_widow, null);

        LinearLayout llBackground = (LinearLayout) infoWindow.findViewById(R.id.llBackground);
        // Transparent, so the layout draws no background of its own.
        llBackground.setBackgroundColor(Color.TRANSPARENT);
        ImageView ivLocType = (ImageView) infoWindow.findViewById(R.id.ivLocType);

        String imei = marker.getTitle();
        HisLoc hlTmp = null;
        for (int i = 0; i < hisLocs.size(); i++) {
            if (imei.equals(hisLocs.get(i).getImei())) {
                hlTmp = hisLocs.get(i);
                break;
            }
        }

        int locType = hlTmp.getLoc().getLocType(); // 0:GPS;1:GPS+WIFI;2:WIFI
        // Any unknown type falls back to index 0 so the lookup stays inside locTypeIcons.
        if (locType < 0 || locType > 2) {
            locType = 0;
        }
        ivLocType.setBackgroundResource(locTypeIcons[locType]);

        TextView tvTime = (TextView) infoWindow.findViewById(R.id.tvTime);
        TextView tvAddress = (TextView) infoWindow.findViewById(R.id.tvAddress);
        // The display name comes from the stored child with this IMEI.
        String name = Util.getChildByImei(AllLocAMapAct.this, imei).getChildrenName();

        String time = hlTmp.getTime();
        if (!TextUtils.isEmpty(time)) {
            // With a time, the line reads name, two spaces, then the time in white.
            SpannableString titleText = new SpannableString(getFormatTime(time));
            titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), 0);
            tvTime.setTextSize(15);
            tvTime.setText(TextUtils.concat(name, "  ", titleText));
        } else {
            tvTime.setText(name);
        }

        String address = hlTmp.getLoc().getAddress();
        if (!TextUtils.isEmpty(address)) {
            SpannableString titleAddress = new SpannableString(address);
            titleAddress.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleAddress.length(), 0);
            tvAddress.setTextSize(12);
            tvAddress.setText(titleAddress);
        } else {
            // Clears the line when no address was reported.
            tvAddress.setText("");
        }

        return infoWindow;
    }

    /**
     * Reads characters 8 to 13 as hours, minutes and seconds, so "XXXXXXXX123045" becomes
     * "12:30:45"; the string needs at least 14 characters.
     */
    private String getFormatTime(String time) {
        return String.format("%s:%s:%s", time.substring(8, 10), time.substring(10, 12), time.substring(12, 14));
    }


    /**
     * 刷新地图上的位置
     *
     * @param locs 当前位置列表
     */
    private void refresh(List<HisLoc> locs) {

        // A null or empty list only shows a tip, keeping the previous list and markers on screen.
        if (locs == null || locs.size() == 0) {
            showTip(getString(R.string.t_data_empty));
            return;
        }
        hisLocs = locs;

        if (hisLocs == null || hisLocs.size() <= 0) {
            return;
        }

        // A count that differs from the number of stored children still draws what arrived, after
        // a tip.
        if (hisLocs.size() != Util.getChildren(this).size()) {
            showTip(getString(R.string.t_data_no_all));
        }

        addMarkers(hisLocs);
    }


    /**
     * 批量添加标记
     *
     * @param locs
     */
    private void addMarkers(List<HisLoc> locs) {
        // Each call redraws every marker from scratch.
        aMap.clear();// 清理
        markers.clear();// 清理

        lastLatLng = center = defaultLatLng;

        // A lone device sits at its exact position at zoom 16, with no offset and no bounding box.
        if (locs.size() == 1) {
            HisLoc hl = locs.get(0);
            lastLatLng = center = hl.getLoc().getaMapLatLng();
            Bitmap bHead = Util.getHeadBitmap(this, hl.getImei());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16f));
            bHead = LocUtil.convertLayout2ViewAllLoc(AllLocAMapAct.this, bHead);
            Marker marker0 = aMap.addMarker(new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromBitmap(bHead)));
            marker0.setTitle(hl.getImei());
            markers.add(marker0);
            return;
        }

        // Bounds start at the first location and then track the shifted positions.
        minLat = maxLat = locs.get(0).getLoc().getaMapLatLng().latitude;
        minLon = maxLon = locs.get(0).getLoc().getaMapLatLng().longitude;
        // Marker i is shifted by i times this offset in both latitude and longitude so devices at
        // one spot do not cover each other: three at (30.0, 120.0) land at (30.0, 120.0),
        // (30.0002, 120.0002) and (30.0004, 120.0004).
        double offset = 0.0002; //偏移量
        for (int i = 0; i < locs.size(); i++) {
            HisLoc hl = locs.get(i);
            double lat = hl.getLoc().getaMapLatLng().latitude + i * offset;
            if (lat > maxLat) { //最大纬度
                maxLat = lat;
            }

            if (lat < minLat) { //最小纬度
                minLat = lat;
            }

            double lng = hl.getLoc().getaMapLatLng().longitude + i * offset;
            if (lng > maxLon) { //最大经度
                maxLon = lng;
            }
            if (lng < minLon) {//最小经度
                minLon = lng;
            }

            // Keeps the shifted position, so the box and centre match where markers are drawn.
            lastLatLng = new LatLng(lat, lng);
            Bitmap bHead = Util.getHeadBitmap(this, hl.getImei());
            bHead = LocUtil.convertLayout2ViewAllLoc(this, bHead);
            Marker marker = aMap.addMarker(new MarkerOptions().
                    position(lastLatLng).
                    icon(BitmapDescriptorFactory.fromBitmap(bHead)));
            // The IMEI title is what render later matches against hisLocs.
            marker.setTitle(hl.getImei());
            markers.add(marker);
        }

        // 获取左上角坐标,纬度相同靠近经度最大的点即可
        leftTop = new LatLng(minLat, maxLon);
        // 获取右下角坐标, 经度相同靠近纬度最小的点；纬度相同靠近经度最大的点
        rightBottom = new LatLng(maxLat, minLon);

        // 中心点位置
        center = new LatLng((maxLat + minLat) / 2, (maxLon + minLon) / 2);

        // 高德自带计算两点之间问题
        float length = AMapUtils.calculateLineDistance(leftTop, rightBottom) / 6;
        // The corners are opposite ends of the box, so this is its diagonal; a sixth of it goes to
        // LocUtil.getScal to pick the zoom.
        Log.d(TAG, "" + AMapUtils.calculateLineDistance(leftTop, rightBottom));

        // 根据期望距离计算相应的比例尺
        float zoom = LocUtil.getScal(length);
        Log.d(TAG, "zoom=" + zoom);

        Log.d(TAG, "maxLat=" + maxLat + ";minLat=" + minLat + ";maxLon=" + maxLon + ";minLon=" + minLon);
        Log.d(TAG, "center.lat=" + center.latitude + ";center.lon=" + center.longitude);
        // Centres on the box midpoint; in the three-marker example that is (30.0002, 120.0002).
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));

    }

}
