package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class ServersListAdapter extends ArrayAdapter<Server> {
    public ServersListAdapter(Context context, int resource, Server selectedServer, List<Server> objects) {
        super(context, resource, objects);
    }
}
