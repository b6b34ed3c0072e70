/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.location.core;

public class CoordinateConvert {

    /**
     * The stand-in applies no datum offset: it returns the same point, rounded to E6 units.
     */
    public static GeoPoint fromGpsToAMap(double latitude, double longitude) {
        // The SDK instead shifts GPS (WGS-84) points into the GCJ-02 frame its maps use.
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }
}
