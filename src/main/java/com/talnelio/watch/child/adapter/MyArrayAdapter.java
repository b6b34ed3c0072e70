/*
 * ArrayAdapter binds each string to the tv_item text view of the item_array layout, giving one row
 * per array entry.
 */
package com.talnelio.watch.child.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talnelio.watch.child.R;

/**
 * One text row per entry of a string array (the choice lists of EditDialog).
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

    public MyArrayAdapter(Context context, String[] objects) {
        super(context, R.layout.item_array, R.id.tv_item, objects);
    }
}
