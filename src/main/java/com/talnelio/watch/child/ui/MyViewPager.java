/*
 * Both touch hooks return false without calling the ViewPager code, so the pager never takes a
 * gesture from its pages and never handles one itself; only code changes the page.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home pager. Swiping is turned off: pages change only through the tab buttons, which also
 * mark the chosen tab (HomeAct), and the map page keeps its drag gestures for the map.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every gesture with the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
