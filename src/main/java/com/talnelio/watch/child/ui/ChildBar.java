/*
 * Compound header bar that inflates a layout holding a head image, name, time, address and battery
 * view, with a setter for each. currentState tracks a two-state drop indicator shown as a drawable
 * to the right of the name. changeByDropState swaps that drawable and stores the opposite state.
 * Each click on the head runs it with OPEN and then reports currentState to the caller's listener.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelio.watch.child.R;

public class ChildBar extends LinearLayout {

    private ImageView ivHead;
    private TextView tvName, tvTime, tvAddress;
    private BatteryView batteryView;
    /**
     * Holds the opposite of the state last passed to changeByDropState; starts as CLOSE.
     */
    private DropState currentState = DropState.CLOSE;

    public ChildBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bar_child_choose, this);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        batteryView = (BatteryView) findViewById(R.id.batteryView);
    }
    public void setHead(Bitmap bm) {
        ivHead.setImageBitmap(bm);
    }
    public void setName(String name) {
        tvName.setText(name);
        // Redraws the name's indicator from the stored state, which also flips currentState; e.g.
        // from CLOSE this shows ic_device_info and stores OPEN.
        changeByDropState(currentState);
    }
    public void setTime(String timeString) {
        tvTime.setText(timeString);
    }
    public void setAddress(String address) {
        tvAddress.setText(address);
    }
    public void setBattery(int percent) {
        batteryView.setBatteryPercent(percent);
    }
    public enum DropState {
        OPEN, CLOSE
    }

    public interface OnHeadClickListener {
        void onClick(View view, DropState dropState);
    }

    public void changeByDropState(DropState dropState) {
        Drawable drawable;
        // OPEN shows ic_device_info_up and stores CLOSE. Any other value, including null, shows
        // ic_device_info and stores OPEN.
        if (dropState == DropState.OPEN) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_device_info_up);
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            currentState = DropState.CLOSE;
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_device_info);
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            currentState = DropState.OPEN;
        }
    }

    /**
     * The listener must be non-null, because it is called on every click of the head image.
     */
    public void setOnHeadClickListener (final OnHeadClickListener onHeadClickListener) {
        ivHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The argument is always OPEN, so after any click currentState is CLOSE and the
                // listener receives CLOSE.
                changeByDropState(DropState.OPEN);

                onHeadClickListener.onClick(ivHead, currentState);
            }
        });
    }

    public void setOnHeadLongClickListener (final OnLongClickListener onLongClickListener) {
        ivHead.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The wrapped listener's result decides whether a click can still fire on release.
                return onLongClickListener.onLongClick(v);
            }
        });
    }


}
