/*
 * Tests the punch card screen for reward block 3 against the in-process server. It covers the
 * punches drawn for a card, redeeming a finished card, resetting it, and the logged-out and
 * missing-block cases. Each test edits either the server's passport card or a model copy of the
 * block, then builds the activity from an intent carrying the block and the restaurant. Views are
 * read by resource name. The static helpers from LoyaltyJobsTest start activities, accept dialogs
 * and turn server nodes into models.
 */
package com.jalriren.tableup;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.RewardBlock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static com.jalriren.tableup.LoyaltyJobsTest.confirm;
import static com.jalriren.tableup.LoyaltyJobsTest.dialog;
import static com.jalriren.tableup.LoyaltyJobsTest.login;
import static com.jalriren.tableup.LoyaltyJobsTest.model;
import static com.jalriren.tableup.LoyaltyJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The punch card (Coffee Club) drawn from the user's card, redeemed when finished, and reset. */
@RunWith(RobolectricTestRunner.class)
public class PunchCardTest {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Converts the server record into a fresh model on each call, so edits to one copy never reach
     * the server or later calls.
     */
    private RewardBlock coffeeClub() throws Exception {
        return model(api.server.state().find("rewardBlocks", "rewardBlockId", 3), RewardBlock.class);
    }

    /**
     * Returns the live server node, so puts and removes on it change the count the server reports
     * for the card.
     */
    private ObjectNode card() {
        return api.server.state().find("passportCards", "rewardBlockId", 3);
    }

    private Intent intent(RewardBlock block) throws Exception {
        return new Intent().putExtra("rewardBlock", block).putExtra("restaurant", LoyaltyJobsTest.restaurant(api));
    }

    /**
     * Ids are looked up by name because the views are numbered per card size, such as
     * punch8_1View, and the loops below build those names.
     */
    private static String text(PunchCardActivity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(PunchCardActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).getVisibility();
    }

    @Test
    public void everyCardSizeFrom4To15ShowsThePunchesTheCardHolds() throws Exception {
        login();
        // Each size gets a milestone of that many items and a card holding two fewer, so two
        // punches are always left. For size 6, only punch6Layout shows: views 1 to 4 show a check
        // mark, and views 5 and 6 show an empty circle.
        for (int size = 4; size <= 15; size++) {
            RewardBlock block = coffeeClub();
            block.getRewardMilestones().get(0).setNumberOfItems(size);
            card().put("numberOfItems", size - 2);
            ActivityController<PunchCardActivity> controller = Robolectric.buildActivity(PunchCardActivity.class,
                    intent(block).setClass(RuntimeEnvironment.getApplication(), PunchCardActivity.class)).setup();
            // Lets the card fetch finish before the punches are read.
            shadowOf(getMainLooper()).idle();
            PunchCardActivity activity = controller.get();
            for (int n = 4; n <= 15; n++) {
                assertEquals("layout " + n, n == size ? View.VISIBLE : View.GONE, visibility(activity, "punch" + n + "Layout"));
            }
            for (int k = 1; k <= size; k++) {
                assertEquals(size + "_" + k, k <= size - 2 ? "\u2714" : "\u25CB", text(activity, "punch" + size + "_" + k + "View"));
            }
            assertEquals("you need: 2 punches", text(activity, "orderLeftTextView"));
            assertEquals(View.GONE, visibility(activity, "redeemButton"));
            // Each activity is torn down before the next size is built.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aFinishedCardRedeemsItsRewardAndResets() throws Exception {
        login();
        // Eight items fill the milestone, whose size shows after the reset below as "you need: 8
        // punches".
        card().put("numberOfItems", 8);
        PunchCardActivity activity = start(PunchCardActivity.class, intent(coffeeClub()));
        assertEquals("You Finished! Tap below to redeem", text(activity, "orderLeftTextView"));
        assertEquals("Free Coffee", text(activity, "redeemButton"));
        assertEquals(View.VISIBLE, visibility(activity, "resetPassportButton"));

        // Free Coffee is redeemed at the counter.
        activity.findViewById(R.id.redeemButton).performClick();
        confirm();
        // The redemption is recorded on the server under the reward's name.
        assertEquals("Free Coffee", api.server.state().list("rewardRedemptions").get(1).get("reward").get("name").asText());

        activity.findViewById(R.id.resetPassportButton).performClick();
        assertEquals("You've completed Coffee Club.  Would you like to reset it and start again?", shadowOf(dialog()).getMessage().toString());
        confirm();
        // The reset sets the server count to zero, and the screen redraws an empty card.
        assertEquals(0, card().get("numberOfItems").asInt());
        assertEquals("you need: 8 punches", text(activity, "orderLeftTextView"));
        assertEquals("\u25CB", text(activity, "punch8_1View"));
        assertEquals(View.GONE, visibility(activity, "redeemButton"));

        // An empty card cannot be reset: the server refuses.
        activity.findViewById(R.id.resetPassportButton).performClick();
        // A second reset on the emptied card gets a server error, shown as a generic message.
        confirm();
        assertEquals("Something went wrong.  Please try again.", shadowOf(dialog()).getMessage().toString());

        // A reward not taken at the counter opens its own detail screen.
        card().put("numberOfItems", 8);
        RewardBlock block = coffeeClub();
        // With counter auto-redeem off, the redeem button opens the reward's detail screen instead
        // of redeeming here. It passes the reward and the card with its eight items.
        block.getRewardMilestones().get(0).getReward().setIsCounterAutoRedeem(false);
        PunchCardActivity detail = start(PunchCardActivity.class, intent(block));
        detail.findViewById(R.id.redeemButton).performClick();
        Intent milestone = shadowOf(detail).getNextStartedActivity();
        assertEquals(MilestoneRewardDetailActivity.class.getName(), milestone.getComponent().getClassName());
        assertEquals("Free Coffee", ((Reward) milestone.getSerializableExtra("reward")).getName());
        assertEquals(8, (int) ((PassportCard) milestone.getSerializableExtra("passportCard")).getNumberOfItems());
    }

    @Test
    public void aCardWithoutACountShowsNoPunches() throws Exception {
        login();
        // A card without numberOfItems is drawn as zero punches, needing the full eight.
        card().remove("numberOfItems");
        PunchCardActivity activity = start(PunchCardActivity.class, intent(coffeeClub()));
        assertEquals("you need: 8 punches", text(activity, "orderLeftTextView"));
    }

    @Test
    public void loggedOutCardsAreEmptyAndAMissingBlockIsReported() throws Exception {
        // Without a login, the screen shows an empty card rather than an error.
        PunchCardActivity loggedOut = start(PunchCardActivity.class, intent(coffeeClub()));
        assertEquals("you need: 8 punches", text(loggedOut, "orderLeftTextView"));
        assertEquals("\u25CB", text(loggedOut, "punch8_1View"));

        login();
        RewardBlock gone = coffeeClub();
        // An id for which the server has no passport leads to the unavailable message.
        gone.setRewardBlockId(99);
        start(PunchCardActivity.class, intent(gone));
        assertEquals("This passport is no longer available.", shadowOf(dialog()).getMessage().toString());
    }
}
