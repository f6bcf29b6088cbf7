/*
 * Shows the toppings of one modifier group and lets the user add them to a running list of chosen
 * modifiers, then hands the list back. The group and the list chosen so far arrive in the
 * launching intent, and the adapter builds its rows from the group's sideLessModifiers plus that
 * list. Tapping a topping that is not yet shown marks it shown, sets it to the whole pizza and
 * appends it to the list. The save button returns the list and the group to the caller with
 * RESULT_OK.
 */
package com.jalriren.tableup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalriren.tableup.adapters.PizzaToppingListAdapter;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.MenuModifierGroup;

import java.util.ArrayList;

public class PizzaToppingsActivity extends AppCompatActivity {

    private ListView pizzaToppingsList;
    private PizzaToppingListAdapter pizzaToppingListAdapter;
    private MenuModifierGroup selectedMenuModifierGroup;
    private MenuModifier selectedMenuModifier;
    private Button saveToppingsButton;
    /**
     * Received from the caller, appended to on each newly shown topping, and returned whole on
     * save.
     */
    ArrayList<MenuModifier> theChosenModifiers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pizza_toppings);

        Intent intent = getIntent();
        selectedMenuModifierGroup = (MenuModifierGroup)intent.getSerializableExtra("selectedMenuModifierGroup");
        theChosenModifiers = (ArrayList<MenuModifier>)intent.getSerializableExtra("theChosenModifiers");


        saveToppingsButton = (Button)findViewById(R.id.saveToppingsButton);

        pizzaToppingsList = (ListView)findViewById(R.id.pizzaToppingsList);

        // The group extra must be present, since it is dereferenced here without a check.
        pizzaToppingListAdapter = new PizzaToppingListAdapter(this, R.layout.pizza_list_item, selectedMenuModifierGroup.sideLessModifiers(), theChosenModifiers);
        pizzaToppingsList.setAdapter(pizzaToppingListAdapter);

        pizzaToppingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMenuModifier = pizzaToppingListAdapter.getItem(position);

                // A topping already shown is ignored, so a second tap never appends a duplicate to
                // the list.
                if (selectedMenuModifier.isToppingShown() == true)
                {
                    //do nothing
                }
                else
                {
                    selectedMenuModifier.setToppingShown(true);
                    // A newly added topping always starts covering the whole pizza.
                    selectedMenuModifier.setPizzaType(MenuModifier.PizzaType.PizzaWhole);
                    theChosenModifiers.add(selectedMenuModifier);
                    // Redraws the rows so the newly shown topping is displayed.
                    pizzaToppingListAdapter.notifyDataSetChanged();
                }
            }
        });


        saveToppingsButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){

                Intent returnIntent = new Intent();
                // Saving returns the list even when no tap added anything to it.
                returnIntent.putExtra("theChosenModifiers", theChosenModifiers);
                returnIntent.putExtra("selectedMenuModifierGroup", selectedMenuModifierGroup);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

    }

}
