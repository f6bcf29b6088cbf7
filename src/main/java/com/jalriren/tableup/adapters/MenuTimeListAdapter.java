package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class MenuTimeListAdapter extends ArrayAdapter<POSMenu> {
    public MenuTimeListAdapter(Context context, int resource, List<POSMenu> objects) {
        super(context, resource, objects);
    }
}
