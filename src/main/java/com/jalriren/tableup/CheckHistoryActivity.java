/*
 * Shows the signed-in user's past checks at one restaurant and opens the detail screen for a
 * tapped check. onCreate reads the restaurant, passport cards and balance from the launching
 * intent and fills the header labels. onResume then starts a background task that asks the ticket
 * API for this user and restaurant, with a progress dialog shown while it runs. When the call
 * succeeds, the fetched tickets are bound to the list through a new adapter. A tap passes that
 * ticket, a copy of the cards and the balance on to CheckDetailActivity.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.adapters.CheckHistoryAdapter;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TicketsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class CheckHistoryActivity extends Activity {

    /**
     * Held so the anonymous click listener and the background task can build intents, dialogs and
     * adapters against this activity.
     */
    private Context context;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the UI
     * thread; null until the first successful fetch.
     */
    private List<Ticket> tickets;
    private Ticket selectedTicket;
    private List<PassportCard> passportCards;
    private TextView restaurantName;
    private TextView addressLabel;
    private TextView cityStateLabel;
    private ListView checkHistoryListView;
    private Restaurant restaurant;
    private ProgressDialog progressDialog;
    private com.jalriren.tableup.models.Error errorMessage;
    private CheckHistoryAdapter checkHistoryAdapter;

    /**
     * Passed through unchanged from the launching intent to the detail screen; 0 when the intent
     * carries no balance.
     */
    private Integer currentBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_check_history);

        context = this;

        Intent activityIntent = getIntent();
        restaurant = (Restaurant)activityIntent.getSerializableExtra("restaurant");
        passportCards = (ArrayList<PassportCard>)activityIntent.getSerializableExtra("passportCards");
        currentBalance = activityIntent.getIntExtra("currentBalance",0);

        restaurantName = (TextView)findViewById(R.id.restaurantName);
        addressLabel = (TextView)findViewById(R.id.addressLabel);
        cityStateLabel = (TextView)findViewById(R.id.cityStateLabel);
        checkHistoryListView = (ListView)findViewById(R.id.checkHistoryListView);

        // Without a restaurant the header labels keep their layout text, and the fetch later
        // returns false, so the list stays empty.
        if (restaurant != null) {
            restaurantName.setText(restaurant.getName());
            addressLabel.setText(restaurant.getAddress1());
            // Example: a city of "Austin" and a state of "TX" show as "Austin, TX".
            cityStateLabel.setText(restaurant.getCityName() + ", " + restaurant.getState());
        }

        checkHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {

                // The adapter only exists after a fetch has succeeded; until then the list has no
                // rows that can be tapped.
                selectedTicket = checkHistoryAdapter.getItem(position);
                Intent intent = new Intent(context, CheckDetailActivity.class);
                intent.putExtra("ticket",selectedTicket);
                // The cards are copied into an ArrayList so the list can travel as a Serializable
                // extra.
                ArrayList<PassportCard> cards = new ArrayList<PassportCard>();
                cards.addAll(passportCards);
                intent.putExtra("passportCards",cards);
                intent.putExtra("currentBalance",currentBalance);
                intent.putExtra("isFromCheckHistory", true);

                startActivity(intent);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from the detail screen reloads
        // the checks; a new task object is made each time because an AsyncTask can be executed
        // only once.
        new LongRunningGetCheckHistory().execute();
    }

    @Override
    protected void onDestroy() {
        // A task still running would otherwise leave its dialog on this screen's closed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private class LongRunningGetCheckHistory extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            // Left empty: the query values go on the URI itself, so there are no template
            // variables to expand.
            Map<String, String> parameters = new HashMap<>();

            // The endpoint is two string resources followed by a fixed path.
            final String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/getTicketsForUserForRestaurant";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder uri = UriComponentsBuilder.fromUriString(url);
            // With no signed-in user or no restaurant, no request is made and the task reports false.
            if (User.getCurrentUser(context) != null && restaurant != null) {
                uri.queryParam("userId", User.getCurrentUser(context).getUserId());
                uri.queryParam("restaurantId",restaurant.getRestaurantId());

                // The Jackson converter lets the JSON response be mapped into a TicketsWrapper.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try{
                    // Example: user 7 at restaurant 12 requests the endpoint with
                    // "?userId=7&restaurantId=12" appended.
                    TicketsWrapper ticketsWrapper = restTemplate.getForObject(uri.build().toUriString(), TicketsWrapper.class, parameters);
                    if (ticketsWrapper != null) {
                        // Replaces any list loaded on an earlier resume.
                        tickets = ticketsWrapper.getTickets();
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                catch (Exception ex) {
                    // Any network or parsing failure is printed and reported as false, which
                    // leaves the list already on screen as it was.
                    System.out.println(ex.getMessage());
                    return false;
                }
            }
            else {
                return false;
            }
        }

        protected void onPreExecute() {
            // Created on the UI thread before doInBackground starts and kept in the field so
            // onDestroy can dismiss it.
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
                // A new adapter is built on each success instead of updating the old one, so the
                // list always shows the latest fetch.
                checkHistoryAdapter = new CheckHistoryAdapter(context, R.layout.check_history_list_item, tickets);
                checkHistoryListView.setAdapter(checkHistoryAdapter);
                checkHistoryAdapter.notifyDataSetChanged();
            }
        }
    }
}
