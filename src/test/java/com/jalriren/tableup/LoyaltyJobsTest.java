/*
 * Drives the loyalty screens under Robolectric, from a restaurant's standing through offers,
 * rewards, redemption, point blocks and passports, and checks both what the lists draw and what
 * the API server's records hold afterwards. Each screen is started with an intent shaped like the
 * one the previous screen sends, or with the intent that tap captured from it, so the tests follow
 * the app's own hand-offs. Redemptions are judged by the points left on restaurant 1's balance
 * record and by new entries in the rewardRedemptions list. The group-loyalty flag on
 * ApplicationSettings is set inside try blocks and cleared in finally.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Loyalty through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {
    /**
     * JUnit creates a new test object per method, so each test gets a new rule instance; the
     * server's records are reached through api.server.state().
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Builds the signed-in user in memory with id "1" and a verified phone and saves it with the
     * application context; redemption records later carry this userId.
     */
    static void login() {
        User ann = new User();
        ann.setUserId("1");
        ann.setUsername("ann@example.com");
        ann.setFirstname("Ann");
        ann.setPhoneNumberVerified(true);
        ann.save(RuntimeEnvironment.getApplication());
    }

    /**
     * Converts a server record to an app model with the shared Jackson mapper; a record whose
     * fields do not map throws, failing the test.
     */
    static <T> T model(ObjectNode node, Class<T> type) throws Exception {
        return State.JSON.treeToValue(node, type);
    }

    /**
     * Restaurant 1 is the restaurant most of these tests open.
     */
    static Restaurant restaurant(ApiServerRule api) throws Exception {
        return model(api.server.state().find("restaurants", "id", 1), Restaurant.class);
    }

    /**
     * setClass overwrites the intent's component, so an intent captured from a tap and a blank
     * intent both launch the requested type; the passed intent itself is changed. Idling runs the
     * screen's startup fetches before it is returned.
     */
    static <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Throws if the id is missing under root or the view is not a TextView, which fails the test
     * at the row concerned.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each row's title (and subtitle) as the list draws it. */
    static List<String> rows(ListView listView, boolean subtitles) {
        // Rows start after the header views and each is built fresh with no view to recycle, so
        // earlier draws cannot change the text read; with subtitles a row reads "title /
        // subtitle".
        List<String> rows = new ArrayList<>();
        for (int i = listView.getHeaderViewsCount(); i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(text(row, R.id.titleTextView) + (subtitles ? " / " + text(row, R.id.subtitleTextView) : ""));
        }
        return rows;
    }

    /**
     * Positions here are as the ListView counts them, headers included: on the loyalty list the
     * first drawn row is tapped as 1. No idling follows, so only an activity started directly by
     * the click is returned, or null if none was.
     */
    static Intent tap(Activity activity, int listId, int position) {
        ListView listView = (ListView) activity.findViewById(listId);
        listView.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> names(List<?> objects) {
        List<String> names = new ArrayList<>();
        // Any item that is not a Reward is cast to RewardBlock, so a list holding another type
        // throws.
        for (Object o : objects) names.add(o instanceof Reward ? ((Reward) o).getName() : ((RewardBlock) o).getName());
        return names;
    }

    static AlertDialog dialog() {
        // Returns the most recent dialog shown anywhere in the test, whichever screen showed it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        // Presses the positive button and idles so the request that button sends and its reply are
        // handled before the caller checks the result.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    int balance() {
        // Reads the points on restaurant 1's balance record, the balance every single-restaurant
        // redemption below draws on.
        return api.server.state().find("balances", "restaurantId", 1).get("points").asInt();
    }

    private Intent restaurantIntent() throws Exception {
        // Restaurant 1 travels as a Serializable extra named "restaurant", the key the loyalty
        // screens read.
        return new Intent().putExtra("restaurant", restaurant(api));
    }

    @Test
    public void standingForARestaurantListsOffersPointsEarningAndPassportsAndOpensEach() throws Exception {
        login();
        RestaurantLoyaltyActivity activity = start(RestaurantLoyaltyActivity.class, restaurantIntent());

        assertEquals("Brass Anchor Taphouse", text(activity.getWindow().getDecorView(), R.id.restaurantNameTextView));
        // Five rows with subtitles: offers, points, ways to earn and the two reward blocks, in
        // this order; the 200 points come from restaurant 1's balance record.
        assertEquals(Arrays.asList("You have 2 Offers / Tap to view offers before they expire", "You Have 200 Points / Tap to view available rewards",
                "Earn Points / View the different ways you can earn points", "Beer Passport / Every beer you try earns a stamp.",
                "Coffee Club / Buy 8 coffees, the next one is on us."), rows((ListView) activity.findViewById(R.id.loyaltyListView), true));
        // Ann is on an open check (getCurrentTicketForUser), so the button views it.
        assertEquals("View My Check", text(activity.getWindow().getDecorView(), R.id.viewCheckButton));

        // Position 1 is the first drawn row, the offers row, because the list has one header.
        Intent offers = tap(activity, R.id.loyaltyListView, 1);
        assertEquals(UserOffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(Arrays.asList("Half-Price Pints / Half off any pint on Tuesdays this month.", "Free Chips and Salsa / With any entree, through Sunday."),
                rows((ListView) start(UserOffersActivity.class, offers).findViewById(R.id.loyaltyItemListView), true));

        // Only rewards with points, cheapest first; the birthday reward (0 points) is left out.
        Intent rewards = tap(activity, R.id.loyaltyListView, 2);
        // The eligible rewards and the balance travel with the intent, so the rewards screen needs
        // no fetch of its own on this path.
        assertEquals(RewardsActivity.class.getName(), rewards.getComponent().getClassName());
        assertEquals(Arrays.asList("$2 Off at the Counter", "Free Appetizer", "$5 Off Your Check", "Free Entree"),
                names((List<?>) rewards.getSerializableExtra("eligibleRewards")));
        assertEquals(200, rewards.getIntExtra("currentBalance", 0));

        // Position 3 is the earn-points row; its screen lists the point blocks with their
        // descriptions.
        Intent earn = tap(activity, R.id.loyaltyListView, 3);
        assertEquals(Arrays.asList("Spend and Earn / Earn 2 points for every dollar you spend.", "Check In / Check in when you visit and earn 10 points."),
                rows((ListView) start(EarnPointsActivity.class, earn).findViewById(R.id.loyaltyItemListView), true));

        // The passport card handed over carries the six stamped items that the detail screen later
        // shows.
        Intent passport = tap(activity, R.id.loyaltyListView, 4);
        assertEquals(PassportDetailActivity.class.getName(), passport.getComponent().getClassName());
        assertEquals(6, (int) ((PassportCard) passport.getSerializableExtra("passportCard")).getNumberOfItems());
        assertEquals(PunchCardActivity.class.getName(), tap(activity, R.id.loyaltyListView, 5).getComponent().getClassName());
    }

    @Test
    public void loggedOutAndGroupStandings() throws Exception {
        // No user has been saved, so the points row asks for a login and the offers row is not
        // drawn at all.
        RestaurantLoyaltyActivity loggedOut = start(RestaurantLoyaltyActivity.class, restaurantIntent());
        assertEquals(Arrays.asList("Login to see your points", "Earn Points", "Beer Passport", "Coffee Club"),
                rows((ListView) loggedOut.findViewById(R.id.loyaltyListView), false));
        // Position 1 is now the login row, and tapping it opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), tap(loggedOut, R.id.loyaltyListView, 1).getComponent().getClassName());

        // Group loyalty (from the home list, no extras): the balance sums the group's restaurants, blocks come by name.
        login();
        // Restaurant 2's balance becomes 130, so the group total is 200 + 130 = 330, as the points
        // row then reads.
        api.server.state().find("balances", "restaurantId", 2).put("points", 130);
        ApplicationSettings settings = ApplicationSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setIsGroupLoyalty(true);
        try {
            // A blank intent carries no restaurant, which with the group flag set gives the group
            // standing and hides the restaurant name.
            RestaurantLoyaltyActivity group = start(RestaurantLoyaltyActivity.class, new Intent());
            assertEquals(View.INVISIBLE, group.findViewById(R.id.restaurantNameLayout).getVisibility());
            assertEquals(Arrays.asList("You have 2 Offers", "You Have 330 Points", "Earn Points", "Beer Passport", "Coffee Club"),
                    rows((ListView) group.findViewById(R.id.loyaltyListView), false));
            // The group's point blocks come sorted by name, unlike the restaurant's own order of
            // Spend and Earn first.
            assertEquals(Arrays.asList("Check In", "Spend and Earn"),
                    names((List<?>) tap(group, R.id.loyaltyListView, 3).getSerializableExtra("eligiblePointBlocks")));

            // a 250-point reward that only the summed balance covers is redeemed, and the group's balance falls by 250
            Intent entree = tap(start(RewardsActivity.class, tap(group, R.id.loyaltyListView, 2)), R.id.loyaltyItemListView, 3);
            // The Free Entree costs 250 points: restaurant 1 alone has 200, but the group sum of
            // 330 covers it.
            RewardDetailActivity detail = start(RewardDetailActivity.class, entree);
            assertEquals("You Can Redeem This Reward!", text(detail.getWindow().getDecorView(), R.id.balanceMessageTextView));
            detail.findViewById(R.id.submitButton).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(View.VISIBLE, detail.findViewById(R.id.successBlock).getVisibility());
            // Reopening the group standing shows 330 − 250 = 80 points, so the redemption was
            // taken from the group's balance.
            assertEquals("You Have 80 Points", rows((ListView) start(RestaurantLoyaltyActivity.class, new Intent()).findViewById(R.id.loyaltyListView), false).get(1));
        } finally {
            settings.setIsGroupLoyalty(false);
        }
    }

    @Test
    public void rewardsShowWhatTheBalanceCoversAndOpenTheirDetail() throws Exception {
        login();
        Intent fromLoyalty = tap(start(RestaurantLoyaltyActivity.class, restaurantIntent()), R.id.loyaltyListView, 2);
        // From a check the rewards are not handed over: the screen fetches the restaurant's.
        Intent fromCheck = restaurantIntent().putExtra("ticket", (Ticket) null).putExtra("currentBalance", (Integer) 200);
        // The (Ticket) and (Integer) casts pick the Serializable putExtra overload; a bare null
        // would match several overloads and fail to compile. Both intents must draw the same four
        // rewards.
        for (Intent intent : new Intent[] {fromLoyalty, fromCheck}) {
            RewardsActivity activity = start(RewardsActivity.class, intent);
            ListView listView = (ListView) activity.findViewById(R.id.loyaltyItemListView);
            // Four rows: the rewards that cost points, with the 0-point birthday reward left out.
            assertEquals(4, listView.getAdapter().getCount());
            // With a balance of 200, row 2 at 150 points is covered and drawn in bold, while row 3
            // at 250 is not.
            View covered = listView.getAdapter().getView(2, null, listView), tooDear = listView.getAdapter().getView(3, null, listView);
            assertEquals("(150 points)", text(covered, R.id.rewardPointsTextView));
            assertEquals(Typeface.BOLD, ((TextView) covered.findViewById(R.id.rewardNameTextView)).getTypeface().getStyle());
            assertEquals("(250 points)", text(tooDear, R.id.rewardPointsTextView));
            assertTrue(((TextView) tooDear.findViewById(R.id.rewardNameTextView)).getTypeface() == null
                    || ((TextView) tooDear.findViewById(R.id.rewardNameTextView)).getTypeface().getStyle() != Typeface.BOLD);
            // a highlighted row recycled for a reward the balance doesn't cover loses the highlight
            View recycled = listView.getAdapter().getView(3, covered, listView);
            // The points text of the recycled row must be back to the plain colour value checked
            // here, not the highlighted one.
            assertEquals(0xFF616161, ((TextView) recycled.findViewById(R.id.rewardPointsTextView)).getCurrentTextColor());

            // Position 1 is Free Appetizer; the detail intent carries its 100-point cost, the
            // balance and its description.
            Intent detail = tap(activity, R.id.loyaltyItemListView, 1);
            assertEquals(RewardDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("Free Appetizer", ((Reward) detail.getSerializableExtra("reward")).getName());
            assertEquals(100, detail.getIntExtra("rewardPoints", 0));
            assertEquals(200, detail.getIntExtra("currentBalance", 0));
            assertEquals("Any appetizer, one per visit.", detail.getStringExtra("rewardDescription"));
            // The passport cards are handed on only for the check path here: two for fromCheck and
            // none from the loyalty screen.
            assertEquals(intent == fromCheck ? 2 : 0, ((List<?>) detail.getSerializableExtra("passportCards")).size());
        }
    }

    /**
     * Builds the intent the rewards screen would send for one reward from the server's records,
     * with the balance chosen by the caller and an empty passport card list.
     */
    private Intent rewardDetail(int rewardId, int currentBalance) throws Exception {
        Reward reward = model(api.server.state().find("rewards", "rewardId", rewardId), Reward.class);
        return restaurantIntent().putExtra("reward", reward).putExtra("rewardPoints", reward.getPoints())
                .putExtra("rewardDescription", reward.getRewardDescription()).putExtra("currentBalance", (Integer) currentBalance)
                .putExtra("passportCards", new ArrayList<PassportCard>());
    }

    @Test
    public void redeemingLowersTheBalanceAndRecordsTheRedemptionUnlessPointsAreShort() throws Exception {
        login();
        // Reward 2 costs 100 points and the balance is 200, so the screen offers redemption.
        RewardDetailActivity activity = start(RewardDetailActivity.class, rewardDetail(2, 200));
        assertEquals("You Can Redeem This Reward!", text(activity.getWindow().getDecorView(), R.id.balanceMessageTextView));
        // Idle after the click so the redemption request and its reply are handled before the
        // result is checked.
        activity.findViewById(R.id.submitButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.balanceMessageTextView).endsWith("\nREWARD REDEEMED SUCCESSFULLY"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successBlock).getVisibility());
        // 200 − 100 = 100 points are left on the server's balance record.
        assertEquals(100, balance());
        // The list already holds one redemption at index 0, so this one is at index 1; the size of
        // 2 checked later shows that the refused attempt added nothing.
        ObjectNode redemption = (ObjectNode) api.server.state().list("rewardRedemptions").get(1);
        assertEquals("1", redemption.get("userId").asText());
        assertEquals("Free Appetizer", redemption.get("reward").get("name").asText());

        // With 100 points the screen judges reward 1 out of reach before any request, and hides
        // the redemption block.
        RewardDetailActivity short_ = start(RewardDetailActivity.class, rewardDetail(1, 100));
        assertEquals("You Do Not Have Enough Points to Redeem This Reward", text(short_.getWindow().getDecorView(), R.id.balanceMessageTextView));
        assertEquals(View.GONE, short_.findViewById(R.id.redemptionBlock).getVisibility());

        // The screen believes an old balance; the server refuses and says why.
        RewardDetailActivity stale = start(RewardDetailActivity.class, rewardDetail(1, 300));
        // The screen believes 300 points, but the server still has 100, so the refusal comes from
        // the server and is shown as its message.
        stale.findViewById(R.id.submitButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("You do not have enough points to redeem this reward.", shadowOf(dialog()).getMessage().toString());
        assertEquals(100, balance());
        assertEquals(2, api.server.state().list("rewardRedemptions").size());
    }

    @Test
    public void discountRewardsRedeemAtTheCounterOrOntoACheckOrLeadToTheChecks() throws Exception {
        login();
        // Reward 4 is redeemed at the counter: the first click only shows instructions, and
        // confirm sends the redemption.
        RewardDetailActivity counter = start(RewardDetailActivity.class, rewardDetail(4, 200));
        counter.findViewById(R.id.submitButton).performClick();
        assertEquals("To redeem this reward, please provide your phone number to the counter person, then tap the Confirm button below.",
                shadowOf(dialog()).getMessage().toString());
        confirm();
        assertEquals(View.VISIBLE, counter.findViewById(R.id.successBlock).getVisibility());
        // 200 − 125 shows reward 4 cost 75 points.
        assertEquals(125, balance());

        // The balance is raised to 400 so reward 3 fits; check is the server's live record for
        // ticket 1002, so later reads of it see what the redemption changed.
        api.server.state().find("balances", "restaurantId", 1).put("points", 400);
        ObjectNode check = api.server.state().find("tickets", "ticketId", 1002);
        // Attaching the ticket makes this a redemption onto that check rather than at the counter.
        Intent onCheck = rewardDetail(3, 400).putExtra("ticket", model(check, Ticket.class));
        RewardDetailActivity pos = start(RewardDetailActivity.class, onCheck);
        pos.findViewById(R.id.submitButton).performClick();
        confirm();
        assertEquals(View.VISIBLE, pos.findViewById(R.id.successBlock).getVisibility());
        // The check now carries the reward's discount id and the reward itself, and its subtotal
        // drops from 2100 to 1600 by the reward's 500 off.
        assertEquals("reward-5-off", check.get("posDiscountId").asText());
        assertEquals("$5 Off Your Check", check.get("rewards").get(0).get("name").asText());
        assertEquals(2100 - 500, check.get("subTotal").asInt());
        // 400 − 150 = 250, so reward 3 costs 150 points.
        assertEquals(250, balance());

        // A check takes one discount; this screen shows its generic message.
        RewardDetailActivity again = start(RewardDetailActivity.class, onCheck);
        // The same intent again: the server refuses a second discount on the check, the screen
        // shows its generic error and the balance stays at 250.
        again.findViewById(R.id.submitButton).performClick();
        confirm();
        assertEquals("Something went wrong.  Please try again.", shadowOf(dialog()).getMessage().toString());
        assertEquals(250, balance());

        // Without a check: view past checks or connect to one.
        RewardDetailActivity noCheck = start(RewardDetailActivity.class, rewardDetail(3, 250));
        // With no ticket in the intent, the submit button is hidden and the screen offers the
        // check history and a join-check screen instead.
        assertEquals(View.GONE, noCheck.findViewById(R.id.submitButton).getVisibility());
        noCheck.findViewById(R.id.viewCheckButton).performClick();
        assertEquals(CheckHistoryActivity.class.getName(), shadowOf(noCheck).getNextStartedActivity().getComponent().getClassName());
        noCheck.findViewById(R.id.connectNewCheckButton).performClick();
        Intent connect = shadowOf(noCheck).getNextStartedActivity();
        assertEquals(JoinCheckActivity.class.getName(), connect.getComponent().getClassName());
        // The join-check intent carries restaurant 1 so that screen knows where to look for a
        // check.
        assertEquals(1, (int) ((Restaurant) connect.getSerializableExtra("restaurant")).getRestaurantId());
    }

    @Test
    public void passportDetailShowsTheCardAgainstItsMilestonesAndRedeemsAReachedOne() throws Exception {
        login();
        // Position 4 on the restaurant's loyalty list is the Beer Passport row.
        Intent passport = tap(start(RestaurantLoyaltyActivity.class, restaurantIntent()), R.id.loyaltyListView, 4);
        PassportDetailActivity activity = start(PassportDetailActivity.class, passport);
        assertEquals("You Have 6 Items", text(activity.getWindow().getDecorView(), R.id.itemCountTextView));
        // Six items reach the 5-item milestone; the 10-item one needs 10 − 6 = 4 more.
        assertEquals(Arrays.asList("Beer Passport T-Shirt / 5 items: Finished! Tap to redeem", "Mug Club Membership / 10 items: you need 4 more"),
                rows((ListView) activity.findViewById(R.id.milestoneListView), true));
        // Tapping a milestone that is not yet reached starts nothing.
        assertNull(tap(activity, R.id.milestoneListView, 1));

        Intent milestone = tap(activity, R.id.milestoneListView, 0);
        MilestoneRewardDetailActivity reward = start(MilestoneRewardDetailActivity.class, milestone);
        assertEquals("Your Passport: 6 Items", text(reward.getWindow().getDecorView(), R.id.rewardBalanceTextView));
        // The server's card is lowered to 4 items while the screen still shows 6, so the server's
        // refusal message is what appears.
        api.server.state().find("passportCards", "rewardBlockId", 2).put("numberOfItems", 4);
        reward.findViewById(R.id.submitButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("You have not finished this passport yet.", shadowOf(dialog()).getMessage().toString());

        // With the card back at 6 items the redemption succeeds and is stored after the existing
        // record at index 0.
        api.server.state().find("passportCards", "rewardBlockId", 2).put("numberOfItems", 6);
        reward.findViewById(R.id.submitButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, reward.findViewById(R.id.successBlock).getVisibility());
        assertEquals("Beer Passport T-Shirt", api.server.state().list("rewardRedemptions").get(1).get("reward").get("name").asText());
        // The balance stays at 200, so a passport milestone is redeemed without spending points.
        assertEquals(200, balance());
    }
}
