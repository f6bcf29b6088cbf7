/*
 * Lists restaurants from a REST endpoint and, for the chosen app option, sends the user on to the
 * next restaurant screen. onCreateView reads the selected app option, resets the shared paging
 * offset and wires the list, pull-to-refresh and a Google location client. onStart connects that
 * client, and onConnected reads the last known location and starts the first fetch. When the
 * server reports exactly one restaurant, the fetch result jumps straight to a location, loyalty,
 * ordering or visit screen. Ordering first loads that restaurant's menus, then checks sign-in,
 * phone verification and the cart before orderLogic picks a screen from the restaurant's dining
 * options. The background tasks and the UI thread share the list, count, menu and progress-dialog
 * fields.
 */
package com.jalriren.tableup.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.jalriren.tableup.ChooseDiningOptionActivity;
import com.jalriren.tableup.ChooseMenuActivity;
import com.jalriren.tableup.ChooseReservationDate;
import com.jalriren.tableup.ChooseTableActivity;
import com.jalriren.tableup.JoinWaitListActivity;
import com.jalriren.tableup.LoginActivity;
import com.jalriren.tableup.MenuListActivity;
import com.jalriren.tableup.ProfileActivity;
import com.jalriren.tableup.R;
import com.jalriren.tableup.RestaurantActivity;
import com.jalriren.tableup.RestaurantLoyaltyActivity;
import com.jalriren.tableup.TakeoutLaterDateActivity;
import com.jalriren.tableup.VisitUsActivity;
import com.jalriren.tableup.WebActivity;
import com.jalriren.tableup.adapters.RestaurantAdapter;
import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RestaurantParameter;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.POSMenusWrapper;
import com.jalriren.tableup.models.wrappers.RestaurantReturnWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Implements the Google API client callbacks so that the location connection, not view creation,
 * decides when the first restaurant fetch runs.
 */
public class RestaurantListFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Card list whose adapter is replaced on every successful non-empty fetch.
     */
    private RecyclerView recList;

    /**
     * The page most recently returned by the server; each fetch replaces it rather than adding to
     * it.
     */
    private List<Restaurant> restaurants;
    /**
     * Handed to the adapter and to the restaurant screen in the single-restaurant shortcut.
     */
    private TicketReturn ticketReturn;

    private RestaurantAdapter restaurantAdapter;

    /**
     * All menus returned for the restaurant being ordered from; availablePOSMenus holds the subset
     * the order screens are offered.
     */
    private List<POSMenu> posMenus;
    private List<POSMenu> availablePOSMenus;
    private Integer currentBalance;

    private Button viewMoreButton;

    /**
     * Total number of matching restaurants across all pages as reported by the server, compared
     * with the page size to decide on the view-more button.
     */
    private Integer restaurantsCount;

    /**
     * Null when no location fix is known; the fetch then omits the coordinates.
     */
    private Location lastLocation;
    private GoogleApiClient googleApiClient;

    private SwipeRefreshLayout swipeRefreshLayout;
    private Ticket ticket;

    /**
     * Shared by both background tasks: each onPreExecute stores a new dialog here and the matching
     * onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    private Boolean isDineIn;
    /**
     * Set only when the restaurant being ordered from has exactly one dining option.
     */
    private DiningOption selectedDiningOption;

    /**
     * Read from the fragment arguments; decides what a single-restaurant result opens and is
     * passed to the adapter.
     */
    private AppOption selectedAppOption;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private final String TAG = "tableUp-RestaurantListFragment";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static RestaurantListFragment newInstance(int sectionNumber) {
        RestaurantListFragment fragment = new RestaurantListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Arguments set this way are kept by the framework when the fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new adapter over the current restaurants field each time, so the list always shows
     * exactly the latest page; the two flags control check and view-more display inside the
     * adapter.
     */
    public void buildCardView(boolean isViewCheckVisible, boolean isViewMoreVisible, Location lastLocation, AppOption selectedAppOption) {
        restaurantAdapter = new RestaurantAdapter(restaurants, ticketReturn, isViewCheckVisible, isViewMoreVisible, lastLocation, selectedAppOption, getActivity());
        recList.setAdapter(restaurantAdapter);
    }

    /* Event Handling */

    private class LongRunningGetRestaurants extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fetches one page of restaurants off the UI thread, storing the page and total count in
         * the fragment's fields. It returns false on any error or empty response, so onPostExecute
         * then only hides the progress indicators.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays empty: every parameter goes into the query string, so there are no URI
            // template variables to fill.
            Map<String, String> urlParams = new HashMap<String, String>();

            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/mobile/native/restaurants";
            RestTemplate restTemplate = new RestTemplate();

            // Offset comes from the shared RestaurantParameter singleton, which onCreateView and
            // pull-to-refresh reset to 0; withCount asks the server for the total used for paging.
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url)
                    // Add query parameter
                    .queryParam("offset", RestaurantParameter.getInstance().getOffset())
                    .queryParam("reduced", true)
                    .queryParam("waitListOnly", true)
                    .queryParam("groupId", getString(R.string.group_id))
                    .queryParam("withCount", true);

            // Coordinates are sent only when a location is known, so without a fix the server gets
            // the request with no position.
            if (lastLocation != null)
                builder.queryParam("lat", lastLocation.getLatitude())
                        .queryParam("long", lastLocation.getLongitude());

            // Adds Jackson so the JSON response body can be mapped onto RestaurantReturnWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                Log.i("Dana", "get Inside calling URL is -- " + builder.build().toUriString());
                RestaurantReturnWrapper wrapper = restTemplate.getForObject(builder.build().toUriString(), RestaurantReturnWrapper.class, urlParams);

                // A null response body is treated as failure and falls through to return false.
                if (wrapper != null) {
                    restaurants = wrapper.getRestaurantReturn().getRestaurants();
                    restaurantsCount = wrapper.getRestaurantReturn().getTotalCount();
                    // Returns true even for an empty page; onPostExecute handles that case with a
                    // message.
                    return true;
                }
            } catch (Exception e) {
                // Any network or parsing exception ends up as a false result.
                System.out.println(e.getMessage());
            }

            return false;
        }

        /**
         * Runs on the UI thread before the request, replacing the shared progress dialog.
         */
        @Override
        protected void onPreExecute() {
            //update GUI Stuff only
            progressDialog = new ProgressDialog(RestaurantListFragment.this.getActivity());
            progressDialog.setMessage("Fetching Restaurants...");
            if (progressDialog != null)
                progressDialog.show();
        }

        /**
         * Runs on the UI thread after the request; stopping the refresh spinner here covers both
         * the first load and pull-to-refresh.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            if (result) {
                // An empty or missing list shows a long toast and leaves the adapter as it was, so
                // earlier cards stay visible.
                if (restaurants == null || restaurants.size() == 0) {
                    Toast toast = Toast.makeText(RestaurantListFragment.this.getActivity(), "There are currently no restaurants near you.  Please check back soon!", Toast.LENGTH_LONG);

                    // Custom view replaces the default toast look with large white serif text on
                    // dark grey.
                    TextView v = new TextView(RestaurantListFragment.this.getActivity());
                    v.setBackgroundColor(Color.DKGRAY);
                    v.setTextColor(Color.WHITE);
                    v.setTextSize(30);
                    v.setTypeface(Typeface.create("serif", Typeface.BOLD));
                    v.setPadding(10, 10, 10, 10);
                    v.setText("There are currently no restaurants nearby. Please check back soon!");
                    toast.setView(v);
                    toast.show();
                } else {
                    // Compares the server's total count, not the page size, so the shortcut only
                    // fires when exactly one restaurant exists overall; the list is still built
                    // below, behind the screen that opens.
                    if (restaurantsCount == 1) {
                        //If we are left with a single location, show that restaurant instead
                        Restaurant selectedRestaurant = restaurants.get(0);
                        // Location option opens the restaurant screen with the current ticket
                        // data.
                        if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLocation) {
                            Intent i = new Intent(RestaurantListFragment.this.getActivity(), RestaurantActivity.class);
                            i.putExtra("restaurant", selectedRestaurant);
                            i.putExtra("currentTicketReturn", ticketReturn);

                            getActivity().startActivity(i);
                        } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLoyalty) {
                            // Loyalty option opens the loyalty screen with only the restaurant.
                            Intent i = new Intent(RestaurantListFragment.this.getActivity(), RestaurantLoyaltyActivity.class);
                            i.putExtra("restaurant", selectedRestaurant);

                            getActivity().startActivity(i);
                        } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeOrder) {
                            // Ordering continues only when online ordering is explicitly true; the
                            // available-menu list is emptied before the menu task fills it.
                            if (selectedRestaurant.getIsOnlineOrderingEnabled() != null && selectedRestaurant.getIsOnlineOrderingEnabled()) {
                                availablePOSMenus = new ArrayList<POSMenu>();
                                new getPOSMenusForRestaurant(selectedRestaurant).execute();
                            }
                        } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeVisitUs) {
                            // Because && binds tighter than ||, this reads: user reservations, or
                            // advanced reservations, or a non-empty external reservations URL; any
                            // of these opens the visit screen.
                            if (selectedRestaurant.getIsUserOnlineReservationsEnabled() || selectedRestaurant.getIsAdvancedOnlineReservationEnabled() || selectedRestaurant.getExternalReservationsURL() != null && selectedRestaurant.getExternalReservationsURL().length() > 0) {
                                // Show the visit us screen
                                Intent i = new Intent(RestaurantListFragment.this.getActivity(), VisitUsActivity.class);
                                i.putExtra("restaurant", selectedRestaurant);
                                getActivity().startActivity(i);
                            } else {
                                // A null hide-host flag counts as false, so the user goes to the
                                // wait list.
                                if (Boolean.TRUE.equals(selectedRestaurant.getIsHideHostInfo())) {
                                    makeReservationLogic(selectedRestaurant);
                                } else {
                                    joinWaitlistLogic(selectedRestaurant);
                                }
                            }
                        }
                    }

                    // Paging decision, e.g. 20 loaded of a total of 45 shows the view-more button,
                    // while 45 of 45 hides it.
                    if (restaurants.size() < restaurantsCount) {
                        //Show `view more button`
                        buildCardView(false, true, lastLocation, selectedAppOption);
                    } else {
                        //Hide view more buttton
                        buildCardView(false, false, lastLocation, selectedAppOption);
                    }
                }
            }
        }
    }

    /**
     * Loads the menus of one restaurant, keeps those currently available and then routes the user
     * to login, profile or the ordering screens.
     */
    private class getPOSMenusForRestaurant extends AsyncTask<Void, Void, Boolean> {
        /**
         * Restaurant whose menus are fetched and whose id the cart ticket must match.
         */
        Restaurant mRestaurant;

        getPOSMenusForRestaurant(Restaurant restaurant) {
            mRestaurant = restaurant;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> urlParams = new HashMap<String, String>();

            // Uses getActivity() for resources, so the fragment must still be attached when the
            // task runs.
            String url = getActivity().getString(R.string.api_url_base) + getActivity().getString(R.string.api_url_prefix) + "/posMenuMobileAPI/getPOSMenusForRestaurant";
            RestTemplate restTemplate = new RestTemplate();

            // The restaurant id is the only query parameter.
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url)
                    // Add query parameter
                    .queryParam("restaurantId", mRestaurant.getRestaurantId());
            Log.i("Dana", "get Inside POS calling URL is -- " + builder.build().toUriString());

            // Jackson maps the JSON reply onto POSMenusWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                POSMenusWrapper posMenusWrapper = restTemplate.getForObject(builder.build().toUriString(), POSMenusWrapper.class, urlParams);
                if (posMenusWrapper != null) {
                    // Replaces the shared full menu list, which orderLogic later copies into
                    // intents.
                    posMenus = posMenusWrapper.getPosMenus();
                    Log.i("Dana", "get Inside getting posMenu -- " + posMenus.toString());

                    return true;
                }
            } catch (Exception e) {
                // Any exception yields false, and onPostExecute then stops without navigating.
                System.out.println(e.getMessage());
            }

            return false;
        }

        /**
         * Replaces the shared progress dialog before the menu request.
         */
        @Override
        protected void onPreExecute() {
            //update GUI Stuff only
            progressDialog = new ProgressDialog(RestaurantListFragment.this.getActivity());
            progressDialog.setMessage("Fetching menus...");
            if (progressDialog != null)
                progressDialog.show();
        }

        /**
         * Runs on the UI thread; hides the dialog and stops here when the request failed.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (!result)
                return;

            // Keeps only menus whose availability flag is exactly true; null counts as
            // unavailable, and matches are appended to the list emptied before the task started.
            if (posMenus != null) {
                for (POSMenu menu : posMenus) {
                    if (Boolean.TRUE.equals(menu.getMenuCurrentlyAvailable()))
                        availablePOSMenus.add(menu);
                }
            }

            //if have current user, goto logic of menu, if not, goto login page of menu
            if (User.getCurrentUser(getActivity()) != null && User.getCurrentUser(getActivity()).getUserId() != null) {
                // A signed-in user with an id proceeds to ordering only once the phone number is
                // verified; otherwise the profile screen opens, and without a user the login
                // screen opens.
                if (User.getCurrentUser(getActivity()).getPhoneNumberVerified()) {

                    // Gives the user a ticket bound to this restaurant when none exists, so the
                    // restaurant-id checks below always have a ticket to read.
                    if (User.getCurrentUser(getActivity()).getCurrentTicket() == null)
                        User.getCurrentUser(getActivity()).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(getActivity()).getUserId(), User.getCurrentUser(getActivity()).getPassword()));
                    // A cart holding items from another restaurant needs confirmation; only an OK
                    // button is set, so dismissing the dialog any other way keeps the cart and
                    // opens nothing.
                    if (User.getCurrentUser(getActivity()).getCurrentTicket().getRestaurantId().intValue() != mRestaurant.getRestaurantId().intValue() && User.getCurrentUser(getActivity()).getCurrentTicket().getTicketItems().size() > 0) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Items are in cart from a different restaurant")
                                .setMessage("In order to proceed we need to empty your cart, press OK to proceed")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    // On OK the old cart is replaced with an empty ticket for this
                                    // restaurant before ordering continues.
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Replace the current ticket with an empty one for this restaurant
                                        User.getCurrentUser(getActivity()).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(getActivity()).getUserId(), User.getCurrentUser(getActivity()).getPassword()));
                                        dialog.cancel();
                                        RestaurantListFragment.this.orderLogic(mRestaurant);
                                    }
                                }).show();

                    } else if (User.getCurrentUser(getActivity()).getCurrentTicket().getRestaurantId().intValue() != mRestaurant.getRestaurantId().intValue()) {
                        // A ticket for another restaurant with no items is replaced silently,
                        // since nothing would be lost.
                        User.getCurrentUser(getActivity()).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(getActivity()).getUserId(), User.getCurrentUser(getActivity()).getPassword()));
                        orderLogic(mRestaurant);
                    } else {
                        // Same restaurant: the existing cart is kept as is.
                        orderLogic(mRestaurant);
                    }
                } else {
                    Intent i = new Intent(RestaurantListFragment.this.getActivity(), ProfileActivity.class);
                    getActivity().startActivity(i);
                }
            } else {
                // The restaurant goes with the login screen so it knows which restaurant the user
                // came from.
                Intent i = new Intent(RestaurantListFragment.this.getActivity(), LoginActivity.class);
                i.putExtra("restaurant", mRestaurant);

                getActivity().startActivity(i);
            }
        }
    }

    /**
     * Builds the view, reads the selected app option from the arguments and prepares the location
     * client; no fetch starts here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_restaurantlist, container, false);

        // The arguments bundle must carry a serializable selectedAppOption, since onPostExecute
        // reads its type without a null check.
        selectedAppOption = (AppOption)getArguments().getSerializable("selectedAppOption");
        // Resets the shared offset so the first load asks for the first page.
        RestaurantParameter.getInstance().setOffset(0);

        recList = (RecyclerView) rootView.findViewById(R.id.restaurantListCardList);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull-to-refresh resets the offset and fetches again with the location already stored; it
        // does not read a new location.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RestaurantParameter.getInstance().setOffset(0);
                new LongRunningGetRestaurants().execute();
            }
        });

        // Built here but connected in onStart; the connection callback starts the first fetch.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();

        return rootView;
    }


    /**
     * Connecting here means the first restaurant fetch waits until the location client reports
     * success.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    /**
     * The last known location can be null, and the fetch still runs, just without coordinates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        new LongRunningGetRestaurants().execute();
    }

    /**
     * Left empty: a suspended connection changes nothing already loaded.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Left empty: after a failed connection no fetch starts on its own, and the list stays empty
     * until pull-to-refresh.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Invalidating the options menu makes the host activity rebuild it each time the fragment
     * becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Checks in order: restaurant open, zero estimated wait, online wait list allowed, user signed
     * in, phone verified; only a user passing all of these reaches the join screen.
     */
    private void joinWaitlistLogic(final Restaurant selectedRestaurant) {
        if (Boolean.TRUE.equals(selectedRestaurant.getIsOpen())) {
            // A null estimated wait is not treated as zero and falls through to the next check.
            if (selectedRestaurant.getEstimatedWait() != null && selectedRestaurant.getEstimatedWait() == 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Currently No Wait")
                        .setMessage("But we don't know how long that will last.  Stop by soon!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            } else if (!selectedRestaurant.getIsWaitListOnlineReservationsEnabled()) {
                // Wait list reservations turned off online: the user is told to visit in person
                // instead.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Visit The Restaurant")
                        .setMessage("Joining the wait list online is currently not allowed, so stop by the restaurant!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            } else {
                // Signed-in users with a verified phone join; unverified users go to their profile
                // and others to login.
                if (User.getCurrentUser(getActivity()) != null && User.getCurrentUser(getActivity()).getUserId() != null) {
                    if (User.getCurrentUser(getActivity()).getPhoneNumberVerified()) {
                        Intent intent = new Intent(RestaurantListFragment.this.getActivity(), JoinWaitListActivity.class);

                        intent.putExtra("restaurant", selectedRestaurant);

                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(this.getActivity(), ProfileActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(this.getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        } else {
            // A null open flag counts as closed as well.
            new AlertDialog.Builder(getActivity())
                    .setTitle("The Kitchen is Closed")
                    .setMessage("Joining the wait list isn't available because the kitchen is currently closed.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Opens the reservation date screen for the restaurant with no further checks.
     */
    private void makeReservationLogic(final Restaurant restaurant) {
        Intent i = new Intent(RestaurantListFragment.this.getActivity(), ChooseReservationDate.class);
        i.putExtra("restaurant", restaurant);
        getActivity().startActivity(i);
    }

    /**
     * Chooses the next ordering screen from the restaurant's dining options: an empty list,
     * exactly one option, or anything else including null, which opens the dining option chooser.
     */
    private void orderLogic(Restaurant restaurant) {
        Intent i = null;
        // No dining options: exactly one available menu opens that menu directly, and any other
        // count opens the menu chooser with both lists.
        if (restaurant.getDiningOptions() != null && restaurant.getDiningOptions().size() == 0) {
            //if the restaurant doesn't have a dining option, then we're taken to the list
            if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                i = new Intent(RestaurantListFragment.this.getActivity(), MenuListActivity.class);

                i.putExtra("restaurant", restaurant);
                i.putExtra("posMenu", availablePOSMenus.get(0));
            } else {
                i = new Intent(RestaurantListFragment.this.getActivity(), ChooseMenuActivity.class);

                // Copies into ArrayList because the List field type is not Serializable, while an
                // ArrayList can be passed as an intent extra.
                ArrayList<POSMenu> mPOSMenu = new ArrayList<POSMenu>();
                mPOSMenu.addAll(posMenus);

                ArrayList<POSMenu> mAvailablePOSMenu = new ArrayList<POSMenu>();
                mAvailablePOSMenu.addAll(availablePOSMenus);

                i.putExtra("availablePOSMenus", mAvailablePOSMenu);
                i.putExtra("posMenus", mPOSMenu);
                i.putExtra("restaurant", restaurant);
            }
        } else if (restaurant.getDiningOptions() != null && restaurant.getDiningOptions().size() == 1) {
            // With a single dining option it becomes the selected one, and the available menus are
            // narrowed to those serving its dining type.
            selectedDiningOption = restaurant.getDiningOptions().get(0);

            availablePOSMenus = getAvailablePOSMenusForDiningOption(selectedDiningOption);
            // Dine-in with exactly one matching menu goes to table selection; otherwise the menu
            // chooser gets the dining option too.
            if (selectedDiningOption.getDiningType().getName().equals("DINEIN")) {
                isDineIn = true;
                if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                    i = new Intent(RestaurantListFragment.this.getActivity(), ChooseTableActivity.class);

                    i.putExtra("posMenu", availablePOSMenus.get(0));
                    i.putExtra("restaurant", restaurant);

                } else {
                    i = new Intent(RestaurantListFragment.this.getActivity(), ChooseMenuActivity.class);

                    ArrayList<POSMenu> mPOSMenu = new ArrayList<POSMenu>();
                    mPOSMenu.addAll(posMenus);

                    ArrayList<POSMenu> mAvailablePOSMenu = new ArrayList<POSMenu>();
                    mAvailablePOSMenu.addAll(availablePOSMenus);

                    i.putExtra("availablePOSMenus", mAvailablePOSMenu);
                    i.putExtra("posMenus", mPOSMenu);
                    i.putExtra("restaurant", restaurant);
                    i.putExtra("selectedDiningOption", selectedDiningOption);
                }
            } else if (selectedDiningOption.getDiningType().getName().equals("TAKEOUTNOW")) {
                // Takeout now behaves like the no-option case, but the chooser also receives the
                // dining option.
                if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                    i = new Intent(RestaurantListFragment.this.getActivity(), MenuListActivity.class);

                    i.putExtra("restaurant", restaurant);
                    i.putExtra("posMenu", availablePOSMenus.get(0));
                } else {
                    i = new Intent(RestaurantListFragment.this.getActivity(), ChooseMenuActivity.class);

                    ArrayList<POSMenu> mPOSMenu = new ArrayList<POSMenu>();
                    mPOSMenu.addAll(posMenus);

                    ArrayList<POSMenu> mAvailablePOSMenu = new ArrayList<POSMenu>();
                    mAvailablePOSMenu.addAll(availablePOSMenus);

                    i.putExtra("availablePOSMenus", mAvailablePOSMenu);
                    i.putExtra("posMenus", mPOSMenu);
                    i.putExtra("restaurant", restaurant);
                    i.putExtra("selectedDiningOption", selectedDiningOption);
                }
            } else if (selectedDiningOption.getDiningType().getName().equals("TAKEOUTLATER")) {
                //Show Pickup time activity
                i = new Intent(RestaurantListFragment.this.getActivity(), TakeoutLaterDateActivity.class);

                // Takeout later opens the pick-up time screen with only the option and restaurant;
                // no menu lists are passed.
                i.putExtra("selectedDiningOption", selectedDiningOption);
                i.putExtra("restaurant", restaurant);
            } else if (selectedDiningOption.getDiningType().getName().equals("THIRDPARTY")) {
                // Third-party ordering opens the option's URL in the web screen, clearing any
                // activities above an existing instance of it.
                i = new Intent(RestaurantListFragment.this.getActivity(), WebActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("url", selectedDiningOption.getThirdPartyURL());
            }

        } else {
            // Null or several dining options open the dining option chooser with both menu lists.
            i = new Intent(RestaurantListFragment.this.getActivity(), ChooseDiningOptionActivity.class);

            ArrayList<POSMenu> mPOSMenu = new ArrayList<POSMenu>();
            mPOSMenu.addAll(posMenus);

            ArrayList<POSMenu> mAvailablePOSMenu = new ArrayList<POSMenu>();
            mAvailablePOSMenu.addAll(availablePOSMenus);

            i.putExtra("availablePOSMenus", mAvailablePOSMenu);
            i.putExtra("posMenus", mPOSMenu);
            i.putExtra("restaurant", restaurant);
        }
        // Starts whichever screen the branches above chose.
        getActivity().startActivity(i);
    }


    /**
     * Returns each currently available menu whose own dining options include the selected dining
     * type, matched by type name; e.g. selecting TAKEOUTNOW with menu A (DINEIN, TAKEOUTNOW,
     * available) and menu B (TAKEOUTNOW, unavailable) yields only A.
     */
    private List<POSMenu> getAvailablePOSMenusForDiningOption(DiningOption selectedDiningOption) {
        List<POSMenu> availablePOSMenu = new ArrayList<POSMenu>();

        for (POSMenu menu : posMenus) {
            for (DiningOption diningOption : menu.getDiningOptions()) {
                if (selectedDiningOption.getDiningType().getName().equals(diningOption.getDiningType().getName()) && Boolean.TRUE.equals(menu.getMenuCurrentlyAvailable()))
                    availablePOSMenu.add(menu);
            }
        }

        return availablePOSMenu;
    }
}
