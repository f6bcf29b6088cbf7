package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class AppOptionAdapter extends ArrayAdapter<AppOption> {
    public AppOptionAdapter(Context context, int resource, List<AppOption> objects) {
        super(context, resource, objects);
    }
}
