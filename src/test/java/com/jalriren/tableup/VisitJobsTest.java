/*
 * Robolectric tests that drive the visit-us screen, the wait-list join form, the reservation
 * chooser and the booking screen against the API server that ApiServerRule provides. Each test
 * sets up its case by editing api.server.state(). It then starts an activity with start and acts
 * on it with click. It follows each navigation by taking the launched Intent with next, which is
 * often handed to start to open the following screen. Shared helpers from RestaurantJobsTest
 * supply restaurants, the list and its cards, login and dialog text; slots reads back the
 * reservation time buttons.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.AppOption;
import com.jalriren.tableup.models.Restaurant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.jalriren.tableup.RestaurantJobsTest.click;
import static com.jalriren.tableup.RestaurantJobsTest.clickDialogOk;
import static com.jalriren.tableup.RestaurantJobsTest.dialog;
import static com.jalriren.tableup.RestaurantJobsTest.login;
import static com.jalriren.tableup.RestaurantJobsTest.next;
import static com.jalriren.tableup.RestaurantJobsTest.restaurant;
import static com.jalriren.tableup.RestaurantJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Visit us, the wait list, reservation times and booking. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {
    /**
     * JUnit builds a new test instance, and so a new rule, for each test method; its state() is
     * the data the screens read and write.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** VisitUsActivity as the list's card opens it. */
    private VisitUsActivity visit(Restaurant restaurant) {
        return start(VisitUsActivity.class, new Intent().putExtra("restaurant", restaurant));
    }

    @Test
    public void visitUsShowsTheWaitAndOpensReservations() throws Exception {
        // Restaurant 1, the Taphouse, shows a 10-20 minute wait and takes reservations in the app,
        // so the button opens ChooseReservationDate.
        VisitUsActivity taphouse = visit(restaurant(api, 1));
        assertEquals("Current wait: 10 - 20 Minutes", ((TextView) taphouse.findViewById(R.id.waitTextView)).getText().toString());
        click(taphouse, R.id.makeReservationButton);
        assertEquals("Brass Anchor Taphouse", ((Restaurant) next(taphouse, ChooseReservationDate.class).getSerializableExtra("restaurant")).getName());

        // South Lamar's card in the list: reservations on its own site only, so the visit screen
        Activity list = RestaurantJobsTest.list(AppOption.AppOptionType.AppOptionTypeVisitUs);
        // Clicking the card starts VisitUsActivity; next returns that Intent and start launches it
        // as the app would.
        RestaurantJobsTest.card(list, 1).performClick();
        VisitUsActivity lamar = start(VisitUsActivity.class, next(list, VisitUsActivity.class));
        click(lamar, R.id.makeReservationButton);
        // With a reservations URL of its own, the button opens WebActivity on that URL instead of
        // the in-app chooser.
        assertEquals("https://www.example.com/lamar/reservations", next(lamar, WebActivity.class).getStringExtra("url"));
        // Restaurant 3 is closed, so the wait text names that rather than a time range.
        assertEquals("Kitchen Closed", ((TextView) visit(restaurant(api, 3)).findViewById(R.id.waitTextView)).getText().toString());
    }

    @Test
    public void joiningTheWaitListMakesEachCheck() throws Exception {
        // Each restaurant here fails a different check, and the dialog's opening words show which
        // one stopped the join.
        click(visit(restaurant(api, 3)), R.id.joinWaitListButton);
        assertTrue(dialog().startsWith("The Kitchen is Closed: "));
        click(visit(restaurant(api, 2)), R.id.joinWaitListButton);
        assertTrue(dialog().startsWith("Currently No Wait: "));
        Restaurant notOnline = restaurant(api, 1);
        // The flag is turned off only on the object handed to this screen, so a restaurant with a
        // wait still refuses to join online.
        notOnline.setIsWaitListOnlineReservationsEnabled(false);
        click(visit(notOnline), R.id.joinWaitListButton);
        assertTrue(dialog().startsWith("Visit The Restaurant: "));

        VisitUsActivity taphouse = visit(restaurant(api, 1));
        click(taphouse, R.id.joinWaitListButton);
        // With no user logged in, the join leads to LoginActivity; the same screen is clicked
        // again after each login, so the check reads the current user each time.
        next(taphouse, LoginActivity.class);
        login(api, "2"); // phone not verified
        click(taphouse, R.id.joinWaitListButton);
        // User 2 is logged in but unverified, so the join sends them to ProfileActivity.
        next(taphouse, ProfileActivity.class);
        login(api, "1");
        click(taphouse, R.id.joinWaitListButton);
        next(taphouse, JoinWaitListActivity.class);
    }

    @Test
    public void unsetHostInfoAndOpenFlagsCountAsFalse() throws Exception {
        // South Lamar with no reservations site: no host-info flag goes to the wait list, no open flag reads closed
        ObjectNode lamar = api.server.state().find("restaurants", "id", 2);
        // The fields are removed outright rather than set to false, so the no-wait dialog shows
        // that an absent host-info flag routes like false.
        lamar.remove(Arrays.asList("externalReservationsURL", "isHideHostInfo"));
        RestaurantJobsTest.card(RestaurantJobsTest.list(AppOption.AppOptionType.AppOptionTypeVisitUs), 1).performClick();
        assertTrue(dialog().startsWith("Currently No Wait: "));
        // Without isOpen as well, the same click reports the kitchen closed, so an absent flag
        // reads as not open.
        lamar.remove("isOpen");
        RestaurantJobsTest.card(RestaurantJobsTest.list(AppOption.AppOptionType.AppOptionTypeVisitUs), 1).performClick();
        assertTrue(dialog().startsWith("The Kitchen is Closed: "));
        // With South Lamar as the only restaurant, merely opening the list brings up the same
        // dialog, without a card click.
        api.server.state().list("restaurants").removeAll().add(lamar);
        RestaurantJobsTest.list(AppOption.AppOptionType.AppOptionTypeVisitUs);
        assertTrue(dialog().startsWith("The Kitchen is Closed: "));
    }

    @Test
    public void theServerGivesThePlaceInLineAndRefusesASecondJoin() throws Exception {
        // An existing party from user 2 at restaurant 1 puts user 1's join second in line.
        api.server.state().list("waitList").addObject().put("waitListId", 1).put("restaurantId", 1).put("userId", "2").put("partySize", 3);
        login(api, "1");
        VisitUsActivity taphouse = visit(restaurant(api, 1));
        click(taphouse, R.id.joinWaitListButton);
        Intent join = next(taphouse, JoinWaitListActivity.class);

        // Spinner position 3 is saved as party size 4, as the server check below shows, so
        // positions start at a party of 1.
        JoinWaitListActivity first = start(JoinWaitListActivity.class, join);
        ((Spinner) first.findViewById(R.id.partySpinner)).setSelection(3);
        ((EditText) first.findViewById(R.id.notesEditText)).setText("High chair");
        click(first, R.id.joinButton);
        assertEquals("You are number 2 in line.\nEstimated wait: 20 minutes.", ((TextView) first.findViewById(R.id.placeTextView)).getText().toString());
        // get(1) is the new entry, appended after the seeded one at index 0.
        assertEquals(4, api.server.state().list("waitList").get(1).path("partySize").asInt());

        // A fresh screen from the same intent joins again; the server's refusal is shown after its
        // prefix, and the list keeps 2 entries.
        click(start(JoinWaitListActivity.class, join), R.id.joinButton);
        assertEquals("There was a problem: You are already on the wait list.", dialog());
        assertEquals(2, api.server.state().list("waitList").size());
    }

    /** ChooseReservationDate for the Taphouse: tomorrow, 7:00PM, the party chosen; the five slot buttons' texts. */
    private List<String> slots(ChooseReservationDate chooser, int partyPosition) {
        Spinner party = (Spinner) chooser.findViewById(R.id.partySpinner), day = (Spinner) chooser.findViewById(R.id.dateSpinner);
        party.setSelection(partyPosition);
        // Date position 1 is tomorrow, as the booking test's date check confirms.
        day.setSelection(1);
        // The listener is called directly so the new day takes effect before the availability
        // check.
        day.getOnItemSelectedListener().onItemSelected(day, null, 1, 1);
        click(chooser, R.id.checkAvailabilityButton);
        List<String> texts = new ArrayList<String>();
        for (int id : new int[] {R.id.timeSlot1Button, R.id.timeSlot2Button, R.id.timeSlot3Button, R.id.timeSlot4Button, R.id.timeSlot5Button}) {
            Button button = (Button) chooser.findViewById(id);
            // A disabled button holds no time, so it is recorded as --:-- and whole lists can be
            // compared.
            texts.add(button.isEnabled() ? button.getText().toString() : "--:--");
        }
        return texts;
    }

    @Test
    public void aSlotForThePartyIsBookedAndNoLongerOffered() throws Exception {
        VisitUsActivity taphouse = visit(restaurant(api, 1));
        click(taphouse, R.id.makeReservationButton);
        Intent choose = next(taphouse, ChooseReservationDate.class);

        ChooseReservationDate chooser = start(ChooseReservationDate.class, choose);
        // Position 7 is a party of 8 (see the header text below); around 7:00PM the five slots run
        // from 6:00PM to 8:00PM in half-hour steps.
        assertEquals(Arrays.asList("6:00PM", "6:30PM", "7:00PM", "7:30PM", "8:00PM"), slots(chooser, 7));
        assertTrue(((Button) chooser.findViewById(R.id.datePartyButton)).getText().toString().startsWith("Table for 8, "));
        // The third button is the middle slot, 7:00PM.
        click(chooser, R.id.timeSlot3Button);
        Intent book = next(chooser, MakeReservationActivity.class);
        assertTrue(chooser.isFinishing());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The chosen day and slot must reach the booking as tomorrow at 19:00 local time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 19:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(book.getLongExtra("selectedDateMilli", 0))));
        assertEquals(8, book.getSerializableExtra("partySize"));
        // The sheet notes of the chosen table travel with the booking.
        assertEquals("Chef's table", book.getStringExtra("selectedSheetNotes"));

        MakeReservationActivity reservation = start(MakeReservationActivity.class, book);
        click(reservation, R.id.reserveButton);
        next(reservation, LoginActivity.class);
        login(api, "1");
        click(reservation, R.id.reserveButton);
        assertTrue(dialog().startsWith("Reservation Confirmed: Table for 8, "));
        assertTrue(dialog().contains(" at 7:00PM is confirmed."));
        clickDialogOk();
        assertTrue(reservation.isFinishing());
        // Table 14 is the chef's table, the one held for the party of 8.
        assertEquals(14, api.server.state().list("reservations").get(0).path("tableId").asInt());

        // the chef's table (the only one for 8) is held for an hour around 7:00PM; the same slot again is refused
        assertEquals(Arrays.asList("6:00PM", "8:00PM", "--:--", "--:--", "--:--"), slots(start(ChooseReservationDate.class, choose), 7));
        // The old booking intent is sent again without the chooser, so the refusal has to come
        // from the server.
        click(start(MakeReservationActivity.class, book), R.id.reserveButton);
        assertEquals("There was a problem: Sorry, that time is no longer available.  Please choose another time.", dialog());
    }

    @Test
    public void noFreeTableShowsThePleaseCallPath() throws Exception {
        ChooseReservationDate chooser = start(ChooseReservationDate.class, new Intent().putExtra("restaurant", restaurant(api, 1)));
        // Position 9 is a party of 10; no table fits, so every button is disabled.
        assertEquals(Arrays.asList("--:--", "--:--", "--:--", "--:--", "--:--"), slots(chooser, 9));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.noReservationLabel).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.timeSlotButtonsLayout).getVisibility());
        assertEquals("Call 512-555-0101", ((Button) chooser.findViewById(R.id.pleaseCallButton)).getText().toString());
        click(chooser, R.id.pleaseCallButton);
        Intent dial = shadowOf(chooser).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
        assertEquals(Intent.ACTION_DIAL + " tel:512-555-0101", dial.getAction() + " " + dial.getDataString());

        // South Lamar hiding host info, with no reservations site: its card goes to reservations, none free in the app
        ObjectNode lamar = api.server.state().find("restaurants", "id", 2).put("isHideHostInfo", true).putNull("externalReservationsURL");
        Activity list = RestaurantJobsTest.list(AppOption.AppOptionType.AppOptionTypeVisitUs);
        RestaurantJobsTest.card(list, 1).performClick();
        // Hiding host info sends the card straight to the chooser, skipping the visit screen.
        chooser = start(ChooseReservationDate.class, next(list, ChooseReservationDate.class));
        slots(chooser, 1);
        // The number comes from the restaurant passed in, here South Lamar's own.
        assertEquals("Call 512-555-0102", ((Button) chooser.findViewById(R.id.pleaseCallButton)).getText().toString());
        // the only restaurant of the group goes there straight on
        api.server.state().list("restaurants").removeAll().add(lamar);
        // With one restaurant, opening the list alone starts the chooser.
        next(RestaurantJobsTest.list(AppOption.AppOptionType.AppOptionTypeVisitUs), ChooseReservationDate.class);
    }
}
