/*
 * Shows the child list plus one extra trailing row for adding a new device. getCount, getItem and
 * getView all treat the last position as that row, so an empty child list still shows it. getView
 * reuses convertView when given one and fills the head image, battery level, name and new-voice
 * marker for each child. The battery level is looked up in Util.tldDataMap by the child's IMEI.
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
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.ui.BatteryView;
import com.talnelio.watch.child.utils.Util;

import java.util.List;

public class ChildListAdapter extends BaseAdapter {
    private Context     context;
    private List<Child> children;
    private LayoutInflater mInflater;

    public ChildListAdapter(Context context, List<Child> children) {
        this.context = context;
        this.children = children;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra 1 is the add-device row at the end. With 3 children the count is 4, and
        // position 3 is the add row.
        return children.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The last position has no child behind it, so it returns null. getView uses the same test
        // to pick the add-row layout.
        return position == getCount() - 1 ? null : children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.popupwindow_choose_child_item, null);
        } else {

            v = convertView;

        }
        // Null marks the add-device row, using the same last-position rule as getItem.
        Child child = position == getCount() - 1 ? null : children.get(position);

        ImageView ivHead = (ImageView) v.findViewById(R.id.iv_head);
        BatteryView bvPower = (BatteryView) v.findViewById(R.id.batteryView);
        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        ImageView ivNew = (ImageView) v.findViewById(R.id.iv_has_new_voice);

        // Battery and voice marker are hidden here because a recycled view may still show them
        // from an earlier child row.
        if (child == null) {
            ivHead.setImageResource(R.drawable.add);
            bvPower.setVisibility(View.INVISIBLE);
            tvName.setText("添加新设备");
            ivNew.setVisibility(View.INVISIBLE);
        } else {
            ivHead.setImageBitmap(Util.getHeadBitmap(context, child));
            TldData tldData = Util.tldDataMap.get(child.getImei());
            // A child with no entry for its IMEI shows 0 percent instead of failing.
            int currentPower = tldData == null ? 0 : tldData.getPower();
            bvPower.setVisibility(View.VISIBLE);
            bvPower.setBatteryPercent(currentPower);
            tvName.setText(
                    child.getChildrenName());
            // The marker is set both ways, since a reused view may carry the other state.
            ivNew.setVisibility(
                    child.hassNewVoice() ? View.VISIBLE : View.INVISIBLE);
        }

        return v;
    }

    private static class ViewHolder {
        ImageView ivHead;
        BatteryView batteryView;
        TextView tvName;
        ImageView ivVoice;
    }
}
