package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class CashAdapter extends ArrayAdapter<String> {
    public CashAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
