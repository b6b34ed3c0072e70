/*
 * Shows the selected child's latest reported position on a Google map hosted by this
 * SupportMapFragment subclass. The map is requested asynchronously on every resume. Each
 * onMapReady resets the camera and a placeholder marker to Util's default coordinates, then
 * redraws from Util.tldDataMap keyed by the current child's IMEI. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, redraws on location pushes and reruns onMapReady on
 * child switches.
 */
package com.talnelio.watch.child.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.utils.LocUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.Util;

public class MapFragmentGoogle extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener {
    /**
     * Stays null until the first onMapReady; every drawing path either checks it or runs after it
     * is set.
     */
    private GoogleMap mGoogleMap;
    private TldData tldData;
    private Child child;
    private LatLng lastLatLng;
    private Marker marker;
    private Toast mToast;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.talnelio.child.watch.ACTION_PUSH_TLD")) {
                // Pushes that arrive while the app is in the background are dropped. The next
                // resume reruns onMapReady, which redraws from the stored data.
                if (Util.isAppBroughtToBackground(context)) {
                    //do nothing
                } else {
                    // The IMEI only picks the name for the toast. refresh redraws the currently
                    // selected child, whichever child the push was for.
                    String imei =intent.getStringExtra("msg");
                    showTip(Util.getChildByImei(context, imei).getChildrenName() + getString(R.string.text_positioning_success));
                    refresh();
                }
            } else if (action.equals("com.talnelio.child.watch.ACTION_CHILD_CHANGED")) {
                child = Util.getCurrentChild(context);
                // onMapReady puts the placeholder back at the default position and then refreshes,
                // so a child without data shows no other child's marker.
                if (mGoogleMap != null) {
                    onMapReady(mGoogleMap);
                }
            }
        }
    };

    private void refresh() {
        // The receiver can fire before the map is ready, so nothing is drawn until onMapReady has
        // stored the map.
        if (mGoogleMap != null) {
            tldData = Util.tldDataMap.get(child.getImei());
            // No entry or no location leaves the placeholder marker in place.
            if (tldData != null && tldData.getLoc() != null) {
                int locType = tldData.getLoc().getLocType();
                refresh(locType, tldData.getLoc().getgoogleMapLatLng());
            }
        }
    }

    private void refresh(int locType, final LatLng latLng) {
        if (marker != null) {
            marker.remove();
        }
        Log.d("刷新，添加marker");
        lastLatLng = latLng;
        // Each update moves over 333 ms and re-zooms to 15, replacing any zoom level the user set.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15),333, null);

        Bitmap bitmap = LocUtil.convertLayout2ViewLoc(getActivity(), locType);
        marker = mGoogleMap.addMarker(new MarkerOptions().position(lastLatLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talnelio.child.watch.ACTION_PUSH_TLD");
        intentFilter.addAction("com.talnelio.child.watch.ACTION_CHILD_CHANGED");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        child = Util.getCurrentChild(getActivity());
        register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, so onMapReady and its reset to the default position run again
        // each time.
        getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        lastLatLng = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Moved to the default position first; the refresh at the end pans on to real data when
        // there is some.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15));
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);

        // The listener only logs the zoom level.
        mGoogleMap.setOnCameraChangeListener(this);
        Bitmap bitmap = LocUtil.convertLayout2ViewLoc(getActivity(), 0);
        // onMapReady runs again on every resume and child switch, so the previous marker goes first.
        if (marker != null) {
            marker.remove();
        }
        marker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(lastLatLng));
        refresh();
    }

    private void showTip(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mGoogleMap != null) {
            Log.d("info", "cameraPosition.zoom=" + cameraPosition.zoom);
        }
    }
}
