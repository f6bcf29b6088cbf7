/*
 * Shows a restaurant's rewards in a list and opens RewardDetailActivity for the tapped one.
 * onCreate reads the rewards, restaurant, check and balance from the intent. When no rewards came
 * with it, LongRunningGetRewards fetches the rewards and passport cards on a background thread and
 * then calls showRewards, the same step used when they did come. The click handler reads
 * eligibleRewards and passportCards at tap time, so it sees whatever the fetch stored. The
 * progress dialog is shared between the task and onDestroy, which closes it if the activity goes
 * away mid-fetch.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.tableup.adapters.RewardListAdapter;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.RewardWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Lists the rewards with points, those the balance covers in bold; a tap opens the reward's detail.
 * RestaurantLoyaltyActivity hands the rewards over; from a check they are fetched for its restaurant.
 */
public class RewardsActivity extends AppCompatActivity {

    private Context context;
    private ProgressDialog progressDialog;
    private Restaurant restaurant;
    private Ticket currentTicket;
    private Integer currentBalance;
    private List<Reward> eligibleRewards;
    private List<PassportCard> passportCards = new ArrayList<PassportCard>();
    private ListView rewardsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_list);

        context = this;

        Intent intent = getIntent();
        eligibleRewards = (ArrayList<Reward>) intent.getSerializableExtra("eligibleRewards");
        restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
        currentTicket = (Ticket) intent.getSerializableExtra("ticket");
        // A missing balance reads as 0. It is passed both to the list adapter and to the detail
        // screen.
        currentBalance = intent.getIntExtra("currentBalance", 0);

        getSupportActionBar().setTitle("Rewards");

        rewardsListView = (ListView) findViewById(R.id.loyaltyItemListView);
        rewardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions line up with eligibleRewards because showRewards builds the
                // adapter from that same list.
                Reward reward = eligibleRewards.get(position);

                Intent rewardIntent = new Intent(context, RewardDetailActivity.class);
                // Copied into an ArrayList so the cards go into the intent as a Serializable
                // extra. When the rewards came from the intent, no fetch runs and this list stays
                // empty.
                ArrayList<PassportCard> passportCardsArrayList = new ArrayList<PassportCard>();
                passportCardsArrayList.addAll(passportCards);
                rewardIntent.putExtra("passportCards", passportCardsArrayList);
                rewardIntent.putExtra("restaurant", restaurant);
                rewardIntent.putExtra("reward", reward);
                rewardIntent.putExtra("ticket", currentTicket);
                rewardIntent.putExtra("rewardPoints", reward.getPoints());
                rewardIntent.putExtra("rewardDescription", reward.getRewardDescription());
                rewardIntent.putExtra("currentBalance", currentBalance);
                startActivity(rewardIntent);
            }
        });

        // A null extra, not an empty list, is what starts the fetch; an empty list that was handed
        // over is shown as an empty list.
        if (eligibleRewards != null) {
            showRewards();
        }
        else {
            new LongRunningGetRewards().execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity; onPostExecute
        // checks isDestroyed for the same case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showRewards() {
        rewardsListView.setAdapter(new RewardListAdapter(context, R.layout.group_reward_list_item, currentBalance, eligibleRewards));
    }

    private class LongRunningGetRewards extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching Rewards...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> urlVariables = new HashMap<>();
            String finalURLString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantRewardAPI/getRewardsAndRewardBlocks";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            builder.queryParam("restaurantId", restaurant.getRestaurantId());
            // userId is sent only for a logged-in user; otherwise the request goes out with
            // restaurantId alone.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            Log.i("RewardsActivity", "Inside calling URL is -- " + builder.build().toUriString());

            try {
                // The empty urlVariables map expands nothing, since the values are already inlined
                // as query parameters. Any exception, such as a network or parse failure, ends as
                // false and shows the error dialog.
                RewardWrapper rewardWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardWrapper.class, urlVariables);

                if (rewardWrapper != null) {
                    // Both fields are written on the background thread and first read in
                    // onPostExecute or a later tap, after AsyncTask has handed the result to the
                    // UI thread.
                    eligibleRewards = RestaurantLoyaltyActivity.generateEligibleRewards(rewardWrapper.getRewardWrapper().getRewards());
                    passportCards = rewardWrapper.getRewardWrapper().getPassportCards();
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            // When the activity is already gone, onDestroy has dismissed its dialog and no new
            // dialog can be shown on it, so nothing more is done.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();

            if (results) {
                showRewards();
            }
            else {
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
