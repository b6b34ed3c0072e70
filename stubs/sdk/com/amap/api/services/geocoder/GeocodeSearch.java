/*
 * Stand-in for the AMap SDK, which can't run here (its map is a native renderer and its services
 * need the vendor's servers). Written from the app's calls; only the members the app uses.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Address search. The address service can't be reached, so a point's address is its own
 * coordinates as text ("latitude,longitude", six decimals). The answer comes on the main thread
 * with code 0.
 */
public class GeocodeSearch {
    private final Handler handler;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        // The query's radius and coordinate type are ignored here, while AMap's search uses them
        // to find the nearest address.
        String text = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }
}
