/*
 * Shows each POSMenu as a menu_times_list_item row with its name and an availability line. A menu
 * flagged as available now says "Available now". Any other menu shows the text
 * MenuAvailabilityActivity.hoursText builds from its hours.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.MenuAvailabilityActivity;
import com.jalriren.tableup.R;
import com.jalriren.tableup.models.POSMenu;

import java.util.List;

/**
 * Adapter for menu rows: the menu's name and when it is available.
 */
public class MenuTimeListAdapter extends ArrayAdapter<POSMenu> {
    public MenuTimeListAdapter(Context context, int resource, List<POSMenu> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.menu_times_list_item, parent, false);
        }

        // Boolean.TRUE.equals treats a null availability flag like false, so a menu with no flag
        // falls through to its hours text.
        POSMenu posMenu = getItem(position);
        ((TextView) v.findViewById(R.id.menuNameTextView)).setText(posMenu.getName());
        ((TextView) v.findViewById(R.id.menuTimesTextView)).setText(Boolean.TRUE.equals(posMenu.getMenuCurrentlyAvailable())
                ? "Available now" : MenuAvailabilityActivity.hoursText(posMenu.getMenuHours()));
        return v;
    }
}
