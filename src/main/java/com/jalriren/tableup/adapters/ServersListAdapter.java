/*
 * Shows each Server by display name in a server_list_item row and marks the one whose server id
 * equals the selected server's id. The selection is set in the constructor, and no method here
 * changes it.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.Server;

import java.util.List;

/**
 * A restaurant's servers by display name; the selected one is marked.
 */
public class ServersListAdapter extends ArrayAdapter<Server> {
    private Server selectedServer;

    public ServersListAdapter(Context context, int resource, Server selectedServer, List<Server> objects) {
        super(context, resource, objects);
        this.selectedServer = selectedServer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.server_list_item, parent, false);
        }

        Server server = getItem(position);
        // Ids are compared with equals, so a different Server object with the same id is still
        // marked. A null selection marks no row.
        boolean selected = selectedServer != null && selectedServer.getServerId().equals(server.getServerId());

        ((TextView) v.findViewById(R.id.serverNameTextView)).setText(server.getDisplayName());
        // INVISIBLE rather than GONE keeps the marker's space, so row text stays aligned.
        v.findViewById(R.id.selectedServerTextView).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        return v;
    }
}
