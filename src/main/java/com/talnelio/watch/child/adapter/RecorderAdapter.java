/*
 * Renders a chat list of voice messages. Messages from the watch use the left layout and show an
 * unread marker. Others use the right layout and show a sending or failed marker. getItemViewType
 * splits rows into those two kinds, so a recycled view always has the layout getView picked when
 * it inflated it. Each view keeps its child views in a ViewHolder stored as its tag. The width of
 * the length bar grows with the message's seconds, from a base set by screen width.
 * notifyDataChanged swaps in a new list and redraws.
 */
package com.talnelio.watch.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Voice;
import com.talnelio.watch.child.utils.Util;

import java.util.List;

public class RecorderAdapter extends BaseAdapter {

    /**
     * Must equal the number of values getItemViewType returns. getView only inflates by sender on
     * a fresh view and trusts recycled ones to match.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_LEFT  = 0;
    private static final int TYPE_RIGHT = 1;
    private LayoutInflater mInflater;
    private List<Voice>    mDatas;
    private Context        mContext;
    // 最大条目的宽度
    private int            mMaxItemWidth;

    /**
     * Base bar width that every message gets, even one of 0 seconds.
     */
    private int mMinItemWidth;

    public RecorderAdapter(Context context, List<Voice> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Both widths come from screen width. On a 1080 px wide screen, the max is 432 and the min
        // is 108.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.4f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.1f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Voice voice = mDatas.get(position);
        ViewHolder viewHolder = null;
        // Only a fresh view is inflated and looked up. A recycled view already has its holder in
        // the tag, set just below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    voice.isFromWatch() ? R.layout.item_recorder_left
                            : R.layout.item_recorder_right, parent, false);
            viewHolder.tvTime = (TextView) convertView
                    .findViewById(R.id.id_time);
            viewHolder.ivHead = (ImageView) convertView
                    .findViewById(R.id.ivHead);
            viewHolder.tvSeconds = (TextView) convertView
                    .findViewById(R.id.id_recorder_time);
            viewHolder.ivSend = (ImageView) convertView
                    .findViewById(R.id.id_recorder_sending);
            viewHolder.length = convertView.findViewById(R.id.id_recorder_length);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置时间
        String time = voice.getTime();
        // getFormatTime reads fixed offsets up to index 14, so only a non-empty 14-character value
        // is formatted. Any other value hides the time line rather than risking a substring
        // exception.
        if (!TextUtils.isEmpty(time) && time.length() == 14) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(getFormatTime(time));
        } else {
            viewHolder.tvTime.setVisibility(View.GONE);
        }

        if (voice.isFromWatch()) {
            // Only watch-side rows set a head image, taken from the current child. Right-side rows
            // keep their layout's image.
            viewHolder.ivHead.setImageBitmap(Util.getHeadBitmap(mContext, Util.getCurrentChild(mContext)));
        }

        // 设置语音时间长度
        viewHolder.tvSeconds.setText(Math.round(voice.getSeconds()) + "\"");

        // Watch messages show the unread marker until they have been played.
        if (voice.isFromWatch()) {
            viewHolder.ivSend.setBackgroundResource(R.drawable.chat_from_msg_never_reed);
            viewHolder.ivSend.setVisibility(voice.isHasPlayed() ? View.GONE : View.VISIBLE);
        } else {
            // 0 shows the spinning sending icon and 1 shows the send-failed icon. Anything else hides it.
            // Animations are cleared because a recycled view may still be spinning.
            if (voice.getSendingState() == 0) {
                viewHolder.ivSend.setVisibility(View.VISIBLE);
                viewHolder.ivSend.setBackgroundResource(R.drawable.voice_sending);

                // A new rotation is loaded and started each time a sending row is bound.
                Animation operatingAnim = AnimationUtils.loadAnimation(mInflater.getContext(), R.anim.round_loading1000);
                viewHolder.ivSend.startAnimation(operatingAnim);
            } else if (voice.getSendingState() == 1) {
                if (viewHolder.ivSend.getAnimation() != null) {
                    viewHolder.ivSend.clearAnimation();
                }
                viewHolder.ivSend.setBackgroundResource(R.drawable.voice_send_failed);
                viewHolder.ivSend.setVisibility(View.VISIBLE);
            } else {
                if (viewHolder.ivSend.getAnimation() != null) {
                    viewHolder.ivSend.clearAnimation();
                }
                viewHolder.ivSend.setVisibility(View.GONE);
            }
        }

        // 设置长度
        ViewGroup.LayoutParams lParams = viewHolder.length.getLayoutParams();
        // Width is the base plus one fifteenth of the max per rounded second. On a 1080 px screen,
        // 5 seconds gives 108 + 28.8 × 5 = 252 px, and 15 seconds gives 540 px.
        lParams.width = (int) (mMinItemWidth + (mMaxItemWidth / 15f)
                * Math.round(voice.getSeconds()));

        return convertView;
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged(List<Voice> datas) {
        // Only the list reference is replaced. getCount and getView read mDatas, so the notify
        // call redraws from the new list.
        mDatas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Voice voice = mDatas.get(position);
        // Must agree with the layout choice in getView, which uses the same isFromWatch test.
        return voice.isFromWatch() ? TYPE_LEFT : TYPE_RIGHT;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    private static class ViewHolder {
        TextView  tvSeconds, tvTime;
        View      length;
        ImageView ivHead, ivSend;
    }

    /**
     * Expects exactly 14 digits: four for the year, then two each for month, day, hour, minute and
     * second. The year is dropped, giving month-day hour:minute:second.
     */
    private String getFormatTime(String time) {
        String month = time.substring(4, 6);
        String day = time.substring(6, 8);
        String hour = time.substring(8, 10);
        String min = time.substring(10, 12);
        String sec = time.substring(12, 14);

        return String.format("%s-%s %s:%s:%s", month, day, hour, min, sec);
    }
}
