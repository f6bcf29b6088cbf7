/*
 * Binds each Ticket in the list to a check_history_list_item row, filling four text fields from
 * that ticket. A missing restaurant or total shows as an empty string, and a null open flag shows
 * "Closed".
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.Ticket;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * A past check: its number, restaurant, total and whether it is still open.
 */
public class CheckHistoryAdapter extends ArrayAdapter<Ticket> {

    public CheckHistoryAdapter(Context context, int resource, List<Ticket> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is; a new row is inflated only when the list passes none.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.check_history_list_item, parent, false);
        }

        // The total is read as cents and divided by 100.0 before US currency formatting, so a
        // total of 1250 shows as $12.50.
        Ticket ticket = getItem(position);

        ((TextView) v.findViewById(R.id.checkNumberTextView)).setText("Check #" + ticket.getTicketId());
        ((TextView) v.findViewById(R.id.checkRestaurantTextView)).setText(ticket.getRestaurant() != null ? ticket.getRestaurant().getName() : "");
        ((TextView) v.findViewById(R.id.checkTotalTextView)).setText(ticket.getTotal() != null ? NumberFormat.getCurrencyInstance(Locale.US).format(ticket.getTotal() / 100.0) : "");
        ((TextView) v.findViewById(R.id.checkStatusTextView)).setText(ticket.isOpen() != null && ticket.isOpen() ? "Open" : "Closed");

        return v;
    }
}
