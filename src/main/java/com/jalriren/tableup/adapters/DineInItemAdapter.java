/*
 * Shows each DiningOption as a one-TextView row labelled from its dining type name. The base
 * ArrayAdapter inflates or recycles the row from the constructor's resource, so that layout's root
 * must be a TextView for the cast to hold.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.models.DiningOption;

import java.util.List;

/**
 * Adapter for dining option rows: the option's dining type in words.
 */
public class DineInItemAdapter extends ArrayAdapter<DiningOption> {
    public DineInItemAdapter(Context context, int resource, List<DiningOption> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        String name = getItem(position).getDiningType().getName();

        // Names must match exactly, including case. Any other name, such as "CATERING", is shown
        // unchanged.
        if (name.equals("DINEIN")) {
            v.setText("Dine In");
        } else if (name.equals("TAKEOUTNOW")) {
            v.setText("Takeout Now");
        } else if (name.equals("TAKEOUTLATER")) {
            v.setText("Takeout Later");
        } else if (name.equals("THIRDPARTY")) {
            v.setText("Order for Delivery");
        } else {
            v.setText(name);
        }
        return v;
    }
}
