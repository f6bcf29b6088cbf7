/*
 * Helpers shared by the ordering tests: the api rule serves a test server whose state the helpers
 * read and edit. login saves ann with a fresh cart, record and its callers turn server JSON into
 * model objects, and item fetches menu items over HTTP. The other helpers start activities, tap
 * views and list rows, and read labels and dialogs. Each action helper ends by idling the main
 * looper so posted work and server responses finish before the next assertion. cart() reads the
 * saved user on every call, so login must come before any helper that uses it.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.MenuModifierGroup;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.MenuItemsWrapper;

import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the ordering tests share: ann logged in with a cart, menus and items as the server has them, screen driving. */
public abstract class OrderTestBase {
    /**
     * A new rule instance per test gives each test its own server state.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Runs every task queued on the main looper, including callbacks from requests the screens
     * sent.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Logs ann in (password as given) with an empty cart at restaurant 1, as the ordering callers leave her. */
    static void login(String password) {
        User user = new User();
        user.setUserId("1");
        user.setUsername("ann@example.com");
        user.setPassword(password);
        user.setFirstname("Ann");
        user.setPhoneNumberVerified(true);
        // The cart is built for restaurant 1 with user "1" and the same password; the cart's
        // getPassword later reports this password.
        user.setCurrentTicket(new Ticket(1, "1", password));
        user.save(RuntimeEnvironment.getApplication());
    }

    static Ticket cart() {
        // Reads the saved user afresh each call; after a log off getCurrentUser returns null, so
        // calling this then would throw.
        return User.getCurrentUser(RuntimeEnvironment.getApplication()).getCurrentTicket();
    }

    <T> T record(String key, String idField, int id, Class<T> type) throws Exception {
        // Finds the server record whose idField equals id and converts it with Jackson into a new
        // object, so later edits to the result stay local and never reach the server.
        return State.JSON.treeToValue(api.server.state().find(key, idField, id), type);
    }

    Restaurant restaurant(int id) throws Exception {
        return record("restaurants", "id", id, Restaurant.class);
    }

    POSMenu menu(int id, boolean available) throws Exception {
        POSMenu menu = record("posMenus", "id", id, POSMenu.class);
        // Availability is set only on this local copy; the server record keeps whatever it had.
        menu.setMenuCurrentlyAvailable(available);
        return menu;
    }

    static ArrayList<POSMenu> menus(POSMenu... menus) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
        return new ArrayList<POSMenu>(Arrays.asList(menus));
    }

    /** A cart line of the server's item on menu 1 or 3 (as MenuListActivity gets it), with the named modifiers saved on it. */
    static TicketItem item(int posMenuId, int menuItemId, int quantity, String... modifierNames) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Fetches the menu's items through the same endpoint the app calls, built from the
        // configured base URL and prefix.
        MenuItemsWrapper menu = restTemplate.getForObject(RuntimeEnvironment.getApplication().getString(R.string.api_url_base)
                + RuntimeEnvironment.getApplication().getString(R.string.api_url_prefix)
                + "/posMenuMobileAPI/getMenuItemsForPOSMenu?posMenuId=" + posMenuId, MenuItemsWrapper.class);
        TicketItem ticketItem = new TicketItem();
        for (MenuItemsWrapper.MenuItemGroupItems group : menu.getMenuItemGroups()) {
            for (CGMenuItem menuItem : group.getMenuItems()) {
                // Every group is scanned; an id that appears nowhere leaves the line without a
                // menu item, and a repeated id keeps the last match.
                if (menuItem.getMenuItemId() != menuItemId) continue;
                ticketItem.setMenuItem(menuItem);
                ticketItem.setMenuItemGroupId(group.getMenuItemGroupId());
                for (String name : modifierNames) {
                    for (MenuModifierGroup modifierGroup : menuItem.getModifierGroups()) {
                        for (MenuModifier modifier : modifierGroup.getModifiers()) {
                            // Each name is matched against every modifier in every group, so a
                            // name found in two groups adds two modifiers and an unknown name adds
                            // none.
                            if (modifier.getName().equals(name)) ticketItem.getModifiers().add(new TicketItemModifier(modifier, 1, ""));
                        }
                    }
                }
            }
        }
        ticketItem.setQuantity(quantity);
        return ticketItem;
    }

    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is idled.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent next(Activity activity, Class<?> type) {
        // Taking the intent removes it from the shadow's queue, so a second call sees the next
        // started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View row(Activity activity, int listViewId, int position) {
        ListView list = (ListView) activity.findViewById(listViewId);
        // Builds the row view for position from the adapter without a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(Activity activity, int listViewId, int position) {
        ListView list = (ListView) activity.findViewById(listViewId);
        // Fires the list's item-click listener directly with the built row, its position and id,
        // without a touch event.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static AlertDialog dialog() {
        // Only the most recently shown alert dialog is returned, so assertions read the newest
        // one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // Title and message are joined with ": ", as in "No Menus Available: Orders cannot be
        // placed…".
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The cart opened on a menu, with the given lines in it. */
    ActivityController<CartActivity> cart(int restaurantId, POSMenu posMenu, TicketItem... items) throws Exception {
        // Lines are added to the saved cart before the activity starts, so it sees them on
        // creation.
        cart().getTicketItems().addAll(Arrays.asList(items));
        return controller(CartActivity.class, new Intent().putExtra("restaurant", restaurant(restaurantId)).putExtra("posMenu", posMenu));
    }

    /** "Place Order" on the cart: the review screen it opens on the server-priced ticket. */
    static Intent placeOrder(CartActivity cartActivity) {
        tap(cartActivity, R.id.placeOrderButton);
        return next(cartActivity, ReviewOrderActivity.class);
    }

    /** Picks row position of a PaymentMethodsActivity list opened from the review's payment row, handing the result back. */
    static void choosePayment(ActivityController<ReviewOrderActivity> review, int listViewId, int position) {
        // Taps the review's payment row at position 0, which starts PaymentMethodsActivity for a
        // result; that intent is then started by hand.
        click(review.get(), R.id.selectedPaymentListView, 0);
        ShadowActivity.IntentForResult request = shadowOf(review.get()).getNextStartedActivityForResult();
        PaymentMethodsActivity methods = start(PaymentMethodsActivity.class, request.intent);
        click(methods, listViewId, position);
        // The review is paused before receiving the result and resumed after it, as Android does
        // when a started activity returns.
        review.pause();
        shadowOf(review.get()).receiveResult(request.intent, shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        review.resume();
        idle();
    }

    /** Submits the reviewed order (confirming it). */
    static void submit(ReviewOrderActivity review) {
        tap(review, R.id.placeOrderButton);
        // The positive button confirms the dialog that Place Order shows.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    JsonNode lastTicket() {
        List<JsonNode> tickets = new ArrayList<>();
        // Copies the server's iterable so the final element can be taken; get throws when no
        // ticket is stored.
        api.server.state().list("tickets").forEach(tickets::add);
        return tickets.get(tickets.size() - 1);
    }
}
