/*
 * Fills each row of a restaurant list from the Restaurant at that position, inflating the row
 * layout only when no recycled view is offered. It sets the name, a one-line address and a
 * distance label. The selected index is only stored and returned for callers; getView never reads
 * it.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.Restaurant;

import java.util.List;

public class RestaurantListAdapter extends ArrayAdapter {
    private Context context;
    /**
     * -1 stands for no selected row.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public RestaurantListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Only this constructor stores the context field; getView relies on getContext() instead, so
     * rows draw the same from either constructor.
     */
    public RestaurantListAdapter(Context context, int resource, List<Restaurant> restaurants) {
        super(context, resource, restaurants);
        this.context = context;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null convertView means there is no recycled row; inflating with the parent but
        // attachToRoot false applies the list's layout params without adding the row to the list.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.location_list_item, parent, false);
        }

        final Restaurant restaurant = (Restaurant) getItem(position);

        if (restaurant != null) {
            TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);
            TextView distanceTextView = (TextView) v.findViewById(R.id.distanceTextView);

            if (nameTextView != null) {
                nameTextView.setText(restaurant.getName());
            }

            if (addressTextView != null) {
                addressTextView.setText(restaurant.getAddress1() + " - " + restaurant.getCityName() + ", " + restaurant.getState());
            }

            if (distanceTextView != null) {
                Double distance = restaurant.getDistance();

                // Distance is shown with two decimals, e.g. 3.456 becomes "3.46 mi"; a null
                // distance leaves the label's current text untouched.
                if (distance != null) {
                    distanceTextView.setText(String.format("%.2f mi", distance));
                }
            }
        }

        return v;
    }
}
