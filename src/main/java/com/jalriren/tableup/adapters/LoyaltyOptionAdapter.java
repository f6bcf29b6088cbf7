/*
 * Fills one list from a mixed list of LoyaltyOption and RewardBlock items. Each row is inflated
 * from the layout given to the constructor, and its two text fields are filled according to the
 * item's class. That layout must contain titleTextView and subtitleTextView.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.LoyaltyOption;
import com.jalriren.tableup.models.RewardBlock;

import java.util.List;

/**
 * Adapter for the loyalty rows: a LoyaltyOption shows its title and subtitle, a RewardBlock its name
 * and description.
 */
public class LoyaltyOptionAdapter extends ArrayAdapter<Object> {
    /**
     * Kept because getView inflates this layout itself rather than through the base class.
     */
    private int resource;

    public LoyaltyOptionAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        TextView subtitleTextView = (TextView) v.findViewById(R.id.subtitleTextView);

        Object o = getItem(position);
        // Items of any other class set no text, so a recycled row keeps whatever it showed before.
        if (o instanceof LoyaltyOption) {
            titleTextView.setText(((LoyaltyOption) o).getTitle());
            subtitleTextView.setText(((LoyaltyOption) o).getSubtitle());
        }
        else if (o instanceof RewardBlock) {
            titleTextView.setText(((RewardBlock) o).getName());
            subtitleTextView.setText(((RewardBlock) o).getRewardBlockDescription());
        }

        return v;
    }
}
