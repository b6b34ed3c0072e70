/*
 * Stand-in for Google Maps (Google Play services), which can't run here (the map needs the Google
 * Play services app and Google's servers). Written from the app's calls; only the members the app uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both (null / NaN leave that part as it is). */
public final class CameraUpdate {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        LatLng newTarget = target != null ? target : from.target;
        float newZoom = Float.isNaN(zoom) ? from.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(newTarget, newZoom);
    }
}
