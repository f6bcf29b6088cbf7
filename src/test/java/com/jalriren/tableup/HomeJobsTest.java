/*
 * Checks the home screen of MainActivity under Robolectric, with the HTTP server held by
 * ApiServerRule supplying each fetch; tests edit that server's records to steer what the app loads
 * next. startApp builds and idles the main activity, logIn must run before it so the activity
 * starts with a saved user, and tap clicks a home row by option type and returns the intent that
 * click started, or null when the click only swapped a fragment or raised a toast. Tests that set
 * the skip-locations flag on ApplicationSettings clear it again in a finally block.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.fragments.RestaurantListFragment;
import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.services.BackgroundScanService;
import com.jalriren.tableup.services.BeaconService;
import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its option routing, the web site and the beer lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * JUnit creates a new test object for each test method, so each test gets a new rule instance;
     * tests reach the server's records through api.server.state().
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs whatever those
     * steps posted, so views and started services are settled before the caller inspects them.
     */
    static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds the users record whose userId field matches, converts it to a User with the shared
     * Jackson mapper and saves it with the application context; the app reads that saved user when
     * MainActivity starts, which is why each caller logs in before startApp.
     */
    static void logIn(ApiServerRule api, String userId) throws Exception {
        State.JSON.treeToValue(api.server.state().find("users", "userId", userId), User.class).save(RuntimeEnvironment.getApplication());
    }

    /** Taps the home row of the option type, as a guest does. */
    static Intent tap(Activity activity, AppOption.AppOptionType type) {
        // Walks the rows after the header views, because getItemAtPosition counts headers and only
        // the later positions hold AppOption items.
        ListView list = activity.findViewById(R.id.homeListView);
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (((AppOption) list.getItemAtPosition(i)).getAppOptionType() == type) {
                // The position and id passed are both i, so the list's click listener sees the
                // same index that getItemAtPosition used.
                list.performItemClick(list.getChildAt(i), i, i);
                // Idling lets the click's follow-up work run before the started intent is read.
                shadowOf(getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns, so a second tap in the
                // same test sees only what that tap started, or null.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // fail throws, so the return below never runs; the compiler still needs it.
        fail("no option " + type);
        return null;
    }

    @Test
    public void mainActivityStartsAndListsTheHomeOptionsThatTheSettingsName() throws Exception {
        logIn(api, "1");
        MainActivity activity = startApp();

        // Builds each row view fresh from the adapter and reads its title, then compares the list
        // with the option titles in the settings, so both order and count must match.
        ListView list = activity.findViewById(R.id.homeListView);
        List<String> shown = new ArrayList<>(), named = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.titleTextView);
            shown.add(title.getText().toString());
        }
        for (AppOption option : ApplicationSettings.getInstance(activity).getApplicationOptions()) named.add(option.getTitle());
        assertEquals(named, shown);
        assertEquals("TableUp", activity.getTitle().toString());
        // Started services are read back in the order they were started, so the background scan
        // service is expected before the beacon service.
        assertEquals(BackgroundScanService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(BeaconService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The push named user is expected to carry the signed-in user's address, taken from the
        // record saved by logIn.
        assertEquals("ann@example.com", UAirship.shared().getNamedUser().getId());
    }

    @Test
    public void aTapRoutesByOptionType() {
        MainActivity activity = startApp();
        // Brass Tap from home carries no restaurant extra, which is what makes FindBeersActivity
        // list the whole group.
        Intent beers = tap(activity, AppOption.AppOptionType.AppOptionTypeBrassTap);
        assertEquals(FindBeersActivity.class.getName(), beers.getComponent().getClassName());
        assertNull(beers.getSerializableExtra("restaurant"));

        // The Location row starts no activity; it replaces the container fragment with a
        // RestaurantListFragment whose arguments carry the tapped option.
        assertNull(tap(activity, AppOption.AppOptionType.AppOptionTypeLocation));
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(list instanceof RestaurantListFragment);
        assertEquals(AppOption.AppOptionType.AppOptionTypeLocation,
                ((AppOption) list.getArguments().getSerializable("selectedAppOption")).getAppOptionType());

        // back home through the menu; without the locations screen the first restaurant returned is used
        shadowOf(activity).clickMenuItem(R.id.action_home);
        // Idle so the menu's navigation back home has finished before the flag is set and the next
        // row is tapped.
        shadowOf(getMainLooper()).idle();
        ApplicationSettings.getInstance(activity).setIsSkipLocationsScreen(true);
        try {
            Intent restaurant = tap(activity, AppOption.AppOptionType.AppOptionTypeLocation);
            assertEquals(RestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
            assertEquals(1, ((Restaurant) restaurant.getSerializableExtra("restaurant")).getRestaurantId().intValue());
            // Visit Us at a restaurant hiding host info and taking no reservations goes to its reservation times
            api.server.state().find("restaurants", "id", 1).put("isHideHostInfo", true).put("isUserOnlineReservationsEnabled", false).put("isAdvancedOnlineReservationEnabled", false);
            assertEquals(ChooseReservationDate.class.getName(), tap(activity, AppOption.AppOptionType.AppOptionTypeVisitUs).getComponent().getClassName());

            // Emptying the restaurant list makes the skip-locations path fall back to a toast
            // instead of opening a screen.
            api.server.state().list("restaurants").removeAll();
            assertNull(tap(activity, AppOption.AppOptionType.AppOptionTypeLocation));
            assertEquals("There are currently no restaurants nearby. Please check back soon!",
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            // Cleared in finally so a failed assertion still leaves the flag off for any code that
            // reads the settings later.
            ApplicationSettings.getInstance(activity).setIsSkipLocationsScreen(false);
        }
    }

    @Test
    public void withoutTheLocationsScreenANullListOrAFailedMenuFetchOpensNothing() throws Exception {
        logIn(api, "1");
        MainActivity activity = startApp();
        ApplicationSettings.getInstance(activity).setIsSkipLocationsScreen(true);
        try {
            // The POS menu path is set to fail through the RestaurantJobsTest helper; the Order
            // tap must then start nothing.
            RestaurantJobsTest.fail(api, "/posMenuMobileAPI/getPOSMenusForRestaurant");
            assertNull(tap(activity, AppOption.AppOptionType.AppOptionTypeOrder));

            // Replaces the restaurants handler with a reply holding only totalCount 0 and no list,
            // the null-list case, which must give the same toast as an empty list.
            api.server.on("/mobile/native/restaurants", (request, state) -> State.JSON.createObjectNode().set("restaurantReturn", State.JSON.createObjectNode().put("totalCount", 0)));
            assertNull(tap(activity, AppOption.AppOptionType.AppOptionTypeLocation));
            assertEquals("There are currently no restaurants nearby. Please check back soon!",
                    ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            ApplicationSettings.getInstance(activity).setIsSkipLocationsScreen(false);
        }
    }

    @Test
    public void webSiteOptionOpensItsUrl() {
        Intent intent = tap(startApp(), AppOption.AppOptionType.AppOptionTypeWebSite);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The shadow WebView records the last URL passed to it, so this shows WebActivity loaded
        // the URL carried by the Web Site intent.
        assertEquals("https://www.example.com/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void findBeersListsTheGroupsRestaurantsAndShowsTheChosenOnesBeerList() {
        Intent intent = tap(startApp(), AppOption.AppOptionType.AppOptionTypeBrassTap);
        FindBeersActivity beers = Robolectric.buildActivity(FindBeersActivity.class, intent).setup().get();
        // Idle so the fetched restaurants reach the list before it is counted.
        shadowOf(getMainLooper()).idle();
        ListView list = beers.findViewById(R.id.restaurantListView);
        WebView web = beers.findViewById(R.id.webView);
        // Twenty-five rows: one per restaurant the group fetch returned.
        assertEquals(25, list.getCount());

        // restaurant 3 has only an Untappd page; restaurant 1's BeerMenus page comes before its Untappd one
        list.performItemClick(null, 2, 2);
        String untappd = api.server.state().find("restaurants", "id", 3).path("untappdURL").asText();
        assertEquals("http://" + untappd, shadowOf(web).getLastLoadedUrl());
        list.performItemClick(null, 0, 0);
        String beermenus = api.server.state().find("restaurants", "id", 1).path("beermenusURL").asText();
        assertEquals("https://" + beermenus, shadowOf(web).getLastLoadedUrl());
        // The title switches to the name of the restaurant whose beer list was just shown.
        assertEquals("Brass Anchor Taphouse", beers.getTitle().toString());
    }
}
