/*
 * A compound view showing a child's round head over a running-figure background. It inflates its
 * own layout and starts with a default head image. setHead swaps the head, and startMove and
 * stopMove switch the background between a frame animation and a still frame. isRunning only
 * mirrors the last of those two calls.
 */
package com.talnelio.watch.child.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.utils.Log;

public class Runner extends LinearLayout {
    private ImageView ivBg;
    private ImageView ivHead;

    private boolean isRunning = false;

    public Runner(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_overlay_view, this);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        ivHead = (ImageView) findViewById(R.id.iv_head_);

        ivHead.setImageDrawable(new CircleImageDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.share_female)));
    }

    public void setHead(Bitmap bitmap){
        // A null bitmap is only logged, and the current head stays.
        if (bitmap == null){
            Log.d("info","head == null");
        }
        if (ivHead == null){
            Log.d("info","ivHead == null");
        }
        if (bitmap != null && ivHead != null) {
            ivHead.setImageDrawable(new CircleImageDrawable(bitmap));
        }
    }


    public void startMove() {
        ivBg.setBackgroundResource(R.drawable.play_anim_kid_run);
        // The cast relies on the background being the animation drawable just set. start is called
        // because a frame animation does not play on its own.
        AnimationDrawable anim = (AnimationDrawable)ivBg.getBackground();
        anim.start();
        isRunning = true;
    }

    public void stopMove() {
        // Replacing the background with a single frame stops the animation.
        ivBg.setBackgroundResource(R.drawable.kid_run1);
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
