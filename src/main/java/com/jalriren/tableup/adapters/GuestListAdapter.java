/*
 * Renders each string as a guest_list_item row, with "Guests:" put directly in front of it. The
 * adapter adds no space or separator, so the item must carry its own: " Ann, Ben" becomes "Guests:
 * Ann, Ben".
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;

import java.util.List;

/**
 * The guest row of a check: the guests' first names as one string (" Ann, Ben").
 */
public class GuestListAdapter extends ArrayAdapter<String> {

    public GuestListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when no recycled row is passed in.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.guest_list_item, parent, false);
        }

        TextView guestNamesTextView = (TextView) v.findViewById(R.id.guestNamesTextView);
        guestNamesTextView.setText("Guests:" + getItem(position));

        return v;
    }
}
