/*
 * Gives the map screens distances, a zoom level for a distance, and marker bitmaps. Each marker
 * builder inflates a layout, fills its image views, and ends in convertView2Bitmap. That method
 * measures, lays out and draws the view off-screen, because the view is never attached to a
 * window.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.ui.CircleImageDrawable;

/**
 * Map helpers: distances, a zoom level for a distance, and marker icons drawn from layouts.
 */
public class LocUtil {
    /** The icons of the location types 0 GPS, 1 GPS+WIFI, 2 WIFI. */
    private static final int[] LOC_TYPE_ICONS = {R.drawable.ic_overlay_gps, R.drawable.ic_agps, R.drawable.ic_overlay_wifi};
    /** Metres per 100 px at zoom 0 (256 px world at the equator: 156543 m/px). */
    private static final double METRES_PER_100PX_AT_ZOOM_0 = 15654300;
    /**
     * Bounds that getScal clamps to; MAX_ZOOM is also the answer for a distance of 0 or less.
     */
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    /** The great-circle distance between two points, in metres. */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        float[] results = new float[1];
        // distanceBetween writes the distance into results[0]; bearings go only into extra slots,
        // so one slot is enough.
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        return results[0];
    }

    /**
     * The zoom level at which the given distance spans about 100 px (so a box whose diagonal is
     * six times the distance fits a phone screen). Each zoom step halves the metres per pixel:
     * 200 m gives 16.3, 1 km gives 13.9. Clamped to 3..19; 0 gives 19.
     */
    public static float getScal(float metres) {
        // The log below would be infinite for 0 and NaN for a negative distance, so these return
        // the closest zoom.
        if (metres <= 0) {
            return MAX_ZOOM;
        }
        // log2(15654300 / metres). For 5000 m: 3130.86, so about 11.61. For 10,000,000 m: 1.57, so
        // about 0.65, which the clamp raises to 3.
        float zoom = (float) (Math.log(METRES_PER_100PX_AT_ZOOM_0 / metres) / Math.log(2));
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** The child's position marker: the icon of its location type (out of range counts as GPS). */
    public static Bitmap convertLayout2ViewLoc(Context context, int locType) {
        // Guards the array index, so an unknown type draws the GPS icon instead of throwing.
        if (locType < 0 || locType >= LOC_TYPE_ICONS.length) {
            locType = 0;
        }
        // Inflated with no parent, so the root's layout params are dropped and the measure in
        // convertView2Bitmap decides the size.
        View view = LayoutInflater.from(context).inflate(R.layout.marker_loc, null);
        view.findViewById(R.id.iv_marker_loc_type).setBackgroundResource(LOC_TYPE_ICONS[locType]);
        return convertView2Bitmap(view);
    }

    /** A child's marker on the all-children map: its round head. */
    public static Bitmap convertLayout2ViewAllLoc(Context context, Bitmap head) {
        View view = LayoutInflater.from(context).inflate(R.layout.marker_all_loc, null);
        ((ImageView) view.findViewById(R.id.iv_marker_head)).setImageDrawable(new CircleImageDrawable(head));
        return convertView2Bitmap(view);
    }

    /** The last fix of a history track: the runner's map_overlay_view with the given background. */
    public static Bitmap convertLayout2ViewHisLoc(Context context, int drawableRes, Bitmap head) {
        // Here a LinearLayout is the parent and inflate attaches the layout to it, so the root's
        // layout params are kept, unlike the other two markers.
        LinearLayout view = new LinearLayout(context);
        LayoutInflater.from(context).inflate(R.layout.map_overlay_view, view);
        view.findViewById(R.id.iv_bg).setBackgroundResource(drawableRes);
        ((ImageView) view.findViewById(R.id.iv_head_)).setImageDrawable(new CircleImageDrawable(head));
        return convertView2Bitmap(view);
    }

    /** Lays the view out at its wanted size and draws it into a bitmap (at least 1 x 1). */
    private static Bitmap convertView2Bitmap(View view) {
        // Size 0 with UNSPECIFIED lets the view take whatever size its content wants.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // createBitmap throws on a zero width or height, which an empty layout would give.
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        // layout has to follow measure before draw, or the children keep zero bounds and draw
        // nothing.
        view.layout(0, 0, w, h);
        // ARGB_8888 keeps the alpha channel, so transparent parts of the layout stay transparent
        // on the map.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
