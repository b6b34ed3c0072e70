/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Asks for the address of a point, searching within radius metres. */
public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }

    public String getLatLonType() {
        return latLonType;
    }
}
