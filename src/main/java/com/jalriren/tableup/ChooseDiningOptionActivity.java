/*
 * Lists the restaurant's dining options and routes the user to the next ordering screen for the
 * option tapped. The restaurant, the full menu list and the available menu list come from the
 * launching intent. On a tap, the available list is recomputed for the chosen option's dining
 * type. The signed-in user's current ticket then takes the option's id and has its table name and
 * table resource id cleared. The dining type name picks the next screen: dine-in and take-out-now
 * skip the menu chooser when exactly one menu fits, take-out-later asks for a date, and
 * third-party opens the option's URL.
 */
package com.jalriren.tableup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.tableup.adapters.DineInItemAdapter;
import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;

import java.util.ArrayList;
import java.util.List;

public class ChooseDiningOptionActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private List<POSMenu> posMenus;
    private List<POSMenu> availablePOSMenus;
    private ListView diningOptionListView;
    private DineInItemAdapter dineInItemAdapter;
    private DiningOption selectedDiningOption;
    private Boolean anyAvailableMenus;
    private Boolean isDineIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_dining_option);

        context = this;
        anyAvailableMenus = false;

        Intent activityIntent = getIntent();
        restaurant = (Restaurant)activityIntent.getExtras().getSerializable("restaurant");
        posMenus = (ArrayList<POSMenu>)activityIntent.getSerializableExtra("posMenus");
        // The list received here is replaced on every tap by one filtered for the tapped option.
        availablePOSMenus = (ArrayList<POSMenu>)activityIntent.getSerializableExtra("availablePOSMenus");

        diningOptionListView = (ListView)findViewById(R.id.diningOptionListView);
        // The rows are the restaurant's dining options, so a tapped position maps to an option
        // through the adapter.
        dineInItemAdapter = new DineInItemAdapter(this, R.layout.dine_in_list_item, restaurant.getDiningOptions());
        diningOptionListView.setAdapter(dineInItemAdapter);

        diningOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                Intent intent = null;

                selectedDiningOption = dineInItemAdapter.getItem(position);
                // Recomputed from posMenus so the list matches the tapped type rather than
                // whatever list the caller passed.
                availablePOSMenus = getAvailablePOSMenusForDiningOption(selectedDiningOption);
                // The current ticket is user state shared with other screens; clearing both table
                // fields stops a table picked for an earlier choice from staying on the ticket.
                User.getCurrentUser(context).getCurrentTicket().setDiningOptionId(selectedDiningOption.getDiningOptionId());
                User.getCurrentUser(context).getCurrentTicket().setPosTableName(null);
                User.getCurrentUser(context).getCurrentTicket().setPosTableResourceId(null);

                // Dining types are matched by exact, case-sensitive name strings.
                if (selectedDiningOption.getDiningType().getName().equals("DINEIN")) {
                    isDineIn = true;

                    // Exactly one available menu leaves nothing to choose, so it goes straight to
                    // table selection; zero menus, or two or more, go through ChooseMenuActivity,
                    // which handles the case with no menus.
                    if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                        intent = new Intent(context, ChooseTableActivity.class);
                        intent.putExtra("posMenu",availablePOSMenus.get(0));
                        intent.putExtra("restaurant",restaurant);
                    }
                    else {
                        intent = new Intent(context, ChooseMenuActivity.class);
                        //Send over the POSMenu's so that we can show the times for the ones that aren't available
                        ArrayList<POSMenu> tmpMenus = new ArrayList<POSMenu>();
                        // Both lists are copied into ArrayLists so they can travel as Serializable
                        // extras.
                        tmpMenus.addAll(posMenus);
                        ArrayList<POSMenu> tmpAvailableMenus = new ArrayList<POSMenu>();
                        tmpAvailableMenus.addAll(availablePOSMenus);
                        intent.putExtra("availablePOSMenus",tmpAvailableMenus);
                        intent.putExtra("posMenus",tmpMenus);
                        intent.putExtra("restaurant",restaurant);
                        intent.putExtra("selectedDiningOption",selectedDiningOption);
                    }

                }
                else if (selectedDiningOption.getDiningType().getName().equals("TAKEOUTNOW")) {
                    // Uses the same one-menu shortcut as dine-in, but goes straight to the menu
                    // because take-out needs no table.
                    if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                        intent = new Intent(context, MenuListActivity.class);
                        intent.putExtra("restaurant",restaurant);
                        intent.putExtra("posMenu",availablePOSMenus.get(0));
                    }
                    else {
                        intent = new Intent(context, ChooseMenuActivity.class);
                        //Send over the POSMenu's so that we can show the times for the ones that aren't available
                        ArrayList<POSMenu> tmpMenus = new ArrayList<POSMenu>();
                        tmpMenus.addAll(posMenus);
                        ArrayList<POSMenu> tmpAvailableMenus = new ArrayList<POSMenu>();
                        tmpAvailableMenus.addAll(availablePOSMenus);
                        intent.putExtra("availablePOSMenus",tmpAvailableMenus);
                        intent.putExtra("posMenus",tmpMenus);
                        intent.putExtra("restaurant",restaurant);
                        intent.putExtra("selectedDiningOption",selectedDiningOption);
                    }
                }
                else if (selectedDiningOption.getDiningType().getName().equals("TAKEOUTLATER")) {
                    // Only the option and the restaurant are sent; no menu list goes to the date
                    // screen.
                    intent = new Intent(context, TakeoutLaterDateActivity.class);
                    intent.putExtra("selectedDiningOption",selectedDiningOption);
                    intent.putExtra("restaurant",restaurant);
                }
                else if (selectedDiningOption.getDiningType().getName().equals("THIRDPARTY")) {
                    intent = new Intent(context, WebActivity.class);
                    // If a WebActivity is already in the task, the activities above it are cleared
                    // and that instance receives the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", selectedDiningOption.getThirdPartyURL());
                }

                startActivity(intent);
                // Finishing here means pressing back on the next screen skips this one.
                finish();
            }
        });
    }

    /**
     * Keeps each menu that is currently available and lists a dining option with the same type
     * name as the given one; a null availability flag counts as unavailable. Every option of every
     * menu is checked, so a menu that lists the type twice is added twice. Example: for a DINEIN
     * option with Lunch (DINEIN, available), Dinner (DINEIN, unavailable) and Brunch (TAKEOUTNOW,
     * available), the result is [Lunch].
     */
    private List<POSMenu> getAvailablePOSMenusForDiningOption(DiningOption option) {
        List<POSMenu> posMenusForDiningOption = new ArrayList<POSMenu>();

        for (POSMenu posMenu:posMenus) {
            for (DiningOption diningOption : posMenu.getDiningOptions()) {
                if (option.getDiningType().getName().equals(diningOption.getDiningType().getName()) && Boolean.TRUE.equals(posMenu.getMenuCurrentlyAvailable())) {
                    posMenusForDiningOption.add(posMenu);
                }
            }
        }

        return posMenusForDiningOption;
    }
}
