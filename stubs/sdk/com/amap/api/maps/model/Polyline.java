/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map: a copy of its options when it was added. */
public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
