/*
 * Shows the selected child's latest reported position on an AMap MapView, drawing one marker whose
 * icon depends on the location type. The layout and MapView are inflated once in onCreate and
 * reused by every onCreateView. Each onCreateView detaches the view from any old parent, rebuilds
 * the map settings and redraws. Positions come from Util.tldDataMap, keyed by the current child's
 * IMEI. A broadcast receiver, registered in onCreate and unregistered in onDestroy, redraws on
 * location pushes and child switches, and MapView lifecycle calls are forwarded from the matching
 * fragment callbacks.
 */
package com.talnelio.watch.child.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.utils.LocUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.Util;

public class MapFragmentAMap extends Fragment implements AMapLocationListener {
    private MapView mapView;
    private View mMainView;
    private AMap aMap;
    private LocationManagerProxy lmProxy;
    private Child child;
    private TldData tldData;
    /**
     * Where the marker and camera currently sit. It starts at Util's default coordinates and is
     * replaced on each refresh.
     */
    private LatLng lastLatLng;
    private Marker marker;
    private Toast mToast;

    private void initData() {
        lastLatLng = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
        child = Util.getCurrentChild(getActivity());
        lmProxy = LocationManagerProxy.getInstance(getActivity());
    }

    private void initAMap() {
        // onCreateView may run several times on the same MapView, so the old map's markers and
        // overlays are cleared before the map is fetched and set up again.
        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoPosition(0);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);
        aMap.setOnMapClickListener(onMapClickListener);
        // Zoom 16 is set only here; later refreshes move the camera without changing the zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 16));
        Bitmap bitmap = LocUtil.convertLayout2ViewLoc(getActivity(), 0);
        // Placeholder marker with the type-0 icon, replaced by refresh once the child has location
        // data.
        marker = aMap.addMarker(new MarkerOptions().position(lastLatLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    private AMap.OnMapClickListener onMapClickListener = new AMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated here rather than in onCreateView, with attachToRoot false, so one view and its
        // MapView outlive view recreation in the pager. The MapView must then get onCreate with
        // the saved state before any map use.
        mMainView = inflater.inflate(R.layout.fragment_map, (ViewGroup) getActivity().findViewById(R.id.viewPager), false);
        mapView = (MapView) mMainView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // initData runs before register, so the receiver always finds child set.
        initData();
        register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mViewGroup = (ViewGroup) mMainView.getParent();
        // The view may still belong to the previous container. Removing all views from that parent
        // detaches it, because adding a view that already has a parent throws
        // IllegalStateException.
        if (mViewGroup != null) {
            mViewGroup.removeAllViewsInLayout();
            Log.d("fragment_map-->移除已存在的view");
        }
        // initAMap must come before refresh, which needs aMap to exist.
        initAMap();
        refresh();
        return mMainView;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.talnelio.child.watch.ACTION_PUSH_TLD")) {
                // Pushes are dropped while the app is in the background; the refresh in onResume
                // picks up the data later.
                if (Util.isAppBroughtToBackground(context)) {
                    //do nothing
                } else {
                    // The "msg" extra carries the IMEI used only for the toast's child name.
                    // refresh below always redraws the currently selected child, so a push for
                    // another child shows a toast but keeps the same marker.
                    String imei =intent.getStringExtra("msg");
                    showTip(Util.getChildByImei(context, imei).getChildrenName() + getString(R.string.text_positioning_success));
                    refresh();
                }
            } else if (action.equals("com.talnelio.child.watch.ACTION_CHILD_CHANGED")) {
                // Re-reads the current child, which also resets lastLatLng, and puts the placeholder
                // back there before redrawing, so a child without data shows no other child's marker.
                initData();
                refresh(0, lastLatLng);
                refresh();
            }
        }
    };

    private void refresh() {
        // Without an entry or a location for the child, the current marker and camera are left as
        // they are.
        tldData = Util.tldDataMap.get(child.getImei());
        if(tldData != null && tldData.getLoc() != null) {
            int locType = tldData.getLoc().getLocType();
            refresh(locType, tldData.getLoc().getaMapLatLng());
        }
    }

    private void refresh(int locType, final LatLng latLng) {
        // The old marker is removed first so repeated refreshes do not stack markers.
        if (marker != null) {
            marker.remove();
        }
        Log.d("刷新，添加marker");
        lastLatLng = latLng;
        // changeLatLng pans over 333 ms while keeping the current zoom.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(lastLatLng),333, null);

        Bitmap bitmap = LocUtil.convertLayout2ViewLoc(getActivity(), locType);
        marker = aMap.addMarker(new MarkerOptions().position(lastLatLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talnelio.child.watch.ACTION_PUSH_TLD");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_CHILD_CHANGED");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.d("mapView.onResume();");
        // Catches up on data that arrived while pushes were ignored or the fragment was paused.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d("mapView.onPause();");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        Log.d("mapView.onSaveInstanceState(outState);");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate so the receiver does not outlive the fragment.
        getActivity().unregisterReceiver(receiver);
        mapView.onDestroy();
        Log.d("mapView.onDestroy()");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    private void showTip(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }
}
