/*
 * Lets a user change one item already on the current ticket: its quantity and its modifier
 * choices. onCreate reads the ticket item, a chosen-modifier list, a list position and the
 * restaurant from the launching intent. It then sorts the menu item's modifier groups into pizza,
 * required and optional lists and pre-ticks the modifiers already saved on the item. Tapping a
 * required or optional group opens a single- or multi-choice dialog, which writes into
 * per-category maps keyed by group name. Tapping a pizza group opens PizzaToppingsActivity, and
 * its result reaches the pizza map through onActivityResult. saveChanges turns the maps back into
 * the item's modifier list and closes only when every required group has a choice, while the
 * remove button drops the item from the ticket instead.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalriren.tableup.adapters.SingleModifierListAdapter;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.MenuModifierGroup;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;
import com.jalriren.tableup.models.User;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MenuItemEditActivity extends AppCompatActivity {

    private Context context;
    private RelativeLayout back_dim_layout;
    private CGMenuItem selectedCGMenuItem;
    private TextView menuItemName;
    private TextView menuItemPrice;
    private TextView menuItemDescription;
    /**
     * Index of the ticked row in the single-choice dialog. -1 means no row is ticked, which is
     * also what indexOf gives when a saved modifier is not among the group's modifiers.
     */
    private int selectedModifier = -1;
    private Button saveChangesButton, removeButton;
    private ListView requiredChoicesList, optionalChoicesList, pizzaChoicesList;
    private TextView requiredChoicesHeader, optionalChoicesHeader;
    private PopupWindow modiferPopWindow;
    /**
     * Each menu modifier group is placed in exactly one of these three lists by onCreate, and
     * saveChanges walks them in this order: required, optional, pizza.
     */
    private List<MenuModifierGroup> requiredModifierGroups, optionalModifierGroups, pizzaModifierGroups;
    /**
     * Keyed by group name, so groups that share a name share one entry. Each value is the list
     * currently chosen for that group; onCreate only adds non-empty lists, so a group with nothing
     * saved has no entry.
     */
    private Map<String, List<MenuModifier>> selectedRequiredModifiersByGroupName, selectedOptionalModifiersByGroupName, selectedPizzaModifiersByGroupName;
    /**
     * Working list for whichever dialog is open. Each dialog starts it as a new list, so a list
     * already stored in a map is not edited by a later dialog.
     */
    private List<MenuModifier> selectedMenuModifiers;
    private ArrayAdapter<MenuModifierGroup> requiredModifierAdapter, optionalModifierAdapter, pizzaModifierAdapter;
    private SingleModifierListAdapter singleModifierListAdapter;
    /**
     * The group whose dialog or toppings screen was opened last. The dialog listeners read this
     * field when they fire, so it must not change while a dialog is showing.
     */
    private MenuModifierGroup selectedMenuModifierGroup;
    private Spinner quantitySpinner;
    /**
     * One-based quantity, while the spinner's position is zero-based.
     */
    private Integer quantity;
    private TicketItem selectedTicketItem;
    private Restaurant restaurant;
    /**
     * One flag array per group, keyed by the group's resource id and indexed like that group's
     * getModifiers(). The multi-choice dialog opens with these ticks.
     */
    private Map<String, boolean[]> selectedModifiersStateByGroupResourceId;
    /**
     * Chosen-modifier list from the launching intent. It is forwarded as received to the toppings
     * screen.
     */
    ArrayList<MenuModifier> theChosenModifiers;
    /**
     * Index of this item in the current ticket's item list. It is -1 when the intent has no
     * position, and then saveChanges does not write the item back into the list.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item_edit);

        context = this;
        selectedModifiersStateByGroupResourceId = new HashMap<>();
        requiredModifierGroups = new ArrayList<>();
        optionalModifierGroups = new ArrayList<>();
        pizzaModifierGroups = new ArrayList<>();
        selectedRequiredModifiersByGroupName = new LinkedHashMap<>();
        selectedOptionalModifiersByGroupName = new LinkedHashMap<>();
        selectedPizzaModifiersByGroupName = new LinkedHashMap<>();
        quantitySpinner = (Spinner) findViewById(R.id.quantitySpinner);

        Intent callingIntent = getIntent();

        // All four values arrive as extras on the launching intent, and the casts assume the
        // extras hold these types.
        selectedTicketItem = (TicketItem) callingIntent.getSerializableExtra("selectedTicketItem");
        theChosenModifiers = (ArrayList<MenuModifier>) callingIntent.getSerializableExtra("theChosenModifiers");
        position = callingIntent.getIntExtra("position", -1);
        restaurant = (Restaurant) callingIntent.getSerializableExtra("restaurant");
        // The menu item comes from the ticket item. Without a ticket item, selectedCGMenuItem
        // stays null and the name, price and description views are not filled.
        if (selectedTicketItem != null) {
            selectedCGMenuItem = selectedTicketItem.getMenuItem();
        }

        if (selectedCGMenuItem != null) {

            menuItemName = (TextView) findViewById(R.id.menuItemName);
            menuItemName.setText(selectedCGMenuItem.showItemName());

            menuItemPrice = (TextView) findViewById(R.id.menuItemPrice);
            menuItemDescription = (TextView) findViewById(R.id.menuItemDescription);

            NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);
            // Prices are stored as whole cents: 1250 becomes 12.5 and is shown as $12.50.
            // intValue() drops any fraction.
            String strPrice = fmt.format(selectedCGMenuItem.getPrice().intValue() / 100.0);
            menuItemPrice.setText(strPrice);
            menuItemDescription.setText(selectedCGMenuItem.getDescription());
        }

        requiredChoicesHeader = (TextView) findViewById(R.id.requiredChoicesHeader);
        optionalChoicesHeader = (TextView) findViewById(R.id.optionalChoicesHeader);
        requiredChoicesList = (ListView) findViewById(R.id.requiredChoicesList);
        optionalChoicesList = (ListView) findViewById(R.id.optionalChoicesList);
        pizzaChoicesList = (ListView) findViewById(R.id.pizzaChoicesList);
        back_dim_layout = (RelativeLayout) findViewById(R.id.bac_dim_layout);


        // The pizza flag is tested before the required flag, so a group marked both as pizza
        // toppings and as required is handled only as a pizza group.
        for (MenuModifierGroup menuModifierGroup : selectedCGMenuItem.getModifierGroups()) {
            if (menuModifierGroup.isIsPizzaToppings()) {
                pizzaModifierGroups.add(menuModifierGroup);
            } else if (menuModifierGroup.isRequired()) {
                requiredModifierGroups.add(menuModifierGroup);
            } else {
                optionalModifierGroups.add(menuModifierGroup);
            }

            //now in a HashMap, I'm tracking the selected state for each modifier within each modifier group by the modifier group resource id
            boolean[] selectedState = new boolean[menuModifierGroup.getModifiers().size()];
            // One flag per modifier, indexed in the same order as getModifiers(). The choices
            // already saved on the item (matched by resource id) start ticked and chosen.
            List<MenuModifier> chosenModifiers = new ArrayList<>();
            for (int i = 0; i < selectedState.length; i++) {
                for (TicketItemModifier ticketItemModifier : selectedTicketItem.getModifiers()) {
                    // Matching is by resource id, and every ticket modifier is checked against
                    // every group modifier. A resource id that appears twice on the ticket adds
                    // the modifier twice.
                    if (menuModifierGroup.getModifiers().get(i).getResourceId().equals(ticketItemModifier.getMenuModifier().getResourceId())) {
                        selectedState[i] = true;
                        // For pizza groups the ticket's own modifier object is kept, so the pizza
                        // type that saveChanges filters on is preserved. Other groups keep the
                        // group's own object, which is the one the dialogs' adapters return.
                        chosenModifiers.add(menuModifierGroup.isIsPizzaToppings() ? ticketItemModifier.getMenuModifier() : menuModifierGroup.getModifiers().get(i));
                    }
                }
            }
            // The nested conditional picks the map in the same pizza, required, optional order as
            // the sorting above.
            if (chosenModifiers.size() > 0) {
                (menuModifierGroup.isIsPizzaToppings() ? selectedPizzaModifiersByGroupName : menuModifierGroup.isRequired() ? selectedRequiredModifiersByGroupName : selectedOptionalModifiersByGroupName).put(menuModifierGroup.getName(), chosenModifiers);
            }
            // Every group gets a state array, even when nothing is chosen. The multi-choice dialog
            // looks one up for each group and clones it.
            selectedModifiersStateByGroupResourceId.put(menuModifierGroup.getResourceId(), selectedState);
        }

        if (requiredModifierGroups.size() > 0) {
            // Required rows are drawn red while their group has no chosen modifier and black once
            // it has one. Both colours are set because list rows are recycled, and
            // notifyDataSetChanged after a choice redraws them.
            requiredModifierAdapter = new ArrayAdapter<MenuModifierGroup>(this, android.R.layout.simple_list_item_1, requiredModifierGroups) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    MenuModifierGroup menuModifierGroup = getItem(position);

                    List<MenuModifier> selectedModifiers = selectedRequiredModifiersByGroupName.get(menuModifierGroup.getName());

                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    if (selectedModifiers == null || (selectedModifiers != null && selectedModifiers.size() == 0)) {
                        text.setTextColor(Color.RED);
                    } else {
                        text.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            requiredChoicesList.setAdapter(requiredModifierAdapter);
            requiredChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMenuModifierGroup = requiredModifierAdapter.getItem(position);
                    // The group's maximum picks the dialog. Exactly 1 opens the single-choice
                    // dialog, more than 1 or no maximum opens the multi-choice dialog, and 0 or a
                    // negative maximum opens nothing.
                    if (selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() == 1) {
                        singleModifierSelectionDialog();
                    } else if ((selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() > 1) || selectedMenuModifierGroup.getMaximum() == null) {
                        multiModifierSelectionDialog();
                    }
                }
            });
        } else {
            requiredChoicesHeader.setVisibility(View.GONE);
            requiredChoicesList.setVisibility(View.GONE);
        }

        if (pizzaModifierGroups.size() > 0) {
            pizzaModifierAdapter = new ArrayAdapter<MenuModifierGroup>(this, android.R.layout.simple_list_item_1, pizzaModifierGroups);
            pizzaChoicesList.setAdapter(pizzaModifierAdapter);
            pizzaChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMenuModifierGroup = pizzaModifierAdapter.getItem(position);

                    Intent pizzaToppingsIntent = new Intent(context, PizzaToppingsActivity.class);

                    // The toppings screen gets the group and the list from the launching intent,
                    // not the entry already stored in the pizza map for this group.
                    pizzaToppingsIntent.putExtra("selectedMenuModifierGroup", selectedMenuModifierGroup);
                    pizzaToppingsIntent.putExtra("theChosenModifiers", theChosenModifiers);

                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(pizzaToppingsIntent, 1);
                }
            });
        }

        if (optionalModifierGroups.size() > 0) {
            // Optional rows keep the default text colour, since an optional group may stay empty.
            optionalModifierAdapter = new ArrayAdapter<MenuModifierGroup>(this, android.R.layout.simple_list_item_1, optionalModifierGroups);
            optionalChoicesList.setAdapter(optionalModifierAdapter);
            optionalChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMenuModifierGroup = optionalModifierAdapter.getItem(position);
                    // Dispatch by maximum works the same way as for the required list.
                    if (selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() == 1) {
                        singleModifierSelectionDialog();
                    } else if ((selectedMenuModifierGroup.getMaximum() != null && selectedMenuModifierGroup.getMaximum() > 1) || selectedMenuModifierGroup.getMaximum() == null) {
                        multiModifierSelectionDialog();
                    }
                }
            });
        } else {
            // hide the optional modifier section if there are none //
            optionalChoicesHeader.setVisibility(View.GONE);
            optionalChoicesList.setVisibility(View.GONE);
        }

        saveChangesButton = (Button) findViewById(R.id.saveChangesButton);
        saveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveChanges closes the activity only when every required group has a choice.
                saveChanges();
            }
        });

        removeButton = (Button) findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item from the signed-in user's current ticket and closes without
                // running saveChanges, so any edits made on this screen are not applied.
                User.getCurrentUser(context).getCurrentTicket().removeTicketItem(selectedTicketItem);
                finish();
            }
        });

        quantity = selectedTicketItem.getQuantity();
        // Zero-based position: a quantity of 3 selects position 2.
        quantitySpinner.setSelection(quantity-1);

        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts back, so position 2 gives quantity 3. The value is only kept here and
                // reaches the ticket item when saveChanges runs.
                quantity = quantitySpinner.getSelectedItemPosition() + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Handles the toppings screen's result. Only request code 1 with RESULT_OK changes anything,
     * so a cancelled return leaves the pizza map as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1 ) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                ArrayList<MenuModifier> theChosenModifiers = (ArrayList<MenuModifier>) data.getSerializableExtra("theChosenModifiers");
                MenuModifierGroup selectedMenuModifierGroup = (MenuModifierGroup) data.getSerializableExtra("selectedMenuModifierGroup");
                // The returned list replaces the entry under the returned group's name. It is used
                // by saveChanges only when that name matches a group in pizzaModifierGroups.
                selectedPizzaModifiersByGroupName.put(selectedMenuModifierGroup.getName(), theChosenModifiers);
            }
        }
    }

    /**
     * Checklist dialog for selectedMenuModifierGroup, which the list click listeners set before
     * calling this.
     */
    void multiModifierSelectionDialog() {

        // When the group already has a saved list, a copy of it is edited. Checking and
        // unchecking change the stored list only when Save is pressed.
        selectedMenuModifiers = new ArrayList<MenuModifier>();

        // Only required and optional groups reach this dialog, so the required flag alone decides
        // which map to use.
        if (selectedMenuModifierGroup.isRequired()) {
            if (selectedRequiredModifiersByGroupName.get(selectedMenuModifierGroup.getName()) != null) {
                selectedMenuModifiers = new ArrayList<MenuModifier>(selectedRequiredModifiersByGroupName.get(selectedMenuModifierGroup.getName()));
            }
        } else {
            if (selectedOptionalModifiersByGroupName.get(selectedMenuModifierGroup.getName()) != null) {
                selectedMenuModifiers = new ArrayList<MenuModifier>(selectedOptionalModifiersByGroupName.get(selectedMenuModifierGroup.getName()));
            }
        }

        //here's where I'm building the alert dialog box itself, so we need a builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //title of the modifier group
        builder.setTitle(selectedMenuModifierGroup.getName());

        //here's where I create the adapter for the modifiers themselves, nested within the alert dialog class
        final ArrayAdapter<MenuModifier> arrayAdapter = new ArrayAdapter<MenuModifier>(context, android.R.layout.select_dialog_multichoice, selectedMenuModifierGroup.getModifiers());

        // A copy of the group's array from the map is handed to the dialog, so ticks persist
        // between openings of this group only once saved. Its indexes must line up with
        // getModifiers() and getModifierStrings().
        final boolean[] selectedState = selectedModifiersStateByGroupResourceId.get(selectedMenuModifierGroup.getResourceId()).clone();

        // Save is the only path that writes back. It stores the working list under the group's
        // name, puts the edited state array back and refreshes that category's list, which
        // recolours required rows. Closing the dialog any other way leaves both the map and the
        // state array unchanged.
        builder.setPositiveButton("Save Choices", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedMenuModifierGroup.isRequired()) {
                    selectedRequiredModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    requiredModifierAdapter.notifyDataSetChanged();
                } else {
                    selectedOptionalModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    optionalModifierAdapter.notifyDataSetChanged();
                }
                // Puts back the edited copy of the array with the saved list.
                selectedModifiersStateByGroupResourceId.put(selectedMenuModifierGroup.getResourceId(), selectedState);
                dialog.dismiss();
            }
        });

        //here's where an array of the string descriptions of the modifiers get added to alert dialog
        CharSequence[] cs = selectedMenuModifierGroup.getModifierStrings().toArray(new CharSequence[selectedMenuModifierGroup.getModifierStrings().size()]);
        final ArrayList<MenuModifier> seletedMenuModifierList = new ArrayList<MenuModifier>();

        builder.setAdapter(arrayAdapter, null);

        builder.setMultiChoiceItems(cs, selectedState, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                // Checking appends, so the saved list holds the pre-selected modifiers first and
                // then the others in tap order.
                if (isChecked) {
                    //adds the modifier of the clicked item to the selected modifiers
                    selectedMenuModifiers.add(arrayAdapter.getItem(whichButton));
                    selectedState[whichButton] = true;
                } else {
                    // Unchecking removes the first equal entry. If the modifier is not in the
                    // list, the list stays as it is.
                    if (selectedMenuModifiers.contains(arrayAdapter.getItem(whichButton))) {
                        selectedMenuModifiers.remove(arrayAdapter.getItem(whichButton));
                        selectedState[whichButton] = false;
                    }
                }
            }
        });

        builder.show();
    }

    /**
     * Single-choice dialog for selectedMenuModifierGroup. Unlike the checklist, each tap is stored
     * in the group's map at once.
     */
    void singleModifierSelectionDialog() {

        selectedMenuModifiers = new ArrayList<MenuModifier>();
        // The row ticked at first is this group's chosen modifier, if any.
        List<MenuModifier> chosenModifiers = (selectedMenuModifierGroup.isRequired() ? selectedRequiredModifiersByGroupName : selectedOptionalModifiersByGroupName).get(selectedMenuModifierGroup.getName());
        // Only the first saved modifier is looked up. For example, a saved [Rare] in a group of
        // [Rare, Medium, Well] gives index 0, while no entry, an empty list or a modifier not in
        // the group gives -1, so no row is ticked.
        selectedModifier = chosenModifiers != null && chosenModifiers.size() > 0 ? selectedMenuModifierGroup.getModifiers().indexOf(chosenModifiers.get(0)) : -1;

        //here's where I'm building the alert dialog box itself, so we need a builder
        AlertDialog.Builder  builder = new AlertDialog.Builder(context);
        //title of the modifier group
        builder.setTitle(selectedMenuModifierGroup.getName());
        //here's where I create the adapter for the modifiers themselves, nested within the alert dialog class
        singleModifierListAdapter = new SingleModifierListAdapter(context, R.layout.single_modifier_list_item, selectedMenuModifierGroup.getModifiers());
        // The custom adapter is given the same starting index that setSingleChoiceItems receives
        // below, and each tap updates both.
        singleModifierListAdapter.setSelectedIndex(selectedModifier);
        final ArrayAdapter<MenuModifier> arrayAdapter = singleModifierListAdapter;

        // Both buttons only close the dialog. The choice was already stored when its row was
        // tapped, so cancel does not undo it.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //here's where an array of the string descriptions of the modifiers get added to alert dialog
        CharSequence[]cs = selectedMenuModifierGroup.getModifierStrings().toArray(new CharSequence[selectedMenuModifierGroup.getModifierStrings().size()]);
        final ArrayList<MenuModifier> seletedMenuModifierList = new ArrayList<MenuModifier>();
        builder.setAdapter(arrayAdapter, null);
        // Row labels must follow the order of getModifiers(), because arrayAdapter.getItem(which)
        // turns the tapped index back into a modifier.
        builder.setSingleChoiceItems(cs, selectedModifier, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //replaces the selected modifiers with the modifier of the clicked item
                selectedMenuModifiers = new ArrayList<MenuModifier>();
                selectedMenuModifiers.add(arrayAdapter.getItem(which));
                selectedModifier = which;
                singleModifierListAdapter.setSelectedIndex(which);
                singleModifierListAdapter.notifyDataSetChanged();
                // Refreshing the category's list after storing redraws a required row black once
                // it has a choice.
                if (selectedMenuModifierGroup.isRequired()) {
                    selectedRequiredModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    requiredModifierAdapter.notifyDataSetChanged();
                } else {
                    selectedOptionalModifiersByGroupName.put(selectedMenuModifierGroup.getName(), selectedMenuModifiers);
                    optionalModifierAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.show();
    }

    /**
     * Rebuilds the ticket item's modifiers from the three maps, in the order required, optional,
     * pizza. Each chosen modifier becomes a TicketItemModifier with quantity 1 and an empty
     * string.
     */
    void saveChanges() {
            selectedTicketItem.setQuantity(quantity);
            // The quantity is set and the old modifiers are cleared before the required check.
            // Both happen even when the save is refused below.
            selectedTicketItem.getModifiers().clear();

            boolean missingRequired = false;


            if (requiredModifierGroups.size() > 0) {

                // The item is given the map itself, together with the flattened modifiers built
                // below.
                selectedTicketItem.setSelectedRequiredModifiersByGroupName(selectedRequiredModifiersByGroupName);

                // Walks the required groups in menu order and stops at the first one without a
                // choice, naming only that group in the alert. The item then keeps the modifiers
                // of the groups before it, and pressing save again clears and rebuilds the list.
                for (MenuModifierGroup menuModifierGroup : requiredModifierGroups) {
                    List<MenuModifier> requiredModifiers = selectedRequiredModifiersByGroupName.get(menuModifierGroup.getName());

                    if (requiredModifiers != null && requiredModifiers.size() > 0) {
                        for (MenuModifier menuModifier : requiredModifiers) {
                            TicketItemModifier ticketItemModifier = new TicketItemModifier(menuModifier, 1, "");
                            selectedTicketItem.getModifiers().add(ticketItemModifier);
                        }
                    } else {
                        //show alert and break
                        new AlertDialog.Builder(this)
                                .setTitle("Missing Required")
                                .setMessage("Please select " + menuModifierGroup.getName() + " before adding to cart")
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        missingRequired = true;
                        break;
                    }
                }

            }
        // Everything below, including writing the item back and finish(), runs only when no
        // required group is empty. Otherwise the activity stays open behind the alert.
        if (!missingRequired) {
            if (optionalModifierGroups.size() > 0) {

                selectedTicketItem.setSelectedOptionalModifiersByGroupName(selectedOptionalModifiersByGroupName);

                for (MenuModifierGroup menuModifierGroup : optionalModifierGroups) {
                    List<MenuModifier> optionalModifiers = selectedOptionalModifiersByGroupName.get(menuModifierGroup.getName());

                    // Optional groups with no choice are skipped without any alert.
                    if (optionalModifiers != null && optionalModifiers.size() > 0) {
                        for (MenuModifier menuModifier : optionalModifiers) {
                            TicketItemModifier ticketItemModifier = new TicketItemModifier(menuModifier, 1, "");
                            selectedTicketItem.getModifiers().add(ticketItemModifier);
                        }
                    }
                }
            }

            if (pizzaModifierGroups.size() > 0) {
                selectedTicketItem.setSelectedPizzaModifiersByGroupName(selectedPizzaModifiersByGroupName);
                for (MenuModifierGroup pizzaModifierGroup : pizzaModifierGroups) {
                    List<MenuModifier> pizzaModifiers = selectedPizzaModifiersByGroupName.get(pizzaModifierGroup.getName());
                    if (pizzaModifiers != null && pizzaModifiers.size() > 0) {
                        // Each chosen topping is sorted by its pizza type. A topping whose type is
                        // none of these three is not added to the ticket.
                        List<MenuModifier> wholeToppings = getPizzaModifiersByPizzaType(MenuModifier.PizzaType.PizzaWhole, pizzaModifiers);
                        List<MenuModifier> leftSideToppings = getPizzaModifiersByPizzaType(MenuModifier.PizzaType.PizzaLeft, pizzaModifiers);
                        List<MenuModifier> rightSideToppings = getPizzaModifiersByPizzaType(MenuModifier.PizzaType.PizzaRight, pizzaModifiers);

                        // Whole toppings come first. For example, toppings A (whole), B (left) and
                        // C (right) give the order A, the group's left-side modifier, B, the
                        // group's right-side modifier, C.
                        if (wholeToppings.size() > 0) {
                            for (MenuModifier wholeToppping : wholeToppings) {
                                //whole toppings are straight forward
                                TicketItemModifier whoShebangPizzaMod = new TicketItemModifier(wholeToppping, 1, "");
                                selectedTicketItem.getModifiers().add(whoShebangPizzaMod);
                            }
                        }

                        if (leftSideToppings.size() > 0) {
                            // A side's modifiers are added only when that side has at least one
                            // topping, and every group modifier flagged for that side is added.
                            for (MenuModifier menuModifier : pizzaModifierGroup.getModifiers()) {
                                if (menuModifier.isIsPizzaLeftSide()) {
                                    //adds the group's left side modifier before the left side toppings
                                    TicketItemModifier pizzaMod = new TicketItemModifier(menuModifier, 1, "");
                                    selectedTicketItem.getModifiers().add(pizzaMod);
                                }
                            }

                            for (MenuModifier pizzaTopping : leftSideToppings) {
                                TicketItemModifier toppingMod = new TicketItemModifier(pizzaTopping, 1, "");
                                selectedTicketItem.getModifiers().add(toppingMod);
                            }
                        }

                        if (rightSideToppings.size() > 0) {
                            // Same pattern as the left side, using the right-side flag.
                            for (MenuModifier menuModifier : pizzaModifierGroup.getModifiers()) {
                                if (menuModifier.isIsPizzaRightSide()) {
                                    //adds the group's right side modifier before the right side toppings
                                    TicketItemModifier pizzaMod = new TicketItemModifier(menuModifier, 1, "");
                                    selectedTicketItem.getModifiers().add(pizzaMod);
                                }
                            }

                            for (MenuModifier pizzaTopping : rightSideToppings) {
                                TicketItemModifier toppingMod = new TicketItemModifier(pizzaTopping, 1, "");
                                selectedTicketItem.getModifiers().add(toppingMod);
                            }
                        }
                    }
                }
            }
        // Puts the edited item into its slot in the current ticket's item list. When the intent
        // had no position, this step is skipped.
        if (position > -1) {
            User.getCurrentUser(this).getCurrentTicket().getTicketItems().set(position, selectedTicketItem);
        }

        finish();
        }
    }

    /**
     * Returns the modifiers whose pizza type equals pizzaType, keeping their input order, or an
     * empty list when nothing matches. The enum values are compared with ==.
     */
    List<MenuModifier> getPizzaModifiersByPizzaType(MenuModifier.PizzaType pizzaType, List<MenuModifier> menuModifiers) {
        List<MenuModifier> filteredMods = new ArrayList<>();

        for (MenuModifier menuModifier : menuModifiers) {
            if (menuModifier.getPizzaType() == pizzaType) {
                filteredMods.add(menuModifier);
            }
        }

        return filteredMods;
    }
}
