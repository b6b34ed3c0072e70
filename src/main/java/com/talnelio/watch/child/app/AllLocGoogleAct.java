/*
 * Shows the latest position of every child watch on a Google map, one marker per device drawn with
 * its head image. The map loads asynchronously: onMapReady sets it up and only then sends the
 * get-locations packet, so mMap is set before a reply can reach onEventMainThread, refresh and
 * addMarkers. Each marker's title holds the device IMEI, and render looks that up in hisLocs to
 * fill the info window with name, time, address and location-type icon. The refresh button does
 * nothing until the map is ready.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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

public class AllLocGoogleAct extends BaseAct implements OnMapReadyCallback {
    private static final String TAG = "AllLocGoogleAct";
    private TitleBar mTitleBar;
    /**
     * Camera target when the map first opens, and the starting center and lastLatLng of
     * addMarkers.
     */
    private LatLng defaultLatLng = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
    private GoogleMap mMap;
    /**
     * Last non-empty list from the server, searched by render for the tapped marker's record.
     */
    private List<HisLoc> hisLocs;
    private List<Marker> markers = new ArrayList<>();
    /**
     * Indexed by location type after render limits it to 0..2.
     */
    private final int[] locTypeIcons = {R.drawable.ic_overlay_gps, R.drawable.ic_agps, R.drawable.ic_overlay_wifi};

    /**
     * EventBus calls this on the main thread with the server reply; it hides the progress dialog,
     * and a status other than "0" only shows the server message.
     */
    public void onEventMainThread(ReturnGetLocs mReturn) {

        dismiss();

        if(!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            return;
        }

        refresh(mReturn.getBody().getLocs());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_loc_google);
        // Registered before any request is sent; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Obtain the MapFragment and get notified when the map is ready to be used.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.googleMap);
        // onMapReady is called once the map is usable, and that call sends the first request.
        mapFragment.getMapAsync(this);

        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleAndListener(getString(R.string.item_all_loc), getString(R.string.text_refresh),
                new TitleBar.OnTitleBarClickListener() {
                    @Override
                    public void onClick(boolean isBack) {
                        if (isBack) {
                            back();
                        } else if (mMap != null) {
                            showProgress(getString(R.string.text_get_all_loc));
                            sendPacket(NetWork.getGetLocsPacket());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All map setup waits for this callback, as mMap stays null until now.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMapClickListener(onMapClickListener);

        mMap.setOnMarkerClickListener(onMarkerClickListener);
        mMap.setInfoWindowAdapter(infoWindowAdapter);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(defaultLatLng));

        // Sent only here, so the reply always finds a ready map.
        sendPacket(NetWork.getGetLocsPacket());
    }

    GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {
            // Recentres at once on the tapped point without animation or zoom change.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    };

    /**
     * Google Maps uses a non-null getInfoWindow view as the whole window, so render supplies the
     * frame too.
     */
    GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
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
    GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            return false;//不消费事件，将marker点击在在地图中心的标志
        }
    };


    /**
     * Same lookup as the marker title: the IMEI stored by addMarkers selects the first matching
     * record in hisLocs.
     */
    private View render(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.history_info_widow, null);

        LinearLayout llBackground = (LinearLayout) infoWindow.findViewById(R.id.llBackground);
        // Transparent, so the layout draws no background.
        llBackground.setBackgroundColor(Color.TRANSPARENT);
        ImageView ivLocType = (ImageView) infoWindow.findViewById(R.id.ivLocType);

        String imei = marker.getTitle();
        HisLoc hlTmp = null;
        for(int i=0;i<hisLocs.size();i++) {
            if(imei.equals(hisLocs.get(i).getImei())) {
                hlTmp = hisLocs.get(i);
                break;
            }
        }

        int locType = hlTmp.getLoc().getLocType(); // 0:GPS;1:GPS+WIFI;2:WIFI
        // Out-of-range types use index 0 so locTypeIcons is never overrun.
        if(locType < 0 || locType > 2) {
            locType = 0;
        }
        ivLocType.setBackgroundResource(locTypeIcons[locType]);

        TextView tvTime = (TextView) infoWindow.findViewById(R.id.tvTime);
        TextView tvAddress = (TextView) infoWindow.findViewById(R.id.tvAddress);
        // Name shown is that of the stored child with this IMEI.
        String name = Util.getChildByImei(AllLocGoogleAct.this, imei).getChildrenName();

        String time = hlTmp.getTime();
        if (!TextUtils.isEmpty(time)) {
            // Time follows the name in white; without a time only the name is shown.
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
            // No address leaves the line blank.
            tvAddress.setText("");
        }

        return infoWindow;
    }

    /**
     * Characters 8 to 13 become hours, minutes and seconds, so "XXXXXXXX123045" gives "12:30:45";
     * at least 14 characters are needed.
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

        // Nothing to draw: a tip is shown and the old list and markers stay.
        if(locs == null || locs.size() == 0) {
            showTip(getString(R.string.t_data_empty));
            return;
        }
        hisLocs = locs;

        if(hisLocs == null || hisLocs.size() <= 0) {
            return;
        }

        // A list whose size differs from the stored child count is still drawn, with a tip.
        if(hisLocs.size() != Util.getChildren(this).size()) {
            showTip(getString(R.string.t_data_no_all));
        }

        addMarkers(hisLocs);
    }


    /**
     * Working values of addMarkers: latest marker position, bounding box, two opposite corners and
     * centre.
     */
    LatLng lastLatLng, center;
    LatLng leftTop, rightBottom;

    double minLat, maxLat, minLon, maxLon;


    /**
     * 批量添加标记
     *
     * @param locs
     */
    private void addMarkers(List<HisLoc> locs) {
        // Clears both the map and the marker list, so the list matches what is drawn.
        mMap.clear();// 清理
        markers.clear();// 清理

        lastLatLng = center = defaultLatLng;

        // A single device is placed exactly at its position at zoom 16 and the box step is
        // skipped.
        if (locs.size() == 1) {
            HisLoc hl = locs.get(0);
            lastLatLng = center = hl.getLoc().getgoogleMapLatLng();
            Bitmap bHead = Util.getHeadBitmap(this, hl.getImei());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16f));
            bHead = LocUtil.convertLayout2ViewAllLoc(this, bHead);
            Marker marker0 = mMap.addMarker(new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromBitmap(bHead)));
            marker0.setTitle(hl.getImei());
            markers.add(marker0);
            return;
        }

        // The box is seeded from the first location before the loop widens it.
        minLat = maxLat = locs.get(0).getLoc().getgoogleMapLatLng().latitude;
        minLon = maxLon = locs.get(0).getLoc().getgoogleMapLatLng().longitude;
        // Shifts marker i by i times 0.0002 on both axes; two devices at (22.5, 114.0) are drawn
        // at (22.5, 114.0) and (22.5002, 114.0002).
        double offset = 0.0002; //偏移量
        for (int i = 0; i < locs.size(); i++) {
            HisLoc hl = locs.get(i);
            double lat = hl.getLoc().getgoogleMapLatLng().latitude + i * offset;
            if (lat > maxLat) { //最大纬度
                maxLat = lat;
            }

            if (lat < minLat) { //最小纬度
                minLat = lat;
            }

            double lng = hl.getLoc().getgoogleMapLatLng().longitude + i * offset;
            if (lng > maxLon) { //最大经度
                maxLon = lng;
            }
            if (lng < minLon) {//最小经度
                minLon = lng;
            }

            // Box, centre and marker all use the shifted point.
            lastLatLng = new LatLng(lat, lng);
            Bitmap bHead = Util.getHeadBitmap(this, hl.getImei());
            bHead = LocUtil.convertLayout2ViewAllLoc(this, bHead);
            Marker marker = mMap.addMarker(new MarkerOptions().
                    position(lastLatLng).
                    icon(BitmapDescriptorFactory.fromBitmap(bHead)));
            // The title carries the IMEI for render.
            marker.setTitle(hl.getImei());
            markers.add(marker);
        }

        // 获取左上角坐标,纬度相同靠近经度最大的点即可
        leftTop = new LatLng(minLat, maxLon);
        // 获取右下角坐标, 经度相同靠近纬度最小的点；纬度相同靠近经度最大的点
        rightBottom = new LatLng(maxLat, minLon);

        // 中心点位置
        center = new LatLng((maxLat + minLat)/ 2, (maxLon + minLon) / 2);

        // 计算两点之间的距离
        float length = LocUtil.calculateLineDistance(leftTop, rightBottom) / 6;

        // 根据期望距离计算相应的比例尺
        float zoom = LocUtil.getScal(length);
        // Zoom is what LocUtil.getScal returns for a sixth of the box diagonal measured by
        // LocUtil.calculateLineDistance.
        Log.d(TAG, "zoom=" + zoom);

        Log.d(TAG, "maxLat=" + maxLat + ";minLat=" + minLat + ";maxLon=" + maxLon + ";minLon=" + minLon);
        Log.d(TAG, "center.lat=" + center.latitude + ";center.lon=" + center.longitude);
        // Centres on the midpoint of the box; for the two-device example that is (22.5001,
        // 114.0001).
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }

}
