/*
 * Shows the home screen's list of app options and sends each tap to the right screen, often after
 * a network call. The options come from ApplicationSettings and sit under a non-selectable header.
 * A tap either opens an activity at once, swaps in RestaurantListFragment, or starts one of three
 * AsyncTasks. Each task does a JSON GET with Spring's RestTemplate on a background thread, stores
 * the result in fragment fields, and reads those fields in onPostExecute on the UI thread to pick
 * the next screen. The tasks share selectedAppOption, progressDialog, posMenus and
 * availablePOSMenus, and availablePOSMenus must be a fresh list before the menu task runs because
 * that task appends to it.
 */
package com.jalriren.tableup.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.tableup.ApplicationSettings;
import com.jalriren.tableup.ChooseDiningOptionActivity;
import com.jalriren.tableup.ChooseMenuActivity;
import com.jalriren.tableup.ChooseReservationDate;
import com.jalriren.tableup.ChooseTableActivity;
import com.jalriren.tableup.FindBeersActivity;
import com.jalriren.tableup.JoinWaitListActivity;
import com.jalriren.tableup.LoginActivity;
import com.jalriren.tableup.MenuListActivity;
import com.jalriren.tableup.PassportDetailActivity;
import com.jalriren.tableup.ProfileActivity;
import com.jalriren.tableup.PunchCardActivity;
import com.jalriren.tableup.R;
import com.jalriren.tableup.RestaurantActivity;
import com.jalriren.tableup.RestaurantLoyaltyActivity;
import com.jalriren.tableup.TakeoutLaterDateActivity;
import com.jalriren.tableup.VisitUsActivity;
import com.jalriren.tableup.WebActivity;
import com.jalriren.tableup.adapters.AppOptionAdapter;
import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.CurrentTier;
import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.LoyaltyOption;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RestaurantParameter;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.RewardMilestone;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.POSMenusWrapper;
import com.jalriren.tableup.models.wrappers.RestaurantReturnWrapper;
import com.jalriren.tableup.models.wrappers.RewardWrapper;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Fragment that holds the home list; its fields carry data between a tap, the background task it
 * starts, and the screen that task finally opens.
 */
public class HomeFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Every reward block returned for the restaurant group; sorted by name in the background task
     * before it is split into the two eligible lists.
     */
    private List<RewardBlock> rewardBlocks;
    private List<Reward> rewards;
    private List<RewardMilestone> redeemedMilestones;
    private List<PassportCard> passportCards;
    private RewardBlock rewardBlock;
    private TextView rewardBalanceTextView;
    /**
     * Point balance from the rewards response; shown in the balance row and passed to the passport
     * detail screen.
     */
    private Integer currentBalance;
    private String pointString;
    /**
     * Mixed list of LoyaltyOption rows and RewardBlock entries; recreated empty on each group
     * loyalty tap so rows from an earlier tap do not pile up.
     */
    private List<Object> loyaltyOptions;
    private List<CurrentTier> currentTiers;
    /**
     * Reward blocks whose type is exactly "PASSPORTLOYALTY".
     */
    private List<RewardBlock> eligibleLoyaltyItems;
    /**
     * Reward blocks with any other non-null type; if it is non-empty, an "Earn Points" row is
     * added.
     */
    private List<RewardBlock> eligiblePointBlocks;
    private List<Reward> eligibleRewards;
    /**
     * Hosting activity, set in onCreateView and used by the tasks and click handler to build
     * intents and read the current user.
     */
    Context context;

    private Restaurant restaurant;

    private AppOptionAdapter appOptionAdapter;

    private ProgressDialog progressDialog;

    private ListView homeListView;

    /**
     * Restaurants from the last restaurant fetch; only the first entry is ever acted on.
     */
    private List<Restaurant> restaurants;

    /**
     * Option tapped most recently; LongRunningGetRestaurants reads it after its fetch to decide
     * where to go, so it must be set before that task starts.
     */
    private AppOption selectedAppOption;
    /**
     * Every menu returned for the restaurant, passed on whole to the menu and dining option
     * choosers.
     */
    private List<POSMenu> posMenus;
    /**
     * Menus the user can order from now; filled by the menu task, then replaced by orderLogic when
     * the restaurant has exactly one dining option.
     */
    private List<POSMenu> availablePOSMenus;
    /**
     * Set only by orderLogic when the restaurant offers exactly one dining option.
     */
    private DiningOption selectedDiningOption;
    private Boolean isDineIn;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static HomeFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle, so it is still there when the
        // framework recreates the fragment.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change.
     */
    public HomeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        context = getActivity();

        homeListView = (ListView)rootView.findViewById(R.id.homeListView);

        // The header is added as not selectable, but it still takes list position 0, so every
        // adapter item sits one position lower than its list row.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.home_list_header, homeListView, false);
        homeListView.addHeaderView(header, null, false);

        // Options come from the shared ApplicationSettings instance.
        List<AppOption> options = ApplicationSettings.getInstance(context).getApplicationOptions();

        appOptionAdapter = new AppOptionAdapter(getActivity(), R.layout.app_option_list_item, options);
        homeListView.setAdapter(appOptionAdapter);

        if(ApplicationSettings.getInstance(context).getHasHomeBackgroundImage()){
            rootView.setBackgroundResource(R.drawable.backgroundimg);
        }

        // Registers the username as the push library's named user, so pushes can be sent to this
        // account; skipped when nobody is logged in or the username is null.
        if(User.getCurrentUser(context) != null && User.getCurrentUser(context).getUsername() != null){
            UAirship.shared().getNamedUser().setId(User.getCurrentUser(context).getUsername());
        }

        homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is offset by one because of the list header
                selectedAppOption = appOptionAdapter.getItem(position - 1);

                // Loyalty goes to the rewards fetch only when group loyalty is on; a loyalty
                // option without it falls through to the restaurant path below.
                if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLoyalty && ApplicationSettings.getInstance(context).getIsGroupLoyalty()){
                    loyaltyOptions = new ArrayList<Object>();
                    new LongRunningGetRewards().execute();
                } else if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeBrassTap){
                    Intent intent = new Intent(context, FindBeersActivity.class);
                    intent.putExtra("restaurant", restaurant);
                    startActivity(intent);
                } else if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeWebSite){
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", selectedAppOption.getUrl());
                    context.startActivity(intent);
                } else {
                    // With the locations screen skipped, the app fetches restaurants and acts on
                    // the first one; otherwise the restaurant list fragment gets the tapped option
                    // so it can route the user's pick the same way.
                    if(ApplicationSettings.getInstance(context).getIsSkipLocationsScreen()) {
                        new LongRunningGetRestaurants().execute();
                    } else {
                        Bundle args = new Bundle();
                        args.putSerializable("selectedAppOption", selectedAppOption);

                        Fragment fragment = new RestaurantListFragment();
                        fragment.setArguments(args);

                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // Replacing the container swaps the home list out; the commit is not added
                        // to the back stack.
                        fragmentTransaction.replace(R.id.container, fragment, "RestaurantListFragment");
                        fragmentTransaction.commit();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Fetches the group's restaurants, then routes to the screen for selectedAppOption using only
     * the first restaurant returned.
     */
    private class LongRunningGetRestaurants extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The URL is fully built by the builder, so this empty map fills no template
            // variables.
            final Map<String, String> vars = new HashMap<String, String>();
            String finalURLString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/mobile/native/restaurants";

            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);

            // With an offset of 0 the request reads base + prefix +
            // "/mobile/native/restaurants?offset=0&reduced=true&waitListOnly=true&groupId=<group>&withCount=true".
            builder.queryParam("offset", RestaurantParameter.getInstance().getOffset());
            builder.queryParam("reduced", true);
            builder.queryParam("waitListOnly", true);
            builder.queryParam("groupId", getString(R.string.group_id));
            builder.queryParam("withCount", true);

            // The Jackson converter is added so the JSON body can be mapped into
            // RestaurantReturnWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                Log.i("Jordan", "get Inside calling URL is -- " + builder.build().toUriString());
                // getForObject maps the body into the wrapper; a null body returns false, and any
                // thrown exception is printed and also returns false.
                RestaurantReturnWrapper response =  restTemplate.getForObject(builder.build().toUriString(), RestaurantReturnWrapper.class, vars);
                if(response != null){
                    restaurants = response.getRestaurantReturn().getRestaurants();
                    return true;
                }
            } catch (Exception e){
                System.out.println(e.getMessage());
                return false;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the dialog goes into the shared field
            // so onPostExecute can close it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Fetching Restaurants...");
            if(progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is closed before the success check, so it goes away on failure too; on
            // failure nothing else is shown.
            if(progressDialog != null)
                progressDialog.dismiss();

            if(success) {
                // The toast's default view is replaced by this styled TextView, so the text set on
                // the TextView is what the user sees, not the text passed to makeText.
                if(restaurants == null || restaurants.size() == 0){
                    Toast toast = Toast.makeText(getActivity(),  "There are currently no restaurants near you.  Please check back soon!", Toast.LENGTH_LONG);
                    TextView textView = new TextView(getActivity());
                    textView.setBackgroundColor(Color.DKGRAY);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(30);
                    textView.setTypeface(Typeface.create("serif", Typeface.BOLD));
                    textView.setPadding(10, 10, 10, 10);
                    textView.setText("There are currently no restaurants nearby. Please check back soon!");
                    toast.setView(textView);
                    toast.show();
                } else {
                    Restaurant r = restaurants.get(0);
                    if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLocation){
                        Intent intent = new Intent(getActivity(), RestaurantActivity.class);
                        intent.putExtra("restaurant", r);
                        getActivity().startActivity(intent);
                    } else if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLoyalty){
                        Intent intent = new Intent(getActivity(), RestaurantLoyaltyActivity.class);
                        intent.putExtra("restaurant", r);
                        getActivity().startActivity(intent);
                    } else if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeOrder){
                        // Ordering goes ahead only when the flag is non-null and true;
                        // availablePOSMenus is reset first because the menu task adds to it.
                        if(r.getIsOnlineOrderingEnabled() != null && r.getIsOnlineOrderingEnabled()){
                            availablePOSMenus = new ArrayList<POSMenu>();
                            new getPOSMenusForRestaurant(r).execute();
                        }
                    } else if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeVisitUs){
                        // The visit screen opens if user or advanced online reservations are on,
                        // or an external reservations URL is non-empty; otherwise hidden host info
                        // leads to reservations, and anything else, including null, leads to the
                        // wait list flow.
                        if(r.getIsUserOnlineReservationsEnabled() || r.getIsAdvancedOnlineReservationEnabled() || (r.getExternalReservationsURL() != null && r.getExternalReservationsURL().length() > 0)){
                            Intent intent = new Intent(getActivity(), VisitUsActivity.class);
                            intent.putExtra("restaurant", r);
                            getActivity().startActivity(intent);
                        } else {
                            if(Boolean.TRUE.equals(r.getIsHideHostInfo()))
                                makeReservationLogic(r);
                            else
                                joinWaitlistLogic(r);
                        }
                    } else if(selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeUntapped){
                        if(r.getUntappdURL() != null && r.getUntappdURL().length() > 0){
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("url", "http://" + r.getUntappdURL());
                            context.startActivity(intent);
                        } else {
                            // A null or empty URL gets an alert with a single OK button that only
                            // closes it.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Currently Unavailable")
                                    .setMessage("Currently Unavailable")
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
        }
    }

    /**
     * Fetches the group's rewards, reward blocks, passport cards, balance, redeemed milestones and
     * tiers, then builds the loyalty rows and opens the right loyalty screen.
     */
    private class LongRunningGetRewards extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            final Map<String, String> vars = new HashMap<String, String>();
            String finalURLString = getActivity().getResources().getString(R.string.api_url_base) + getActivity().getResources().getString(R.string.api_url_prefix) + "/restaurantRewardAPI/getRewardsAndRewardBlocksForRestaurantGroup";

            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            // showItems=false is always sent; userId is added only for a logged-in user, so the
            // server can return that user's balance and passport cards.
            builder.queryParam("restaurantGroupId", getActivity().getResources().getString(R.string.group_id));
            builder.queryParam("showItems", "false");

            if(User.getCurrentUser(getActivity()) != null){
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            Log.i("Jordan", "Inside calling URL is -- " + builder.build().toUriString());

            try {
                RewardWrapper response =  restTemplate.getForObject(builder.build().toUriString(), RewardWrapper.class, vars);
                if(response != null){
                    rewards = response.getRewardWrapper().getRewards();
                    passportCards = response.getRewardWrapper().getPassportCards();
                    rewardBlocks = response.getRewardWrapper().getRewardBlocks();
                    currentBalance = response.getRewardWrapper().getCurrentBalance();
                    redeemedMilestones = response.getRewardWrapper().getRedeemedMilestones();
                    currentTiers = response.getRewardWrapper().getCurrentTiers();

                    // Sorting case-insensitively before splitting keeps both eligible lists in
                    // name order; "apple", "Burger", "coffee" stay in that order, unlike a
                    // case-sensitive sort, which would put "Burger" first.
                    Collections.sort(rewardBlocks, new Comparator<RewardBlock>() {
                        @Override
                        public int compare(RewardBlock  object1, RewardBlock object2) {
                            return object1.getName().compareToIgnoreCase(object2.getName());
                        }
                    });
                    // Both lists are built here on the background thread, so onPostExecute only
                    // reads them.
                    eligiblePointBlocks = generateEarnPointBlocks();
                    eligibleLoyaltyItems = generateLoyaltyItems();
                    return true;
                }
            } catch (Exception e){
                System.out.println(e.getMessage());
                return false;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only if the hosting activity has been set.
            if(context != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                if (progressDialog != null)
                    progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(progressDialog != null)
                progressDialog.dismiss();


            // Rows are added in a fixed order: the balance row (or a login prompt), then "Earn
            // Points" if any earn blocks exist, then one entry per passport block.
            if(success){
                if(User.getCurrentUser(context) != null && User.getCurrentUser(context).getUserId() != null) {
                    pointString = "You Have " + String.valueOf(currentBalance) + " Points";
                    loyaltyOptions.add(new LoyaltyOption(pointString, "Tap to view available rewards", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance));
                } else {
                    loyaltyOptions.add(new LoyaltyOption("Login to see your points", "", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeBalance));
                }
                if(eligiblePointBlocks.size() > 0)
                    loyaltyOptions.add(new LoyaltyOption("Earn Points", "View the different ways you can earn points", LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeEarnPoints));
                for(RewardBlock l : eligibleLoyaltyItems){
                    loyaltyOptions.add(l);
                }
                // With exactly one row, a RewardBlock entry opens that block directly, as a punch
                // card or a passport detail; every other case opens the loyalty activity without a
                // restaurant extra.
                if(loyaltyOptions.size() == 1){
                    if(loyaltyOptions.get(0).getClass() == RewardBlock.class){
                        rewardBlock = eligibleLoyaltyItems.get(0);

                        if(rewardBlock.getShowPunchCard()){
                            Intent intent = new Intent(context, PunchCardActivity.class);
                            intent.putExtra("rewardBlock", rewardBlock);
                            intent.putExtra("restaurant", restaurant);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PassportDetailActivity.class);
                            intent.putExtra("rewardBlock", rewardBlock);
                            intent.putExtra("restaurant", restaurant);
                            // The passport card is looked up by block id and may be null if none
                            // matches.
                            intent.putExtra("passportCard", getPassportForRewardBlock(rewardBlock));
                            intent.putExtra("currentBalance", currentBalance);
                            // Passport cards are copied into an ArrayList because putExtra takes
                            // an ArrayList, which is Serializable, but not a plain List.
                            ArrayList<PassportCard> passportArray = new ArrayList<PassportCard>();
                            passportArray.addAll(passportCards);
                            intent.putExtra("passportCards", passportArray);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), RestaurantLoyaltyActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), RestaurantLoyaltyActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        }

    }

    /**
     * Returns the blocks typed exactly "PASSPORTLOYALTY", in rewardBlocks order; blocks with a
     * null type go in neither this list nor the earn list.
     */
    private List<RewardBlock> generateLoyaltyItems(){
        List<RewardBlock> blocks = new ArrayList<RewardBlock>();
        for(RewardBlock rb: rewardBlocks){
            if(rb.getRewardBlockType() != null && rb.getRewardBlockType().equals("PASSPORTLOYALTY")) {
                blocks.add(rb);
            }
        }
        return blocks;
    }

    /**
     * Complement of generateLoyaltyItems among non-null types; for types [PASSPORTLOYALTY, another
     * type, null], each list gets one block and the null-typed block is dropped.
     */
    private List<RewardBlock> generateEarnPointBlocks(){
        List<RewardBlock> blocks = new ArrayList<RewardBlock>();
        for(RewardBlock rb: rewardBlocks){
            if(rb.getRewardBlockType() != null && !rb.getRewardBlockType().equals("PASSPORTLOYALTY")) {
                blocks.add(rb);
            }
        }
        return blocks;
    }

    /**
     * Linear scan by block id; intValue() compares the Integer ids by value rather than by object
     * identity. Returns null when no card matches.
     */
    private PassportCard getPassportForRewardBlock(RewardBlock block){
        PassportCard card = null;
        for(PassportCard c: passportCards){
            if(c.getRewardBlock().getRewardBlockId().intValue() == block.getRewardBlockId().intValue()){
                return c;
            }
        }
        return card;
    }

    /**
     * Checks in order: a restaurant that is not open (including a null flag) gets the closed
     * alert; an estimated wait of 0 gets the no-wait alert; online wait list off gets the visit
     * alert; then login, then phone verification, and only then JoinWaitListActivity.
     */
    private void joinWaitlistLogic(Restaurant restaurant){
        if(Boolean.TRUE.equals(restaurant.getIsOpen())){
            // The null check comes first because comparing the Integer with 0 unboxes it; a null
            // wait skips this alert and goes on to the wait list checks.
            if(restaurant.getEstimatedWait() != null && restaurant.getEstimatedWait() == 0){
                new AlertDialog.Builder(getActivity())
                        .setTitle("Currently No Wait")
                        .setMessage("But we don't know how long that will last.  Stop by soon!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                if(restaurant.getIsWaitListOnlineReservationsEnabled()){
                    // A logged-out user, or one with no user id, is sent to login; a user whose
                    // phone is unverified is sent to the profile screen.
                    if(User.getCurrentUser(getActivity()) != null && User.getCurrentUser(getActivity()).getUserId() != null){
                            if(User.getCurrentUser(getActivity()).getPhoneNumberVerified()){
                                Intent intent = new Intent(getActivity(), JoinWaitListActivity.class);
                                intent.putExtra("restaurant", restaurant);
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                getActivity().startActivity(intent);
                            }
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Visit The Restaurant")
                            .setMessage("Joining the wait list online is currently not allowed, so stop by the restaurant!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("The Kitchen is Closed")
                    .setMessage("Joining the wait list isn't available because the kitchen is currently closed.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens the reservation date picker for the given restaurant, with no checks of its own.
     */
    private void makeReservationLogic(Restaurant restaurant){
        Intent intent = new Intent(getActivity(), ChooseReservationDate.class);
        intent.putExtra("restaurant", restaurant);
        getActivity().startActivity(intent);
    }

    /**
     * Fetches one restaurant's menus, keeps the ones available now, makes sure the user's ticket
     * belongs to this restaurant, then hands off to orderLogic.
     */
    private class getPOSMenusForRestaurant extends AsyncTask<Void, Void, Boolean> {
        Restaurant mRestaurant;

        getPOSMenusForRestaurant(Restaurant r){
            mRestaurant = r;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final Map<String, String> vars = new HashMap<String, String>();
            String finalURLString = getActivity().getString(R.string.api_url_base) + getActivity().getString(R.string.api_url_prefix) + "/posMenuMobileAPI/getPOSMenusForRestaurant";

            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(finalURLString);
            // The restaurant id is the only query parameter, so the URL ends
            // "/posMenuMobileAPI/getPOSMenusForRestaurant?restaurantId=<id>".
            builder.queryParam("restaurantId", mRestaurant.getRestaurantId());

            Log.i("Jordan", "get Inside POS calling URL is -- " + builder.build().toUriString());

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                POSMenusWrapper response =  restTemplate.getForObject(builder.build().toUriString(), POSMenusWrapper.class, vars);
                if(response != null){
                    posMenus = response.getPosMenus();
                    Log.i("Jordan", "get Inside getting posMenu -- " + posMenus.toString());
                    return true;
                }
            } catch (Exception e){
                System.out.println(e.getMessage());
                return false;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Fetching menus...");
            if(progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(progressDialog != null)
                progressDialog.dismiss();
            // On failure the task stops after closing the dialog, and no screen opens.
            if(!success)
                return;

            if(posMenus != null){
                for(POSMenu menu : posMenus){
                    // Boolean.TRUE.equals treats a null availability flag as not available.
                    if(Boolean.TRUE.equals(menu.getMenuCurrentlyAvailable())){
                        availablePOSMenus.add(menu);
                    }
                }
            }
            if(User.getCurrentUser(getActivity()) != null && User.getCurrentUser(getActivity()).getUserId() != null){
                if(User.getCurrentUser(getActivity()).getPhoneNumberVerified()){
                    // A user with no ticket gets a fresh one for this restaurant, built from their
                    // user id and password.
                    if(User.getCurrentUser(getActivity()).getCurrentTicket() == null){
                        User.getCurrentUser(getActivity()).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(getActivity()).getUserId(), User.getCurrentUser(getActivity()).getPassword()));
                    }
                    // A ticket from another restaurant that still has items needs the user's OK
                    // before it is replaced; for example, a ticket for restaurant 5 holding 2
                    // items, while ordering from 7, shows this dialog.
                    if(User.getCurrentUser(getActivity()).getCurrentTicket().getRestaurantId().intValue() != mRestaurant.getRestaurantId().intValue() && User.getCurrentUser(getActivity()).getCurrentTicket().getTicketItems().size() > 0){
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Items are in cart from a different restaurant")
                                .setMessage("In order to proceed we need to empty your cart, press OK to proceed")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        User.getCurrentUser(getActivity()).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(getActivity()).getUserId(), User.getCurrentUser(getActivity()).getPassword()));
                                        dialog.cancel();
                                        // orderLogic runs only after OK; backing out of the dialog
                                        // leaves the old ticket and opens nothing.
                                        orderLogic(mRestaurant);
                                    }
                                })
                                .show();
                    } else if(User.getCurrentUser(getActivity()).getCurrentTicket().getRestaurantId().intValue() != mRestaurant.getRestaurantId().intValue()){
                        // A ticket from another restaurant with no items is replaced without
                        // asking; a ticket for this restaurant is kept as is.
                        User.getCurrentUser(getActivity()).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(getActivity()).getUserId(), User.getCurrentUser(getActivity()).getPassword()));
                        orderLogic(mRestaurant);
                    } else {
                        orderLogic(mRestaurant);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    getActivity().startActivity(intent);
                }
            } else {
                // The restaurant goes with the login intent so the login screen receives which
                // restaurant the user was ordering from.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("restaurant", mRestaurant);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Chooses the screen by dining option count: zero goes straight to menus, one is handled by
     * its type name, and null or more than one opens the dining option chooser.
     */
    private void orderLogic(Restaurant restaurant){
        Intent intent = null;
        if(restaurant.getDiningOptions() != null && restaurant.getDiningOptions().size() == 0){
            // With zero dining options, one available menu skips the menu chooser; zero or several
            // available menus open it.
            if(availablePOSMenus != null && availablePOSMenus.size() == 1){
                intent = new Intent(getActivity(), MenuListActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("posMenu", availablePOSMenus.get(0));
            } else {
                intent = new Intent(getActivity(), ChooseMenuActivity.class);

                // Both the full list and the available list are copied into ArrayLists so they can
                // travel as Serializable extras.
                ArrayList<POSMenu> menus = new ArrayList<POSMenu>();
                menus.addAll(posMenus);

                ArrayList<POSMenu> aMenus = new ArrayList<POSMenu>();
                aMenus.addAll(availablePOSMenus);

                intent.putExtra("availablePOSMenus", aMenus);
                intent.putExtra("posMenus", menus);

                intent.putExtra("restaurant", restaurant);
            }
        } else if(restaurant.getDiningOptions() != null && restaurant.getDiningOptions().size() == 1) {
            selectedDiningOption = restaurant.getDiningOptions().get(0);

            // The available menus are replaced by menus that list this dining type and are
            // available now, so the one-menu check below counts only those.
            availablePOSMenus = getAvailablePOSMenusForDiningOption(selectedDiningOption);
            // The dining type is chosen by string name: DINEIN, TAKEOUTNOW, TAKEOUTLATER or
            // THIRDPARTY.
            if(selectedDiningOption.getDiningType().getName().equals("DINEIN")){
                // isDineIn is set only on this path and is not reset on the other paths.
                isDineIn = true;
                if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                    // Dine-in with a single menu goes to table selection instead of the menu list.
                    intent = new Intent(getActivity(), ChooseTableActivity.class);
                    intent.putExtra("posMenu", availablePOSMenus.get(0));
                    intent.putExtra("restaurant", restaurant);
                } else {
                    intent = new Intent(getActivity(), ChooseMenuActivity.class);

                    ArrayList<POSMenu> menus = new ArrayList<POSMenu>();
                    menus.addAll(posMenus);

                    ArrayList<POSMenu> aMenus = new ArrayList<POSMenu>();
                    aMenus.addAll(availablePOSMenus);

                    intent.putExtra("availablePOSMenus", aMenus);
                    intent.putExtra("posMenus", menus);

                    intent.putExtra("restaurant", restaurant);
                    intent.putExtra("selectedDiningOption", selectedDiningOption);
                }
            } else if(selectedDiningOption.getDiningType().getName().equals("TAKEOUTNOW")){
                if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                    intent = new Intent(getActivity(), MenuListActivity.class);
                    intent.putExtra("restaurant", restaurant);
                    intent.putExtra("posMenu", availablePOSMenus.get(0));
                } else {
                    intent = new Intent(getActivity(), ChooseMenuActivity.class);
                    ArrayList<POSMenu> menus = new ArrayList<POSMenu>();
                    menus.addAll(posMenus);
                    ArrayList<POSMenu> aMenus = new ArrayList<POSMenu>();
                    aMenus.addAll(availablePOSMenus);
                    intent.putExtra("availablePOSMenus", aMenus);
                    intent.putExtra("posMenus", menus);
                    intent.putExtra("restaurant", restaurant);
                    intent.putExtra("selectedDiningOption", selectedDiningOption);
                }
            } else if(selectedDiningOption.getDiningType().getName().equals("TAKEOUTLATER")){
                // Takeout later goes to date selection first, with no menu filtering passed along.
                intent = new Intent(getActivity(), TakeoutLaterDateActivity.class);
                intent.putExtra("selectedDiningOption", selectedDiningOption);
                intent.putExtra("restaurant", restaurant);
            } else if(selectedDiningOption.getDiningType().getName().equals("THIRDPARTY")){
                // Third-party dining opens the option's URL in WebActivity, reusing an existing
                // WebActivity on the stack through FLAG_ACTIVITY_CLEAR_TOP.
                intent = new Intent(context, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", selectedDiningOption.getThirdPartyURL());
            }

        } else {
            // The dining option chooser gets both menu lists so it can filter menus itself once an
            // option is picked.
            intent = new Intent(getActivity(), ChooseDiningOptionActivity.class);

            ArrayList<POSMenu> menus = new ArrayList<POSMenu>();
            menus.addAll(posMenus);

            ArrayList<POSMenu> aMenus = new ArrayList<POSMenu>();
            aMenus.addAll(availablePOSMenus);

            intent.putExtra("availablePOSMenus", aMenus);
            intent.putExtra("posMenus", menus);

            intent.putExtra("restaurant", restaurant);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Collects menus that are available now and list a dining option with the same type name as d;
     * a menu is added once for each matching entry in its own options, so a repeated type adds it
     * more than once.
     */
    private List<POSMenu> getAvailablePOSMenusForDiningOption(DiningOption d){
        List<POSMenu> menus = new ArrayList<POSMenu>();

        for(POSMenu p : posMenus){
            for(DiningOption dO : p.getDiningOptions()){
                if(d.getDiningType().getName().equals(dO.getDiningType().getName()) && Boolean.TRUE.equals(p.getMenuCurrentlyAvailable()))
                    menus.add(p);
            }
        }

        return menus;
    }
}
