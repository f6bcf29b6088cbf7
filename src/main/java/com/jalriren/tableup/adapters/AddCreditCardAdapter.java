package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for the "Add a New Credit Card" row; the row layout is a single TextView.
 */
public class AddCreditCardAdapter extends ArrayAdapter<String> {
    public AddCreditCardAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
