/*
 * A title bar with a left image button, a centre title and a right text button, inflated from its
 * own layout. The right button starts hidden. setTitleAndListener wires both buttons to one
 * listener, which receives true for left and false for right. The setOn...ClickListener methods
 * attach plain click listeners directly and replace whatever that view had before.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelio.watch.child.R;

/**
 * 标题栏
 */
public class TitleBar extends LinearLayout {
    private OnTitleBarClickListener onTitleBarClickListener;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bar_title, this);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        // INVISIBLE hides the button but keeps its space in the layout, so the title keeps its
        // position.
        tvRight.setVisibility(View.INVISIBLE);
    }

    public void setTitleWithoutBack(String title) {
        tvTitle.setText(title);
        ivLeft.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
    }

    /**
     * The click handlers read the field, not the argument, so a later call with another listener
     * redirects clicks that were wired earlier. An empty or null right text hides the right
     * button.
     */
    public void setTitleAndListener(String title, String rightStr,
            OnTitleBarClickListener OnTitleBarClickListener) {
        onTitleBarClickListener = OnTitleBarClickListener;
        tvTitle.setText(title);
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarClickListener.onClick(true);
            }
        });
        if (TextUtils.isEmpty(rightStr)) {
            tvRight.setVisibility(View.INVISIBLE);
        } else {
            tvRight.setText(rightStr);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleBarClickListener.onClick(false);
                }
            });
        }

    }


    public void setLeftImage(int resId) {
        ivLeft.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setLeftBtnVisible(int visibility) {
        ivLeft.setVisibility(visibility);
    }

    public void setRightBtnVisible(int visibility) {
        tvRight.setVisibility(visibility);
    }

    public void setTitleContent(String strContent) {
        tvTitle.setText(strContent);
    }

    public void setRightText(String rightText) {
        tvRight.setText(rightText);
    }

    public interface OnTitleBarClickListener {
        void onClick(boolean isLeft);
    }

    /**
     * Replaces the listener that setTitleAndListener attached to the left image.
     */
    public void setOnLeftClickListener(OnClickListener onClickListener) {
        ivLeft.setOnClickListener(onClickListener);
    }

    public void setOnRightClickListener(OnClickListener onClickListener) {
        tvRight.setOnClickListener(onClickListener);
    }

    public void setOnTitleClickListener(OnClickListener onClickListener) {
        tvTitle.setOnClickListener(onClickListener);
    }
}
