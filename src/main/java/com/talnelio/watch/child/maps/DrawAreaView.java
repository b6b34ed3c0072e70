/*
 * Lets the user outline an area on a map with a finger. setEnable switches touch capture on and
 * off. onTouchEvent builds mPositions and mPath together for each stroke, onDraw paints mPath, and
 * isArea judges the finished stroke before the listener hears about it. The listener gets a copy
 * of the points, so a later clear() does not change what it received.
 */
package com.talnelio.watch.child.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A transparent overlay laid over a map. While enabled it takes the touches, draws the finger's
 * stroke and records it as screen points (view coordinates, which match the map's when the
 * overlay fills the same parent). On release the points go to the listener, or onDrawCancel is
 * called when the stroke has fewer than three points or spans less than MIN_SIZE_DP either way.
 * While disabled it takes no touches, so the map below gets them.
 */
public class DrawAreaView extends View {
    /**
     * Multiplied by density, this gives the smallest span in pixels; at density 2 the stroke must
     * cover at least 60 px in both x and y.
     */
    private static final int MIN_SIZE_DP = 30;
    /** A point is recorded only this far (dp) from the last one, to keep the polygon small. */
    private static final int MIN_STEP_DP = 5;
    private static final int STROKE_COLOR = 0xFFFF0000;

    /**
     * Starts false, so a new view passes touches through until setEnable(true) is called.
     */
    private boolean enable = false;
    /**
     * Kept in step with mPath: every recorded point is also a path vertex, and clear() resets
     * both.
     */
    private ArrayList<Position> mPositions = new ArrayList<Position>();
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private OnDrawAreaListener mListener;
    private float density;

    public DrawAreaView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // density turns the dp constants into pixels here and in the touch checks; the 3 dp stroke
        // is 6 px wide at density 2.
        density = getResources().getDisplayMetrics().density;
        mPaint.setAntiAlias(true);
        mPaint.setColor(STROKE_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * density);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setOnDrawAreaListener(OnDrawAreaListener listener) {
        mListener = listener;
    }

    /** Drops the recorded stroke and erases it. */
    public void clear() {
        mPositions.clear();
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            // Returning false declines the gesture, so the map underneath receives it.
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new press discards the previous outline, so only one stroke is ever shown.
            clear();
            mPositions.add(new Position(x, y));
            mPath.moveTo(x, y);
            if (mListener != null) {
                mListener.onDrawStart();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // ACTION_DOWN recorded the first point, so the list is never empty here.
            Position last = mPositions.get(mPositions.size() - 1);
            // At density 2 the step is 10 px, so a move from (100,100) to (106,107), about 9.2 px
            // away, is skipped and the next sample is measured from (100,100) again.
            if (Math.hypot(x - last.x, y - last.y) >= MIN_STEP_DP * density) {
                mPositions.add(new Position(x, y));
                mPath.lineTo(x, y);
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // Closing the path draws the line back to the first point, so the outline shows as a
            // polygon.
            mPath.close();
            invalidate();
            // With no listener, the stroke stays on screen and isArea is never checked.
            if (mListener != null) {
                if (isArea()) {
                    mListener.onDrawEnd(new ArrayList<Position>(mPositions));
                } else {
                    clear();
                    mListener.onDrawCancel();
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture erases the stroke without telling the listener.
            clear();
            break;
        }
        // Consuming every event while enabled keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Uses the bounding box of the points. At density 3 the minimum is 90 px, so a stroke 200 px
     * wide but 80 px tall is rejected.
     */
    private boolean isArea() {
        if (mPositions.size() < 3) {
            return false;
        }
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Position p : mPositions) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        float min = MIN_SIZE_DP * density;
        return maxX - minX >= min && maxY - minY >= min;
    }

    /** One screen point of the stroke. */
    public static class Position {
        public int x;
        public int y;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
