/*
 * Makes every scroll last mDuration ms. Both startScroll forms are overridden and both call the
 * five-argument super with that duration.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time, whatever the caller asks for. HomeAct puts it
 * into its ViewPager and sets 0, so a page change jumps without a slide.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * 250 ms until setmDuration changes it; 0 makes a scroll end at once.
     */
    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped, so durations the caller computes never apply.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }
}
