/*
 * Shows the loyalty screen for one restaurant or a restaurant group. The screen is a list of rows
 * for the point balance, ways to earn points, offers and passport blocks, plus a check button, and
 * each of these opens a detail activity. Loading runs as a chain of background tasks:
 * checkRewardsForUser picks the group request or the single-restaurant request. When that finishes
 * it builds the rows and starts the offers request, which adds an offer row and then either
 * fetches the user's current ticket or just updates the check button. The tasks pass results to
 * the UI through shared fields, which doInBackground writes and onPostExecute and the click
 * handlers read. The chain restarts after a successful login and on each local
 * "updateOffersForUser" broadcast, and a failed rewards request ends it before offers or the
 * ticket are fetched.
 */
package com.jalriren.tableup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.adapters.LoyaltyOptionAdapter;
import com.jalriren.tableup.models.CurrentTier;
import com.jalriren.tableup.models.LoyaltyOption;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.RewardMilestone;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserOffer;
import com.jalriren.tableup.models.wrappers.RewardWrapper;
import com.jalriren.tableup.models.wrappers.TicketReturnWrapper;
import com.jalriren.tableup.models.wrappers.UserOffersWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestaurantLoyaltyActivity extends AppCompatActivity {

    private LoyaltyOptionAdapter loyaltyOptionAdapter;
    /**
     * Rows for the list adapter, mixing LoyaltyOption and RewardBlock objects. Each
     * checkRewardsForUser call replaces it with a new empty list, and the task chain fills it in
     * display order.
     */
    private List<Object> loyaltyOptions;
    private ListView loyaltyListView;

    /**
     * Reward blocks of type PASSPORTLOYALTY, each added to the list as its own row.
     */
    private List<RewardBlock> eligibleLoyaltyItems;
    /**
     * Reward blocks with any other non-null type. A non-empty list adds the Earn Points row, and
     * the whole list is passed to EarnPointsActivity.
     */
    private List<RewardBlock> eligiblePointBlocks;

    private Button viewCheckButton;
    private Context context;
    private Restaurant restaurant;
    private String pointString;

    /**
     * Set by getCurrentTicketForUser. currentTicket stays null when the request succeeded but the
     * user has no ticket, and updateViewCheck and the check button treat that as having no check.
     */
    private TicketReturn ticketReturn;
    private Ticket currentTicket;

    /**
     * Offers for the logged-in user, filled by LongRunningGetUserOffers and forwarded to
     * UserOffersActivity when the offer row is tapped.
     */
    private List<UserOffer> userOffers;

    private TextView restaurantNameTextView;
    private TextView restaurantAddressTextView;
    private LinearLayout restaurantNameLayout;

    /**
     * Rewards with a positive point cost in ascending order, built by generateEligibleRewards.
     * When it is empty, no balance row is shown at all.
     */
    private List<Reward> eligibleRewards;
    private TextView rewardBalanceTextView;
    /**
     * One dialog is shared by all four tasks: each onPreExecute replaces it, and
     * dismissProgressDialog closes whichever one is current.
     */
    private ProgressDialog progressDialog;

    /**
     * Results of the last rewards request. passportCards and currentBalance are also forwarded to
     * the passport-detail and check screens.
     */
    private List<Reward> rewards;
    private List<PassportCard> passportCards;
    private List<RewardBlock> rewardBlocks;
    private Integer currentBalance;
    private List<RewardMilestone> redeemedMilestones;
    private List<CurrentTier> currentTiers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_loyalty);

        // Kept so the anonymous listeners and inner task classes can use the activity as their
        // Context.
        this.context = this;

        // May be null. The header then hides its name and address views instead of showing them.
        this.restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");

        loyaltyListView = (ListView) findViewById(R.id.loyaltyListView);
        ViewGroup headerView = (ViewGroup)getLayoutInflater().inflate(R.layout.loyalty_restaurant_header, loyaltyListView, false);
        // The header is not selectable and takes list position 0, so every adapter row sits one
        // position lower in the ListView.
        loyaltyListView.addHeaderView(headerView, null, false);

        if (ApplicationSettings.getInstance(this.context).getHasHomeBackgroundImage()) {
            getWindow().getDecorView().getRootView().setBackgroundResource(R.drawable.backgroundimg);
        }

        // Starts the loading chain. The listeners registered below read fields that the chain
        // fills in later.
        checkRewardsForUser();

        loyaltyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one skips the header, so a tap maps onto the matching entry of
                // loyaltyOptions.
                Object o = loyaltyOptionAdapter.getItem(position - 1);

                // The exact class is compared, so only a LoyaltyOption or RewardBlock instance
                // itself matches, and a subclass instance would match neither branch.
                if (o.getClass() == LoyaltyOption.class) {
                    LoyaltyOption option = (LoyaltyOption) o;

                    if (option.getLoyaltyOptionType() == LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance) {
                        // check to see if user is logged in.  if not, launch login
                        if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null)) {
                            Intent rewardsIntent = new Intent(context, RewardsActivity.class);
                            // The rewards are copied into an ArrayList because putExtra needs a
                            // Serializable list type. The activity also passes the restaurant, the
                            // current ticket and the balance.
                            ArrayList<Reward> rewardsArray = new ArrayList<Reward>();
                            rewardsArray.addAll(eligibleRewards);
                            rewardsIntent.putExtra("eligibleRewards", rewardsArray);
                            rewardsIntent.putExtra("restaurant", restaurant);
                            rewardsIntent.putExtra("ticket", currentTicket);

                            Log.i("Quinn", "currentBalance " + String.valueOf(currentBalance));

                            rewardsIntent.putExtra("currentBalance", currentBalance);

                            startActivity(rewardsIntent);
                        }
                        else {
                            Intent loginIntent = new Intent(context, LoginActivity.class);

                            // Request code 1 is the one onActivityResult treats as a login result
                            // and answers with a reload.
                            startActivityForResult(loginIntent, 1);
                        }
                    }
                    else if (option.getLoyaltyOptionType() == LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeEarnPoints) {
                        Intent earnPointsIntent = new Intent(context, EarnPointsActivity.class);
                        // Earning ways come only from the non-passport blocks, passed with the
                        // restaurant.
                        ArrayList<RewardBlock> rewardBlocksArray = new ArrayList<RewardBlock>();
                        rewardBlocksArray.addAll(eligiblePointBlocks);

                        earnPointsIntent.putExtra("eligiblePointBlocks", rewardBlocksArray);
                        earnPointsIntent.putExtra("restaurant", restaurant);
                        startActivity(earnPointsIntent);
                    }
                    else if (option.getLoyaltyOptionType() == LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeOffer) {
                        Intent offersIntent = new Intent(context, UserOffersActivity.class);
                        // The offer row only exists when at least one offer was fetched, so this
                        // list is non-empty whenever this branch runs.
                        ArrayList<UserOffer> userOfferArray = new ArrayList<UserOffer>();
                        userOfferArray.addAll(userOffers);

                        offersIntent.putExtra("userOffers", userOfferArray);
                        offersIntent.putExtra("restaurant", restaurant);
                        offersIntent.putExtra("ticket", currentTicket);

                        startActivity(offersIntent);
                    }
                }
                else if (o.getClass() == RewardBlock.class) {
                    RewardBlock rewardBlock = (RewardBlock) o;

                    // Blocks flagged for a punch card open the punch-card screen. The others open
                    // the passport detail with the matching passport card, which is null when no
                    // card shares the block's id.
                    if (rewardBlock.getShowPunchCard()) {
                        Intent punchCardIntent = new Intent(context, PunchCardActivity.class);
                        punchCardIntent.putExtra("rewardBlock", rewardBlock);
                        punchCardIntent.putExtra("restaurant", restaurant);
                        startActivity(punchCardIntent);
                    }
                    else {
                        Intent passportDetailIntent = new Intent(context, PassportDetailActivity.class);
                        passportDetailIntent.putExtra("rewardBlock", rewardBlock);
                        passportDetailIntent.putExtra("restaurant", restaurant);
                        PassportCard passportCard = getPassportForRewardBlock(rewardBlock);
                        passportDetailIntent.putExtra("passportCard", passportCard);
                        passportDetailIntent.putExtra("currentBalance", currentBalance);
                        ArrayList<PassportCard> passportCardsArrayList = new ArrayList<PassportCard>();
                        passportCardsArrayList.addAll(passportCards);
                        passportDetailIntent.putExtra("passportCards", passportCardsArrayList);
                        startActivity(passportDetailIntent);
                    }
                }
            }
        });

        viewCheckButton = (Button) findViewById(R.id.viewCheckButton);
        // Stays hidden until updateViewCheck runs with connect-check enabled. If that setting is
        // off, or the chain stops early, the button never appears.
        viewCheckButton.setVisibility(View.GONE);

        viewCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check to see if user is logged in.  if not, launch login
                if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null)) {
                    // if there is an open or unclaimed check, show it
                    if (((User.getCurrentUser(context).getUserOnCheck() != null) && (currentTicket != null) && (currentTicket.isOpen()))
                            || ((currentTicket != null) && (currentTicket.getTicketStatus().getName().equals("CLOSEDUNCLAIMED")))){
                        // Reached for an open ticket when the user carries an on-check flag, or
                        // for a ticket with status CLOSEDUNCLAIMED whatever the flag.
                        Intent checkIntent = new Intent(context, CheckDetailActivity.class);
                        checkIntent.putExtra("ticket", currentTicket);
                        checkIntent.putExtra("currentBalance", currentBalance);
                        ArrayList<PassportCard> passportCardsArrayList = new ArrayList<PassportCard>();
                        passportCardsArrayList.addAll(passportCards);
                        checkIntent.putExtra("passportCards", passportCardsArrayList);

                        startActivity(checkIntent);
                    }
                    else {
                        // there is no current check, send in context of restaurant
                        if (ApplicationSettings.getInstance(context).getIsGroupLoyalty()) {
                            // Group mode opens the restaurant list without extras, while
                            // single-restaurant mode opens the join screen for this restaurant.
                            Intent checkIntent = new Intent(context, RestaurantListActivity.class);

                            startActivity(checkIntent);
                        }
                        else {
                            Intent checkIntent = new Intent(context, JoinCheckActivity.class);
                            checkIntent.putExtra("restaurant", restaurant);
                            startActivity(checkIntent);
                        }
                    }
                }
                else {
                    Intent loginIntent = new Intent(context, LoginActivity.class);

                    // Logging in from here ends in the same reload path as the balance row's
                    // login.
                    startActivityForResult(loginIntent, 1);
                }
            }
        });

        restaurantNameTextView = (TextView) findViewById(R.id.restaurantNameTextView);
        restaurantAddressTextView = (TextView) findViewById(R.id.restaurantAddressTextView);
        restaurantNameLayout = (LinearLayout) findViewById(R.id.restaurantNameLayout);

        if (restaurant != null) {
            restaurantNameTextView.setText(restaurant.getName());

            // Shown as address line, then " - ", then city, a comma and state.
            String address = restaurant.getAddress1() + " - " + restaurant.getCityName() + ", " + restaurant.getState();
            restaurantAddressTextView.setText(address);
        }
        else {
            restaurantNameTextView.setVisibility(View.INVISIBLE);
            restaurantAddressTextView.setVisibility(View.INVISIBLE);
            restaurantNameLayout.setVisibility(View.INVISIBLE);
        }
        // Registered here and unregistered in onDestroy, so broadcasts trigger reloads only while
        // the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("updateOffersForUser"));
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is closed before the activity goes away, so it is not left
        // attached to a destroyed window.
        dismissProgressDialog();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Each "updateOffersForUser" broadcast reruns the whole chain, not only the offers request,
     * because checkRewardsForUser resets the row list and starts again from rewards.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkRewardsForUser();
        }
    };

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent results) {
        Log.i("Quinn", "calling onActivityResult");
        // See which child activity is calling us back.
        switch (requestCode) {
            // Only request code 1 is handled, and only a RESULT_OK reloads. A cancelled login
            // leaves the screen as it was.
            case 1: // this is the result from Login
                switch (resultCode) {
                    case RESULT_OK:
                        checkRewardsForUser();

                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void checkRewardsForUser() {
        // A fresh list is needed because the tasks only append or insert. Reusing the old list
        // would repeat every row on each reload.
        loyaltyOptions = new ArrayList<Object>();

        // The group setting chooses between the restaurant-group request and the single-restaurant
        // request; both lead on to the same offers and ticket steps.
        if (ApplicationSettings.getInstance(this.context).getIsGroupLoyalty()) {
            new RestaurantLoyaltyActivity.LongRunningGetGroupRewards().execute();
        }
        else {
            new RestaurantLoyaltyActivity.LongRunningGetRewards().execute();
        }
    }

    private void updateViewCheck() {
        // With connect-check off the button is never made visible, so its label does not matter.
        if (ApplicationSettings.getInstance(this.context).getIsConnectCheck()) {
            viewCheckButton.setVisibility(View.VISIBLE);
            // The on-check flag is null-checked before it is unboxed as a condition, and the
            // ticket must be non-null and open.
            if ((User.getCurrentUser(this.context) != null) && (User.getCurrentUser(this.context).getUserOnCheck() != null) && (User.getCurrentUser(this.context).getUserOnCheck()) && (currentTicket != null) && (currentTicket.getIsOpen())){
                viewCheckButton.setText("View My Check");
            }
            else if ((currentTicket != null) && (currentTicket.getTicketStatus().getName().equals("CLOSEDUNCLAIMED"))) {
                viewCheckButton.setText("View My Check");
            }
            else {
                viewCheckButton.setText("Connect To My Check");
            }
        }
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so every task can call it
        // without checking first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the rewardBlocks field, so it must run after a rewards request has set it, and it
     * keeps that list's order. Blocks with a null type are left out here and in
     * generateEarnPointBlocks alike.
     */
    private List<RewardBlock> generateLoyaltyItems() {
        List<RewardBlock> returnList = new ArrayList<RewardBlock>();

        // keep only passport loyalty blocks
        for (RewardBlock rewardBlock : rewardBlocks) {
            if ((rewardBlock.getRewardBlockType() != null) && (rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY"))) {
                returnList.add(rewardBlock);
            }
        }
        return returnList;
    }

    /**
     * Complements generateLoyaltyItems over the typed blocks. For example, types [PASSPORTLOYALTY,
     * null, X] give [X] here and only the first block there, so no block lands in both lists.
     */
    private List<RewardBlock> generateEarnPointBlocks() {
        List<RewardBlock> returnList = new ArrayList<RewardBlock>();

        // keep every typed block that is not passport loyalty
        for (RewardBlock rewardBlock : rewardBlocks) {
            if ((rewardBlock.getRewardBlockType() != null) && (!rewardBlock.getRewardBlockType().equals("PASSPORTLOYALTY"))) {
                returnList.add(rewardBlock);
            }
        }
        return returnList;
    }

    /**
     * Returns the first passport card whose block id equals the given block's id, or null if none
     * matches. The ids are compared as int values, so equal ids held in separate boxed objects
     * still match.
     */
    private PassportCard getPassportForRewardBlock(RewardBlock rewardBlock){
        Iterator<PassportCard> iterator = passportCards.iterator();
        while (iterator.hasNext()) {
            PassportCard iterCard = iterator.next();
            if(iterCard.getRewardBlock().getRewardBlockId().intValue() == rewardBlock.getRewardBlockId().intValue()){
                return iterCard;
            }
        }
        return null;
    }

    /**
     * Drops rewards with null or non-positive points and sorts the rest by cost. For example,
     * points [null, 0, 50, 10] yield the rewards costing 10 and 50, in that order. The input list
     * is left unchanged.
     */
    static List<Reward> generateEligibleRewards(List<Reward> rewards) {
        List<Reward> returnList = new ArrayList<Reward>();

        // pull out any items with greater than 0 points
        for (Reward reward : rewards) {
            if ((reward.getPoints() != null) && (reward.getPoints() > 0)) {
                returnList.add(reward);
            }
        }

        // The filter above ensures getPoints is non-null here, so compareTo cannot be handed a
        // null.
        Collections.sort(returnList, new Comparator<Reward>() {
            public int compare(Reward r1, Reward r2) {
                return r1.getPoints().compareTo(r2.getPoints());
            }
        });

        return returnList;
    }

    /**
     * Last step of the chain when connect-check is on. It fetches the user's current ticket and
     * then refreshes the check button.
     */
    private class getCurrentTicketForUser extends
            AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("looking for checks...");
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Do the long running work in here
            HashMap<String, String> urlVariables = new HashMap<>();
            String finalURLString = context.getResources().getString(R.string.api_url_base) + context.getResources().getString(R.string.api_url_prefix) + "/ticketMobileAPI/getCurrentTicketForUser";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            // Without a logged-in user no request is made and false is returned, which still leads
            // to a button update in onPostExecute.
            if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null)) {
                builder.queryParam("userId",  User.getCurrentUser(context).getUserId());
                builder.queryParam("groupId", getString(R.string.group_id));

                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    Log.i("Quinn", "Inside calling URL is -- " + builder.build().toUriString());

                    // A non-null wrapper counts as success even when its ticket is null, and that
                    // null ticket then means the user is not on a check.
                    TicketReturnWrapper ticketReturnWrapper = restTemplate.getForObject(builder.build().toUriString(), TicketReturnWrapper.class);

                    if (ticketReturnWrapper != null) {
                        ticketReturn = ticketReturnWrapper.getTicketReturn();
                        currentTicket = ticketReturnWrapper.getTicketReturn().getTicket();

                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());

                    return false;
                }
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            // If the activity was destroyed while the request ran, no views are touched and the
            // chain stops here.
            if (isDestroyed()) {
                return;
            }
            dismissProgressDialog();

            // On success the user's on-check flag follows whether a ticket came back. On failure
            // the flag keeps its earlier value and only the button is refreshed.
            if (results) {
                // set UserOnCheck from the fetched ticket
                if (currentTicket != null) {
                    User.getCurrentUser(context).setUserOnCheck(true);
                }
                else {
                    User.getCurrentUser(context).setUserOnCheck(false);
                }

                updateViewCheck();
            } else {
                updateViewCheck();
            }
        }
    }

    /**
     * Second step of the chain. It fetches the user's offers, puts an offer row at the top of the
     * list and then moves on to the check step.
     */
    private class LongRunningGetUserOffers extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching offers...");
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Do the long running work in here
            HashMap<String, String> urlVariables = new HashMap<>();
            String finalURLString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/offerMobileAPI/listByUser";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            // The group id is always sent, and the user id only for a logged-in user.
            builder.queryParam("restaurantGroupId", getString(R.string.group_id));
            // offers are only fetched for a logged in user
            if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null)) {
                builder.queryParam("userId",  User.getCurrentUser(context).getUserId());

                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                Log.i("Quinn", "Inside calling URL is -- " + builder.build().toUriString());

                try {
                    UserOffersWrapper userOffersWrapper = restTemplate.getForObject(builder.build().toUriString(), UserOffersWrapper.class, urlVariables);

                    if (userOffersWrapper != null) {
                        userOffers = userOffersWrapper.getUserOffers();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    return false;
                }
            }
            else {
                // With no user there is nothing to fetch. Returning true still lets onPostExecute
                // rebuild the adapter without an offer row.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            if (isDestroyed()) {
                return;
            }
            dismissProgressDialog();
            if (results) {
                // The label picks the singular form for one offer. For example, 1 gives "You Have
                // 1 Offer" and 3 gives "You have 3 Offers".
                if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null) && (userOffers.size() > 0)) {
                    String label;

                    if (userOffers.size() == 1) {
                        label = "You Have 1 Offer";
                    }
                    else {
                        label = "You have " + userOffers.size() + " Offers";
                    }

                    // Inserted at index 0, so the offer row sits above the balance, earn-points
                    // and passport rows added by the rewards task.
                    loyaltyOptions.add(0, new LoyaltyOption(label, "Tap to view offers before they expire", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeOffer));
                }
                // A new adapter is set over the same list so that the inserted row is shown.
                loyaltyOptionAdapter = new LoyaltyOptionAdapter(context,
                        R.layout.app_option_list_item, loyaltyOptions);
                loyaltyListView.setAdapter(loyaltyOptionAdapter);
            }
            // Runs whether or not offers loaded, so a failed offers request still leads to the
            // ticket check or a button update.
            if (ApplicationSettings.getInstance(context).getIsConnectCheck()) {
                new RestaurantLoyaltyActivity.getCurrentTicketForUser().execute();
            }
            else {
                updateViewCheck();
            }
        }
    }

    /**
     * First step of the chain in group mode. It loads rewards, passport cards, reward blocks,
     * balance, redeemed milestones and tiers for the whole restaurant group.
     */
    private class LongRunningGetGroupRewards extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Do the long running work in here
            HashMap<String, String> urlVariables = new HashMap<>();
            String finalURLString = context.getResources().getString(R.string.api_url_base) + context.getResources().getString(R.string.api_url_prefix) + "/restaurantRewardAPI/getRewardsAndRewardBlocksForRestaurantGroup";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            // showItems is sent as the string "true" alongside the group id from resources.
            builder.queryParam("restaurantGroupId", context.getResources().getString(R.string.group_id));
            builder.queryParam("showItems", "true");

            // The user id is added whenever a user object exists, so the response can carry that
            // user's balance and passport cards.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            Log.i("Quinn", "Inside calling URL is -- " + builder.build().toUriString());

            try {
                RewardWrapper rewardWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardWrapper.class, urlVariables);

                if (rewardWrapper != null) {
                    // All values are read from the nested wrapper. currentTiers is set only by
                    // this group request.
                    rewards = rewardWrapper.getRewardWrapper().getRewards();
                    passportCards = rewardWrapper.getRewardWrapper().getPassportCards();
                    rewardBlocks = rewardWrapper.getRewardWrapper().getRewardBlocks();
                    currentBalance = rewardWrapper.getRewardWrapper().getCurrentBalance();
                    redeemedMilestones = rewardWrapper.getRewardWrapper().getRedeemedMilestones();
                    currentTiers = rewardWrapper.getRewardWrapper().getCurrentTiers();

                    eligibleRewards = generateEligibleRewards(rewards);

                    // Sorting by name, ignoring case, before the split means both the passport
                    // rows and the earn-points blocks come out in alphabetical order.
                    Collections.sort(rewardBlocks, new Comparator<RewardBlock>() {
                        public int compare(RewardBlock r1, RewardBlock r2) {
                            return r1.getName().compareToIgnoreCase(r2.getName());
                        }
                    });

                    eligiblePointBlocks = generateEarnPointBlocks();
                    eligibleLoyaltyItems = generateLoyaltyItems();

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
            if (isDestroyed()) {
                return;
            }
            dismissProgressDialog();

            // On failure no rows are added and neither the offers nor the ticket request is
            // started. The list view keeps its previous adapter and the check button its previous
            // state.
            if (results) {
                // show Points at top of screen
                if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null)) {
                    // For example, a balance of 120 gives "You Have 120 Points". The row is added
                    // only when there is at least one reward to spend points on.
                    pointString = "You Have " + String.valueOf(currentBalance) + " Points";

                    if (eligibleRewards.size() > 0) {
                        loyaltyOptions.add(new LoyaltyOption(pointString, "Tap to view available rewards", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance));
                    }
                }
                else {
                    // Logged-out users see a prompt row instead of a balance; tapping it goes to
                    // login through the balance-row handler.
                    if (eligibleRewards.size() > 0) {
                        loyaltyOptions.add(new LoyaltyOption("Login to see your points", "", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance));
                    }
                }

                if (eligiblePointBlocks.size() > 0) {
                    loyaltyOptions.add(new LoyaltyOption("Earn Points", "View the different ways you can earn points", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeEarnPoints));
                }

                // Each passport block becomes its own row after the balance and earn-points rows,
                // in name order.
                for (RewardBlock rewardBlock : eligibleLoyaltyItems) {
                    loyaltyOptions.add(rewardBlock);
                }

                loyaltyOptionAdapter = new LoyaltyOptionAdapter(context,
                        R.layout.app_option_list_item, loyaltyOptions);
                loyaltyListView.setAdapter(loyaltyOptionAdapter);
                // The offers request runs only after this adapter is set, so it can insert its row
                // at the top of the list already shown.
                new RestaurantLoyaltyActivity.LongRunningGetUserOffers().execute();
            }
        }
    }

    /**
     * First step of the chain for a single restaurant. It builds the same rows as the group task
     * from a per-restaurant request.
     */
    private class LongRunningGetRewards extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching Restaurant Details...");
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Do the long running work in here
            HashMap<String, String> urlVariables = new HashMap<>();
            String finalURLString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantRewardAPI/getRewardsAndRewardBlocks";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            // This path reads the restaurant id, so it relies on the restaurant extra being
            // present.
            builder.queryParam("restaurantId", restaurant.getRestaurantId());
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId",  User.getCurrentUser(context).getUserId());
            }
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            Log.i("Quinn", "Inside calling URL is -- " + builder.build().toUriString());

            try {
                RewardWrapper rewardWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardWrapper.class, urlVariables);

                if (rewardWrapper != null) {
                    rewards = rewardWrapper.getRewardWrapper().getRewards();
                    passportCards = rewardWrapper.getRewardWrapper().getPassportCards();
                    rewardBlocks = rewardWrapper.getRewardWrapper().getRewardBlocks();
                    currentBalance = rewardWrapper.getRewardWrapper().getCurrentBalance();
                    // Unlike the group request, currentTiers is not set here, and rewardBlocks
                    // keeps the server's order instead of being sorted by name.
                    redeemedMilestones = rewardWrapper.getRewardWrapper().getRedeemedMilestones();

                    eligibleRewards = generateEligibleRewards(rewards);
                    eligiblePointBlocks = generateEarnPointBlocks();
                    eligibleLoyaltyItems = generateLoyaltyItems();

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
            if (isDestroyed()) {
                return;
            }
            dismissProgressDialog();

            // Builds the rows in the same order as the group task: balance or login prompt, then
            // Earn Points, then passport blocks.
            if (results) {
                // show Points at top of screen
                if ((User.getCurrentUser(context) != null) && (User.getCurrentUser(context).getUserId() != null)) {
                    pointString = "You Have " + String.valueOf(currentBalance) + " Points";

                    if (eligibleRewards.size() > 0) {
                        loyaltyOptions.add(new LoyaltyOption(pointString, "Tap to view available rewards", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance));
                    }
                }
                else {
                    if (eligibleRewards.size() > 0) {
                        loyaltyOptions.add(new LoyaltyOption("Login to see your points", "", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance));
                    }
                }

                if (eligiblePointBlocks.size() > 0) {
                    loyaltyOptions.add(new LoyaltyOption("Earn Points", "View the different ways you can earn points", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeEarnPoints));
                }

                for (RewardBlock rewardBlock : eligibleLoyaltyItems) {
                    loyaltyOptions.add(rewardBlock);
                }

                loyaltyOptionAdapter = new LoyaltyOptionAdapter(context,
                        R.layout.app_option_list_item, loyaltyOptions);
                loyaltyListView.setAdapter(loyaltyOptionAdapter);
                // Hands over to the offers request, which adds its row and continues to the check
                // step.
                new RestaurantLoyaltyActivity.LongRunningGetUserOffers().execute();
            }
        }
    }
}
