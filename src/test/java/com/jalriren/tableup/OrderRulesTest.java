/*
 * Robolectric tests that drive the cart, review, login, profile and takeout screens against the
 * test server of the inherited api rule, checking prices, refusals and error dialogs. Each
 * scenario begins with login, which puts ann back with an empty cart. It then builds cart lines
 * from the server's menu items, taps through the screens and reads labels, the latest alert dialog
 * or the server's stored records. Some steps edit the server's live state mid-test (a discount
 * value, a card token, a ticket total) so that the next request prices differently or is refused.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pricing rules the cart and the server share, and the error paths of ordering. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends OrderTestBase {

    /**
     * Joins subtotal, tax and total, each cut to a whole number by intValue, so one assertion
     * checks all three; the amounts are in cents, so 1845, 152.2 and 1997.2 give "1845 152 1997".
     */
    private static String totals(Ticket ticket) {
        return ticket.getSubTotal().intValue() + " " + ticket.getTax().intValue() + " " + ticket.getTotal().intValue();
    }

    @Test
    public void discountsTaxAndQuantityPriceAlikeInTheCartAndOnTheServer() throws Exception {
        login("anchor1");
        // 10 % off (1000 hundredths of a percent): (350 + 75) x 2 + 1200 = 2050, less 205; tax 8.25 % of 1845 = 152.2
        cart().setRestaurantId(2);
        // login left the cart at restaurant 1, so its restaurant id is switched to 2 above before
        // restaurant 2's menu 3 is opened with two Oat Milk items and one plain item.
        CartActivity cartActivity = cart(2, menu(3, true), item(3, 201, 2, "Oat Milk"), item(3, 301, 1)).get();
        assertEquals("-$2.05 $18.45", text(cartActivity, R.id.discountValueLabel) + " " + text(cartActivity, R.id.subtotalValueLabel));
        // The review intent's ticket is priced by the server, so equal numbers here show both
        // sides apply discount and tax alike.
        assertEquals("1845 152 1997", totals((Ticket) placeOrder(cartActivity).getSerializableExtra("currentTicket")));

        // A dollar discount above the cart's worth leaves nothing to pay.
        login("anchor1");
        ((ObjectNode) api.server.state().find("posMenus", "id", 2).path("activeRewardDiscount").path("posDiscount")).put("value", 1000);
        // menu(2) reads the server record after the edit above, so it carries the raised value,
        // which the label shows as $10.00 on a cheaper cart.
        cartActivity = cart(1, menu(2, true), item(1, 101, 1)).get();
        // The subtotal stops at $0.00 instead of going negative.
        assertEquals("-$10.00 $0.00", text(cartActivity, R.id.discountValueLabel) + " " + text(cartActivity, R.id.subtotalValueLabel));
        assertEquals("0 0 0", totals((Ticket) placeOrder(cartActivity).getSerializableExtra("currentTicket")));

        // A reward discount without its POS discount goes with neither the cart's order nor the review's cash order.
        login("anchor1");
        POSMenu dinner = menu(2, true);
        dinner.getActiveRewardDiscount().setPosDiscount(null);
        // Builds the cart, places the order and opens the review on the resulting intent in one
        // step; the nulled POS discount exists only in this local menu copy.
        ActivityController<ReviewOrderActivity> review = controller(ReviewOrderActivity.class, placeOrder(cart(1, dinner, item(1, 101, 1)).get()));
        choosePayment(review, R.id.cashList, 0);
        submit(review.get());
        assertTrue(text(review.get(), R.id.acknowledgeLabel).startsWith("Order Successfully Sent"));
    }

    @Test
    public void theServerRefusesAStaleLoginAndWhatTheMenuCannotMake() throws Exception {
        login("anchor1");
        // Counted first so the check at the end shows that neither refusal stored a ticket.
        int tickets = api.server.state().list("tickets").size();
        // Both items come from menu 1 but the cart is opened on menu 2, so the server refuses the
        // first line's item.
        CartActivity cartActivity = cart(1, menu(2, true), item(1, 201, 1), item(1, 401, 1)).get();
        tap(cartActivity, R.id.placeOrderButton);
        assertEquals("There was a problem: Cold Brew is not on the Dinner menu.", message(dialog()));
        // Removing the first line lets the server's next check surface: the remaining item lacks a
        // required Temperature choice.
        cart().getTicketItems().remove(0);
        tap(cartActivity, R.id.placeOrderButton);
        assertEquals("There was a problem: Please select Temperature for Anchor Burger.", message(dialog()));
        assertEquals(tickets, api.server.state().list("tickets").size());

        // A password changed elsewhere: 401, and the dialog's Login logs off and asks to log in again.
        User.getCurrentUser(RuntimeEnvironment.getApplication()).setPassword("old-password");
        // The saved password no longer matches the server's, so the order request is rejected as a
        // stale login.
        tap(cartActivity, R.id.placeOrderButton);
        assertTrue(message(dialog()).startsWith("Error: There seems to be an issue with your login."));
        press(AlertDialog.BUTTON_POSITIVE);
        // The dialog's Login opens LoginActivity for a result with request code 1.
        assertEquals(1, shadowOf(cartActivity).getNextStartedActivityForResult().requestCode);
        assertNull(User.getCurrentUser(cartActivity));

        // Logged in again, the same cart carries on with the new password.
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("anchor1");
        tap(login, R.id.loginButton);
        // Robolectric does not pass the login's result back by itself, so it is handed to the cart
        // here.
        shadowOf(cartActivity).receiveResult(new Intent(cartActivity, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals(1, cart().getTicketItems().size());
        // The cart now carries the new password, so later requests from it authenticate.
        assertEquals("anchor1", cart().getPassword());

        // Logged off from the profile, another user's login starts without that cart.
        tap(start(ProfileActivity.class, new Intent()), R.id.logOffButton);
        login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("ben@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("anchor2");
        tap(login, R.id.loginButton);
        // A different user's login starts with no current ticket, so ann's cart does not carry
        // over.
        assertNull(User.getCurrentUser(login).getCurrentTicket());
    }

    @Test
    public void aPaymentIsRefusedForAnUnknownCardOrAChangedTotal() throws Exception {
        login("anchor1");
        ActivityController<ReviewOrderActivity> controller = controller(ReviewOrderActivity.class,
                placeOrder(cart(1, menu(1, true), item(1, 101, 1)).get()));
        // Picks the first saved card; the token swap below leaves the server's card record no
        // longer matching it.
        choosePayment(controller, R.id.paymentsList, 0);
        ((ObjectNode) api.server.state().find("users", "userId", "1").path("userCreditCards").get(0)).put("token", "tok_replaced");
        submit(controller.get());
        assertEquals("There was a problem: Your card could not be charged. Please choose another card.", message(dialog()));

        // lastTicket is the server's live record, so changing its total makes the review's total
        // disagree.
        ObjectNode ticket = (ObjectNode) lastTicket();
        ticket.put("total", ticket.path("total").asInt() + 100);
        submit(controller.get());
        assertEquals("There was a problem: Your order total has changed. Please go back to your cart and place the order again.", message(dialog()));
        // The refused payment leaves the ticket PENDING and the cart's one line in place; both are
        // checked in one list comparison.
        assertEquals(Arrays.asList("PENDING", 1), Arrays.asList(ticket.path("ticketStatus").path("name").asText(), cart().getTicketItems().size()));

        // A menu taking cards only, with no card saved: the order waits for a card.
        api.server.state().find("users", "userId", "1").putArray("userCreditCards");
        POSMenu lunch = menu(1, true);
        lunch.setAllowCash(false);
        // The cart still holds its line from above, so placeOrder succeeds; with cash off and no
        // saved card, the review keeps Place Order disabled.
        assertFalse(start(ReviewOrderActivity.class, placeOrder(cart(1, lunch).get())).findViewById(R.id.placeOrderButton).isEnabled());
    }

    @Test
    public void takeoutLaterWithNoMenuOpenThen() throws Exception {
        login("anchor1");
        Calendar sunday = Calendar.getInstance();
        // The do-while adds at least one day, so this finds the next Sunday after today, even when
        // today is a Sunday.
        do {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        } while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        Activity activity = start(TakeoutLaterDateActivity.class, new Intent().putExtra("restaurant", restaurant(1))
                .putExtra("selectedDiningOption", restaurant(1).getDiningOptions().get(2)));
        ((DatePicker) activity.findViewById(R.id.takeoutDatePicker)).updateDate(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) activity.findViewById(R.id.takeoutTimePicker)).setHour(3);
        // With the date above and 3 set as the hour, choosing the time opens ChooseMenuActivity,
        // which next() checks.
        tap(activity, R.id.chooseTimeButton);
        Activity chooseMenu = start(ChooseMenuActivity.class, next(activity, ChooseMenuActivity.class));
        assertEquals("No Menus Available: Orders cannot be placed to be ready on the date and time you selected.", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the No Menus dialog closes the menu chooser.
        assertTrue(chooseMenu.isFinishing());
    }
}
