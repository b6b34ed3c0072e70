/*
 * Feeds a ListView with one row per Child, showing a round head image, the name and the IMEI, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. The adapter reads the caller's
 * list directly. dataChanged swaps in a new list reference and triggers a redraw.
 */
package com.talnelio.watch.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.ui.CircleImageDrawable;
import com.talnelio.watch.child.utils.Util;

import java.util.List;

/**
 * The children in the children manager: head, name and IMEI. Row i is children.get(i), with no
 * extra rows, because the manager looks the tapped child up by the same index.
 */
public class ObjectChildListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's own list, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private List<Child> mChildren;
    private LayoutInflater mInflater;

    public ObjectChildListAdapter(Context context, List<Child> children) {
        mContext = context;
        mChildren = children;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 刷新数据
     */
    public void dataChanged(List<Child> children) {
        mChildren = children;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChildren.size();
    }

    @Override
    public Object getItem(int position) {
        return mChildren.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which matches the one-to-one mapping from rows to list indices.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row looks up its three child views. A recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_object_child, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_child_head);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_child_name);
            viewHolder.tvImei = (TextView) convertView.findViewById(R.id.tv_child_imei);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Child child = mChildren.get(position);
        // A new CircleImageDrawable is built on every bind, including for recycled rows. It wraps
        // the bitmap that Util.getHeadBitmap returns for this child.
        viewHolder.ivHead.setImageDrawable(new CircleImageDrawable(Util.getHeadBitmap(mContext, child)));
        viewHolder.tvName.setText(child.getChildrenName());
        viewHolder.tvImei.setText(child.getImei());
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivHead;
        TextView tvName, tvImei;
    }
}
