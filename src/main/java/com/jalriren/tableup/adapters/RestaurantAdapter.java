/*
 * Shows restaurant cards in a RecyclerView, with an optional header row holding a view-check
 * button first and an optional footer row holding a view-more button last. getItemCount adds one
 * slot for each button that is enabled, getItemViewType gives the header position 0 and the footer
 * the last position, and onBindViewHolder shifts the list index by one when the header is present.
 * A tap on a card branches on the selected app option's type: it starts an activity, shows a
 * dialog, or, for ordering, fetches the restaurant's POS menus in the background and lets
 * orderLogic pick the next screen. The footer button moves the shared offset in
 * RestaurantParameter forward by 20 and fetches the next page, which is appended to the list
 * before the footer is recomputed. Both AsyncTasks write their results into adapter fields in
 * doInBackground, and their onPostExecute methods read those fields back on the main thread.
 */
package com.jalriren.tableup.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.koushikdutta.ion.Ion;
import com.jalriren.tableup.CheckDetailActivity;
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
import com.jalriren.tableup.services.FontService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so all instances share it and each constructor call replaces it. View holders and
     * tasks use it to start activities, read string resources and build dialogs. The header's
     * click handler casts it to Activity, so the view-check button needs an Activity context.
     */
    private static Context context;
    private Boolean isDineIn;

    /**
     * The same list object the caller passed in, not a copy, so appending a fetched page in
     * onPostExecute also changes the caller's list.
     */
    private List<Restaurant> restaurants;
    /**
     * The latest page from LongRunningGetRestaurants.doInBackground; onPostExecute appends it to
     * restaurants.
     */
    private List<Restaurant> restaurantsReturn;

    /**
     * Every menu returned for the most recently tapped ordering restaurant. orderLogic and
     * getAvailablePOSMenusForDiningOption read it after getPOSMenusForRestaurant has filled it.
     */
    private List<POSMenu> posMenus;
    /**
     * Reset to an empty list on each ordering tap, filled in onPostExecute with the menus flagged
     * as currently available, and possibly replaced in orderLogic by a list filtered for one
     * dining option.
     */
    private List<POSMenu> availablePOSMenus;
    /**
     * Set only when the tapped restaurant has exactly one dining option.
     */
    private DiningOption selectedDiningOption;

    /**
     * When it is non-null, each page request carries lat and long query parameters.
     */
    private Location lastLocation;
    /**
     * Supplies the header's check details and is passed on to RestaurantActivity. It must be
     * non-null whenever the header is shown.
     */
    private TicketReturn currentTicketReturn;
    /**
     * Its type decides which badges a card shows and what a tap does. Binding and tapping call
     * getAppOptionType with no null check, so it must be non-null.
     */
    private AppOption selectedAppOption;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int HEADER_VIEW = 0;
    private static final int FOOTER_VIEW = 1;
    private static final int ITEM_VIEW = 2;

    /**
     * Total number of restaurants reported by the server for the current query. onPostExecute
     * compares it with the list size to decide whether the footer stays.
     */
    private Integer restaurantsCount;
    /**
     * Read by getItemCount and getItemViewType. After each page load onPostExecute recomputes it,
     * so the footer can appear or vanish at run time.
     */
    private boolean showViewMoreButton;
    private boolean showViewCheckButton;

    private GoogleApiClient googleApiClient;
    /**
     * Shared by both tasks. Each onPreExecute replaces it and the matching onPostExecute dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * The two flags fix how many extra rows surround the cards. For example, 20 restaurants with
     * both flags set give 22 rows: header, 20 cards, footer.
     */
    public RestaurantAdapter(List<Restaurant> restaurants, TicketReturn currentTicketReturn, boolean showViewCheckButton, boolean showViewMoreButton, Location lastLocation, AppOption selectedAppOption, Context context) {
        this.restaurants = restaurants;
        this.context = context;

        this.showViewMoreButton = showViewMoreButton;
        this.showViewCheckButton = showViewCheckButton;

        this.lastLocation = lastLocation;
        this.currentTicketReturn = currentTicketReturn;
        this.selectedAppOption = selectedAppOption;
    }

    @Override
    public int getItemCount() {
        // Example: with 5 restaurants and only the check button enabled, this returns 6, and the
        // last position is still a card because getItemViewType marks a footer only when
        // showViewMoreButton is set.
        if (showViewMoreButton == true && showViewCheckButton == true) {
            return restaurants.size() + 2; //Means we have a view more button and a view check button
        } else if (showViewCheckButton == false && showViewMoreButton == false) {
            return restaurants.size();
        } else {
            return restaurants.size() + 1; //Means we have either more button or check button
        }
    }

    /**
     * Fills a recycled card from the restaurant at its position. The header and footer hold no
     * per-position data, so nothing is bound for them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            if (viewHolder instanceof RestaurantListViewHolder) {
                RestaurantListViewHolder restaurantListViewHolder = (RestaurantListViewHolder) viewHolder;
                Restaurant restaurant;
                // With the header at position 0, card positions start at 1. Position 1 maps to
                // restaurants.get(0), and so on.
                if (showViewCheckButton == true) {
                    restaurant = restaurants.get(i - 1);
                } else {
                    restaurant = restaurants.get(i);
                }

                // Kept on the holder so the click listener set once in the constructor acts on
                // whichever restaurant is bound now.
                restaurantListViewHolder.restaurant = restaurant;
                restaurantListViewHolder.nameTextView.setText(restaurant.getName());
                restaurantListViewHolder.cuisineTextView.setText(restaurant.getAddress1() + ", - " + restaurant.getCityName() + ", " + restaurant.getState());
                Double distance = restaurant.getDistance();

                if (distance != null) {
                    // Two decimals with a miles suffix, e.g. a distance of 1.234 shows as "1.23
                    // mi". A null distance leaves the field blank.
                    restaurantListViewHolder.distanceTextView.setText(String.format("%.2f mi", distance));
                } else {
                    restaurantListViewHolder.distanceTextView.setText("");
                }

                // Holders are reused, so these badges are reset to hidden on every bind. The
                // loyalty and order checks below then show the not-available overlay again where
                // it applies.
                restaurantListViewHolder.notAvailableImage.setVisibility(View.INVISIBLE);
                restaurantListViewHolder.isRewardsTextView.setVisibility(View.INVISIBLE);
                restaurantListViewHolder.primaryImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Tags the image with the restaurant id of this bind.
                restaurantListViewHolder.primaryImageView.setTag(restaurant.getRestaurantId());
                // Ion loads the photo asynchronously and shows the placeholder drawable until it
                // arrives.
                Ion.with(restaurantListViewHolder.primaryImageView).placeholder(R.drawable.placeholder).load(restaurant.getPrimaryPhotoURL());

                Boolean isOpen = restaurant.getIsOpen();

                // Wait times appear only for the visit-us option. For every other type, the clock
                // icon and the wait text are hidden.
                if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeVisitUs) {
                    // A null isOpen counts as closed and gets the kitchen-closed text in the error
                    // color.
                    if (isOpen != null && isOpen == true) {
                        // Restaurants that hide host info show no wait estimate even while open.
                        if (restaurant.getIsHideHostInfo() != null && restaurant.getIsHideHostInfo() == true) {
                            restaurantListViewHolder.kitchenTimesTextView.setVisibility(View.INVISIBLE);
                            restaurantListViewHolder.clockPinTextView.setVisibility(View.INVISIBLE);
                        } else {
                            // Shows the text from calculatedEstimatedWait in the success color
                            // together with the clock icon.
                            restaurantListViewHolder.kitchenTimesTextView.setText(restaurant.calculatedEstimatedWait());
                            restaurantListViewHolder.kitchenTimesTextView.setVisibility(View.VISIBLE);
                            restaurantListViewHolder.clockPinTextView.setVisibility(View.VISIBLE);
                            restaurantListViewHolder.kitchenTimesTextView.setTextColor(context.getResources().getColor(R.color.success_font_color));
                        }
                    } else {
                        restaurantListViewHolder.kitchenTimesTextView.setText(R.string.kitchen_closed);
                        restaurantListViewHolder.kitchenTimesTextView.setTextColor(context.getResources().getColor(R.color.error_font_color));
                    }
                } else {
                    restaurantListViewHolder.kitchenTimesTextView.setVisibility(View.INVISIBLE);
                    restaurantListViewHolder.clockPinTextView.setVisibility(View.INVISIBLE);
                }

                // For loyalty, the not-available overlay marks restaurants whose loyalty flag is
                // false or null.
                if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLoyalty) {
                    if (restaurant.getIsLoyaltyProgramEnabled() != null && restaurant.getIsLoyaltyProgramEnabled()) {
                        restaurantListViewHolder.notAvailableImage.setVisibility(View.INVISIBLE);
                    } else {
                        restaurantListViewHolder.notAvailableImage.setVisibility(View.VISIBLE);
                    }
                }

                // The same overlay rule applies to online ordering: a false or null flag shows the
                // overlay.
                if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeOrder) {
                    if (restaurant.getIsOnlineOrderingEnabled() != null && restaurant.getIsOnlineOrderingEnabled()) {
                        restaurantListViewHolder.notAvailableImage.setVisibility(View.INVISIBLE);
                    } else {
                        restaurantListViewHolder.notAvailableImage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (viewHolder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;

            } else if (viewHolder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The header test runs first. Example: with 3 restaurants and both flags, the count is 5,
     * position 0 is the header, position 4 is the footer and positions 1 to 3 are cards.
     */
    @Override
    public int getItemViewType(int position) {
        if (showViewCheckButton && position == 0) {
            return HEADER_VIEW;
        } else if (showViewMoreButton && position == getItemCount() - 1) {
            return FOOTER_VIEW;
        }

        return ITEM_VIEW;
    }

    /**
     * Inflates a layout for the view type. Any type other than header or footer gets a restaurant
     * card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == FOOTER_VIEW) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurant_list_footer, viewGroup, false);

            return new FooterViewHolder(layoutView);
        } else if (viewType == HEADER_VIEW) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurant_list_header, viewGroup, false);
            return new HeaderViewHolder(layoutView);
        }

        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurant_list_card_layout, viewGroup, false);
        return new RestaurantListViewHolder(layoutView);

    }

    /**
     * Header row whose button opens CheckDetailActivity with the ticket, the current balance and
     * the passport cards from currentTicketReturn.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        Button viewCheckButton;

        public HeaderViewHolder(View headerView) {
            super(headerView);

            viewCheckButton = (Button)headerView.findViewById(R.id.viewCheckButton);
            viewCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = (Activity) context;

                    Intent checkIntent = new Intent(activity, CheckDetailActivity.class);
                    checkIntent.putExtra("ticket", currentTicketReturn.getTicket());
                    checkIntent.putExtra("currentBalance", currentTicketReturn.getCurrentBalance());

                    // The cards are copied into an ArrayList, which putExtra takes as a
                    // Serializable extra.
                    ArrayList tempList = new ArrayList();
                    tempList.addAll(currentTicketReturn.getPassportCards());

                    checkIntent.putExtra("passportCards", tempList);

                    context.startActivity(checkIntent);
                }
            });
        }
    }

    /**
     * Footer row whose button requests the next page of restaurants.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        Button viewMoreButton;

        public FooterViewHolder(View footerView) {
            super(footerView);

            viewMoreButton = (Button)footerView.findViewById(R.id.viewMoreButton);
            viewMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The offset moves forward by one page of 20 before the fetch, e.g. from 0 to
                    // 20. If the fetch fails, onPostExecute takes the 20 back off.
                    RestaurantParameter.getInstance().setOffset(20 + RestaurantParameter.getInstance().getOffset());
                    new LongRunningGetRestaurants().execute();
                }
            });
        }
    }

    /**
     * Restaurant card. Its views are looked up once here and refilled on every bind.
     */
    public class RestaurantListViewHolder extends RecyclerView.ViewHolder {
        protected Restaurant restaurant;
        protected TextView nameTextView, cuisineTextView, distanceTextView, kitchenTimesTextView, isRewardsTextView, clockPinTextView;
        protected ImageView primaryImageView, notAvailableImage;

        public RestaurantListViewHolder(View view) {
            super(view);

            nameTextView = view.findViewById(R.id.name);
            cuisineTextView = view.findViewById(R.id.cuisine);
            distanceTextView = view.findViewById(R.id.distance);
            kitchenTimesTextView = view.findViewById(R.id.kitchenTimes);
            primaryImageView = view.findViewById(R.id.primaryImage);
            isRewardsTextView = view.findViewById(R.id.rewardsPin);
            clockPinTextView = view.findViewById(R.id.clockPin);
            notAvailableImage = view.findViewById(R.id.notAvailableImage);

            // Both pin views get the icon font, so their text shows as glyphs.
            Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");
            FontService.markAsIconContainer(view.findViewById(R.id.clockPin), iconFont);
            FontService.markAsIconContainer(view.findViewById(R.id.rewardsPin), iconFont);

            // Dispatches on the selected app option's type. A type matched by none of the branches
            // does nothing on tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLoyalty) {
                        // Only loyalty-enabled restaurants respond, which matches the overlay
                        // shown on the others.
                        if (restaurant.getIsLoyaltyProgramEnabled() != null && restaurant.getIsLoyaltyProgramEnabled()) {

                            Intent loyaltyIntent = new Intent(context, RestaurantLoyaltyActivity.class);
                            loyaltyIntent.putExtra("restaurant", restaurant);
                            context.startActivity(loyaltyIntent);
                        }
                    } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeOrder) {
                        if (restaurant.getIsOnlineOrderingEnabled() != null && restaurant.getIsOnlineOrderingEnabled()) {
                            // The available list is reset before the task starts, because
                            // onPostExecute appends to it.
                            availablePOSMenus = new ArrayList<POSMenu>();
                            new getPOSMenusForRestaurant(restaurant).execute();
                        }

                    } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeLocation) {
                        Intent restaurantIntent = new Intent(context, RestaurantActivity.class);
                        restaurantIntent.putExtra("restaurant", restaurant);
                        restaurantIntent.putExtra("currentTicketReturn", currentTicketReturn);
                        context.startActivity(restaurantIntent);
                    } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeVisitUs) {
                        // Any online reservation option, or a non-empty external reservations URL,
                        // opens VisitUsActivity. Otherwise a restaurant that hides host info goes
                        // to the reservation date picker, and any other restaurant goes through
                        // the wait-list checks.
                        if (restaurant.getIsUserOnlineReservationsEnabled() || restaurant.getIsAdvancedOnlineReservationEnabled() || (restaurant.getExternalReservationsURL() != null && restaurant.getExternalReservationsURL().length() > 0)) {
                            Intent intent = new Intent(context, VisitUsActivity.class);
                            intent.putExtra("restaurant", restaurant);
                            context.startActivity(intent);
                        } else {
                            if (Boolean.TRUE.equals(restaurant.getIsHideHostInfo())) {
                                makeReservationLogic(restaurant);
                            } else {
                                joinWaitlistLogic(restaurant);
                            }
                        }
                    } else if (selectedAppOption.getAppOptionType() == AppOption.AppOptionType.AppOptionTypeUntapped) {
                        if (restaurant.getUntappdURL() != null && restaurant.getUntappdURL().length() > 0) {
                            Intent webIntent = new Intent(context, WebActivity.class);
                            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            webIntent.putExtra("url", "http://" + restaurant.getUntappdURL());
                            context.startActivity(webIntent);
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle("Currently Unavailable")
                                    .setMessage("Currently Unavailable")

                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }

                                    })
                                    .show();

                            return;
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the reservation date chooser for this restaurant.
     */
    private void makeReservationLogic(Restaurant restaurant) {
        Intent intent = new Intent(context, ChooseReservationDate.class);
        intent.putExtra("restaurant", restaurant);
        context.startActivity(intent);
    }


    /**
     * Checks are made in order: kitchen open, wait of zero, wait list online allowed, user logged
     * in, phone verified. Only a restaurant that passes all of them opens JoinWaitListActivity. A
     * null isOpen counts as closed.
     */
    private void joinWaitlistLogic(Restaurant restaurant) {
        if (Boolean.TRUE.equals(restaurant.getIsOpen())) {
            // A null estimated wait skips the no-wait dialog and moves on to the next check.
            if (restaurant.getEstimatedWait() != null && restaurant.getEstimatedWait().intValue() == 0) {
                new AlertDialog.Builder(context)
                        .setTitle("Currently No Wait")
                        .setMessage("But we don't know how long that will last.  Stop by soon!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        })
                        .show();
                return;
            }

            // A restaurant that does not allow joining the wait list online only gets a dialog
            // telling the user to visit.
            if (!restaurant.getIsWaitListOnlineReservationsEnabled()) {
                new AlertDialog.Builder(context)
                        .setTitle("Visit The Restaurant")
                        .setMessage("Joining the wait list online is currently not allowed, so stop by the restaurant!")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        })
                        .show();
                return;
            }


            // A stored user without an id is treated the same as no user and is sent to log in.
            if (User.getCurrentUser(context) == null || User.getCurrentUser(context).getUserId() == null) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else {
                // A logged-in user whose phone is not verified is sent to the profile screen
                // instead of the wait list.
                if (User.getCurrentUser(context).getPhoneNumberVerified()) {
                    Intent intent = new Intent(context, JoinWaitListActivity.class);
                    intent.putExtra("restaurant", restaurant);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            }
        } else {
            new AlertDialog.Builder(context)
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
     * Chooses the next ordering screen from the restaurant's dining options and the menus loaded
     * for it. An empty, non-null option list goes to a menu screen, exactly one option branches on
     * its type, and a null list or two or more options go to ChooseDiningOptionActivity.
     */
    private void orderLogic(Restaurant restaurant) {
        Intent intent = null;


        // A null option list fails both this test and the next one, so it reaches the
        // dining-option chooser.
        if (restaurant.getDiningOptions() != null && restaurant.getDiningOptions().size() == 0) {
            // Exactly one available menu skips the chooser and opens that menu directly. Zero or
            // several available menus open ChooseMenuActivity with both the full and the available
            // lists.
            if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                intent = new Intent(context, MenuListActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("posMenu", availablePOSMenus.get(0));

            } else {
                intent = new Intent(context, ChooseMenuActivity.class);
                ArrayList tempPosMenu = new ArrayList<POSMenu>();
                tempPosMenu.addAll(posMenus);

                ArrayList tempPosMenuAvailable = new ArrayList<POSMenu>();
                tempPosMenuAvailable.addAll(availablePOSMenus);

                intent.putExtra("availablePOSMenus", tempPosMenuAvailable);
                intent.putExtra("posMenus", tempPosMenu);
                intent.putExtra("restaurant", restaurant);

            }
        } else if (restaurant.getDiningOptions() != null && restaurant.getDiningOptions().size() == 1) {
            selectedDiningOption = restaurant.getDiningOptions().get(0);

            // Recomputed from posMenus for this option's dining type, replacing the list built in
            // onPostExecute.
            availablePOSMenus = getAvailablePOSMenusForDiningOption(selectedDiningOption);



            // Dining types are matched by their name strings.
            if (selectedDiningOption.getDiningType().getName().equals("DINEIN")) {
                isDineIn = true;

                // Dine-in with a single menu goes straight to table selection with that menu.
                if (availablePOSMenus != null && availablePOSMenus.size() == 1) {

                    intent = new Intent(context, ChooseTableActivity.class);
                    intent.putExtra("posMenu", availablePOSMenus.get(0));
                    intent.putExtra("restaurant", restaurant);

                } else {
                    intent = new Intent(context, ChooseMenuActivity.class);
                    ArrayList tempPosMenu = new ArrayList<POSMenu>();
                    tempPosMenu.addAll(posMenus);

                    ArrayList tempPosMenuAvailable = new ArrayList<POSMenu>();
                    tempPosMenuAvailable.addAll(availablePOSMenus);

                    intent.putExtra("availablePOSMenus", tempPosMenuAvailable);
                    intent.putExtra("posMenus", tempPosMenu);
                    intent.putExtra("restaurant", restaurant);
                    intent.putExtra("selectedDiningOption", selectedDiningOption);
                }
            } else if (selectedDiningOption.getDiningType().getName().equals("TAKEOUTNOW")) {

                if (availablePOSMenus != null && availablePOSMenus.size() == 1) {
                    intent = new Intent(context, MenuListActivity.class);
                    intent.putExtra("restaurant", restaurant);
                    intent.putExtra("posMenu", availablePOSMenus.get(0));

                } else {
                    intent = new Intent(context, ChooseMenuActivity.class);
                    ArrayList tempPosMenu = new ArrayList<POSMenu>();
                    tempPosMenu.addAll(posMenus);

                    ArrayList tempPosMenuAvailable = new ArrayList<POSMenu>();
                    tempPosMenuAvailable.addAll(availablePOSMenus);

                    intent.putExtra("availablePOSMenus", tempPosMenuAvailable);
                    intent.putExtra("posMenus", tempPosMenu);
                    intent.putExtra("restaurant", restaurant);
                    intent.putExtra("selectedDiningOption", selectedDiningOption);
                }
            } else if (selectedDiningOption.getDiningType().getName().equals("TAKEOUTLATER")) {

                // Takeout for later always goes to the date chooser, whatever menus are available.
                intent = new Intent(context, TakeoutLaterDateActivity.class);
                intent.putExtra("selectedDiningOption", selectedDiningOption);
                intent.putExtra("restaurant", restaurant);

            } else if (selectedDiningOption.getDiningType().getName().equals("THIRDPARTY")) {

                // A third-party option opens its own URL in the in-app web view.
                intent = new Intent(context, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", selectedDiningOption.getThirdPartyURL());
            }
        } else {

            intent = new Intent(context, ChooseDiningOptionActivity.class);
            ArrayList tempPosMenu = new ArrayList<POSMenu>();
            tempPosMenu.addAll(posMenus);

            ArrayList tempPosMenuAvailable = new ArrayList<POSMenu>();
            tempPosMenuAvailable.addAll(availablePOSMenus);

            intent.putExtra("availablePOSMenus", tempPosMenuAvailable);
            intent.putExtra("posMenus", tempPosMenu);
            intent.putExtra("restaurant", restaurant);
        }

        context.startActivity(intent);
    }

    /**
     * Keeps each menu that is currently available and lists the option's dining type, matched by
     * name. The inner loop does not stop at the first match, so a menu that lists the same type
     * twice is added twice. Example: menus A (DINEIN, TAKEOUTNOW) and B (TAKEOUTNOW), both
     * available, give [A] for DINEIN and [A, B] for TAKEOUTNOW.
     */
    private List<POSMenu> getAvailablePOSMenusForDiningOption(DiningOption diningOption) {
        List<POSMenu> availablePOSMenus = new ArrayList<POSMenu>();

        for (POSMenu posMenu : posMenus) {
            List<DiningOption> diningOptions = posMenu.getDiningOptions();

            for (DiningOption option : diningOptions) {
                if (diningOption.getDiningType().getName().equals(option.getDiningType().getName())) {
                    if (Boolean.TRUE.equals(posMenu.getMenuCurrentlyAvailable())) { //TODO if between start and end time too
                        availablePOSMenus.add(posMenu);
                    }
                }
            }

        }

        return availablePOSMenus;
    }

    /**
     * Fetches one page of restaurants from the offset in RestaurantParameter and appends it to the
     * list shown.
     */
    private class LongRunningGetRestaurants extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            final Map<String, String> urlParams = new HashMap<String, String>();

            String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix) +"/mobile/native/restaurants";
            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // The query carries the shared offset, the reduced, waitListOnly and withCount flags,
            // and the group id from resources.
            builder.queryParam("offset", RestaurantParameter.getInstance().getOffset());
            builder.queryParam("reduced", true);
            builder.queryParam("waitListOnly", true);
            builder.queryParam("groupId", context.getString(R.string.group_id));
            builder.queryParam("withCount", true);


            if (lastLocation != null) {
                builder.queryParam("lat", lastLocation.getLatitude());
                builder.queryParam("long", lastLocation.getLongitude());
            }

            // Adds a Jackson converter so the JSON response can be read into
            // RestaurantReturnWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                // Any exception, from the network or from parsing, ends in a false result, and so
                // does a null wrapper.
                RestaurantReturnWrapper restaurantReturnWrapper = restTemplate.getForObject(builder.build().toUriString(), RestaurantReturnWrapper.class, urlParams);

                if (restaurantReturnWrapper != null) {
                    restaurantsReturn = restaurantReturnWrapper.getRestaurantReturn().getRestaurants();
                    restaurantsCount = restaurantReturnWrapper.getRestaurantReturn().getTotalCount();

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override protected void onPreExecute() {

            // Runs on the main thread before doInBackground starts, so the dialog is visible
            // during the request.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching Restaurants...");

            if (progressDialog != null) {
                progressDialog.show();;
            }
        }

        @Override protected void onPostExecute(final Boolean success) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                // This empty check looks at the list as it stood before this page is appended.
                if (restaurants != null) {
                    if (restaurants.size() == 0) {
                        Toast toast = Toast.makeText(context, "There are currently no restaurants near you.  Please check back soon!", Toast.LENGTH_LONG);

                        TextView tv = new TextView(context);
                        tv.setBackgroundColor(Color.DKGRAY);
                        tv.setTextColor(Color.WHITE);
                        tv.setTextSize(30);
                        tv.setTypeface(Typeface.create("serif", Typeface.BOLD));
                        tv.setPadding(10, 10, 10, 10);
                        tv.setText("There are currently no restaurants nearby. Please check back soon!");

                        toast.setView(tv);
                        toast.show();
                    }
                }

                // A null page adds nothing, but the footer check below still runs.
                if (restaurantsReturn != null)
                    restaurants.addAll(restaurantsReturn);

                // Example: 40 shown against a total of 45 keeps the footer; once 45 are shown it
                // is hidden.
                if (restaurants.size() < restaurantsCount) {
                    showViewMoreButton = true;
                } else {
                    showViewMoreButton = false;
                }

                // Rebinds everything, so getItemCount picks up the new size and the footer state.
                notifyDataSetChanged();
            } else {
                // The page was not loaded, so the next press asks for the same offset again.
                RestaurantParameter.getInstance().setOffset(RestaurantParameter.getInstance().getOffset() - 20);
            }
        }
    }

    /**
     * Loads the tapped restaurant's menus, keeps the available ones, then checks login, phone
     * verification and the cart's restaurant before handing off to orderLogic.
     */
    private class getPOSMenusForRestaurant extends AsyncTask<Void, Void, Boolean> {
        Restaurant mRestaurant;
        getPOSMenusForRestaurant(Restaurant restaurant) {
            mRestaurant = restaurant;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final Map<String, String> urlParams = new HashMap<String, String>();

            String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix) + "/posMenuMobileAPI/getPOSMenusForRestaurant";
            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // The only query parameter is the restaurant id.
            builder.queryParam("restaurantId", mRestaurant.getRestaurantId());

            Log.i("Sam", "get Inside POS calling URL is -- " + builder.build().toUriString());

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                POSMenusWrapper posMenusWrapper = restTemplate.getForObject(builder.build().toUriString(), POSMenusWrapper.class, urlParams);

                if (posMenusWrapper != null) {
                    // Stored on the adapter so orderLogic can read it later on the main thread.
                    posMenus = posMenusWrapper.getPosMenus();

                    Log.i("Sam", "get Inside getting posMenu -- " + posMenus.toString());

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override protected void onPreExecute() {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching menus...");

            if (progressDialog != null) {
                progressDialog.show();;
            }
        }

        @Override protected void onPostExecute(final Boolean success) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On failure nothing is launched, and availablePOSMenus stays as the empty list set on
            // tap.
            if (!success) {
                return;
            }

                // Menus flagged as currently available are appended to the list that was reset
                // when the card was tapped.
                if (posMenus != null) {
                    for (POSMenu posMenu : posMenus) {
                        if (Boolean.TRUE.equals(posMenu.getMenuCurrentlyAvailable())) { //TODO if between start and end time too
                            availablePOSMenus.add(posMenu);
                        }
                    }
                }

                // Without a logged-in user the restaurant is passed to LoginActivity, and no
                // ordering screen opens.
                if (User.getCurrentUser(context) == null || User.getCurrentUser(context).getUserId() == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("restaurant", mRestaurant);
                    context.startActivity(intent);
                } else {
                    // Ordering needs a verified phone number; without one the user is sent to the
                    // profile screen.
                    if (User.getCurrentUser(context).getPhoneNumberVerified()) {
                        // A user with no ticket gets a new one for this restaurant, built from the
                        // user's id and password.
                        if (User.getCurrentUser(context).getCurrentTicket() == null) {
                            User.getCurrentUser(context).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(context).getUserId(), User.getCurrentUser(context).getPassword()));
                        }

                        // A ticket for another restaurant that still has items needs confirmation.
                        // Pressing OK replaces the ticket and continues to orderLogic. The dialog
                        // has no other button, so closing it any other way leaves the cart and
                        // stops the flow.
                        if (User.getCurrentUser(context).getCurrentTicket().getRestaurantId().intValue() != mRestaurant.getRestaurantId().intValue() && User.getCurrentUser(context).getCurrentTicket().getTicketItems().size() > 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Items are in cart from a different restaurant")
                                    .setMessage("In order to proceed we need to empty your cart, press OK to proceed")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            User.getCurrentUser(context).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(context).getUserId(), User.getCurrentUser(context).getPassword()));
                                            dialog.cancel();
                                            orderLogic(mRestaurant);
                                        }
                                    })
                                    .show();
                        } else if (User.getCurrentUser(context).getCurrentTicket().getRestaurantId().intValue() != mRestaurant.getRestaurantId().intValue()) {
                            // A ticket for another restaurant with no items is replaced silently
                            // before continuing.
                            User.getCurrentUser(context).setCurrentTicket(new Ticket(mRestaurant.getRestaurantId(), User.getCurrentUser(context).getUserId(), User.getCurrentUser(context).getPassword()));
                            orderLogic(mRestaurant);
                        } else {
                            orderLogic(mRestaurant);
                        }
                    } else {
                        //profile
                        Intent intent = new Intent(context, ProfileActivity.class);
                        context.startActivity(intent);
                    }
                }


        }
    }
}
