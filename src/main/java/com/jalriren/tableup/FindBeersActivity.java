/*
 * Shows a restaurant's beer list web page in a WebView. With a restaurant extra the page loads at
 * once. Without one, LongRunningGetRestaurants fetches the group's restaurants in the background
 * into the restaurants field, onPostExecute fills the list with their names, and tapping a row
 * opens that restaurant's page. The list and the WebView share the screen: showBeerList hides the
 * list and shows the page.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalriren.tableup.models.Restaurant;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a restaurant's beer list page (BeerMenus, else Untappd). Without a "restaurant" extra the
 * group's restaurants are listed first to pick one.
 */
public class FindBeersActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    /**
     * Filled by the background task and read by the click listener. Names are added in this order,
     * so list row n is restaurants.get(n).
     */
    private List<Restaurant> restaurants = new ArrayList<Restaurant>();
    private ListView restaurantListView;
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_beers);

        context = this;
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");

        restaurantListView = (ListView) findViewById(R.id.restaurantListView);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on for the beer pages. The plain WebViewClient keeps link taps
        // loading inside this WebView instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        restaurantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showBeerList(restaurants.get(position));
            }
        });

        // When a restaurant is passed, the fetch is skipped and restaurants stays empty.
        if (restaurant != null) {
            showBeerList(restaurant);
        } else {
            new LongRunningGetRestaurants().execute();
        }
    }

    /**
     * Loads the restaurant's beer list page, with the scheme the connect links use.
     */
    private void showBeerList(Restaurant r) {
        String url = null;
        if (r.getBeermenusURL() != null && r.getBeermenusURL().length() > 0) {
            url = "https://" + r.getBeermenusURL();
        } else if (r.getUntappdURL() != null && r.getUntappdURL().length() > 0) {
            url = "http://" + r.getUntappdURL();
        }

        // With neither URL set, an alert appears and the screen keeps whatever it was showing,
        // list or earlier page.
        if (url == null) {
            new AlertDialog.Builder(context)
                    .setTitle("Currently Unavailable")
                    .setMessage("Currently Unavailable")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            setTitle(r.getName());
            // Once a page is shown, nothing in this screen shows the list again.
            restaurantListView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * Fetches every page of the group's restaurants into restaurants.
     */
    private class LongRunningGetRestaurants extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs on the background thread. Any exception becomes false, so onPostExecute
                // shows the error alert instead of a list.
                restaurants.addAll(RestaurantListActivity.getGroupRestaurants(FindBeersActivity.this));
                return true;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching Restaurants...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Names are added in the same order as restaurants, which keeps row positions aligned
            // with the click listener's lookup.
            if (success) {
                List<String> names = new ArrayList<String>();
                for (Restaurant r : restaurants) {
                    names.add(r.getName());
                }
                restaurantListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
            } else {
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong.  Please try again.")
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
