/*
 * Builds each cart row from a mixed list, branching on the row's runtime type.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the rows of Ticket.generateAllCartItems(): a TicketItem shows its quantity, name,
 * modifiers and line price ((item + modifiers) x quantity, in cents); a Reward shows its name.
 */
public class CartListAdapter extends ArrayAdapter<Object> {
    public CartListAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.cart_list_item, parent, false);
        }

        TextView itemNameTextView = (TextView) v.findViewById(R.id.itemNameTextView);
        TextView itemModifiersTextView = (TextView) v.findViewById(R.id.itemModifiersTextView);
        TextView itemPriceTextView = (TextView) v.findViewById(R.id.itemPriceTextView);
        Object row = getItem(position);

        // Any row that is not a TicketItem is cast to Reward, so the list holds only these two
        // types.
        if (row instanceof TicketItem) {
            TicketItem ticketItem = (TicketItem) row;
            int price = ticketItem.getMenuItem().getPrice();
            StringBuilder modifiers = new StringBuilder();
            for (TicketItemModifier modifier : ticketItem.getModifiers()) {
                // A modifier without a price adds 0. Example: an 850-cent item with modifiers of
                // 100 and null at quantity 2 gives (850 + 100) * 2 = 1900 cents, shown as $19.00.
                price += modifier.getMenuModifier().getPrice() == null ? 0 : modifier.getMenuModifier().getPrice();
                // A comma separator goes before every modifier name except the first.
                modifiers.append(modifiers.length() > 0 ? ", " : "").append(modifier.getMenuModifier().showItemName());
            }
            itemNameTextView.setText(ticketItem.getQuantity() + " x " + ticketItem.getMenuItem().showItemName());
            itemModifiersTextView.setText(modifiers);
            // The multiplication is done in int cents before dividing by 100.0. Locale.US fixes
            // the dollar format whatever the device locale.
            itemPriceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(price * ticketItem.getQuantity() / 100.0));
        } else {
            itemNameTextView.setText(((Reward) row).getName());
            itemModifiersTextView.setText("Reward (tap to remove)");
            // Every branch sets all three views, so a recycled row never keeps text from an item
            // row.
            itemPriceTextView.setText("");
        }
        return v;
    }
}
