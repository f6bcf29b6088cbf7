/*
 * Follows an order through the app's screens: dining option, table or menu choice, the menu list,
 * item editing, the cart, review with tip and payment, submission, and takeout scheduled for
 * later. Each screen is started with the intent the previous one produced, taken with next, and
 * the shared cart from cart() is read to see what each tap put on it, while lastTicket reads what
 * the server received. Tests that change the JVM-wide default time zone or locale restore it in
 * finally. The helpers come from OrderTestBase.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.POSMenuBuffer;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start an order, menu and cart, edit items, price and review, submit. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends OrderTestBase {

    /**
     * Builds the intent ChooseDiningOptionActivity reads: the restaurant, all of its menus, and
     * separately the menus open now.
     */
    private Intent chooser(int restaurantId, ArrayList<POSMenu> posMenus, ArrayList<POSMenu> available) throws Exception {
        return new Intent().putExtra("restaurant", restaurant(restaurantId)).putExtra("posMenus", posMenus).putExtra("availablePOSMenus", available);
    }

    @Test
    public void diningOptionRoutesToTheNextScreen() throws Exception {
        login("anchor1");
        // Dine in, one menu open: its tables, the table goes on the cart, then its menu.
        Activity activity = start(ChooseDiningOptionActivity.class, chooser(1, menus(menu(1, true), menu(2, false)), menus(menu(1, true))));
        // Dine in with one open menu: the dining option is put on the cart at the tap, before the
        // table screen opens.
        click(activity, R.id.diningOptionListView, 0);
        assertEquals(1, cart().getDiningOptionId().intValue());
        activity = start(ChooseTableActivity.class, next(activity, ChooseTableActivity.class));
        // Row 1 is Table 2; both its name and its resource id go on the cart.
        click(activity, R.id.tableListView, 1);
        assertEquals("Table 2", cart().getPosTableName());
        assertEquals("tbl-102", cart().getPosTableResourceId());
        // Only Lunch is open, so the table screen skips the menu chooser and opens Lunch's menu
        // list.
        assertEquals("Lunch", ((POSMenu) next(activity, MenuListActivity.class).getSerializableExtra("posMenu")).getName());

        // Dine in, two menus open: the menu chooser, then the chosen menu's tables.
        activity = start(ChooseDiningOptionActivity.class, chooser(1, menus(menu(1, true), menu(2, true)), menus(menu(1, true), menu(2, true))));
        // With two menus open, the menu is chosen before the table, so no table is on the cart
        // yet.
        click(activity, R.id.diningOptionListView, 0);
        assertTrue(cart().getPosTableName() == null);
        activity = start(ChooseMenuActivity.class, next(activity, ChooseMenuActivity.class));
        click(activity, R.id.posMenuListView, 1);
        assertEquals("Dinner", ((POSMenu) next(activity, ChooseTableActivity.class).getSerializableExtra("posMenu")).getName());

        // Takeout now with no menu open: the menus with their hours; a closed one shows them.
        activity = start(ChooseDiningOptionActivity.class, chooser(1, menus(menu(1, false), menu(2, false)), menus()));
        // Nothing is open, yet Takeout Now is still offered as row 1.
        assertEquals("Takeout Now", ((TextView) row(activity, R.id.diningOptionListView, 1)).getText().toString());
        click(activity, R.id.diningOptionListView, 1);
        activity = start(ChooseMenuActivity.class, next(activity, ChooseMenuActivity.class));
        // Tapping a closed menu opens its hours instead of its items.
        click(activity, R.id.posMenuListView, 0);
        activity = start(MenuAvailabilityActivity.class, next(activity, MenuAvailabilityActivity.class));
        assertTrue(text(activity, R.id.menuHoursTextView).startsWith("Monday 11:00 AM - 3:00 PM\nTuesday"));

        // Takeout later asks for the time; a third-party option opens its site.
        activity = start(ChooseDiningOptionActivity.class, chooser(1, menus(menu(1, true)), menus(menu(1, true))));
        // Row 2 is takeout later, which opens the date screen with that dining option attached.
        click(activity, R.id.diningOptionListView, 2);
        assertEquals("TAKEOUTLATER", ((DiningOption) next(activity, TakeoutLaterDateActivity.class).getSerializableExtra("selectedDiningOption")).getDiningType().getName());
        activity = start(ChooseDiningOptionActivity.class, chooser(2, menus(menu(3, true)), menus(menu(3, true))));
        click(activity, R.id.diningOptionListView, 1);
        // Restaurant 2's row 1 is a third-party option, and its URL opens in WebActivity.
        assertEquals("https://order.example.com/brass-anchor-lamar", next(activity, WebActivity.class).getStringExtra("url"));

        // No dining options on the restaurant: a tapped menu opens; one sent without its availability lists as unavailable.
        Restaurant noOptions = restaurant(1);
        noOptions.setDiningOptions(new ArrayList<DiningOption>());
        POSMenu unknown = menu(2, true);
        // Dinner's availability is left unset; the menu list must treat it as unavailable rather
        // than open.
        unknown.setMenuCurrentlyAvailable(null);
        activity = start(ChooseMenuActivity.class, new Intent().putExtra("restaurant", noOptions).putExtra("posMenus", menus(menu(1, true), unknown))
                .putExtra("availablePOSMenus", menus(menu(1, true), unknown)));
        assertEquals("Dinner (Currently unavailable. Tap to see hours.)", ((TextView) row(activity, R.id.posMenuListView, 1)).getText().toString());
        click(activity, R.id.posMenuListView, 0);
        assertEquals("Lunch", ((POSMenu) next(activity, MenuListActivity.class).getSerializableExtra("posMenu")).getName());
    }
    @Test
    public void menuItemsGoIntoTheCart() throws Exception {
        login("anchor1");
        // The buffer starts today at the current hour and minute, capped at minute 44, so its
        // start is never later than now; its 30-minute buffer is shown as a 25–35 minute wait.
        Calendar now = Calendar.getInstance();
        POSMenuBuffer buffer = new POSMenuBuffer();
        buffer.setDayOfWeek(now.get(Calendar.DAY_OF_WEEK));
        buffer.setStartHour(now.get(Calendar.HOUR_OF_DAY));
        buffer.setStartMinute(Math.min(now.get(Calendar.MINUTE), 44));
        buffer.setBufferTime(30);
        POSMenu dinner = menu(2, true);
        dinner.getPosMenuBuffers().add(buffer);

        Activity menuList = start(MenuListActivity.class, new Intent().putExtra("restaurant", restaurant(1)).putExtra("posMenu", dinner));
        ListView rows = (ListView) menuList.findViewById(R.id.menuItemListView);
        // The three group headers are not selectable, so position 0 is disabled.
        assertEquals(7, rows.getAdapter().getCount()); // Beer 101 102, Pizza 301, Burgers 401
        assertFalse(rows.getAdapter().isEnabled(0));
        // Tapping an item puts it on the cart before the edit screen opens: the edit intent
        // carries cart position 0 and the cart item has its group id, 10.
        click(menuList, R.id.menuItemListView, 1);
        Intent edit = next(menuList, MenuItemEditActivity.class);
        assertEquals(101, ((TicketItem) edit.getSerializableExtra("selectedTicketItem")).getMenuItem().getMenuItemId().intValue());
        assertEquals(0, edit.getIntExtra("position", -1));
        assertEquals(10, cart().getTicketItems().get(0).getMenuItemGroupId().intValue());
        click(menuList, R.id.menuItemListView, 2);
        next(menuList, MenuItemEditActivity.class);
        // Item 102 was also tapped, so the cart holds two items when it opens.
        tap(menuList, R.id.viewCartButton);

        Activity cartActivity = start(CartActivity.class, next(menuList, CartActivity.class));
        assertEquals("1 x Anchor Pale Ale", ((TextView) row(cartActivity, R.id.cartListView, 0).findViewById(R.id.itemNameTextView)).getText());
        assertEquals("$5.50", ((TextView) row(cartActivity, R.id.cartListView, 1).findViewById(R.id.itemPriceTextView)).getText());
        assertEquals("$5 Off Dinner -$5.00", text(cartActivity, R.id.discountNameLabel) + " " + text(cartActivity, R.id.discountValueLabel));
        assertEquals(View.VISIBLE, cartActivity.findViewById(R.id.discountLayout).getVisibility());
        // 600 + 550 − 500 off = 650, shown as $6.50; the discount is the Dinner menu's $5 reward.
        assertEquals("$6.50", text(cartActivity, R.id.subtotalValueLabel));
        assertEquals("25-35 minutes", text(cartActivity, R.id.bufferLabel));
    }

    @Test
    public void theWaitIsReadOnTheDaysClockToTheQuarter() throws Exception {
        login("anchor1");
        TimeZone zone = TimeZone.getDefault();
        try {
            // The clock at 19:50 (the zone set to make it so), in the quarter from 19:45.
            int offset = (int) ((19 * 60 + 50 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440);
            // Shifts above 720 are folded to the negative side, so 1000 becomes −440 and the zone
            // is GMT-07:20, which turns 03:10 UTC into 19:50 the previous day.
            offset = offset > 720 ? offset - 1440 : offset;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
            POSMenuBuffer buffer = new POSMenuBuffer();
            // The day of the week is read after the zone change, so it is the local day on which
            // the clock reads 19:50.
            buffer.setDayOfWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            buffer.setStartHour(19);
            buffer.setStartMinute(45);
            buffer.setBufferTime(40);
            POSMenu lunch = menu(1, true);
            lunch.getPosMenuBuffers().add(buffer);
            CartActivity cartActivity = cart(1, lunch, item(1, 101, 1)).get();
            // A 40-minute buffer from 19:45 is in effect at 19:50 and is shown as 35–45 minutes on
            // both the cart and the review.
            assertEquals("35-45 minutes", text(cartActivity, R.id.bufferLabel));
            assertEquals("35-45 minutes", text(start(ReviewOrderActivity.class, placeOrder(cartActivity)), R.id.bufferLabel));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editQuantityChoicesToppingsAndRemove() throws Exception {
        login("anchor1");
        // Dinner's active reward goes on the cart before the cart screen is built, so it is drawn
        // as a cart row.
        Reward reward = record("posMenus", "id", 2, POSMenu.class).getActiveRewardDiscount();
        cart().getRewards().add(reward);
        ActivityController<CartActivity> cartController = cart(1, menu(1, true), item(1, 401, 1), item(1, 301, 1));
        CartActivity cartActivity = cartController.get();

        click(cartActivity, R.id.cartListView, 0);
        Activity edit = start(MenuItemEditActivity.class, next(cartActivity, MenuItemEditActivity.class));
        Spinner quantity = (Spinner) edit.findViewById(R.id.quantitySpinner);
        quantity.setSelection(1);
        // The listener is called directly so the quantity change reaches the screen at once;
        // position 1 means a quantity of 2.
        quantity.getOnItemSelectedListener().onItemSelected(quantity, null, 1, 1);
        tap(edit, R.id.saveChangesButton);
        // Save is refused while a required group has no choice, and the screen stays open.
        assertEquals("Missing Required: Please select Temperature before adding to cart", message(dialog()));
        assertFalse(edit.isFinishing());
        click(edit, R.id.requiredChoicesList, 0);
        // Required choice 1 is Medium; the add-ons ticked are 0 (Bacon) and 2 (Fried Egg), kept by
        // the positive button.
        shadowOf(dialog()).clickOnItem(1);
        click(edit, R.id.optionalChoicesList, 0);
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(2);
        press(AlertDialog.BUTTON_POSITIVE);
        tap(edit, R.id.saveChangesButton);
        assertTrue(edit.isFinishing());
        assertEquals(2, cart().getTicketItems().get(0).getQuantity().intValue());
        assertEquals(Arrays.asList("Medium", "Bacon", "Fried Egg"), modifierNames(cart().getTicketItems().get(0)));

        // Edited again: the saved choices stay, and an add-on ticked but dismissed unsaved is neither shown nor added.
        click(cartActivity, R.id.cartListView, 0);
        // The dialog is cancelled after ticking, so reopening must show the add-on unticked and
        // saving must leave the modifiers as they were.
        edit = start(MenuItemEditActivity.class, next(cartActivity, MenuItemEditActivity.class));
        click(edit, R.id.optionalChoicesList, 0);
        shadowOf(dialog()).clickOnItem(1);
        dialog().cancel();
        click(edit, R.id.optionalChoicesList, 0);
        assertFalse(dialog().getListView().isItemChecked(1));
        dialog().cancel();
        tap(edit, R.id.saveChangesButton);
        assertEquals(Arrays.asList("Medium", "Bacon", "Fried Egg"), modifierNames(cart().getTicketItems().get(0)));

        // Pizza: pepperoni on the whole, olives on the left half.
        click(cartActivity, R.id.cartListView, 1);
        // Row 1 is the pizza, whose toppings are chosen on a separate screen started for a result.
        Activity pizzaEdit = start(MenuItemEditActivity.class, next(cartActivity, MenuItemEditActivity.class));
        click(pizzaEdit, R.id.pizzaChoicesList, 0);
        ShadowActivity.IntentForResult request = shadowOf(pizzaEdit).getNextStartedActivityForResult();
        Activity toppings = start(PizzaToppingsActivity.class, request.intent);
        click(toppings, R.id.pizzaToppingsList, 0);
        click(toppings, R.id.pizzaToppingsList, 2);
        ((RadioGroup) row(toppings, R.id.pizzaToppingsList, 2).findViewById(R.id.pizzaSideRadioGroup)).check(R.id.pizzaLeftRadioButton);
        // Topping 0 (Pepperoni) stays on the whole pizza and topping 2 (Olives) is moved to the
        // left half before saving.
        tap(toppings, R.id.saveToppingsButton);
        // Robolectric does not pass results between separately built activities, so the toppings
        // screen's result is handed back to the edit screen here.
        shadowOf(pizzaEdit).receiveResult(request.intent, shadowOf(toppings).getResultCode(), shadowOf(toppings).getResultIntent());
        tap(pizzaEdit, R.id.saveChangesButton);
        // A half is stored as its own modifier ahead of the topping it applies to.
        assertEquals(Arrays.asList("Pepperoni", "Left Half", "Olives"), modifierNames(cart().getTicketItems().get(1)));
        click(cartActivity, R.id.cartListView, 1);
        tap(start(MenuItemEditActivity.class, next(cartActivity, MenuItemEditActivity.class)), R.id.saveChangesButton);
        assertEquals(Arrays.asList("Pepperoni", "Left Half", "Olives"), modifierNames(cart().getTicketItems().get(1)));
        // Pausing and resuming the cart screen redraws it with the edited items.
        cartController.pause().resume();
        assertEquals("$49.50", text(cartActivity, R.id.subtotalValueLabel)); // (1400 + 200 + 150) x 2 + 1200 + 150 + 100

        // Remove the burger, then the reward.
        click(cartActivity, R.id.cartListView, 0);
        // After the burger is removed, one item is left, so on the redrawn cart row 1 is the
        // reward row.
        tap(start(MenuItemEditActivity.class, next(cartActivity, MenuItemEditActivity.class)), R.id.removeButton);
        assertEquals(1, cart().getTicketItems().size());
        cartController.pause().resume();
        click(cartActivity, R.id.cartListView, 1);
        assertEquals("Remove Reward?: Remove $5 Off Dinner from your cart?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming removes the reward from the cart, and only the pizza row remains.
        assertTrue(cart().getRewards().isEmpty());
        assertEquals(1, ((ListView) cartActivity.findViewById(R.id.cartListView)).getAdapter().getCount());
    }

    @Test
    public void choiceListsShowEachGroupsOwnChoice() throws Exception {
        login("anchor1");
        // Two single-choice groups: the second opens with nothing of the first's choice ticked.
        TicketItem burger = item(1, 401, 1);
        // Setting the second group's maximum to 1 makes both groups single-choice.
        burger.getMenuItem().getModifierGroups().get(1).setMaximum(1);
        Activity edit = start(MenuItemEditActivity.class, new Intent().putExtra("selectedTicketItem", burger));
        click(edit, R.id.requiredChoicesList, 0);
        shadowOf(dialog()).clickOnItem(2);
        press(AlertDialog.BUTTON_POSITIVE);
        click(edit, R.id.optionalChoicesList, 0);
        // The second group opens with nothing checked, so the first group's choice does not carry
        // over into it.
        assertEquals(ListView.INVALID_POSITION, dialog().getListView().getCheckedItemPosition());

        // An add-on sent without a price lists by its name, and a choice without one at $0.00.
        burger = item(1, 401, 1);
        // With prices removed, an add-on lists by its name alone while a choice shows its price as
        // $0.00.
        burger.getMenuItem().getModifierGroups().get(0).getModifiers().get(1).setPrice(null);
        burger.getMenuItem().getModifierGroups().get(1).getModifiers().get(1).setPrice(null);
        edit = start(MenuItemEditActivity.class, new Intent().putExtra("selectedTicketItem", burger));
        click(edit, R.id.optionalChoicesList, 0);
        assertEquals("Cheddar", dialog().getListView().getAdapter().getItem(1).toString());
        click(edit, R.id.requiredChoicesList, 0);
        ListView choices = dialog().getListView();
        assertEquals("$0.00", ((TextView) choices.getAdapter().getView(1, null, choices).findViewById(R.id.modifierPriceLabel)).getText().toString());
    }

    private static List<String> modifierNames(TicketItem ticketItem) {
        List<String> names = new ArrayList<String>();
        // Names are returned in the order the ticket item holds its modifiers.
        for (TicketItemModifier modifier : ticketItem.getModifiers()) names.add(modifier.getMenuModifier().getName());
        return names;
    }

    @Test
    public void serverPricesTheCartForReviewTipAndPayment() throws Exception {
        login("anchor1");
        // The burger is ordered twice with Medium and Bacon, plus one item 101, on the Dinner
        // menu, whose $5 reward is on the cart.
        Intent review = placeOrder(cart(1, menu(2, true), item(1, 401, 2, "Medium", "Bacon"), item(1, 101, 1)).get());
        Ticket priced = (Ticket) review.getSerializableExtra("currentTicket");
        // (1400 + 200) x 2 + 600 - 500 off = 3300; tax 8.25 % = 272.25
        assertEquals(Arrays.asList(3300.0, 272.0, 3572.0), Arrays.asList(priced.getSubTotal(), priced.getTax(), priced.getTotal()));
        // Tax 272.25 is rounded to 272 cents, and the total is 3300 + 272 = 3572; the server holds
        // the priced ticket as PENDING until it is paid.
        assertEquals("PENDING", lastTicket().path("ticketStatus").path("name").asText());

        ActivityController<ReviewOrderActivity> controller = controller(ReviewOrderActivity.class, review);
        ReviewOrderActivity reviewActivity = controller.get();
        assertEquals("$33.00 $2.72 $35.72", text(reviewActivity, R.id.subtotalValueLabel) + " " + text(reviewActivity, R.id.taxValueLabel)
                + " " + text(reviewActivity, R.id.totalValueLabel));
        ((RadioGroup) reviewActivity.findViewById(R.id.radioTipGroup)).check(R.id.fifteeenPercentTip);
        // The tip is a share of the total: 15 % of 35.72 is 5.358, shown as 5.36.
        assertEquals("5.36", text(reviewActivity, R.id.tipEditText));
        // 35.72 + 5.36 = 41.08.
        assertEquals("$41.08", text(reviewActivity, R.id.totalValueLabel));
        ((TextView) reviewActivity.findViewById(R.id.tipEditText)).setText("4.00");
        // A typed tip of 4.00 replaces the preset one: 35.72 + 4.00 = 39.72.
        assertEquals("$39.72", text(reviewActivity, R.id.totalValueLabel));
        // A tip partly typed counts as none yet; a preset tip is written so in a decimal-comma locale too.
        ((TextView) reviewActivity.findViewById(R.id.tipEditText)).setText(".");
        // A lone "." counts as no tip, so the total falls back to 35.72.
        assertEquals("$35.72", text(reviewActivity, R.id.totalValueLabel));
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            ((RadioGroup) reviewActivity.findViewById(R.id.radioTipGroup)).check(R.id.tenPercentTip);
            // 10 % of 35.72 is 3.572, or 3.57, and the total 39.29 shows that the tip text written
            // in the German locale was still read back correctly.
            assertEquals("$39.29", text(reviewActivity, R.id.totalValueLabel));
        } finally {
            Locale.setDefault(locale);
        }
        // The cards fetched on opening: the first is chosen, so the order can go.
        assertTrue(reviewActivity.findViewById(R.id.placeOrderButton).isEnabled());

        // Payment methods: the saved cards (first marked), "Pay Later" as the menu takes cash, the add-card page.
        click(reviewActivity, R.id.selectedPaymentListView, 0);
        // The methods screen opens from the intent the review screen started for a result.
        Activity methods = start(PaymentMethodsActivity.class, shadowOf(reviewActivity).getNextStartedActivityForResult().intent);
        // Three saved cards are listed, with the first marked as the one chosen.
        assertEquals(3, ((ListView) methods.findViewById(R.id.paymentsList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(methods, R.id.paymentsList, 0).findViewById(R.id.selectedCardTextView).getVisibility());
        assertEquals("Pay Later", ((TextView) row(methods, R.id.cashList, 0)).getText());
        click(methods, R.id.addPaymentList, 0);
        // The add-card page is addressed with the signed-in user's id.
        assertTrue(shadowOf(methods).getNextStartedActivityForResult().intent.getStringExtra("url").endsWith("addCard?userId=1"));
        choosePayment(controller, R.id.paymentsList, 1);
        // Choosing card 1 keeps the order ready to place and shows that card on the review screen.
        assertTrue(reviewActivity.findViewById(R.id.placeOrderButton).isEnabled());
        assertEquals("xxxx - 5454", ((TextView) row(reviewActivity, R.id.selectedPaymentListView, 0).findViewById(R.id.cardNumberTextView)).getText());
    }

    @Test
    public void cardNowAndCashNow() throws Exception {
        login("anchor1");
        ActivityController<ReviewOrderActivity> controller = controller(ReviewOrderActivity.class,
                placeOrder(cart(1, menu(1, true), item(1, 101, 2)).get()));
        ReviewOrderActivity review = controller.get();
        choosePayment(controller, R.id.paymentsList, 1);
        ((RadioGroup) review.findViewById(R.id.radioTipGroup)).check(R.id.twentyPercentTip);
        // Subtotal 1200 plus tax 99 (8.25 % of 1200) gives a total of 1299; the 20 % tip of 1299
        // is 259.8, sent as 260, and the order closes at once with card 5454.
        submit(review);
        JsonNode ticket = lastTicket();
        assertEquals("CLOSEDUNCLAIMED 1299 tok_master_5454 260", ticket.path("ticketStatus").path("name").asText() + " " + ticket.path("total").asInt()
                + " " + ticket.path("payment").path("token").asText() + " " + ticket.path("payment").path("tip").asInt());
        assertEquals("Order Successfully Sent\nYou will receive a confirmation email to ann@example.com", text(review, R.id.acknowledgeLabel));
        assertEquals("DONE", text(review, R.id.placeOrderButton));
        // A successful order empties the shared cart.
        assertTrue(cart().getTicketItems().isEmpty());

        // At a table, paid later in cash: the order goes in as an open check.
        cart().setPosTableResourceId("tbl-102");
        // The table is set on the shared cart before the next cart is built, so this order goes to
        // table tbl-102.
        controller = controller(ReviewOrderActivity.class, placeOrder(cart(1, menu(1, true), item(1, 102, 1)).get()));
        review = controller.get();
        choosePayment(controller, R.id.cashList, 0);
        // Cash hides the tip choices.
        assertEquals(View.GONE, review.findViewById(R.id.radioTipGroup).getVisibility());
        submit(review);
        ticket = lastTicket();
        // 550 plus tax 45.375, rounded to 45, gives 595; a cash order at a table stays OPEN as a
        // check.
        assertEquals("OPEN true tbl-102 595", ticket.path("ticketStatus").path("name").asText() + " " + ticket.path("isOpen").asBoolean()
                + " " + ticket.path("posTableResourceId").asText() + " " + ticket.path("total").asInt());
        assertEquals("Order Successfully Sent\nSomeone will be over to collect payment.", text(review, R.id.acknowledgeLabel));
        assertTrue(cart().getTicketItems().isEmpty());
    }

    @Test
    public void takeoutLaterAtThePickedTime() throws Exception {
        login("anchor1");
        Calendar day = Calendar.getInstance();
        // Moves at least one day ahead and skips Saturday and Sunday, so the picked day is a
        // weekday.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        Activity activity = start(TakeoutLaterDateActivity.class, new Intent().putExtra("restaurant", restaurant(1))
                .putExtra("selectedDiningOption", restaurant(1).getDiningOptions().get(2)));
        ((DatePicker) activity.findViewById(R.id.takeoutDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) activity.findViewById(R.id.takeoutTimePicker)).setHour(12);
        ((TimePicker) activity.findViewById(R.id.takeoutTimePicker)).setMinute(30);
        // The date and 12:30 are set on the pickers before the time is chosen.
        tap(activity, R.id.chooseTimeButton);

        Intent chooseMenu = next(activity, ChooseMenuActivity.class);
        Date takeoutDate = (Date) chooseMenu.getSerializableExtra("takeoutDate");
        assertEquals(1, ((List<?>) chooseMenu.getSerializableExtra("availablePOSMenus")).size()); // Lunch; Dinner opens at 4
        activity = start(ChooseMenuActivity.class, chooseMenu);
        // Lunch is the only menu open at 12:30, and row 1 is its first item after the header.
        click(activity, R.id.posMenuListView, 0);
        activity = start(MenuListActivity.class, next(activity, MenuListActivity.class));
        click(activity, R.id.menuItemListView, 1);
        next(activity, MenuItemEditActivity.class);
        tap(activity, R.id.viewCartButton);
        ActivityController<ReviewOrderActivity> controller = controller(ReviewOrderActivity.class,
                placeOrder(start(CartActivity.class, next(activity, CartActivity.class))));
        // Card row 0 is the Visa card 4242.
        choosePayment(controller, R.id.paymentsList, 0);
        submit(controller.get());

        JsonNode ticket = lastTicket();
        assertEquals("SCHEDULED tok_visa_4242", ticket.path("ticketStatus").path("name").asText() + " " + ticket.path("payment").path("token").asText());
        // Rebuilds 12:30:00.000 on the picked day in the default zone; both the intent's date and
        // the server's takeOutDate must equal it in epoch milliseconds.
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), takeoutDate.getTime());
        assertEquals(day.getTimeInMillis(), ticket.path("takeOutDate").asLong());
        assertTrue(text(controller.get(), R.id.acknowledgeLabel).startsWith("Order Successfully Sent"));
    }
}
