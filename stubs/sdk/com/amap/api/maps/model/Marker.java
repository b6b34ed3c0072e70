/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/**
 * A marker on an AMap. showInfoWindow asks the map's InfoWindowAdapter for the window's view
 * (getInfoWindow, then getInfoContents when that gives null) and hides the window of any other
 * marker, since one window shows at a time.
 */
public final class Marker {
    private final AMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private boolean infoWindowShown;
    private View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void remove() {
        map.getMarkers().remove(this);
        infoWindowShown = false;
        infoWindow = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        for (Marker other : map.getMarkers()) {
            other.infoWindowShown = false;
            other.infoWindow = null;
        }
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        // With no adapter, or with both adapter calls giving null, no view is kept here. The SDK
        // would then show its default window with the marker's title.
        infoWindow = view;
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the adapter gave for the shown window, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
