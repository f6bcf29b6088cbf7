/*
 * Lists pizza toppings with a side selector on each row and keeps a caller-owned list of chosen
 * toppings in step with the rows. The constructor matches toppings to chosen entries by resource
 * id and puts the row's own object into the chosen list. After that, a change made on a row edits
 * the chosen entry itself. getView sets each selector from its topping and then attaches a
 * listener that writes the user's choice back. Picking "None" hides the selector, removes the
 * topping from the chosen list and redraws.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.MenuModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for pizza topping rows. A chosen topping (toppingShown) shows its side: left, whole or
 * right; "None" takes it off the chosen list.
 */
public class PizzaToppingListAdapter extends ArrayAdapter<MenuModifier> {
    /**
     * This is the caller's list, not a copy, so additions and removals made here are seen by the
     * caller.
     */
    private ArrayList<MenuModifier> chosenModifiers;

    /**
     * Toppings already in the chosen list (the same resource id) are marked shown with their side,
     * and the chosen entry becomes the row's topping.
     */
    public PizzaToppingListAdapter(Context context, int resource, List<MenuModifier> objects, ArrayList<MenuModifier> chosenModifiers) {
        super(context, resource, objects);
        this.chosenModifiers = chosenModifiers;

        // Every topping is checked against every chosen entry, so 10 toppings and 3 chosen entries
        // make 30 resource id comparisons.
        for (MenuModifier topping : objects) {
            for (int i = 0; i < chosenModifiers.size(); i++) {
                if (topping.getResourceId().equals(chosenModifiers.get(i).getResourceId())) {
                    topping.setToppingShown(true);
                    topping.setPizzaType(chosenModifiers.get(i).getPizzaType());
                    // Swapping in the row's object lets the later chosenModifiers.remove(topping)
                    // in getView find this exact object.
                    chosenModifiers.set(i, topping);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.pizza_list_item, parent, false);
        }

        final MenuModifier topping = getItem(position);
        RadioGroup sideGroup = (RadioGroup) v.findViewById(R.id.pizzaSideRadioGroup);
        ((TextView) v.findViewById(R.id.toppingNameTextView)).setText(topping.toString());

        // The old listener is cleared first because check() below fires it. On a recycled row,
        // that listener still holds the previous topping and would overwrite its side.
        sideGroup.setOnCheckedChangeListener(null);
        sideGroup.setVisibility(topping.isToppingShown() ? View.VISIBLE : View.GONE);
        // Any type other than left or right, including PizzaNone, selects the whole-pizza button.
        if (topping.getPizzaType() == MenuModifier.PizzaType.PizzaLeft) {
            sideGroup.check(R.id.pizzaLeftRadioButton);
        } else if (topping.getPizzaType() == MenuModifier.PizzaType.PizzaRight) {
            sideGroup.check(R.id.pizzaRightRadioButton);
        } else {
            sideGroup.check(R.id.pizzaWholeRadioButton);
        }

        // The final topping captured here is this row's current item, so each listener edits only
        // that topping.
        sideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pizzaLeftRadioButton) {
                    topping.setPizzaType(MenuModifier.PizzaType.PizzaLeft);
                } else if (checkedId == R.id.pizzaRightRadioButton) {
                    topping.setPizzaType(MenuModifier.PizzaType.PizzaRight);
                } else if (checkedId == R.id.pizzaWholeRadioButton) {
                    topping.setPizzaType(MenuModifier.PizzaType.PizzaWhole);
                } else if (checkedId == R.id.pizzaNoneRadioButton) {
                    topping.setPizzaType(MenuModifier.PizzaType.PizzaNone);
                    topping.setToppingShown(false);
                    chosenModifiers.remove(topping);
                    notifyDataSetChanged();
                }
            }
        });
        return v;
    }
}
