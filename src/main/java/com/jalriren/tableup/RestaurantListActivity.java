/*
 * Loads every restaurant of the configured group in a background task and lists them; tapping one
 * opens JoinCheckActivity with that restaurant. getGroupRestaurants pages through the server by
 * offset until the reported total is reached. It is static and takes a Context, so it uses none of
 * this activity's state. The task appends the result to restaurants and only then builds the
 * adapter over that list.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.tableup.adapters.RestaurantListAdapter;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.wrappers.RestaurantReturnWrapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The group's restaurants; a tap connects to a check at that restaurant (JoinCheckActivity).
 */
public class RestaurantListActivity extends AppCompatActivity {

    private Context context;
    private ListView restaurantsList;
    private RestaurantListAdapter restaurantListAdapter;
    /**
     * Filled once by the task. The adapter is built on this same list.
     */
    private List<Restaurant> restaurants = new ArrayList<Restaurant>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_list);

        context = this;
        getSupportActionBar().setTitle("Choose a Location");

        restaurantsList = (ListView) findViewById(R.id.restaurantsList);
        // Rows exist only after the adapter is set, so restaurantListAdapter is never null when a
        // tap arrives.
        restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, JoinCheckActivity.class);
                intent.putExtra("restaurant", (Restaurant) restaurantListAdapter.getItem(position));
                startActivity(intent);
            }
        });

        new LongRunningGetRestaurants().execute();
    }

    /**
     * Every restaurant of the group: the server sends a page at a time, so pages are fetched until
     * every restaurant is in.
     */
    static List<Restaurant> getGroupRestaurants(Context context) {
        // The group is chosen by the group_id string resource. withCount asks for the total used
        // to end the paging.
        String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix) + "/mobile/native/restaurants";
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

        List<Restaurant> restaurants = new ArrayList<Restaurant>();
        RestaurantReturnWrapper.RestaurantReturn page;
        // offset is the number fetched so far, so each request continues where the last page
        // ended. Example: with a total of 45 and 20 per page, the offsets are 0, 20 and 40, and
        // the loop stops at 45.
        do {
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url)
                    .queryParam("offset", restaurants.size())
                    .queryParam("groupId", context.getString(R.string.group_id))
                    .queryParam("withCount", true);
            // A null body or a null restaurantReturn throws a NullPointerException here, which the
            // task's catch turns into the error dialog.
            page = restTemplate.getForObject(builder.build().toUriString(), RestaurantReturnWrapper.class).getRestaurantReturn();
            restaurants.addAll(page.getRestaurants());
        } while (!page.getRestaurants().isEmpty() && restaurants.size() < page.getTotalCount());
        return restaurants;
    }

    private class LongRunningGetRestaurants extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching locations...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A failure on any page loses the whole load. addAll runs only after
                // getGroupRestaurants returns, so pages fetched earlier are not kept.
                restaurants.addAll(getGroupRestaurants(context));
                return true;
            } catch (Exception e) {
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
                // The adapter is created only on success. Until then restaurantListAdapter stays
                // null.
                restaurantListAdapter = new RestaurantListAdapter(context, R.layout.location_list_item, restaurants);
                restaurantsList.setAdapter(restaurantListAdapter);
            } else {
                // On failure the list stays empty and the dialog only closes. Nothing is retried.
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }
    }
}
