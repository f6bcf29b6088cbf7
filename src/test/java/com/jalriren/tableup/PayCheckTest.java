/*
 * Drives the pay screen of an open check under Robolectric against an in-process API server,
 * checking the amounts shown, the tip, and what the server records. The setup logs in the test
 * user and stores one saved card both on the device user and in the server's user record. It then
 * opens the check detail and builds PayCheckActivity from the intent that the detail screen's
 * button starts. Each test edits the live server ticket held in check, presses PAY through
 * pressPay, accepts through confirm, and reads results back from that same node or from dialogs.
 * Each click is followed by idling the main looper, so queued responses and dialogs land before
 * the assertions.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static com.jalriren.tableup.CheckJobsTest.dialog;
import static com.jalriren.tableup.CheckJobsTest.dialogMessage;
import static com.jalriren.tableup.CheckJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying a check at the table, from the check's Pay button. */
@RunWith(RobolectricTestRunner.class)
public class PayCheckTest {
    /**
     * Gives each test its own server state, so ticket and card edits made here do not carry over
     * into other tests.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Live server node for ticket 1002: edits to it change what the server serves, and the payment
     * results are read back from it.
     */
    private ObjectNode check;
    private PayCheckActivity pay;

    /**
     * Builds a card with the given token and a fixed number, type and expiry. The token alone
     * separates a card the server knows from one it does not, as the second test does with an
     * unknown token.
     */
    static UserCreditCard card(String token) {
        UserCreditCard card = new UserCreditCard();
        card.setToken(token);
        card.setLastFourDigits("4242");
        card.setCardType("visa");
        card.setMonth("12");
        card.setYear("2030");
        return card;
    }

    /** Ann, with a saved card the server knows, opens her check and taps Pay. */
    @Before
    public void openPayScreen() {
        CheckJobsTest.logInAnn();
        // The device's user and the server's user 1 get the same token, so paying with the default
        // card finds a matching card on the server.
        User.getCurrentUser(RuntimeEnvironment.getApplication()).setUserCreditCards(Collections.singletonList(card("tok_ann_visa")));
        api.server.state().find("users", "userId", "1").withArray("userCreditCards")
                .addObject().put("token", "tok_ann_visa").put("lastFourDigits", "4242").put("cardType", "visa").put("month", "12").put("year", "2030");
        check = api.server.state().find("tickets", "ticketId", 1002);

        TicketReturn current = CheckJobsTest.currentCheck();
        CheckDetailActivity detail = CheckJobsTest.showCheck(current.getTicket(), current);
        ((LinearLayout) detail.findViewById(R.id.payWholeLinearLayout)).getChildAt(2).performClick();
        // The detail screen's tap only records the started intent. The pay activity is built from
        // that intent here, so it receives the same extras.
        Intent started = shadowOf(detail).getNextStartedActivity();
        pay = Robolectric.buildActivity(PayCheckActivity.class, started).setup().get();
        // Lets the pay screen's startup requests finish, so the labels hold the server's amounts.
        shadowOf(getMainLooper()).idle();
    }

    private String label(int id) {
        // Reads from the decor view because the labels live in the activity's window, using the
        // shared text helper.
        return text(pay.getWindow().getDecorView(), id);
    }

    private void pressPay() {
        pay.findViewById(R.id.placeOrderButton).performClick();
        // Idling runs the queued request and shows whatever dialog the press leads to.
        shadowOf(getMainLooper()).idle();
    }

    private void confirm() {
        // Before accepting, this fails if the latest dialog is anything other than the order
        // confirmation, such as the total-changed notice.
        assertEquals("Please Confirm Your Order", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void paysTheCheckWithATipAndTheServerClosesIt() {
        Button button = (Button) pay.findViewById(R.id.placeOrderButton);
        assertEquals("PAY", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals("$21.00", label(R.id.subtotalValueLabel));
        assertEquals("$1.73", label(R.id.taxValueLabel));

        ((RadioButton) pay.findViewById(R.id.fifteeenPercentTip)).performClick();
        assertEquals("4.55", label(R.id.tipEditText));
        // The total is subtotal plus tax plus tip: 21.00 + 1.73 + 4.55 = 27.28.
        assertEquals("$27.28", label(R.id.totalValueLabel));
        // a tip typed in is sent to the nearest cent
        ((EditText) pay.findViewById(R.id.tipEditText)).setText("4.10");
        // With the typed tip, the total is 21.00 + 1.73 + 4.10 = 26.83.
        assertEquals("$26.83", label(R.id.totalValueLabel));

        pressPay();
        confirm();
        assertFalse(check.get("isOpen").asBoolean());
        assertEquals("CLOSEDUNCLAIMED", check.get("ticketStatus").get("name").asText());
        // The server stores cents: the 4.10 tip is 410, and the charged amount is the 2273 cents
        // of subtotal and tax plus the tip.
        assertEquals(410, check.get("payment").get("tip").asInt());
        assertEquals(2273 + 410, check.get("payment").get("amount").asInt());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.acknowledgeLabel).getVisibility());
        assertTrue(label(R.id.acknowledgeLabel).startsWith("Order Successfully Sent"));
        // After a successful payment, the same button reads DONE.
        assertEquals("DONE", button.getText().toString());
    }

    @Test
    public void aCheckChangedOnThePOSOrACardTheServerRefusesIsNotPaid() {
        // a round added on the POS since the screen opened: PAY shows the new total first
        check.withArray("ticketItems").add(((ObjectNode) check.get("ticketItems").get(0).deepCopy()).put("quantity", 1));
        // The screen still shows the old total, so the press reloads the check and shows the
        // change notice instead of the confirmation.
        pressPay();
        assertEquals("Check Total Changed", shadowOf(dialog()).getTitle().toString());
        assertEquals("$27.00", label(R.id.subtotalValueLabel));

        // and once more while the confirmation is open: the server refuses the old total
        pressPay();
        // Removing the item at index 3 after the confirmation has opened makes the server's total
        // differ from the $27.00 the screen is confirming.
        check.withArray("ticketItems").remove(3);
        confirm();
        assertEquals("The check total has changed. Please review your check and pay again.", dialogMessage());
        // A refused payment leaves the ticket open.
        assertTrue(check.get("isOpen").asBoolean());

        // a card the server does not know, picked in the payment methods screen
        ((android.widget.ListView) pay.findViewById(R.id.selectedPaymentListView)).performItemClick(null, 0, 0);
        // Row 0 of the selected payment list starts the payment methods screen for a result.
        // Answering it with an unknown-token card makes that card the selected one.
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(pay).receiveResult(request, android.app.Activity.RESULT_OK, new Intent().putExtra("selectedUserCreditCard", card("tok_unknown")));
        // The first press meets the server total that changed with the removal and refreshes, as
        // earlier in this test; the second press reaches the confirmation.
        pressPay();
        pressPay();
        confirm();
        assertEquals("This card could not be found. Please choose another card.", dialogMessage());
        // The server rejects the unknown token, and the check stays open.
        assertTrue(check.get("isOpen").asBoolean());
    }

    @Test
    public void tipsTypedOrSetInAnyLocaleATicketlessScreenAndAClosedCardList() {
        ((EditText) pay.findViewById(R.id.tipEditText)).setText(".");
        // A lone "." counts as no tip: 21.00 + 1.73 = 22.73.
        assertEquals("$22.73", label(R.id.totalValueLabel));
        Locale locale = Locale.getDefault();
        // A locale that writes decimals with a comma must not change the computed tip. The default
        // locale is restored in finally, so later tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            ((RadioButton) pay.findViewById(R.id.fifteeenPercentTip)).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // The total is the same 27.28 as under the original locale.
        assertEquals("$27.28", label(R.id.totalValueLabel));

        // An intent without the check's extras leaves nothing to pay, so PAY stays disabled.
        PayCheckActivity ticketless = Robolectric.buildActivity(PayCheckActivity.class, new Intent(pay, PayCheckActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(ticketless.findViewById(R.id.placeOrderButton).isEnabled());

        ((ListView) pay.findViewById(R.id.selectedPaymentListView)).performItemClick(null, 0, 0);
        // The payment methods request goes to the shared helper, which carries out the rest of
        // this case.
        CheckJobsTest.closeWhileFetching(PaymentMethodsActivity.class, shadowOf(pay).getNextStartedActivityForResult().intent);
    }
}
