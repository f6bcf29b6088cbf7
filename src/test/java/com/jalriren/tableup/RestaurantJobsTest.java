/*
 * Exercises the restaurant list fragment, the restaurant page and the screens its connect rows
 * lead to, against an in-process API server under Robolectric. The list is hosted in a bare
 * AppCompatActivity with the arguments its opener would set. Its rows are built straight from the
 * RecyclerView adapter, so any position can be checked without scrolling. Tests shape server state
 * first, through keepOnly, record, a replaced handler or a failing path, then open a list or page
 * and follow the next started intent. Paging lives in the RestaurantParameter singleton, so its
 * offset is reset before each test.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.fragments.RestaurantListFragment;
import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RestaurantParameter;
import com.jalriren.tableup.models.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import apiserver.ApiException;
import apiserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The restaurant list, the restaurant page, feedback, preferences, gift cards, Untappd; the order routes. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void startPaging() {
        // The singleton's offset outlives a test. Setting it to zero makes each first fetch start
        // at the first page.
        RestaurantParameter.getInstance().setOffset(0);
    }

    static Restaurant restaurant(ApiServerRule api, int id) throws Exception {
        // Maps the server record into a model with the server's own mapper, so the extras match
        // what the app would receive.
        return State.JSON.treeToValue(api.server.state().find("restaurants", "id", id), Restaurant.class);
    }

    static void login(ApiServerRule api, String userId) throws Exception {
        // Saving the model makes this user the logged-in one for the app.
        State.JSON.treeToValue(api.server.state().find("users", "userId", userId), User.class).save(RuntimeEnvironment.getApplication());
    }

    static Intent next(Activity activity, Class<?> expected) {
        // Reads the next started intent and fails when none was started, since there is then no
        // component to read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Joins title and message as "title: message", the form the assertions compare against.
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    static void clickDialogOk() {
        // Clicks the positive button of the latest dialog and idles, so the app's response to it
        // is handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Sets the component on the given intent, so callers can pass bare intents that carry only
        // extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The list as HomeFragment opens it: RestaurantListFragment with the chosen option, in a plain activity. */
    static Activity list(AppOption.AppOptionType type) {
        // The option type decides which restaurants the fragment fetches and what a card tap does,
        // as the tests below show. commitNow adds the fragment at once, and idling lets its fetch
        // fill the list.
        AppOption option = new AppOption();
        option.setAppOptionType(type);
        Bundle args = new Bundle();
        args.putSerializable("selectedAppOption", option);
        RestaurantListFragment fragment = new RestaurantListFragment();
        fragment.setArguments(args);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView cards(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.restaurantListCardList);
    }

    /** The row RestaurantAdapter builds and binds for the position. */
    static View card(Activity activity, int position) {
        // Building and binding a holder directly gives the row for any position, including ones a
        // real layout would not have on screen yet.
        RecyclerView.Adapter adapter = cards(activity).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Leaves the restaurant the only one of the group. */
    private ObjectNode keepOnly(ObjectNode restaurant) {
        // Removes every restaurant and adds this one back. Any other node wanted later must be
        // fetched before calling this.
        api.server.state().list("restaurants").removeAll().add(restaurant);
        return restaurant;
    }

    private ObjectNode record(int id) {
        // Returns the live server node; edits to it reach the next fetch.
        return api.server.state().find("restaurants", "id", id);
    }

    @Test
    public void listsNearestFirstViewsMoreAndRefreshesFromTheStart() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(-97.765);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS location sits where the nearest restaurant does, so the first card
        // reads 0.00 mi.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity activity = list(AppOption.AppOptionType.AppOptionTypeLocation);
        assertEquals(21, cards(activity).getAdapter().getItemCount()); // 20 of 25 and "View More"
        // The nearest restaurant comes first.
        assertEquals("Brass Anchor South Lamar", text(card(activity, 0), R.id.name));
        assertEquals("0.00 mi", text(card(activity, 0), R.id.distance));

        // Position 20 is the View More row that follows the first page of twenty.
        card(activity, 20).findViewById(R.id.viewMoreButton).performClick();
        shadowOf(getMainLooper()).idle();
        // The offset advances by one page. All 25 restaurants are now listed with no View More
        // row, since 20 + 5 = 25.
        assertEquals(20, RestaurantParameter.getInstance().getOffset());
        assertEquals(25, cards(activity).getAdapter().getItemCount());
        double previous = 0;
        // Distances are parsed back from the "x.xx mi" labels and must never decrease down the
        // list.
        for (int i = 0; i < 25; i++) {
            double miles = Double.parseDouble(text(card(activity, i), R.id.distance).replace(" mi", ""));
            assertTrue(miles >= previous);
            previous = miles;
        }

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private field, so the refresh
        // runs as a swipe would start it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(getMainLooper()).idle();
        // Refreshing resets the offset and reloads only the first page, giving 21 rows again.
        assertEquals(0, RestaurantParameter.getInstance().getOffset());
        assertEquals(21, cards(activity).getAdapter().getItemCount());

        // a tap on a card of the Location option opens the restaurant
        card(activity, 0).performClick();
        // Under the location option, a card tap opens the restaurant page for the nearest
        // restaurant, id 2.
        assertEquals(2, ((Restaurant) next(activity, RestaurantActivity.class).getSerializableExtra("restaurant")).getRestaurantId().intValue());

        // a list opened again after "View More" starts at the nearest restaurant
        card(activity, 20).findViewById(R.id.viewMoreButton).performClick();
        // This leaves the shared offset at 20, yet the newly opened list must still begin at the
        // nearest restaurant.
        shadowOf(getMainLooper()).idle();
        assertEquals("Brass Anchor South Lamar", text(card(list(AppOption.AppOptionType.AppOptionTypeLocation), 0), R.id.name));
    }

    @Test
    public void cardsMarkTheWaitTheClosedAndTheNotAvailable() {
        // Restaurant 2 hides its host info, which hides the wait on its card.
        record(2).put("isHideHostInfo", true);
        Activity visit = list(AppOption.AppOptionType.AppOptionTypeVisitUs);
        View open = card(visit, 0), closed = card(visit, 2);
        // An open kitchen shows its wait range in the success color; a closed kitchen shows the
        // closed text in the error color.
        assertEquals("10 - 20 Minutes", text(open, R.id.kitchenTimes));
        assertEquals(visit.getResources().getColor(R.color.success_font_color), ((TextView) open.findViewById(R.id.kitchenTimes)).getCurrentTextColor());
        assertEquals("Kitchen Closed", text(closed, R.id.kitchenTimes));
        assertEquals(visit.getResources().getColor(R.color.error_font_color), ((TextView) closed.findViewById(R.id.kitchenTimes)).getCurrentTextColor());
        // a card that hid the wait of a restaurant hiding host info shows it when bound again to an open one
        RecyclerView.Adapter adapter = cards(visit).getAdapter();
        // One holder is bound first to the restaurant hiding its info, then to an open one.
        // Binding must restore visibility rather than keep the earlier INVISIBLE.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards(visit), adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.kitchenTimes).getVisibility());
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.kitchenTimes).getVisibility());

        Activity loyalty = list(AppOption.AppOptionType.AppOptionTypeLoyalty);
        // In the loyalty list, the third card carries the not-available mark and hides its wait.
        assertEquals(View.INVISIBLE, card(loyalty, 0).findViewById(R.id.notAvailableImage).getVisibility());
        assertEquals(View.VISIBLE, card(loyalty, 2).findViewById(R.id.notAvailableImage).getVisibility());
        assertEquals(View.INVISIBLE, card(loyalty, 2).findViewById(R.id.kitchenTimes).getVisibility());
    }

    @Test
    public void aSingleRestaurantOpensStraightOnAndAThirdPartyOnlyOneOpensItsSite() throws Exception {
        // Fetched first because keepOnly on the next line drops every other restaurant.
        ObjectNode lamar = record(2);
        keepOnly(record(1));
        Activity visit = list(AppOption.AppOptionType.AppOptionTypeVisitUs);
        // With only one restaurant, the list opens its visit screen without a tap.
        assertEquals("Brass Anchor Taphouse", ((Restaurant) next(visit, VisitUsActivity.class).getSerializableExtra("restaurant")).getName());

        login(api, "1");
        // Dropping its first dining option leaves this restaurant taking orders only through its
        // web site. For a logged-in user, the list opens that site straight away.
        keepOnly(lamar).withArray("diningOptions").remove(0);
        Activity order = list(AppOption.AppOptionType.AppOptionTypeOrder);
        assertEquals("https://order.example.com/brass-anchor-lamar", next(order, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void theMenuChooserIsToldTheOnlyDiningOption() throws Exception {
        login(api, "1");
        // Empties every menu's hours, so no menu counts as open now.
        for (JsonNode menu : api.server.state().list("posMenus")) ((ObjectNode) menu).putArray("menuHours");

        // the card of restaurant 3 (dine-in only), no menu open now
        Activity order = list(AppOption.AppOptionType.AppOptionTypeOrder);
        // The third card's restaurant offers only dine-in, so the menu chooser starts with that
        // option.
        card(order, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("DINEIN", ((DiningOption) next(order, ChooseMenuActivity.class).getSerializableExtra("selectedDiningOption")).getDiningType().getName());

        // the only restaurant, take-out now only
        keepOnly(record(2)).withArray("diningOptions").remove(1);
        // With a single restaurant, the chooser opens at once and is given the take-out now
        // option.
        Activity single = list(AppOption.AppOptionType.AppOptionTypeOrder);
        assertEquals("TAKEOUTNOW", ((DiningOption) next(single, ChooseMenuActivity.class).getSerializableExtra("selectedDiningOption")).getDiningType().getName());

        // its menu open now by its hours: the only available menu opens straight on
        api.server.state().find("posMenus", "id", 3).putArray("menuHours").addObject()
                .put("dayOfWeek", Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).put("startHour", 0).put("startMinute", 0).put("endHour", 24).put("endMinute", 0);
        // Menu 3 now runs from 0:00 to 24:00 on today's weekday, so it is open whenever the test
        // runs. The list skips the chooser and opens the menu list.
        single = list(AppOption.AppOptionType.AppOptionTypeOrder);
        assertEquals("All Day", ((POSMenu) next(single, MenuListActivity.class).getSerializableExtra("posMenu")).getName());
    }

    static void fail(ApiServerRule api, String path) {
        // Replaces the handler for the path with one that throws a 500, so every later call to
        // that path fails.
        api.server.on(path, (request, state) -> { throw new ApiException(500, "down"); });
    }

    @Test
    public void aFailedFetchStopsTheSpinnerAndStartsNoOrder() throws Exception {
        login(api, "1");
        Activity order = list(AppOption.AppOptionType.AppOptionTypeOrder);
        card(order, 0).performClick();
        shadowOf(getMainLooper()).idle();
        // A normal menu fetch leads to the dining option chooser.
        next(order, ChooseDiningOptionActivity.class);
        // menus sent without their availability count as unavailable, and ordering goes on
        api.server.on("/posMenuMobileAPI/getPOSMenusForRestaurant", (request, state) -> State.JSON.createObjectNode()
                .set("posMenus", State.JSON.valueToTree(state.where("posMenus", "restaurantId", request.required("restaurantId")))));
        // The replacement handler returns the restaurant's menus and nothing else, and the chooser
        // still opens.
        card(order, 0).performClick();
        shadowOf(getMainLooper()).idle();
        next(order, ChooseDiningOptionActivity.class);

        // restaurant 3's menus fail after restaurant 1's came: nothing opens, not with 1's menus
        fail(api, "/posMenuMobileAPI/getPOSMenusForRestaurant");
        // Restaurant 3's fetch fails. The menus fetched earlier for restaurant 1 must not be used
        // in their place, so nothing starts.
        card(order, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(order).getNextStartedActivity());
        keepOnly(record(1));
        // A single-restaurant list whose menu fetch fails also starts nothing.
        assertNull(shadowOf(list(AppOption.AppOptionType.AppOptionTypeOrder)).getNextStartedActivity());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) order.findViewById(R.id.activity_main_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        fail(api, "/mobile/native/restaurants");
        // The spinner is turned on by hand, so the test can see the failed restaurant fetch turn
        // it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theRestaurantPageSurvivesRotationAndARestartedProcess() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class).putExtra("restaurant", restaurant(api, 1));
        ActivityController<RestaurantActivity> page = Robolectric.buildActivity(RestaurantActivity.class, intent).setup();
        // Recreate stands for a rotation. The connect list's adapter must belong to the new
        // activity, not the destroyed one.
        page.recreate();
        assertSame(page.get(), ((ArrayAdapter) ((ListView) page.get().findViewById(R.id.connectListView)).getAdapter()).getContext());

        Bundle saved = new Bundle();
        // Feeding the saved bundle to a new controller stands for a restarted process. The
        // restored page still builds its connect rows, with Leave Feedback first.
        page.saveInstanceState(saved);
        RestaurantActivity restored = Robolectric.buildActivity(RestaurantActivity.class, intent).setup(saved).get();
        assertEquals("Leave Feedback", ((ListView) restored.findViewById(R.id.connectListView)).getAdapter().getItem(0));
    }

    @Test
    public void untappdOpensTheRestaurantsListOrSaysUnavailable() {
        Activity activity = list(AppOption.AppOptionType.AppOptionTypeUntapped);
        // The first card opens the venue page in the web screen. The second, lacking one, shows a
        // dialog whose title and message are both Currently Unavailable.
        card(activity, 0).performClick();
        assertEquals("http://untappd.com/v/brass-anchor-taphouse", next(activity, WebActivity.class).getStringExtra("url"));
        card(activity, 1).performClick();
        assertEquals("Currently Unavailable: Currently Unavailable", dialog());
    }

    /** RestaurantActivity as the list's card opens it, and a tap on the connect row with the label. */
    private Intent connect(Restaurant restaurant, String label) {
        // The null ticket extra is put explicitly, matching the extras the page gets when opened
        // from a list card.
        Intent intent = new Intent().putExtra("restaurant", restaurant).putExtra("currentTicketReturn", (java.io.Serializable) null);
        RestaurantActivity activity = start(RestaurantActivity.class, intent);
        ListView links = (ListView) activity.findViewById(R.id.connectListView);
        // Clicks each row whose label equals the given one, then idles. It returns the next
        // started intent, which is null when the row starts nothing.
        for (int i = 0; i < links.getAdapter().getCount(); i++) {
            if (links.getAdapter().getItem(i).equals(label)) links.performItemClick(null, i, i);
        }
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theRestaurantPageOpensItsLinksAndFeedback() throws Exception {
        RestaurantActivity page = start(RestaurantActivity.class, new Intent().putExtra("restaurant", restaurant(api, 1)));
        assertEquals("Brass Anchor Taphouse", text(page.getWindow().getDecorView(), R.id.restaurantNameTextView));
        assertEquals("512-555-0101", text(page.getWindow().getDecorView(), R.id.phoneTextView));

        // "Leave Feedback" comes first, so the Facebook row maps to the first URL
        assertEquals("https://www.facebook.com/brassanchoratx", connect(restaurant(api, 1), "Facebook").getStringExtra("url"));
        // For restaurant 2, the feedback row opens a URL in the web screen; for restaurant 1, it
        // opens the in-app form.
        assertEquals("http://www.example.com/lamar/feedback", connect(restaurant(api, 2), "Leave Feedback").getStringExtra("url"));

        Intent feedback = connect(restaurant(api, 1), "Leave Feedback");
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        FeedbackActivity form = start(FeedbackActivity.class, feedback);
        click(form, R.id.sendButton);
        // Sending with no rating is refused in a dialog.
        assertEquals("There was a problem: Please rate your visit from 1 to 5 stars.", dialog());
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) form.findViewById(R.id.commentsEditText)).setText("Great patio");
        // A rating plus a comment sends. Accepting the thank-you dialog then closes the form with
        // RESULT_OK.
        click(form, R.id.sendButton);
        assertEquals("Thank You: Thank you!  Your feedback for Brass Anchor Taphouse has been sent.", dialog());
        clickDialogOk();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        // The server stored the rating and comment that were sent.
        JsonNode sent = api.server.state().list("feedback").get(0);
        assertEquals(4, sent.path("rating").asInt());
        assertEquals("Great patio", sent.path("comments").asText());
    }

    @Test
    public void preferencesAndGiftCardsNeedALoginAndAreSent() throws Exception {
        // When logged out, these rows start nothing and explain why in a dialog.
        assertEquals(null, connect(restaurant(api, 1), "Add Your Preferences"));
        assertEquals("Login: You must be logged in to leave preferences for a restaurant.  Please login and come back to leave preferences.", dialog());
        assertEquals(null, connect(restaurant(api, 1), "Link My Gift Cards"));
        assertTrue(dialog().startsWith("Login: You must be logged in to add gift cards"));

        login(api, "1");
        GuestPreferencesActivity preferences = start(GuestPreferencesActivity.class, connect(restaurant(api, 1), "Add Your Preferences"));
        ((EditText) preferences.findViewById(R.id.preferencesEditText)).setText("A booth, sparkling water");
        // Saving stores the text on the server, and the dialog echoes it back.
        click(preferences, R.id.saveButton);
        assertEquals("Preferences Saved: Thanks, Ann!  Brass Anchor Taphouse has your preferences on file: A booth, sparkling water", dialog());
        clickDialogOk();
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
        assertEquals("A booth, sparkling water", api.server.state().list("guestPreferences").get(0).path("preferences").asText());

        GiftCardActivity giftCard = start(GiftCardActivity.class, connect(restaurant(api, 1), "Link My Gift Cards"));
        EditText number = (EditText) giftCard.findViewById(R.id.cardNumberEditText);
        // This number differs from the accepted one below only in its last digit, and it is
        // refused.
        number.setText("6006 4912 8699 9920");
        click(giftCard, R.id.linkButton);
        assertEquals("There was a problem: That is not a valid gift card number.  Please check it and try again.", dialog());
        number.setText("6006 4912 8699 9927");
        click(giftCard, R.id.linkButton);
        // The dialog shows the last four digits, and the linked card is stored under user 1.
        assertEquals("Gift Card Linked: Gift card ending in 9927 is now linked to your account at Brass Anchor Taphouse.", dialog());
        clickDialogOk();
        assertEquals(Activity.RESULT_OK, shadowOf(giftCard).getResultCode());
        assertEquals("1", api.server.state().list("giftCards").get(0).path("userId").asText());
    }
}
