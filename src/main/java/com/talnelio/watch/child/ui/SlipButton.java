/*
 * The state is held in isChecked. isSliding and knobX matter only during a drag, when onDraw puts
 * the knob at knobX instead of at the end that matches isChecked. onTouchEvent sends both gestures
 * into changeByUser, a drag directly and a tap through performClick. changeByUser is the only
 * caller of OnChanged, and calls it only when the state really flips.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sliding on/off switch. A tap (a click) toggles it; a drag moves the knob, and on release the side the
 * knob is nearer decides the state. Only a change made by the user reaches the listener;
 * setChecked is silent.
 */
public class SlipButton extends View {
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 30;
    private static final int COLOR_ON = 0xFF2E9BE6;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private boolean isChecked = false;
    private boolean isSliding = false;
    private float downX;
    private float knobX;
    private Paint mPaint = new Paint();
    private OnChangedListener mListener;

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 52x30 dp when the parent leaves the size open, and gives way to an
        // exact or smaller limit from the parent.
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float radius = h / 2f;
        // The 2 px margin leaves the track colour showing around the knob.
        float knobRadius = radius - 2;
        // The knob centre runs from radius (off) to w - radius (on).
        float cx = isSliding ? knobX : (isChecked ? w - radius : radius);
        // The clamp keeps a drag from pulling the knob past either end of the track.
        cx = Math.max(radius, Math.min(w - radius, cx));
        // During a drag the track colour follows the knob, before the state itself changes.
        boolean onSide = cx > w / 2f;

        mPaint.setColor(onSide ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            // The knob's rest position for the current state, to which move offsets are added; it
            // matches onDraw's ends because there the radius is height / 2.
            knobX = isChecked ? getWidth() - getHeight() / 2f : getHeight() / 2f;
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the gesture once the finger moves
                // sideways.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mListener != null) {
                // Reports the state at the moment of the press, before any change.
                mListener.setPattView(isChecked);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            // A drag begins only after the finger moves more than a quarter of the height, 15 px
            // for a 60 px tall switch; a smaller movement still ends as a tap.
            if (isSliding || Math.abs(event.getX() - downX) > getHeight() / 4f) {
                isSliding = true;
                // Example: the switch is off, 104 wide and 60 tall, so the knob rests at 30; a 50
                // px drag to the right gives knobX 80, past the midpoint 52, so the release turns
                // it on.
                knobX = (isChecked ? getWidth() - getHeight() / 2f : getHeight() / 2f) + event.getX() - downX;
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
            // A drag ends on the side the knob is nearer; a tap is a click, which toggles.
            if (isSliding) {
                isSliding = false;
                // knobX is not clamped here, but only the half it lies in matters.
                changeByUser(knobX > getWidth() / 2f);
            } else {
                // performClick also runs any OnClickListener and the accessibility click handling
                // before it toggles.
                performClick();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag leaves isChecked as it was; the redraw puts the knob back at that
            // end.
            isSliding = false;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Because the toggle is in performClick, clicks from accessibility services toggle the
        // switch too.
        changeByUser(!isChecked);
        return true;
    }

    private void changeByUser(boolean newState) {
        boolean changed = newState != isChecked;
        isChecked = newState;
        invalidate();
        // A drag that is released on the side it started from reports nothing.
        if (changed && mListener != null) {
            mListener.OnChanged(this, isChecked);
        }
    }

    public void setChecked(boolean checked) {
        // No listener call, so code that sets the state does not get its own change reported back
        // to it.
        isChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    public interface OnChangedListener {
        /** Called when the user presses the switch, with its state at that moment. */
        void setPattView(boolean checkState);

        /** Called after the user changed the state; v is this SlipButton. */
        void OnChanged(View v, boolean checkState);
    }
}
