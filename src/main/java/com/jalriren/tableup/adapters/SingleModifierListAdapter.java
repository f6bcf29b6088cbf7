/*
 * Shows menu modifiers with one radio button per row, checking only the row whose position equals
 * the stored selected index. Radio states are set only in getView, so after setSelectedIndex the
 * list must be redrawn for the change to show. Each row also shows the modifier's name and its
 * price formatted as US currency.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.MenuModifier;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SingleModifierListAdapter extends ArrayAdapter {
    /**
     * -1 matches no position, so no radio is checked until a selection is set.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public SingleModifierListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SingleModifierListAdapter(Context context, int resource, List<MenuModifier> members) {
        super(context, resource, members);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.single_modifier_list_item, null);
        }

        MenuModifier mod = (MenuModifier)getItem(position);

        if (mod != null) {
            TextView mName = (TextView)v.findViewById(R.id.modifierNameLabel);
            TextView mPrice = (TextView)v.findViewById(R.id.modifierPriceLabel);
            RadioButton singleModifierRadioButton = (RadioButton)v.findViewById(R.id.singleModifierRadioButton);

            // Both states are set every time because a reused row may still be checked from the
            // position it showed before.
            if(selectedIndex == position){
                singleModifierRadioButton.setChecked(true);
            } else {
                singleModifierRadioButton.setChecked(false);
            }

            if(mName != null){
                mName.setText(mod.getName());
            }

            // A fixed US locale gives dollar formatting whatever the device's locale is.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);

            // The price is taken as whole cents: 150 formats as "$1.50", and 0 or none as "$0.00".
            String price = formatter.format((mod.getPrice() == null ? 0 : mod.getPrice().intValue()) / 100.0);

            if(mPrice != null){
                mPrice.setText(price);
            }
        }

        return v;
    }
}
