/*
 * updateClearButton alone decides whether the button shows. It is called from init, after every
 * text change and on every focus change. It swaps only the right-hand compound drawable and keeps
 * whatever left, top and bottom drawables the layout set. onTouchEvent checks that same right slot
 * to know whether the button is showing, then hit-tests the release point against the button's
 * width.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end. The button shows while the field has focus
 * and holds text; a tap on it empties the field.
 */
public class EditTextCleanable extends EditText {
    private static final int CLEAR_SIZE_DP = 18;
    private Drawable mClearDrawable;

    public EditTextCleanable(Context context) {
        this(context, null);
    }

    public EditTextCleanable(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextCleanable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The clear button: a plain grey dot.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.GRAY);
        // Rounded to whole pixels: at density 2.0, 18 dp becomes 36 px; at 1.5 it becomes 27 px.
        int size = (int) (CLEAR_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds are
        // set here before the dot is first shown.
        dot.setBounds(0, 0, size, size);
        mClearDrawable = dot;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Sets the starting state for text given in the layout, which was applied before the
        // listener was attached.
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        // mClearDrawable is null while the super constructor sets the initial text.
        if (mClearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText().length() > 0;
        Drawable[] ds = getCompoundDrawables();
        // Index 2 is the right drawable; the other three are passed back unchanged.
        setCompoundDrawables(ds[0], ds[1], show ? mClearDrawable : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested; down and move events go to the EditText as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The button's area: from its left edge to the field's right edge.
            int left = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            // Only x is tested, so the full height of the field in the button's column counts.
            // With a 300 px wide view, 20 px right padding and a 36 px button, any x of 244 or
            // more clears the field.
            if (event.getX() >= left) {
                // setText fires afterTextChanged, which hides the button again.
                setText("");
                // Consuming the release keeps the EditText from also handling this tap as a cursor
                // placement.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
