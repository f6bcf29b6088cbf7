/*
 * Drives the check screens (detail, history, join, server chooser and loyalty details) through
 * Robolectric against the API server, each test starting with the user stored by setUp. Static
 * helpers open screens with the extras the app's own screens pass them, read list rows by asking
 * the adapter for a view, and read the latest alert dialog. Tests edit records through
 * api.server.state(), or replace a route with api.server.on, to play out another phone or an
 * unexpected answer, then refresh and check what the screen shows. closeWhileFetching swaps the
 * AsyncTask executor to hold background work back, then restores inline execution.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TicketReturnWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.List;

import apiserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checks at the table through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckJobsTest {
    /**
     * Server state is seeded afresh for each test, so edits such as removing a guest from ticket
     * 1002 do not carry into later tests.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        logInAnn();
    }

    /**
     * Stores user 1, with a password, as the current user. The guest-list and disconnect tests
     * expect this user to be one of the two guests on ticket 1002.
     */
    static void logInAnn() {
        User ann = new User();
        ann.setUserId("1");
        ann.setUsername("ann@example.com");
        ann.setPassword("anchor1");
        ann.setFirstname("Ann");
        ann.setPhoneNumberVerified(true);
        ann.save(RuntimeEnvironment.getApplication());
    }

    /** What RestaurantLoyaltyActivity's current-check call answers for ann. */
    static TicketReturn currentCheck() {
        RestTemplate restTemplate = new RestTemplate();
        // The Jackson converter is added so the JSON reply can be read into TicketReturnWrapper.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // The base and prefix strings are joined, and the route and query are appended below.
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_url_base) + RuntimeEnvironment.getApplication().getString(R.string.api_url_prefix);
        // Fixed user 1 and group 1. The answer's ticket is the open check 1002 that other tests
        // reach through ticketRecord(1002).
        return restTemplate.getForObject(base + "/ticketMobileAPI/getCurrentTicketForUser?userId=1&groupId=1", TicketReturnWrapper.class).getTicketReturn();
    }

    /** CheckDetailActivity started as RestaurantLoyaltyActivity starts it. */
    static CheckDetailActivity showCheck(Ticket ticket, TicketReturn ticketReturn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckDetailActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("currentBalance", ticketReturn.getCurrentBalance());
        // Copied into an ArrayList so the extra goes through the Serializable overload whatever
        // List type getPassportCards returns.
        intent.putExtra("passportCards", new ArrayList<PassportCard>(ticketReturn.getPassportCards()));
        CheckDetailActivity activity = Robolectric.buildActivity(CheckDetailActivity.class, intent).setup().get();
        // Idles after setup so any work the screen queued on opening has finished before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static View row(android.app.Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Asks the adapter for the view at that position with nothing to reuse, so the row can be
        // read whether or not the ListView has laid it out. Each call builds a new view.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The latest AlertDialog shown anywhere in the test, so a read must follow the action that
        // shows the dialog. If that action shows none, an earlier dialog stays latest.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    ObjectNode ticketRecord(int ticketId) {
        // The live record in the server state. Changes made through this node are what the next
        // request sees, and reads reflect what earlier requests wrote.
        return api.server.state().find("tickets", "ticketId", ticketId);
    }

    @Test
    public void viewsTheCheckRefreshesItAndShowsItsClosedStates() {
        TicketReturn current = currentCheck();
        CheckDetailActivity activity = showCheck(current.getTicket(), current);

        assertEquals("Brass Anchor Taphouse", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Guests: Ann, Ben", text(row(activity, R.id.guestsList, 0), R.id.guestNamesTextView));
        View spend = row(activity, R.id.rewardBlocksList, 0), beer = row(activity, R.id.rewardBlocksList, 1);
        // Row 0 is the spend block and row 1 the passport block. Each details text joins a count
        // line and a link line with a newline.
        assertEquals("2 Unclaimed Items\nView Details", text(beer, R.id.detailsTextView));
        assertEquals("42 Points Available\nView Details", text(spend, R.id.detailsTextView));
        assertEquals("(2x points)", text(spend, R.id.rewardBlockPointsTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.payWholeLinearLayout).getVisibility());
        assertEquals("$21.00", text(activity.getWindow().getDecorView(), R.id.paySubtotalValueLabel));

        // Ben leaves on another phone; refresh shows the server's copy
        ticketRecord(1002).withArray("users").remove(1);
        // Refreshing reloads the guest list, so the first row now lists only the remaining guest.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(getMainLooper()).idle();
        assertEquals("Guests: Ann", text(row(activity, R.id.guestsList, 0), R.id.guestNamesTextView));

        // Each closed status is tried in turn on the same open screen. The record is marked not
        // open with that status name, the screen is refreshed, and then the closing text, the
        // subtotal label and the hidden pay area are checked.
        String[][] states = {{"CLOSEDEXPIRED", "This check has expired."}, {"CLOSEDUNCLAIMED", "Any points, etc. will be awarded overnight."},
                {"CLOSEDCLAIMED", "Points, etc. have already been awarded."}};
        for (String[] state : states) {
            // putObject replaces ticketStatus with a new object holding only name, so each pass
            // overwrites the status set by the pass before.
            ticketRecord(1002).put("isOpen", false).putObject("ticketStatus").put("name", state[0]);
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            shadowOf(getMainLooper()).idle();
            assertEquals(state[1], text(activity.getWindow().getDecorView(), R.id.closedTextView));
            assertEquals("CHECK CLOSED Subtotal:", text(activity.getWindow().getDecorView(), R.id.subTotalTextView));
            assertEquals(View.GONE, activity.findViewById(R.id.payWholeLinearLayout).getVisibility());
        }

        // This is the same object as current's ticket, not a copy, so current's ticket now carries
        // id 9999 too. Only current's balance and cards are used afterwards.
        Ticket unknown = current.getTicket();
        unknown.setTicketId(9999);
        // The server has no ticket 9999, so opening the screen ends with a not-found message
        // dialog.
        showCheck(unknown, current);
        assertEquals("This ticket was not found.", dialogMessage());
    }

    @Test
    public void disconnectTakesTheUserOffTheCheckAndClosesTheScreen() {
        TicketReturn current = currentCheck();
        CheckDetailActivity activity = showCheck(current.getTicket(), current);

        ListView guests = (ListView) activity.findViewById(R.id.guestsList);
        // Clicking the first guest row opens the disconnect prompt, and the positive button below
        // confirms it.
        guests.performItemClick(row(activity, R.id.guestsList, 0), 0, 0);
        assertEquals("Disconnect From Check", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The server now holds one user on ticket 1002, the other guest with id 2. The screen
        // finishes and the stored user is marked as not on a check.
        assertEquals(1, ticketRecord(1002).get("users").size());
        assertEquals("2", ticketRecord(1002).get("users").get(0).get("userId").asText());
        assertTrue(activity.isFinishing());
        assertFalse(User.getCurrentUser(activity).getUserOnCheck());
    }

    @Test
    public void aDisconnectAnsweredWithoutATicketKeepsTheCheck() {
        // The removal route now answers with a null ticket. The screen shows an error and keeps
        // its guest list, and the refresh below shows the server record was never changed.
        api.server.on("/ticketMobileAPI/removeUserFromTicket", (request, state) -> State.JSON.createObjectNode().putNull("ticket"));
        TicketReturn current = currentCheck();
        CheckDetailActivity activity = showCheck(current.getTicket(), current);
        ListView guests = (ListView) activity.findViewById(R.id.guestsList);
        guests.performItemClick(row(activity, R.id.guestsList, 0), 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Something went wrong.  Please try again.", dialogMessage());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(getMainLooper()).idle();
        assertEquals("Guests: Ann, Ben", text(row(activity, R.id.guestsList, 0), R.id.guestNamesTextView));
    }

    /** The screen is closed (as on rotation) while its fetch runs; the fetch then ends on the closed screen. */
    static void closeWhileFetching(Class<? extends android.app.Activity> screen, Intent intent) {
        // Background tasks are collected instead of run, so the screen can be torn down while its
        // fetch is still pending.
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        // setup, pause, stop and destroy all run before any fetch result arrives.
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Teardown must have dismissed the progress dialog the fetch opened.
        assertFalse(progress.isShowing());
        // Running the held fetches and idling delivers their results to the destroyed screen. The
        // latest dialog staying the same object shows that no new dialog was opened for them.
        for (Runnable fetch : fetches) fetch.run();
        shadowOf(getMainLooper()).idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
        // Restores the inline executor ApiServerRule set, so later steps in the same test run
        // their tasks again. If an assertion above fails, the rule still resets the executor
        // before the next test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void historyWithoutARestaurantAndScreensClosedWhileFetching() {
        Intent history = new Intent(RuntimeEnvironment.getApplication(), CheckHistoryActivity.class);
        // With no restaurant extra, the history screen sets no adapter on its list.
        CheckHistoryActivity empty = Robolectric.buildActivity(CheckHistoryActivity.class, history).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNull(((ListView) empty.findViewById(R.id.checkHistoryListView)).getAdapter());

        TicketReturn current = currentCheck();
        // putExtra changes history in place, so the same intent now carries the restaurant.
        closeWhileFetching(CheckHistoryActivity.class, history.putExtra("restaurant", current.getTicket().getRestaurant()));
        closeWhileFetching(ChooseServerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChooseServerActivity.class)
                .putExtra("restaurant", current.getTicket().getRestaurant()));
        // This again changes current's own ticket. Only its passport cards are read after this
        // point.
        Ticket unknown = current.getTicket();
        unknown.setTicketId(9999);
        // Unlike showCheck, this passes no currentBalance extra.
        closeWhileFetching(CheckDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CheckDetailActivity.class)
                .putExtra("ticket", unknown).putExtra("passportCards", new ArrayList<PassportCard>(current.getPassportCards())));
    }

    @Test
    public void pastChecksAreListedAndOpen() {
        TicketReturn current = currentCheck();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHistoryActivity.class);
        intent.putExtra("restaurant", current.getTicket().getRestaurant());
        // A zero balance and an empty card list, since this test checks the list and the closed
        // notice, not loyalty figures.
        intent.putExtra("currentBalance", 0);
        intent.putExtra("passportCards", new ArrayList<PassportCard>());
        CheckHistoryActivity history = Robolectric.buildActivity(CheckHistoryActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        ListView list = (ListView) history.findViewById(R.id.checkHistoryListView);
        // The seeded history for this restaurant holds two checks: the open 1002 first, then a
        // closed one totalling $6.50.
        assertEquals(2, list.getAdapter().getCount());
        View open = row(history, R.id.checkHistoryListView, 0), closed = row(history, R.id.checkHistoryListView, 1);
        assertEquals("Check #1002", text(open, R.id.checkNumberTextView));
        assertEquals("Open", text(open, R.id.checkStatusTextView));
        assertEquals("$6.50", text(closed, R.id.checkTotalTextView));
        assertEquals("Closed", text(closed, R.id.checkStatusTextView));

        // Opening the closed row starts CheckDetailActivity flagged as coming from history, which
        // the next assertion reads.
        list.performItemClick(closed, 1, 1);
        Intent started = shadowOf(history).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("isFromCheckHistory", false));
        CheckDetailActivity detail = Robolectric.buildActivity(CheckDetailActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        // shown once on opening, before the refresh's progress dialog
        boolean closedNotice = false;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into the text "null", so untitled dialogs
            // simply fail to match rather than throwing.
            closedNotice |= shown instanceof AlertDialog && "Check is Closed".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()));
        }
        assertTrue(closedNotice);
        assertEquals("Points, etc. have already been awarded.", text(detail.getWindow().getDecorView(), R.id.closedTextView));
    }

    /** JoinCheckActivity as RestaurantListActivity opens it for the restaurant at that row. */
    static JoinCheckActivity joinAt(int position) {
        RestaurantListActivity locations = Robolectric.buildActivity(RestaurantListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) locations.findViewById(R.id.restaurantsList);
        // The seeded locations list has 25 restaurants. Position 0 does not ask the check's time;
        // position 1 does.
        assertEquals(25, list.getAdapter().getCount());
        // Clicking with a null view works as long as the click listener reads only the position.
        list.performItemClick(null, position, position);
        return Robolectric.buildActivity(JoinCheckActivity.class, shadowOf(locations).getNextStartedActivity()).setup().get();
    }

    static void connect(JoinCheckActivity join, String checkNumber) {
        ((TextView) join.findViewById(R.id.checkNumberEditText)).setText(checkNumber);
        // The click sends the lookup, and idling lets its answer show a dialog or start the next
        // screen.
        join.findViewById(R.id.connectButton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void connectsToACheckWithItsServer() {
        JoinCheckActivity join = joinAt(0);
        // Restaurant 0 does not ask the time, so the time section is gone.
        assertEquals(View.GONE, join.findViewById(R.id.checkTimeLayout).getVisibility());
        connect(join, "23");
        // With no server chosen, the connect click stops at this prompt and no lookup is made.
        assertEquals("Please choose your server.", dialogMessage());

        // derek P. sorts first; check 23 is his, check 17 is not
        chooseServer(join, 0);
        assertEquals("Server: derek P.", text(join.getWindow().getDecorView(), R.id.chooseServerTextView));
        connect(join, "17");
        // startsWith allows the message to carry more text after this first sentence.
        assertTrue(dialogMessage().startsWith("No open check with that number was found."));

        connect(join, "23");
        // A match starts CheckDetailActivity with ticket 1003 and adds user 1 to that ticket on
        // the server, and the join screen finishes.
        Intent started = shadowOf(join).getNextStartedActivity();
        assertEquals(CheckDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1003, ((Ticket) started.getSerializableExtra("ticket")).getTicketId().intValue());
        assertEquals("1", ticketRecord(1003).get("users").get(0).get("userId").asText());
        assertTrue(join.isFinishing());
    }

    private static void chooseServer(JoinCheckActivity join, int position) {
        join.findViewById(R.id.chooseServerTextView).performClick();
        // The request intent is kept so the chooser's result can be routed back as the answer to
        // this same request.
        Intent request = shadowOf(join).getNextStartedActivityForResult().intent;
        ChooseServerActivity chooser = Robolectric.buildActivity(ChooseServerActivity.class, request).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView servers = (ListView) chooser.findViewById(R.id.serversList);
        // The row click marks that server as chosen, and its selected marker becomes visible.
        servers.performItemClick(null, position, position);
        assertEquals(View.VISIBLE, row(chooser, R.id.serversList, position).findViewById(R.id.selectedServerTextView).getVisibility());
        // Hands the chooser's result code and intent to the join screen as if the chooser had
        // returned.
        shadowOf(join).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void restaurantThatAsksTheTimeMatchesTheCheckByIt() {
        JoinCheckActivity join = joinAt(1);
        // Restaurant 1 asks the time, so the time section is shown.
        assertEquals(View.VISIBLE, join.findViewById(R.id.checkTimeLayout).getVisibility());
        chooseServer(join, 0);
        TimePicker time = (TimePicker) join.findViewById(R.id.checkTimePicker);
        // With the chosen server, check 31 is not found at 20:00, but at 19:00 (minute still 0) it
        // opens ticket 1004.
        time.setHour(20);
        time.setMinute(0);
        connect(join, "31");
        assertTrue(dialogMessage().startsWith("No open check with that number was found."));

        time.setHour(19);
        connect(join, "31");
        assertEquals(1004, ((Ticket) shadowOf(join).getNextStartedActivity().getSerializableExtra("ticket")).getTicketId().intValue());
    }

    @Test
    public void loyaltyBlocksOnTheCheckShowPointsAndClaimPassportItems() {
        TicketReturn current = currentCheck();
        CheckDetailActivity activity = showCheck(current.getTicket(), current);

        // The spend block's details open a screen stating the same 42 points the row showed.
        row(activity, R.id.rewardBlocksList, 0).findViewById(R.id.detailsTextView).performClick();
        SpendBlockDetailActivity spend = Robolectric.buildActivity(SpendBlockDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("This check earns 42 Points", text(spend.getWindow().getDecorView(), R.id.pointsTextView));

        row(activity, R.id.rewardBlocksList, 1).findViewById(R.id.detailsTextView).performClick();
        // Passport details are opened for a result, so the check screen can update its block when
        // the claim returns.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PassportLoyaltyDetailActivity passport = Robolectric.buildActivity(PassportLoyaltyDetailActivity.class, request).setup().get();
        assertEquals(2, ((ListView) passport.findViewById(R.id.unclaimedItemsList)).getAdapter().getCount());
        // Claiming takes both unclaimed items, and the screen then finishes.
        passport.findViewById(R.id.claimButton).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(passport.isFinishing());
        JsonNode card = api.server.state().find("passportCards", "rewardBlockId", 2);
        // The card count rises from 6 by the 2 claimed items, and item 1 of ticket 1002 now names
        // user 1 as its claimer.
        assertEquals(6 + 2, card.get("numberOfItems").asInt());
        assertEquals("1", ticketRecord(1002).get("ticketItems").get(1).get("milestoneClaimedUser").get("userId").asText());
        shadowOf(activity).receiveResult(request, shadowOf(passport).getResultCode(), shadowOf(passport).getResultIntent());
        View beer = row(activity, R.id.rewardBlocksList, 1);
        // Once the result reaches the check screen, the block shows no unclaimed items and a
        // balance of 8, matching the server's card.
        assertEquals("0 Unclaimed Items\nView Details", text(beer, R.id.detailsTextView));
        assertEquals("My Balance 8 Items\nView Rewards", text(beer, R.id.rewardsTextView));

        // a screen still showing the old copy claims again: the server has nothing left to give
        PassportLoyaltyDetailActivity stale = Robolectric.buildActivity(PassportLoyaltyDetailActivity.class, request).setup().get();
        stale.findViewById(R.id.claimButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("There are no items on this check to claim.", dialogMessage());
        // card is the live server node, so this re-reads the count after the second claim, and it
        // is still 8.
        assertEquals(6 + 2, card.get("numberOfItems").asInt());
    }
}
