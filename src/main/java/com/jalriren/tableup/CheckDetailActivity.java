/*
 * Shows one restaurant check passed in by intent: its guests, reward blocks, subtotal and open or
 * closed state, and lets the user reload it or disconnect from it. onCreate reads the extras and
 * builds both lists, then calls setupCheckTotalAndPointBalances. onResume, the refresh menu item
 * and a result for request code 1 then replace ticket, currentBalance and passportCards and
 * rebuild the same views. Two AsyncTasks make GET calls with RestTemplate on a background thread
 * and pass results to the UI thread through the fields ticket, ticketReturn and errorMessage.
 * Confirming a tap on the guest row runs removeUserTask, which clears the user's check state and
 * closes the screen.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.adapters.GuestListAdapter;
import com.jalriren.tableup.adapters.RewardBlockListAdapter;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.RewardMilestone;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TicketReturnWrapper;
import com.jalriren.tableup.models.wrappers.TicketWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Fields are shared between the UI thread and the two tasks. doInBackground writes ticket,
 * ticketReturn or errorMessage, and the matching onPostExecute reads them back on the UI thread.
 */
public class CheckDetailActivity extends AppCompatActivity {


    private TextView closedTextView;
    private TextView subTotalTextView;
    private TextView subTotalValueTextView;
    private TextView paySubtotalValueLabel;
    /**
     * Starts as the "ticket" extra and is replaced by refreshTask, onActivityResult and
     * removeUserTask. onCreate dereferences it at once, so the extra must be present.
     */
    private Ticket ticket;
    private LinearLayout normalPayLinearLayout;
    private LinearLayout payWholeLinearLayout;
    /**
     * getIntExtra falls back to 0 when the extra is missing, and this value is handed to every
     * RewardBlockListAdapter built here.
     */
    private Integer currentBalance;
    /**
     * The cast requires the extra to be an ArrayList or absent. Any other serializable type throws
     * ClassCastException in onCreate.
     */
    private List<PassportCard> passportCards;
    private ListView rewardBlocksListView;
    private ListView guestsListView;
    private RewardBlock selectedRewardBlock;
    private Reward selectedReward;
    /**
     * Taken from the first ticket only. Later refreshes replace ticket but keep this restaurant
     * for the title and the pay screen.
     */
    private Restaurant restaurant;
    private boolean isFromCheckHistory;
    /**
     * Each task's onPreExecute stores a new dialog here. onPostExecute and onDestroy dismiss
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to null in each onPreExecute and filled in doInBackground on failure. onPostExecute uses
     * it to choose between the server's text and a generic message.
     */
    private com.jalriren.tableup.models.Error errorMessage;
    private Context context;
    private GuestListAdapter guestListAdapter;
    private RewardBlockListAdapter rewardBlockListAdapter;
    /**
     * Written only by refreshTask.doInBackground and read by its onPostExecute, which runs after
     * doInBackground.
     */
    private TicketReturn ticketReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detail);

        context = this;

        Intent intent = getIntent();

        ticket = (Ticket) intent.getSerializableExtra("ticket");
        currentBalance = intent.getIntExtra("currentBalance", 0);
        isFromCheckHistory = intent.getBooleanExtra("isFromCheckHistory", false);

        restaurant = ticket.getRestaurant();

        passportCards = (ArrayList<PassportCard>) intent.getSerializableExtra("passportCards");


        // The closed notice stays hidden until setupCheckTotalAndPointBalances finds a ticket that
        // is not open.
        closedTextView = (TextView) findViewById(R.id.closedTextView);
        closedTextView.setVisibility(View.GONE);

        // Set AB Title
        SpannableString restaurantName = new SpannableString(restaurant.getName());

        // Names longer than 25 characters are drawn at 60% size across the whole string. A
        // 30-character name shrinks, while a 25-character name keeps full size.
        if (restaurantName.length() > 25) {
            restaurantName.setSpan(new RelativeSizeSpan(0.6f), 0, restaurantName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        }

        getSupportActionBar().setTitle(restaurantName);


        subTotalTextView = (TextView) findViewById(R.id.subTotalTextView);
        subTotalValueTextView = (TextView) findViewById(R.id.subTotalValueTextView);
        paySubtotalValueLabel = (TextView) findViewById(R.id.paySubtotalValueLabel);
        normalPayLinearLayout = (LinearLayout) findViewById(R.id.normalPayLinearLayout);

        payWholeLinearLayout = (LinearLayout) findViewById(R.id.payWholeLinearLayout);
        rewardBlocksListView = (ListView) findViewById(R.id.rewardBlocksList);
        guestsListView = (ListView) findViewById(R.id.guestsList);

        // The adapter gets a single-element list holding all first names joined into one string,
        // so the guest list shows exactly one row.
        String guests = createGuestString();

        List<String> guestArray = new ArrayList<String>();
        guestArray.add(guests);

        guestListAdapter = new GuestListAdapter(this,
                R.layout.guest_list_item,
                guestArray);

        guestsListView.setAdapter(guestListAdapter);


        // Refresh paths build and set a fresh adapter with the new ticket, cards and balance
        // instead of updating this one.
        rewardBlockListAdapter = new RewardBlockListAdapter(this,
                R.layout.reward_block_list_item, restaurant, ticket, passportCards, currentBalance, ticket.getRewardBlocks());

        rewardBlocksListView.setAdapter(rewardBlockListAdapter);


        // A tap on the row only opens a confirmation. OK starts removeUserTask, and Cancel just
        // closes the dialog.
        guestsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                new AlertDialog.Builder(context)
                        .setTitle("Disconnect From Check")
                        .setMessage("If you disconnect from this check you will NOT earn any points or loyalty.  Are you sure you want to disconnect?  You can tap the back button to simply navigate away from this screen.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                new removeUserTask().execute();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });


        // Renders the intent's ticket immediately. refreshTask, started from onResume, re-renders
        // once the server replies.
        setupCheckTotalAndPointBalances();

        // Called only here, so the closed-check notice can appear only for the ticket passed in.
        // Refreshed tickets never trigger it.
        isClosedAndHasSpendBasedLoyalty();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume follows onCreate and also runs on every return to this screen. The server is
        // therefore queried on first display and again after, for example, PayCheckActivity
        // closes.
        new refreshTask().execute();
    }

    @Override
    protected void onDestroy() {
        // A task still running would otherwise leave its dialog on this screen's closed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and any other result is ignored. The
        // "refreshedTicketReturn" extra is dereferenced without a check, so the answering screen
        // must set it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                TicketReturn refreshedTicketReturn = (TicketReturn) data.getSerializableExtra("refreshedTicketReturn");

                // A reply without a ticket changes nothing. Otherwise the steps mirror
                // refreshTask.onPostExecute, including marking the current user as on a check.
                if (refreshedTicketReturn.getTicket() != null) {
                    User.getCurrentUser(context).setUserOnCheck(true);
                    ticket = refreshedTicketReturn.getTicket();
                    currentBalance = refreshedTicketReturn.getCurrentBalance();
                    passportCards = refreshedTicketReturn.getPassportCards();

                    rewardBlockListAdapter = new RewardBlockListAdapter(context,
                            R.layout.reward_block_list_item, restaurant, ticket, passportCards, currentBalance, ticket.getRewardBlocks());

                    rewardBlocksListView.setAdapter(rewardBlockListAdapter);


                    String guests = createGuestString();

                    List<String> guestArray = new ArrayList<String>();
                    guestArray.add(guests);

                    // The guest adapter is refilled in place, so the same object stays attached to
                    // guestsListView. The reward list, by contrast, gets a new adapter.
                    guestListAdapter.clear();
                    guestListAdapter.addAll(guestArray);
                    guestListAdapter.notifyDataSetChanged();

                    setupCheckTotalAndPointBalances();
                }
            }
        }
    }


    private PassportCard getPassportForRewardMilestone(RewardMilestone rewardMilestone) {

        PassportCard passportCard = null;

        for (PassportCard c : passportCards) {

            if (c.getRewardBlock().getRewardBlockId().intValue() == rewardMilestone.getRewardBlock().getRewardBlockId().intValue()) {
                passportCard = c;
                break;
            }
        }

        return passportCard;
    }


    /**
     * Chooses one of three layouts. Open with pay-at-table hides the normal row (INVISIBLE keeps
     * its space) and shows the subtotal in the pay row. Open without it removes the pay row (GONE)
     * and labels the subtotal "Current Subtotal:". Any other state, including a null isOpen, is
     * treated as closed. Nothing here makes normalPayLinearLayout or payWholeLinearLayout visible
     * again, so a view hidden by an earlier call stays hidden.
     */
    public void setupCheckTotalAndPointBalances() {

        //Check Subtotal
        subTotalTextView = (TextView) findViewById(R.id.subTotalTextView);
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);

        String subtotalText;

        if (ticket != null) {
            if (ticket.getSubTotal() != null) {
                // The subtotal is in cents and always formatted as US dollars. For example, 1250
                // becomes 12.5 and then "$12.50", whatever the device locale.
                subtotalText = nf.format(ticket.getSubTotal().doubleValue() / 100.0);
            } else {
                // A missing subtotal shows a bare "0" with no currency sign.
                subtotalText = "0";
            }

            if (ticket.isOpen() != null && ticket.isOpen()) {

                if (restaurant.getAllowPayAtTable() != null && restaurant.getAllowPayAtTable()) {

                    //Pay Check button
                    normalPayLinearLayout.setVisibility(View.INVISIBLE);
                    paySubtotalValueLabel.setText(subtotalText);

                } else {

                    payWholeLinearLayout.setVisibility(View.GONE);
                    subTotalTextView.setText("Current Subtotal:");
                    subTotalValueTextView.setText(subtotalText);
                }
            } else {
                payWholeLinearLayout.setVisibility(View.GONE);
                subTotalTextView.setText("CHECK CLOSED Subtotal:");
                subTotalValueTextView.setText(subtotalText);

                closedTextView.setVisibility(View.VISIBLE);

                // Status names are matched as literal strings, and getTicketStatus() must be
                // non-null for any closed ticket. An unmatched name leaves closedTextView visible
                // with its layout text.
                if (ticket.getTicketStatus().getName().equals("CLOSEDEXPIRED")) {
                    closedTextView.setText("This check has expired.");
                } else if (ticket.getTicketStatus().getName().equals("CLOSEDUNCLAIMED")) {
                    closedTextView.setText("Any points, etc. will be awarded overnight.");
                } else if (ticket.getTicketStatus().getName().equals("CLOSEDCLAIMED")) {
                    closedTextView.setText("Points, etc. have already been awarded.");
                }
            }
        }
    }


    /**
     * Hands the current ticket and restaurant to PayCheckActivity without requesting a result.
     * Changes after payment reach this screen through the refresh in onResume.
     */
    public void showPayActivity(View view) {

        Intent intent = new Intent(context, PayCheckActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("restaurant", restaurant);

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_check_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Reruns the same request that onResume starts, with its own progress dialog.
        if (id == R.id.action_refresh) {
            new refreshTask().execute();
            return true;
        } else if (id == R.id.action_home) {
            // The three flags start MainActivity in a new, cleared task. finishAffinity also
            // closes this activity and any others below it with the same affinity.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finishAffinity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private int calculateHeight(ListView listView) {
        int totalHeight = 0;
        for (int k = 0; k < listView.getCount(); k++) {
            View mView = listView.getAdapter().getView(k, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
        }

        totalHeight = totalHeight + (listView.getDividerHeight() * listView.getCount());

        return totalHeight;
    }


    /**
     * Each name is appended with a ", " prefix, then one leading comma is stripped. For example,
     * "Ana" and "Ben" give ", Ana, Ben" and then " Ana, Ben", keeping the leading space. With no
     * users the result is "".
     */
    private String createGuestString() {

        String guestString = "";

        for (User u : ticket.getUsers()) {

            guestString += ", " + u.getFirstname();
        }

        if (guestString.startsWith(",") && guestString.length() > 1) {
            guestString = guestString.substring(1);
        }

        return guestString;
    }

    /**
     * Treats a null isOpen as closed and shows the dialog if any reward block's type is
     * "SPENDLOYALTY". getRewardBlocks() and each block type must be non-null here. Both dialog
     * buttons only close the dialog.
     */
    void isClosedAndHasSpendBasedLoyalty() {

        boolean show = false;

        if (ticket.isOpen() == null || ((ticket.isOpen() != null && ticket.isOpen() == false))) {

            List<RewardBlock> rewardBlocks = ticket.getRewardBlocks();
            for (RewardBlock rewardBlock : rewardBlocks) {
                if (rewardBlock.getRewardBlockType().equals("SPENDLOYALTY")) {
                    show = true;
                    break;
                }
            }
        }


        if (show) {
            new AlertDialog.Builder(context)
                    .setTitle("Check is Closed")
                    .setMessage("You have successfully connected to your check.  Points and other loyalty items will be awarded at the end of the day so other guests in your party have an opportunity to connect to this check.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }


    // ------  Remove a user from ticket ------

    private class removeUserTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Builds a GET URL from the two string resources plus the endpoint path. userId is
            // added only when a current user exists, and ticketId is always added.
            Map<String, String> variables = new HashMap<String, String>();

            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/removeUserFromTicket";
            RestTemplate restTemplate = new RestTemplate();


            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);

            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            builder.queryParam("ticketId", ticket.getTicketId());

            // Adds Jackson so the JSON reply can be read into TicketWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                Log.i("Sam", "Inside calling URL is -- " + builder.build().toUriString());
                TicketWrapper wrapper = restTemplate.getForObject(builder.build().toUriString(), TicketWrapper.class);

                // A null wrapper falls through to the final return false, so the generic error
                // text is shown.
                if (wrapper != null) {
                    // The screen's ticket is replaced only by a ticket, so a reply without one
                    // leaves it for the next refresh.
                    if (wrapper.getTicket() != null) {
                        ticket = wrapper.getTicket();
                        return true;

                    } else {

                        return false;
                    }
                }
            } catch (HttpClientErrorException e) {
                // HttpClientErrorException covers 4xx replies. Only 404 sets a message, so any
                // other 4xx leaves it empty and onPostExecute shows the generic text.
                errorMessage = new com.jalriren.tableup.models.Error();

                if (e.getStatusCode().value() == 404) {
                    errorMessage.setMessage("This ticket was not found.");
                }

                return false;
            } catch (Exception e) {
                // Any other failure, such as a network or parse error, leaves errorMessage null
                // and returns false below.
                System.out.println(e.getMessage());
            }

            return false;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground. Clearing here keeps a previous run's
            // message out of this run's dialog.
            errorMessage = null;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Disconnecting check...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            // On success the user is marked as off any check and has no current ticket, and
            // finish() closes this screen.
            if (success) {
                User.getCurrentUser(context).setUserOnCheck(false);
                User.getCurrentUser(context).setCurrentTicket(null);
                finish();

            } else if (!isDestroyed()) {
                // A non-empty message, here only the 404 text, is shown as is. Everything else
                // gets the generic retry text.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                } else {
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


    // ------ Refresh the ticket ------

    private class refreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Builds the same query shape as removeUserTask, but against the ticket lookup
            // endpoint.
            Map<String, String> variables = new HashMap<String, String>();

            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/getTicketByTicketId";
            RestTemplate restTemplate = new RestTemplate();


            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);

            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            builder.queryParam("ticketId", ticket.getTicketId());

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                // The reply wraps a TicketReturn holding the ticket, current balance and passport
                // cards that onPostExecute applies.
                TicketReturnWrapper wrapper = restTemplate.getForObject(builder.build().toUriString(), TicketReturnWrapper.class);

                if (wrapper != null) {
                    ticketReturn = wrapper.getTicketReturn();

                    if (ticketReturn != null) {
                        return true;

                    } else {
                        // When there is no TicketReturn, the error carried in the wrapper, if any,
                        // is kept for display. Otherwise the generic text is used.
                        if (wrapper.getError() != null) {
                            errorMessage = wrapper.getError();
                        }
                        return false;
                    }
                }
            } catch (HttpClientErrorException e) {
                // As in removeUserTask, only a 404 gets a specific message.
                errorMessage = new com.jalriren.tableup.models.Error();

                if (e.getStatusCode().value() == 404) {
                    errorMessage.setMessage("This ticket was not found.");
                }

                return false;
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            return false;
        }

        @Override
        protected void onPreExecute() {

            // Reset on the UI thread before the request so that a stale error is never displayed.
            errorMessage = null;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("getting check...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            if (success) {

                // A successful reply whose TicketReturn has no ticket changes nothing and shows no
                // dialog.
                if (ticketReturn.getTicket() != null) {
                    User.getCurrentUser(context).setUserOnCheck(true);
                    // Replaces all three values before building the adapter, because the new
                    // adapter and createGuestString read them.
                    ticket = ticketReturn.getTicket();
                    currentBalance = ticketReturn.getCurrentBalance();
                    passportCards = ticketReturn.getPassportCards();

                    rewardBlockListAdapter = new RewardBlockListAdapter(context,
                            R.layout.reward_block_list_item, restaurant, ticket, passportCards, currentBalance, ticket.getRewardBlocks());

                    rewardBlocksListView.setAdapter(rewardBlockListAdapter);

                    String guests = createGuestString();

                    List<String> guestArray = new ArrayList<String>();
                    guestArray.add(guests);

                    guestListAdapter.clear();
                    guestListAdapter.addAll(guestArray);
                    guestListAdapter.notifyDataSetChanged();

                    // Re-renders subtotal and status for the new ticket, using the restaurant
                    // captured in onCreate.
                    setupCheckTotalAndPointBalances();
                }

            } else if (!isDestroyed()) {
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                } else {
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

}
