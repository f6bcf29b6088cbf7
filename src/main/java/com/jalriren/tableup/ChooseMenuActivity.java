/*
 * Lets the user pick a menu after a dining option has been chosen. When at least one menu is
 * available, it lists those menus. A pick then goes to table selection for dine-in, or otherwise
 * to the menu screen along with any take-out date. When no menu is available, a take-out-later
 * choice gets an alert that closes the screen. Any other case lists the menus for the dining type
 * with their times, and a pick goes to the menu if that menu is available now or to an
 * availability screen if not. Each path finishes this activity after starting the next one.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalriren.tableup.adapters.MenuTimeListAdapter;
import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class ChooseMenuActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private DiningOption selectedDiningOption;
    private POSMenu selectedPOSMenu;
    private List<POSMenu> posMenus;
    private List<POSMenu> availablePOSMenus;
    private List<POSMenu> unavailablePOSMenus;
    private ArrayAdapter<POSMenu> adapter;
    private MenuTimeListAdapter timeAdapter;
    private ListView posMenuListView;
    /**
     * Decides which of the two list modes onCreate sets up.
     */
    private Boolean anyAvailableMenus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_menu);

        context = this;
        anyAvailableMenus = false;

        Intent activityIntent = getIntent();
        restaurant = (Restaurant)activityIntent.getExtras().getSerializable("restaurant");
        selectedDiningOption = (DiningOption)activityIntent.getExtras().getSerializable("selectedDiningOption");
        posMenus = (ArrayList<POSMenu>)activityIntent.getSerializableExtra("posMenus");
        availablePOSMenus = (ArrayList<POSMenu>)activityIntent.getSerializableExtra("availablePOSMenus");
        posMenuListView = (ListView)findViewById(R.id.posMenuListView);

        // A missing list counts the same as an empty one.
        if (availablePOSMenus != null && availablePOSMenus.size() > 0) {
            anyAvailableMenus = true;
        }

        // A later take-out with no menus ends here: pressing OK finishes the activity and returns
        // to the previous screen.
        if (!anyAvailableMenus && selectedDiningOption != null && selectedDiningOption.getDiningType().getName().equals("TAKEOUTLATER")) {
            new AlertDialog.Builder(context).setTitle("No Menus Available")
                    .setMessage("Orders cannot be placed to be ready on the date and time you selected.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    finish();
                }
            }).show();
            // Returning stops the rest of onCreate from setting up a list behind the alert.
            return;
        }

        // A restaurant with dining options filters by the selected type; a restaurant without any
        // shows every menu.
        if (restaurant.getDiningOptions().size() > 0) {
            unavailablePOSMenus = getUnavailablePOSMenusForDiningOption(selectedDiningOption);
        }
        else {
            unavailablePOSMenus = posMenus;
        }

        if (anyAvailableMenus) {
            // Rows use the platform's single-line layout, which displays each POSMenu's
            // toString().
            adapter = new ArrayAdapter<POSMenu>(this, android.R.layout.simple_list_item_1, availablePOSMenus);
            posMenuListView.setAdapter(adapter);

            posMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        final int position, final long id) {
                    selectedPOSMenu = adapter.getItem(position);

                    // Dine-in picks a table next; every other type, or none, goes straight to the menu.
                    if (selectedDiningOption != null && selectedDiningOption.getDiningType().getName().equals("DINEIN")) {
                        Intent intent = new Intent(context, ChooseTableActivity.class);
                        intent.putExtra("posMenu",selectedPOSMenu);
                        intent.putExtra("restaurant",restaurant);

                        startActivity(intent);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(context, MenuListActivity.class);
                        intent.putExtra("restaurant",restaurant);
                        intent.putExtra("posMenu",selectedPOSMenu);
                        // Forwards the take-out date the caller supplied, or null if it sent none;
                        // only this path passes it on.
                        intent.putExtra("takeoutDate", getIntent().getSerializableExtra("takeoutDate"));

                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
        else {

            // This list holds menus for the type whatever their availability, so the click handler
            // checks availability again for each pick.
            timeAdapter = new MenuTimeListAdapter(this, R.layout.menu_times_list_item, unavailablePOSMenus);
            posMenuListView.setAdapter(timeAdapter);

            posMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        final int position, final long id) {
                    selectedPOSMenu = timeAdapter.getItem(position);

                    //If it's currently available, go to MenuListActivity
                    if (Boolean.TRUE.equals(selectedPOSMenu.getMenuCurrentlyAvailable())) {
                        Intent intent = new Intent(context, MenuListActivity.class);
                        intent.putExtra("restaurant",restaurant);
                        intent.putExtra("posMenu",selectedPOSMenu);

                        startActivity(intent);
                        finish();
                    }
                    //The menu isn't currently available, so go to the activity that lets the user know when it's available
                    else {
                        Intent intent = new Intent(context, MenuAvailabilityActivity.class);
                        intent.putExtra("posMenu", selectedPOSMenu);

                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Unlike the filter on the dining-option screen, this one keeps menus for the type whatever
     * their availability. Example: for DINEIN, both Lunch (available) and Dinner (unavailable) are
     * kept when each lists a DINEIN option. A menu that lists the type twice is added twice.
     */
    private List<POSMenu> getUnavailablePOSMenusForDiningOption(DiningOption selectedDiningOption) {
        List<POSMenu> posMenusForDiningOption = new ArrayList<POSMenu>();

        for (POSMenu posMenu:posMenus) {
            for (DiningOption diningOption : posMenu.getDiningOptions()) {
                if (selectedDiningOption.getDiningType().getName().equals(diningOption.getDiningType().getName())) {
                    posMenusForDiningOption.add(posMenu);
                }
            }
        }

        return posMenusForDiningOption;
    }
}
