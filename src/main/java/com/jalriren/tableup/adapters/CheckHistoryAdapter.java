package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class CheckHistoryAdapter extends ArrayAdapter<Ticket> {
    public CheckHistoryAdapter(Context context, int resource, List<Ticket> objects) {
        super(context, resource, objects);
    }
}
