package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for the "Pay Later" row; the row layout is a single TextView.
 */
public class CashAdapter extends ArrayAdapter<String> {
    public CashAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
