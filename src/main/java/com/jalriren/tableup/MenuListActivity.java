/*
 * Shows the POSMenu's items under group headers, fetched in the background. A tapped item is added
 * to the current user's cart before it is opened for editing. The fetch stores the groups in
 * menuItemGroups. onPostExecute then flattens them into menuRows, the adapter's backing list, as
 * group, its items, next group, and so on. The adapter draws headers bold and not clickable, and
 * draws items with name, price and description. The restaurant, menu and takeout date from the
 * intent are passed on to the edit and cart screens.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.MenuItemsWrapper;
import com.jalriren.tableup.models.wrappers.MenuItemsWrapper.MenuItemGroupItems;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The menu's items under their group names, from the server. A tap puts the item in the cart (the
 * current ticket) and opens it for editing; "View Cart" opens the cart.
 */
public class MenuListActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private POSMenu posMenu;
    private Date takeoutDate;
    private ListView menuItemListView;
    private Button viewCartButton;
    private ProgressDialog progressDialog;
    /**
     * Set by the background fetch and read by the click handler to find an item's group. It is
     * null until a fetch succeeds, but no item row exists before then.
     */
    private List<MenuItemGroupItems> menuItemGroups;
    /**
     * Holds MenuItemGroupItems headers mixed with CGMenuItem rows. The adapter holds this same
     * list, so it is cleared and refilled in place and never replaced.
     */
    private List<Object> menuRows = new ArrayList<Object>();
    private ArrayAdapter<Object> menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);

        context = this;
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        posMenu = (POSMenu) getIntent().getSerializableExtra("posMenu");
        takeoutDate = (Date) getIntent().getSerializableExtra("takeoutDate");
        setTitle(posMenu.getName());

        menuItemListView = (ListView) findViewById(R.id.menuItemListView);
        // group names are headers; the rows under them are the items
        menuAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_2, android.R.id.text1, menuRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass fills text1 from the row's toString. Both texts are overwritten
                // below, and the typeface is set in both branches because convertView may be a
                // recycled row of the other kind.
                View view = super.getView(position, convertView, parent);
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                Object row = getItem(position);
                if (row instanceof CGMenuItem) {
                    CGMenuItem menuItem = (CGMenuItem) row;
                    text1.setText(menuItem.showItemName());
                    text1.setTypeface(null, Typeface.NORMAL);
                    // Prices are in cents, so 1250 shows as "$12.50". The description follows
                    // after two spaces when there is one.
                    text2.setText(NumberFormat.getCurrencyInstance(Locale.US).format(menuItem.getPrice() / 100.0)
                            + (menuItem.getDescription() != null ? "  " + menuItem.getDescription() : ""));
                } else {
                    text1.setText(((MenuItemGroupItems) row).getName());
                    text1.setTypeface(null, Typeface.BOLD);
                    text2.setText("");
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Headers are disabled, so taps reach the click listener only for CGMenuItem rows.
                return getItem(position) instanceof CGMenuItem;
            }
        };
        menuItemListView.setAdapter(menuAdapter);
        menuItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only enabled rows get here, so this row is a CGMenuItem.
                CGMenuItem menuItem = (CGMenuItem) menuAdapter.getItem(position);
                TicketItem ticketItem = new TicketItem();
                ticketItem.setMenuItem(menuItem);
                ticketItem.setQuantity(1);
                // The group is found by list membership, using CGMenuItem's equals. The loop does
                // not stop early, so if the item is in several groups the last match wins. If it
                // is in none, the group id stays unset.
                for (MenuItemGroupItems menuItemGroup : menuItemGroups) {
                    if (menuItemGroup.getMenuItems().contains(menuItem)) {
                        ticketItem.setMenuItemGroupId(menuItemGroup.getMenuItemGroupId());
                    }
                }
                // The item is added to the cart at once, before editing, and its index is passed
                // as "position". This needs a current user whose current ticket exists.
                List<TicketItem> cartItems = User.getCurrentUser(context).getCurrentTicket().getTicketItems();
                cartItems.add(ticketItem);

                Intent intent = new Intent(context, MenuItemEditActivity.class);
                intent.putExtra("selectedTicketItem", ticketItem);
                intent.putExtra("theChosenModifiers", new ArrayList<MenuModifier>());
                intent.putExtra("position", cartItems.size() - 1);
                intent.putExtra("restaurant", restaurant);
                startActivity(intent);
            }
        });

        viewCartButton = (Button) findViewById(R.id.viewCartButton);
        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CartActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("posMenu", posMenu);
                intent.putExtra("takeoutDate", takeoutDate);
                startActivity(intent);
            }
        });

        // The fetch runs on every onCreate. Rows appear only when it completes.
        new getMenuItemsForPOSMenu().execute();
    }

    private class getMenuItemsForPOSMenu extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Shown before the request starts, and dismissed in onPostExecute whether or not the
            // request succeeded.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching menu...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The base URL and prefix come from string resources. The menu is chosen by posMenuId
            // in the query.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/posMenuMobileAPI/getMenuItemsForPOSMenu";
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            builder.queryParam("posMenuId", posMenu.getPosMenuId());

            RestTemplate restTemplate = new RestTemplate();
            // Jackson is added so the JSON body maps onto MenuItemsWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                MenuItemsWrapper response = restTemplate.getForObject(builder.build().toUriString(), MenuItemsWrapper.class);
                // A null body or null groups counts as a failure, the same as an exception.
                if (response != null && response.getMenuItemGroups() != null) {
                    menuItemGroups = response.getMenuItemGroups();
                    return true;
                }
            } catch (Exception e) {
                // Any exception is only printed, and the task returns false so the alert is shown.
                System.out.println(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                // Flattening example: groups A (with x, y) and B (with z) become the rows A, x, y,
                // B, z.
                menuRows.clear();
                for (MenuItemGroupItems menuItemGroup : menuItemGroups) {
                    menuRows.add(menuItemGroup);
                    menuRows.addAll(menuItemGroup.getMenuItems());
                }
                menuAdapter.notifyDataSetChanged();
            } else {
                // On failure the list stays as it was, which is empty on the first load. The
                // dialog only closes and nothing is retried.
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong while fetching the menu.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }
}
