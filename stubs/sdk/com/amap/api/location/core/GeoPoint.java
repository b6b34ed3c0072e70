/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.location.core;

/** A point in millionths of a degree. */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
