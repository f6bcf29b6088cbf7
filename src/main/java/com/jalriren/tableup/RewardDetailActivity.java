/*
 * Shows one reward's details and, from the user's balance and the reward's type, offers one of
 * three ways to redeem it, then runs the redemption as a network call off the UI thread. onCreate
 * reads everything from the starting Intent and fills the views. It then picks a flow: for
 * POSDOLLARDISCOUNT rewards with neither a ticket nor counter auto-redeem, it shows buttons that
 * open check history or join a check. For POSDOLLARDISCOUNT rewards that have a ticket or counter
 * auto-redeem, a confirmed submit starts RedeemPOSRewardTask or redeemAutoClaimReward. Any other
 * reward starts RedeemRewardTask at once. Each task issues a GET with query parameters, reads a
 * RewardRedemptionWrapperWrapper, and calls showSuccessView on success; all three share the
 * activity's progressDialog field.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardRedemption;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapper;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapperWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RewardDetailActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so anonymous click listeners and the inner tasks can build intents
     * and dialogs without qualifying the outer instance.
     */
    private Context context;
    /**
     * Shared by all three redemption tasks: each task's onPreExecute stores a new dialog here, and
     * its onPostExecute or onCancelled dismisses whatever instance this field holds at that
     * moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the Intent; the view-checks button copies it into a new ArrayList, so that path
     * needs the extra to be present.
     */
    private List<PassportCard> passportCards;
    private Restaurant restaurant;
    /**
     * Defaults to 0 when the Intent has no currentBalance extra; compared against rewardPoints to
     * decide whether the redemption block is shown.
     */
    private Integer currentBalance;
    private Reward reward;
    private Integer rewardPoints;
    private String rewardDescription;
    /**
     * Written from a background thread by RedeemPOSRewardTask and RedeemRewardTask when the server
     * reports a redemption without an error.
     */
    private RewardRedemption redemption;
    /**
     * Null when the Intent carries no ticket; a null ticket is what sends POS discount rewards to
     * the check-picking flow unless counter auto-redeem is set.
     */
    private Ticket currentTicket;

    private TextView restaurantNameTextView;
    private TextView restaurantAddressTextView;
    private LinearLayout restaurantNameLayout;

    /**
     * These views are kept as fields rather than locals because showSuccessView changes their text
     * and visibility after a task finishes.
     */
    TextView rewardBalanceTextView;
    TextView balanceMessageTextView;
    TextView successDateTextView;

    /**
     * successBlock and redemptionBlock swap visibility: the first is hidden in onCreate and
     * revealed on success, and the second is hidden on success or when points are short.
     */
    RelativeLayout successBlock;
    RelativeLayout redemptionBlock;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);

        context = this;

        final Intent intent = getIntent();

        // getSerializableExtra returns null for a missing key, so each of these fields may be
        // null; restaurant and currentTicket are null-checked below, and reward is not.
        passportCards = (ArrayList<PassportCard>) intent.getSerializableExtra("passportCards");
        restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
        reward = (Reward) intent.getSerializableExtra("reward");
        currentTicket = (Ticket) intent.getSerializableExtra("ticket");
        // Both integer extras default to 0, so if neither is sent, 0 >= 0 holds and the reward is
        // treated as redeemable.
        rewardPoints = intent.getIntExtra("rewardPoints",0);
        rewardDescription = intent.getStringExtra("rewardDescription");
        currentBalance = intent.getIntExtra("currentBalance", 0);

        ActionBar actionBar = getSupportActionBar();
        // Assumes the activity's theme supplies an action bar; getSupportActionBar returns null
        // otherwise.
        actionBar.setTitle("Reward Detail");

        restaurantNameTextView = (TextView) findViewById(R.id.restaurantNameTextView);
        restaurantAddressTextView = (TextView) findViewById(R.id.restaurantAddressTextView);
        restaurantNameLayout = (LinearLayout) findViewById(R.id.restaurantNameLayout);
        // Without a restaurant the name, address and their container are set INVISIBLE, which
        // hides them but keeps their space in the layout.
        if (restaurant != null) {
            restaurantNameTextView.setText(restaurant.getName());
            // The address is built as address1, a spaced dash, the city name, a comma and the
            // state, with no null checks on the parts.
            String restaurantAddress = restaurant.getAddress1() + " - " + restaurant.getCityName() + ", " + restaurant.getState();
            restaurantAddressTextView.setText(restaurantAddress);
        } else {
            restaurantNameTextView.setVisibility(View.INVISIBLE);
            restaurantAddressTextView.setVisibility(View.INVISIBLE);
            restaurantNameLayout.setVisibility(View.INVISIBLE);
        }

        TextView rewardNameTextView = (TextView) findViewById(R.id.rewardNameTextView);
        // reward is dereferenced here and in every click path, so the reward extra is required.
        rewardNameTextView.setText(reward.getName());

        TextView rewardPointsTextView = (TextView) findViewById(R.id.rewardPointsTextView);
        // For rewardPoints 50 this shows "(50 points)".
        rewardPointsTextView.setText("(" + rewardPoints + " points)");

        TextView rewardDescriptionTextView = (TextView) findViewById(R.id.rewardDescriptionTextView);
        rewardDescriptionTextView.setText(rewardDescription);

        TextView redemptionDescriptionTextView = (TextView) findViewById(R.id.redemptionDescriptionTextView);

        successDateTextView = (TextView) findViewById(R.id.successDateTextView);

        // DISPLAY CURRENT BALANCE ON-SCREEN
        rewardBalanceTextView = (TextView) findViewById(R.id.rewardBalanceTextView);
        rewardBalanceTextView.setText("Your Current Balance: " + currentBalance);

        balanceMessageTextView = (TextView) findViewById(R.id.balanceMessageTextView);
        redemptionBlock = (RelativeLayout) findViewById(R.id.redemptionBlock);

        successBlock = (RelativeLayout) findViewById(R.id.successBlock);
        // Hidden from the start; only showSuccessView makes it visible.
        successBlock.setVisibility(View.GONE);

        // HAS ENOUGH POINTS
        if (currentBalance >= rewardPoints) {
            balanceMessageTextView.setText("You Can Redeem This Reward!");
            balanceMessageTextView.setTextColor(getResources().getColor(R.color.success_font_color));

            Button submitButton = (Button) findViewById(R.id.submitButton);
            Button viewCheckButton = (Button) findViewById(R.id.viewCheckButton);
            Button connectNewCheckButton = (Button) findViewById(R.id.connectNewCheckButton);

            // A null reward type skips this test and falls to the plain redemption branch at the
            // bottom.
            if (reward.getRewardType() != null && reward.getRewardType().getName().equals("POSDOLLARDISCOUNT")) {
                // A POS discount is applied to a check, so without a ticket and without counter
                // auto-redeem the user is sent to pick or join a check instead of redeeming here.
                if (currentTicket == null && !reward.getIsCounterAutoRedeem()) {

                    redemptionDescriptionTextView.setText("To redeem this reward, tap below to view your checks or connect to a new check, then tap" +
                            " the reward from the check details view and follow instructions to redeem.");

                    submitButton.setVisibility(View.GONE);

                    viewCheckButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Check history receives the restaurant, the balance and a fresh
                            // ArrayList copy of the cards, an ArrayList being Serializable for
                            // putExtra.
                            Intent intent = new Intent(context, CheckHistoryActivity.class);
                            intent.putExtra("restaurant", restaurant);
                            intent.putExtra("currentBalance", currentBalance);
                            ArrayList<PassportCard> passportCardList = new ArrayList<PassportCard>();
                            passportCardList.addAll(passportCards);
                            intent.putExtra("passportCards", passportCardList);
                            startActivity(intent);
                        }
                    });

                    connectNewCheckButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joining a new check needs only the restaurant.
                            Intent intent = new Intent(context, JoinCheckActivity.class);
                            intent.putExtra("restaurant", restaurant);
                            startActivity(intent);
                        }
                    });
                } else {

                    // Reached when a ticket is present or the reward is marked counter
                    // auto-redeem; only the submit button stays visible.
                    redemptionDescriptionTextView.setText("You can redeem this reward simply by tapping the below button. This reward will be applied directly to your check.");


                    viewCheckButton.setVisibility(View.GONE);
                    connectNewCheckButton.setVisibility(View.GONE);

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A ticket takes priority: with both a ticket and counter auto-redeem,
                            // the POS discount task runs.
                            if (currentTicket != null) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Redeem Reward")
                                        .setMessage("You are about to redeem this reward, which cannot be undone.  If your check subtotal is less than the discount being applied, you will forfeit the remainder.  Continue?")
                                        .setPositiveButton(android.R.string.ok, new
                                                DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Starts the POS redemption for this reward against
                                                        // the current ticket; the task's own onPreExecute
                                                        // shows the progress dialog.
                                                        new RedeemPOSRewardTask(reward.getRewardId(), currentTicket.getTicketId()).execute();

                                                        dialog.cancel();

                                                    }
                                                })
                                        .setNegativeButton(android.R.string.cancel, new
                                                DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                })
                                        .show();
                            } else {
                                // Given the condition at the outer branch, a null ticket here
                                // means counter auto-redeem is set, so this test passes whenever
                                // it is reached.
                                if (reward.getIsCounterAutoRedeem()) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Redeem Reward")
                                            .setMessage("To redeem this reward, please provide your phone number to the counter person, then tap the Confirm button below.")
                                            .setPositiveButton("Confirm", new
                                                    DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // The user confirms after giving their phone number
                                                            // at the counter; the task sends only the reward id
                                                            // and the current user's id.
                                                            new redeemAutoClaimReward(reward.getRewardId()).execute();

                                                            dialog.cancel();
                                                        }})
                                            .setNegativeButton(android.R.string.cancel, new
                                                    DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .show();
                                }
                            }

                        }
                    });
                }

            } else {
                // Non-POS rewards, including those with no type, are redeemed on the server and
                // then shown to the server in person.
                redemptionDescriptionTextView.setText("You can redeem this reward simply by tapping the below button and showing your server");


                viewCheckButton.setVisibility(View.GONE);
                connectNewCheckButton.setVisibility(View.GONE);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // No confirmation dialog on this path; each tap starts a separate task and
                        // request.
                        new RedeemRewardTask(reward.getRewardId()).execute();

                    }
                });
            }


        } else {
            // Shortfall case: the message turns red and the redemption block with all three
            // buttons is hidden, so no redemption can start.
            balanceMessageTextView.setText("You Do Not Have Enough Points to Redeem This Reward");
            balanceMessageTextView.setTextColor(Color.RED);

            redemptionBlock.setVisibility(View.GONE);

        }
    }

    /**
     * Called from each task's onPostExecute, which runs on the UI thread, so view changes here are
     * allowed.
     */
    public void showSuccessView() {

        // Pattern gives weekday name, full month name, day, four-digit year and 12-hour time with
        // AM/PM, formatted in the device's default locale at the moment of success.
        String SUCCESS_DATE = new SimpleDateFormat("EEEE MMMM d, yyyy h:mm a").format(new Date());
        String SUCCESS_MESSAGE = SUCCESS_DATE + "\nREWARD REDEEMED SUCCESSFULLY";

        balanceMessageTextView.setText(SUCCESS_MESSAGE);
        // The success background color resource is applied here as a text color.
        balanceMessageTextView.setTextColor(getResources().getColor(R.color.success_background_color));

        successBlock.setVisibility(View.VISIBLE);

        redemptionBlock.setVisibility(View.GONE);

        // The balance shown in onCreate no longer matches after a redemption, so it is hidden
        // rather than updated.
        rewardBalanceTextView.setVisibility(View.GONE);

        // Same type test as in onCreate; POS discount rewards hide the date view with INVISIBLE,
        // keeping its layout space.
        if (reward.getRewardType() != null && reward.getRewardType().getName().equals("POSDOLLARDISCOUNT")) {
            successDateTextView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Adds no items; returning true still lets the options menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Redeems a POS dollar-discount reward against a specific ticket through the
     * redeemPOSDiscountRewardForUser endpoint.
     */
    public class RedeemPOSRewardTask extends AsyncTask<Void, Void, Boolean> {

        private final Integer mRewardId;
        private final Integer mTicketId;

        /**
         * Filled on failures from the body or from 422 and 404 responses, but this task's
         * onPostExecute shows the generic message for every failure.
         */
        private com.jalriren.tableup.models.Error errorMessage;

        RedeemPOSRewardTask(Integer rewardId, Integer ticketId) {
            mRewardId = rewardId;
            mTicketId = ticketId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is on screen while the
            // request is in flight.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Redeeming...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Empty URI-variable map for getForObject; all parameters are already added to the
            // builder as query parameters.
            Map<String, String> map = new HashMap<String, String>();

            // Base URL and prefix come from string resources; the endpoint path is appended
            // directly.
            String urlString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantRewardMobileAPI/redeemPOSDiscountRewardForUser";

            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(urlString);
            builder.queryParam("rewardId", mRewardId.toString());
            // Both ids are turned into strings with toString, so a null reward or ticket id throws
            // here before the try block.
            builder.queryParam("ticketId", mTicketId.toString());

            // userId is added only when a current user exists; otherwise the request goes out
            // without it.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
            // Adds a Jackson converter to the template's converter list so the JSON response can
            // be read into the wrapper classes.
            messageConverters.add(new MappingJackson2HttpMessageConverter());

            try {

                // Blocking GET on this background thread; the response body is deserialized into
                // RewardRedemptionWrapperWrapper.
                RewardRedemptionWrapperWrapper rewardRedemptionWrapperWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardRedemptionWrapperWrapper.class, map);

                // A missing outer or inner wrapper counts as failure with errorMessage left null.
                if (rewardRedemptionWrapperWrapper != null && rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper() != null) {

                    // An error object in the body means failure even when the HTTP status was a
                    // success.
                    if (rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage() != null) {
                        errorMessage = rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage();
                        return false;
                    } else {
                        RewardRedemptionWrapper rewardRedemptionWrapper = rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper();

                        // If getRewardRedemption returns null, the resulting NullPointerException
                        // is caught by the generic catch below and the task reports failure.
                        redemption = rewardRedemptionWrapper.getRewardRedemption().getRedemption();

                        return true;
                    }

                } else {
                    return false;
                }

            } catch (HttpClientErrorException e) {

                errorMessage = new com.jalriren.tableup.models.Error();
                // Only 422 and 404 get a message; any other 4xx status leaves the Error with no
                // message set.
                if (e.getStatusCode().value() == 422) {
                    errorMessage.setMessage("You are already on the wait list.");
                } else if (e.getStatusCode().value() == 404) {
                    errorMessage.setMessage("Sorry, no account with that email exists.  Please try again or tap the Register button.");
                }
                return false;
            } catch (Exception e) {
                // Covers server errors, network failures and parse errors alike, all reported as
                // failure without a message.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismisses before branching so the progress dialog never stays up behind the result
            // dialog or success view.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // success is a Boolean from doInBackground and unboxes here; every path in
            // doInBackground returns a non-null value.
            if (success) {
                showSuccessView();
            } else {
                // Hit a snag

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute if the task is cancelled, so the dialog is still
            // closed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Redeems a reward by id alone through the redeemRewardForUser endpoint; the request and
     * response handling follow RedeemPOSRewardTask, with no ticket id.
     */
    public class RedeemRewardTask extends AsyncTask<Void, Void, Boolean> {

        private final Integer mRewardId;
        private com.jalriren.tableup.models.Error errorMessage;

        RedeemRewardTask(Integer rewardId) {
            // rewardId is turned into a string in doInBackground, so a null id fails there before
            // the request.
            mRewardId = rewardId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Redeeming...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, String> map = new HashMap<String, String>();

            // Same base and prefix resources as the POS task, with this endpoint's path appended.
            String urlString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantRewardMobileAPI/redeemRewardForUser";

            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(urlString);
            builder.queryParam("rewardId", mRewardId.toString());

            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
            messageConverters.add(new MappingJackson2HttpMessageConverter());

            // Logs the full request URL, including the userId query parameter when present, at
            // info level.
            Log.i("RewardDetail", "Inside calling URL is -- " + builder.build().toUriString());

            try {

                // builder.build is called again, giving the same URI string that was logged.
                RewardRedemptionWrapperWrapper rewardRedemptionWrapperWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardRedemptionWrapperWrapper.class, map);

                if (rewardRedemptionWrapperWrapper != null && rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper() != null) {

                    if (rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage() != null) {
                        errorMessage = rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage();
                        return false;
                    } else {
                        RewardRedemptionWrapper rewardRedemptionWrapper = rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper();

                        // Stores the returned redemption on the activity; a missing inner
                        // redemption throws and is turned into false by the generic catch.
                        redemption = rewardRedemptionWrapper.getRewardRedemption().getRedemption();

                        return true;
                    }

                } else {
                    return false;
                }

            } catch (HttpClientErrorException e) {

                errorMessage = new com.jalriren.tableup.models.Error();
                if (e.getStatusCode().value() == 422) {
                    errorMessage.setMessage("You are already on the wait list.");
                } else if (e.getStatusCode().value() == 404) {
                    // For a 422, for example, the dialog in onPostExecute shows the wait-list
                    // text; for a 404 it shows the no-account text.
                    errorMessage.setMessage("Sorry, no account with that email exists.  Please try again or tap the Register button.");
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On failure this task prefers a specific message: a server-supplied Error or a mapped
            // 422/404 text is shown when its message is non-empty, and the generic text is shown
            // otherwise.
            if (success) {
                showSuccessView();
            } else {
                // Hit a snag
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .show();
                }


            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses whatever dialog the shared field holds when the task is cancelled.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Redeems a counter auto-redeem reward through the redeemAutoClaimReward endpoint, sending the
     * reward id and, when present, the current user's id.
     */
    public class redeemAutoClaimReward extends AsyncTask<Void, Void, Boolean> {

        private final Integer mRewardId;

        private com.jalriren.tableup.models.Error errorMessage;

        redeemAutoClaimReward(Integer rewardId) {
            mRewardId = rewardId;
        }

        @Override
        protected void onPreExecute() {
            // Creates and shows the shared progress dialog on the UI thread before the background
            // request starts.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Redeeming...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, String> map = new HashMap<String, String>();

            // Same URL construction as the other tasks, ending in the auto-claim endpoint path.
            String urlString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantRewardMobileAPI/redeemAutoClaimReward";

            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(urlString);
            builder.queryParam("rewardId", mRewardId.toString());

            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
            messageConverters.add(new MappingJackson2HttpMessageConverter());

            try {
                // Logging sits inside the try here, so an exception from building the URI is
                // caught and reported as failure.
                Log.i("RewardDetail", "Inside calling URL is -- " + builder.build().toUriString());
                RewardRedemptionWrapperWrapper rewardRedemptionWrapperWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardRedemptionWrapperWrapper.class, map);

                if (rewardRedemptionWrapperWrapper != null && rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper() != null) {

                    if (rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage() != null) {
                        errorMessage = rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage();
                        return false;
                    } else {
                        // Success only checks that the body carries no error; unlike the other two
                        // tasks, the redemption field is left unchanged.
                        return true;
                    }

                } else {
                    return false;
                }

            } catch (HttpClientErrorException e) {

                errorMessage = new com.jalriren.tableup.models.Error();
                // Same status mapping as the other tasks: 422 and 404 set text, other client
                // errors leave the message empty.
                if (e.getStatusCode().value() == 422) {
                    errorMessage.setMessage("You are already on the wait list.");
                } else if (e.getStatusCode().value() == 404) {
                    errorMessage.setMessage("Sorry, no account with that email exists.  Please try again or tap the Register button.");
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On success the view switches to the success state; on failure the same message
            // preference as RedeemRewardTask applies.
            if (success) {
                showSuccessView();
            } else {
                // Hit a snag
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    // Shows the server or status-mapped message, with a single OK button that only
                    // closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .show();
                } else {
                    // Generic fallback when no usable message was captured, such as after a
                    // network or parse error.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                            .show();
                }
            }
        }
    }

}
