/*
 * Feeds a ListView with one row per Message, showing its title, time and content, and reuses
 * recycled rows through a ViewHolder kept in each row's tag. The adapter reads the list it was
 * given, so the row count and contents follow that list when the view asks. dataChanged swaps in a
 * new list and asks the view to redraw. Each time passes through getFormatTime before it is shown.
 */
package com.talnelio.watch.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Message;

import java.util.List;

/**
 * The message list: one row per message with its title, time and content.
 */
public class MessageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Read on every getCount and getView call, so it must not be null once the adapter is
     * attached.
     */
    private List<Message> mDatas;

    public MessageAdapter(Context context, List<Message> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 刷新数据
     */
    public void dataChanged(List<Message> datas) {
        // Replaces the list reference rather than copying it, then redraws.
        mDatas = datas;
        notifyDataSetChanged();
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
        // Ids are plain positions, so they do not follow a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its three
        // text views are cached in its tag. A recycled row gets its holder back from the tag,
        // which avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_message_time);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message message = mDatas.get(position);
        viewHolder.tvTitle.setText(message.getTitle());
        viewHolder.tvTime.setText(getFormatTime(message.getTime()));
        viewHolder.tvContent.setText(message.getContent());
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle, tvTime, tvContent;
    }

    /**
     * A 14-digit time (yyyyMMddHHmmss) becomes "yyyy-MM-dd HH:mm:ss"; anything else is shown as
     * it is.
     */
    private String getFormatTime(String time) {
        // A null time is returned as null, and a 12-character value is returned unchanged.
        if (TextUtils.isEmpty(time) || time.length() != 14) {
            return time;
        }
        // The six ranges 0-4, 4-6, 6-8, 8-10, 10-12 and 12-14 become the six fields, and their
        // characters are not checked to be digits.
        return String.format("%s-%s-%s %s:%s:%s", time.substring(0, 4), time.substring(4, 6),
                time.substring(6, 8), time.substring(8, 10), time.substring(10, 12), time.substring(12, 14));
    }
}
