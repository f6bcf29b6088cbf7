/*
 * Inflates a row or reuses one for each AppOption and fills its title and subtitle views.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.AppOption;

import java.util.List;

/**
 * Rows of the home list: each app option's title and subtitle.
 */
public class AppOptionAdapter extends ArrayAdapter<AppOption> {
    /**
     * Kept so getView can inflate the layout passed to the constructor.
     */
    private int resource;

    public AppOptionAdapter(Context context, int resource, List<AppOption> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row has both texts set again, so no text from an earlier option remains.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        AppOption option = getItem(position);

        ((TextView) v.findViewById(R.id.titleTextView)).setText(option.getTitle());
        ((TextView) v.findViewById(R.id.subtitleTextView)).setText(option.getSubtitle());

        return v;
    }
}
