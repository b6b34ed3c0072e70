/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.location;

import android.location.Location;

/** A location fix as the AMap location API reports it. */
public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
