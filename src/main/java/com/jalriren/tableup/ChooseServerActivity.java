/*
 * Shows the restaurant's servers so one can be picked, and hands that pick back as this activity's
 * result. onCreate reads the restaurant and any server chosen earlier, then starts a background
 * fetch with a progress dialog. On success, the servers, sorted by display name, are bound to the
 * list together with the current selection. A tap records the server as the result and rebuilds
 * the adapter with the new selection, leaving the screen open.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.tableup.adapters.ServersListAdapter;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Server;
import com.jalriren.tableup.models.wrappers.ServersWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ChooseServerActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private ListView serversList;
    private Server selectedServer;
    /**
     * Filled and sorted on the background thread before onPostExecute binds it, then reused by the
     * click handler to rebuild the list.
     */
    private List<Server> servers;
    private ProgressDialog progressDialog;
    private ServersListAdapter serversListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_choose_server);

        context = this;

        Intent activityIntent = getIntent();
        restaurant = (Restaurant)activityIntent.getSerializableExtra("restaurant");
        // Null when nothing was chosen before; it is passed to the adapter together with the list.
        selectedServer = (Server)activityIntent.getSerializableExtra("selectedServer");

        serversList = (ListView)findViewById(R.id.serversList);

        // Rows exist only once this fetch succeeds, so the listener below cannot fire before
        // servers is set.
        new LongRunningGetServer().execute();

        serversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {

                selectedServer = serversListAdapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("selectedServer",selectedServer);
                // The result is delivered only when this activity finishes; a later tap replaces
                // the earlier result.
                setResult(Activity.RESULT_OK, intent);
                // Rebuilding the adapter with the new selection redraws the rows from the same
                // server list.
                serversListAdapter = new ServersListAdapter(context, R.layout.server_list_item, selectedServer, servers);
                serversList.setAdapter(serversListAdapter);
                serversListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A task still running would otherwise leave its dialog on this screen's closed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private class LongRunningGetServer extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            Map<String, String> parameters = new HashMap<>();

            final String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/serverMobileAPI/getServersForRestaurant";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder uri = UriComponentsBuilder.fromUriString(url);
            uri.queryParam("restaurantId", restaurant.getRestaurantId());
            // Example: restaurant 12 requests the endpoint with
            // "?restaurantId=12&showOnlyPOS=true" appended.
            uri.queryParam("showOnlyPOS", "true");

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try{
                ServersWrapper serversWrapper = restTemplate.getForObject(uri.build().toUriString(), ServersWrapper.class, parameters);
                if (serversWrapper != null) {
                    servers = serversWrapper.getServers();

                    // Case-insensitive ordering, so "bob", "Alice" and "carl" become "Alice",
                    // "bob", "carl".
                    Collections.sort(servers, new Comparator<Server>() {
                        public int compare(Server a, Server b) {
                            return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                        }
                    });

                    return true;
                }
                else {
                    return false;
                }
            }
            catch (Exception ex) {
                // On any failure no adapter is set, so the list stays empty and nothing can be
                // tapped.
                System.out.println(ex.getMessage());
                return false;
            }
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching checks...");
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            //If we successfully called the API...
            if (success) {
                // The server received from the intent is passed in so the earlier choice is known
                // when the list is first drawn.
                serversListAdapter = new ServersListAdapter(context, R.layout.server_list_item, selectedServer, servers);
                serversList.setAdapter(serversListAdapter);
                serversListAdapter.notifyDataSetChanged();
            }
        }
    }
}
