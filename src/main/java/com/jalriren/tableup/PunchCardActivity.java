/*
 * Shows one loyalty punch card for the reward block passed in the launching Intent: a row of icon
 * slots for the punches collected, plus a redeem button once the largest milestone is reached.
 * onCreate reads the restaurant, reward block and ticket extras and picks the milestone with the
 * most required items. It also hides all twelve row layouts and wires the reset and redeem
 * buttons. onResume and the refresh menu item run getCardForUserAndRewardBlock, which loads the
 * card on a background thread into the shared passportCard field; on success its UI-thread step
 * calls setupPunchCard, which runs the setupPunchCardN method matching the milestone size. The
 * redeem and reset tasks share the progressDialog field, and a successful reset starts a new card
 * fetch.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.ClaimedPassportItem;
import com.jalriren.tableup.models.ClaimedPassportItemGroup;
import com.jalriren.tableup.models.MenuItemGroup;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.RewardMilestone;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.PassportCardWrapper;
import com.jalriren.tableup.models.wrappers.RewardRedemptionWrapperWrapper;
import com.jalriren.tableup.services.FontService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The fields are shared between the UI thread and the background tasks: doInBackground writes
 * passportCard and errorMessage, and the matching onPostExecute reads them on the UI thread after
 * the task returns.
 */
public class PunchCardActivity extends AppCompatActivity {

    /**
     * Taken from the launching Intent and handed on to the reward detail screen; nothing in this
     * activity reads its contents.
     */
    private Restaurant restaurant;
    /**
     * The card definition from the Intent; onCreate reads its name and description at once, so the
     * activity needs this extra to be present.
     */
    private RewardBlock rewardBlock;
    /**
     * Ticket from the Intent, only forwarded to the reward detail screen.
     */
    private Ticket currentTicket;
    /**
     * The milestone with the largest item count, fixed in onCreate; its count selects which row of
     * slots is drawn and is the target a card must reach before redemption is offered.
     */
    private RewardMilestone highestRewardMilestone;
    /**
     * Card loaded from the server; it stays null while the user is logged out, and a response
     * whose wrapper carries no card sets it back to null.
     */
    private PassportCard passportCard;
    /**
     * Error from the card fetch, read by that task's onPostExecute to pick the dialog text; the
     * redeem and reset tasks keep their own fields of the same name.
     */
    private com.jalriren.tableup.models.Error errorMessage;
    /**
     * Shows either the finished text or how many punches remain, written by each setupPunchCardN
     * method.
     */
    private TextView orderLeftTextView;
    private TextView punchNameTextView;
    /**
     * Labelled with the top milestone's reward name and made visible only by a setup method that
     * finds the card complete.
     */
    private Button redeemButton;
    private TextView descriptionTextView;
    /**
     * One dialog field for all three tasks: each onPreExecute stores a new dialog here and each
     * onPostExecute dismisses the one the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt after every successful fetch from the sorted list returned by setupValidCardItems.
     */
    private ArrayAdapter passportItemAdapter;
    /**
     * The activity itself, kept so the anonymous listeners and the task classes can build dialogs
     * and read resources.
     */
    private Context context;
    /**
     * Offered only for a card waiting for a manual reset; see setupPunchCard.
     */
    private Button resetPassportButton;

    //variables for layouts
    private LinearLayout punch4Layout;
    /**
     * Row layouts for cards of 4 to 15 slots; onCreate hides each one, and the setup method for
     * the milestone size makes only its own row visible.
     */
    private LinearLayout punch5Layout;
    private LinearLayout punch6Layout;
    private LinearLayout punch7Layout;
    private LinearLayout punch8Layout;
    private LinearLayout punch9Layout;
    private LinearLayout punch10Layout;
    private LinearLayout punch11Layout;
    private LinearLayout punch12Layout;
    private LinearLayout punch13Layout;
    private LinearLayout punch14Layout;
    private LinearLayout punch15Layout;

    //variables for 4 punch option
    private TextView punch4_1View;
    /**
     * A punchN_kView is slot k of the N-slot row; these views are looked up only inside
     * setupPunchCardN, so the views for every other size stay null.
     */
    private TextView punch4_2View;
    private TextView punch4_3View;
    private TextView punch4_4View;

    //variables for 5 punch option
    private TextView punch5_1View;
    private TextView punch5_2View;
    private TextView punch5_3View;
    private TextView punch5_4View;
    private TextView punch5_5View;

    //variables for 6 punch option
    private TextView punch6_1View;
    private TextView punch6_2View;
    private TextView punch6_3View;
    private TextView punch6_4View;
    private TextView punch6_5View;
    private TextView punch6_6View;

    //variables for 7 punch option
    private TextView punch7_1View;
    private TextView punch7_2View;
    private TextView punch7_3View;
    private TextView punch7_4View;
    private TextView punch7_5View;
    private TextView punch7_6View;
    private TextView punch7_7View;

    //variables for 8 punch option
    private TextView punch8_1View;
    private TextView punch8_2View;
    private TextView punch8_3View;
    private TextView punch8_4View;
    private TextView punch8_5View;
    private TextView punch8_6View;
    private TextView punch8_7View;
    private TextView punch8_8View;

    //variables for 9 punch option
    private TextView punch9_1View;
    private TextView punch9_2View;
    private TextView punch9_3View;
    private TextView punch9_4View;
    private TextView punch9_5View;
    private TextView punch9_6View;
    private TextView punch9_7View;
    private TextView punch9_8View;
    private TextView punch9_9View;

    //variables for 10 punch option
    private TextView punch10_1View;
    private TextView punch10_2View;
    private TextView punch10_3View;
    private TextView punch10_4View;
    private TextView punch10_5View;
    private TextView punch10_6View;
    private TextView punch10_7View;
    private TextView punch10_8View;
    private TextView punch10_9View;
    private TextView punch10_10View;

    //variables for 11 punch option
    private TextView punch11_1View;
    private TextView punch11_2View;
    private TextView punch11_3View;
    private TextView punch11_4View;
    private TextView punch11_5View;
    private TextView punch11_6View;
    private TextView punch11_7View;
    private TextView punch11_8View;
    private TextView punch11_9View;
    private TextView punch11_10View;
    private TextView punch11_11View;

    //variables for 12 punch option
    private TextView punch12_1View;
    private TextView punch12_2View;
    private TextView punch12_3View;
    private TextView punch12_4View;
    private TextView punch12_5View;
    private TextView punch12_6View;
    private TextView punch12_7View;
    private TextView punch12_8View;
    private TextView punch12_9View;
    private TextView punch12_10View;
    private TextView punch12_11View;
    private TextView punch12_12View;

    //variables for 13 punch option
    private TextView punch13_1View;
    private TextView punch13_2View;
    private TextView punch13_3View;
    private TextView punch13_4View;
    private TextView punch13_5View;
    private TextView punch13_6View;
    private TextView punch13_7View;
    private TextView punch13_8View;
    private TextView punch13_9View;
    private TextView punch13_10View;
    private TextView punch13_11View;
    private TextView punch13_12View;
    private TextView punch13_13View;

    //variables for 14 punch option
    private TextView punch14_1View;
    private TextView punch14_2View;
    private TextView punch14_3View;
    private TextView punch14_4View;
    private TextView punch14_5View;
    private TextView punch14_6View;
    private TextView punch14_7View;
    private TextView punch14_8View;
    private TextView punch14_9View;
    private TextView punch14_10View;
    private TextView punch14_11View;
    private TextView punch14_12View;
    private TextView punch14_13View;
    private TextView punch14_14View;

    //variables for 15 punch option
    private TextView punch15_1View;
    private TextView punch15_2View;
    private TextView punch15_3View;
    private TextView punch15_4View;
    private TextView punch15_5View;
    private TextView punch15_6View;
    private TextView punch15_7View;
    private TextView punch15_8View;
    private TextView punch15_9View;
    private TextView punch15_10View;
    private TextView punch15_11View;
    private TextView punch15_12View;
    private TextView punch15_13View;
    private TextView punch15_14View;
    private TextView punch15_15View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call below, or the lookups would
        // find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_card);

        // Stored so the anonymous listeners and the AsyncTask classes can use the activity as a
        // Context.
        context = this;

        // The Intent carries the restaurant, reward block and ticket extras that are read further
        // down.
        Intent i = getIntent();

        // Detailed variables for layouts and punch design views
        punch4Layout = (LinearLayout)findViewById(R.id.punch4Layout);
        // Each row layout is fetched once here; the slot views inside a row are fetched later by
        // that row's own setup method.
        punch5Layout = (LinearLayout)findViewById(R.id.punch5Layout);
        punch6Layout = (LinearLayout)findViewById(R.id.punch6Layout);
        punch7Layout = (LinearLayout)findViewById(R.id.punch7Layout);
        punch8Layout = (LinearLayout)findViewById(R.id.punch8Layout);
        punch9Layout = (LinearLayout)findViewById(R.id.punch9Layout);
        punch10Layout = (LinearLayout)findViewById(R.id.punch10Layout);
        punch11Layout = (LinearLayout)findViewById(R.id.punch11Layout);
        punch12Layout = (LinearLayout)findViewById(R.id.punch12Layout);
        punch13Layout = (LinearLayout)findViewById(R.id.punch13Layout);
        punch14Layout = (LinearLayout)findViewById(R.id.punch14Layout);
        punch15Layout = (LinearLayout)findViewById(R.id.punch15Layout);

        //hide layouts
        punch4Layout.setVisibility(View.GONE);
        // Every row starts hidden, so at most one becomes visible once the card loads; a milestone
        // size outside 4 to 15 leaves all of them hidden.
        punch5Layout.setVisibility(View.GONE);
        punch6Layout.setVisibility(View.GONE);
        punch7Layout.setVisibility(View.GONE);
        punch8Layout.setVisibility(View.GONE);
        punch9Layout.setVisibility(View.GONE);
        punch10Layout.setVisibility(View.GONE);
        punch11Layout.setVisibility(View.GONE);
        punch12Layout.setVisibility(View.GONE);
        punch13Layout.setVisibility(View.GONE);
        punch14Layout.setVisibility(View.GONE);
        punch15Layout.setVisibility(View.GONE);

        // Serializable extras come back as Object and are cast; a missing extra yields null, and a
        // null reward block fails at its first use a few lines down.
        restaurant = (Restaurant) i.getSerializableExtra("restaurant");
        rewardBlock = (RewardBlock) i.getSerializableExtra("rewardBlock");
        currentTicket = (Ticket) i.getSerializableExtra("ticket");

        // Labels for the block's name, its description and the remaining-punch text.
        punchNameTextView = (TextView) findViewById(R.id.punchNameTextView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        orderLeftTextView = (TextView) findViewById(R.id.orderLeftTextView);

        // The redeem button's label and click behaviour depend on the top milestone's reward.
        redeemButton = (Button) findViewById(R.id.redeemButton);

        //set texts
        punchNameTextView.setText(rewardBlock.getName());
        // Name and description come from the block itself and are not touched again when the card
        // reloads.
        descriptionTextView.setText(rewardBlock.getRewardBlockDescription());

        // Computed once, before any fetch; every refresh reuses this milestone, so the chosen row
        // and the target count stay the same for the life of the activity.
        highestRewardMilestone = getHighestRewardMileStoneForRewardBlock(rewardBlock);

        // The button shows the top reward's name: a 10-item milestone whose reward is named Free
        // Coffee gives a button reading Free Coffee.
        redeemButton.setText(highestRewardMilestone.getReward().getName());

        // Kept hidden until a setup method sees the punch count reach the milestone on a loaded
        // card.
        redeemButton.setVisibility(View.GONE);

        //if user is able to do a manual reset
        resetPassportButton = (Button) findViewById(R.id.resetPassportButton);
        // Starts hidden; setupPunchCard and the fetch's onPostExecute show it only for a card
        // flagged as waiting for a manual reset.
        resetPassportButton.setVisibility(View.GONE);
        // Tapping reset asks for confirmation first: only the OK button starts the reset task, and
        // Cancel just closes the dialog.
        resetPassportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //logic to reset passport
                new AlertDialog.Builder(context)
                        .setTitle("Start Again?")
                        .setMessage("You've completed "+rewardBlock.getName()+".  Would you like to reset it and start again?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the block's id to the server; when that task succeeds it
                                // starts a new card fetch, which redraws the slots and the reset
                                // button.
                                new resetPassportForUserTask(rewardBlock.getRewardBlockId()).execute();
                                // Closes the confirmation dialog; the task already started keeps
                                // running on its own thread.
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        // What redeem does depends on the top milestone's reward and is decided at tap time.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counter auto-redeem rewards are claimed from this screen after the user confirms
                // at the counter; any other reward opens the detail screen instead.
                if (highestRewardMilestone.getReward().getIsCounterAutoRedeem()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Redeem Reward")
                            .setMessage("To redeem this reward, please provide your phone number to the counter person, then tap the Confirm button below.")
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //redeem auto claim rewards for free
                                    new redeemAutoClaimReward(highestRewardMilestone.getReward().getRewardId()).execute();
                                    // The task was started just above, so closing the dialog here
                                    // does not cancel the redemption.
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                else {
                    // The detail screen receives the reward together with the restaurant, the
                    // current card and the ticket this activity holds.
                    Intent i = new Intent(context, MilestoneRewardDetailActivity.class);
                    i.putExtra("reward", highestRewardMilestone.getReward());
                    i.putExtra("restaurant", restaurant);
                    i.putExtra("passportCard", passportCard);
                    i.putExtra("ticket", currentTicket);

                    // After the detail screen closes, onResume fetches the card again.
                    startActivity(i);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the card on every resume, not only the first, so returning from the detail
        // screen or another app redraws the slots from the server's current count.
        new getCardForUserAndRewardBlock().execute();
    }

    private RewardMilestone getHighestRewardMileStoneForRewardBlock(RewardBlock rewardBlock) {
        // Starts from the first milestone, so an empty milestone list throws
        // IndexOutOfBoundsException here before the loop runs.
        RewardMilestone highestRewardMilestone = rewardBlock.getRewardMilestones().get(0);
        for (RewardMilestone r : rewardBlock.getRewardMilestones()) {
            // A strict greater-than keeps the earliest of equal counts: for milestones of 5, 10
            // and 10 items, the first 10-item milestone is returned.
            if (r.getNumberOfItems() > highestRewardMilestone.getNumberOfItems()) {
                highestRewardMilestone = r;
            }
        }
        // The result drives the label, the row choice and the finished test.
        return highestRewardMilestone;
    }

    // function to setup 4 punch option
    private void setupPunchCard4() {

        // Makes the four-slot row visible; onCreate hid it with the others.
        punch4Layout.setVisibility(View.VISIBLE);

        // Loads the icon font through FontService on each call; the slots use it to draw the check
        // and empty icon strings.
        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // The slot views are looked up only now, within this row's part of the layout.
        punch4_1View = (TextView) findViewById(R.id.punch4_1View);
        punch4_2View = (TextView) findViewById(R.id.punch4_2View);
        punch4_3View = (TextView) findViewById(R.id.punch4_3View);
        punch4_4View = (TextView) findViewById(R.id.punch4_4View);

        // Listing the slots in order 1 to 4 lets one loop number them; the list order decides
        // which slots fill first.
        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch4_1View);
        punchViewList.add(punch4_2View);
        punchViewList.add(punch4_3View);
        punchViewList.add(punch4_4View);

        // Zero is the fallback when there is no card or the card reports no item count, so every
        // slot then shows empty.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // Slot numbers start at 1, so slot i is punched when i is at most the count: with 3
        // punches, slots 1 to 3 show the check and slot 4 shows empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            // Every slot gets the icon typeface, filled or not, so both icon strings render as
            // glyphs.
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                // A punched slot shows the check-circle string in the success colour.
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                // An unpunched slot shows the empty-punch string in its own colour; a count above
                // 4 simply fills all four slots.
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        // The text is picked below from the card state and the milestone.
        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Finished needs a loaded card and a count at or above the milestone: 4 or 5 punches
            // against a 4-item milestone both show this text and the redeem button.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // Remaining punches are the milestone minus the count, for example 4 minus 1 gives
                // you need: 3 punches; any count that would make this zero or negative takes the
                // finished branch instead.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                // With no card, the full milestone is shown, for example you need: 4 punches.
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            // Hidden here as well, so a refresh that finds the card short of the milestone removes
            // a button shown by an earlier refresh.
            redeemButton.setVisibility(View.GONE);
        }

        // The text is replaced on every draw.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 5 punch option
    private void setupPunchCard5() {

        // Five-slot row; the steps match the four-slot method, and only the views and sizes
        // differ.
        punch5Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Every id must exist in the layout: a missing one leaves null in the list, and the loop's
        // first call on that slot would throw.
        punch5_1View = (TextView) findViewById(R.id.punch5_1View);
        punch5_2View = (TextView) findViewById(R.id.punch5_2View);
        punch5_3View = (TextView) findViewById(R.id.punch5_3View);
        punch5_4View = (TextView) findViewById(R.id.punch5_4View);
        punch5_5View = (TextView) findViewById(R.id.punch5_5View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch5_1View);
        punchViewList.add(punch5_2View);
        punchViewList.add(punch5_3View);
        punchViewList.add(punch5_4View);
        punchViewList.add(punch5_5View);

        // Same fallback of zero punches when the card or its count is absent.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 2 punches on this row, slots 1 and 2 are checked and slots 3 to 5 show empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // For a five-item milestone this needs at least 5 punches on a loaded card.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 2 punches this reads you need: 3 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                // No card: you need: 5 punches.
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            // The button stays hidden until the count reaches the milestone.
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);

    }

    // function to setup 6 punch option
    private void setupPunchCard6() {

        // Six-slot row, drawn the same way as the smaller rows.
        punch6Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the six slots of this row only.
        punch6_1View = (TextView) findViewById(R.id.punch6_1View);
        punch6_2View = (TextView) findViewById(R.id.punch6_2View);
        punch6_3View = (TextView) findViewById(R.id.punch6_3View);
        punch6_4View = (TextView) findViewById(R.id.punch6_4View);
        punch6_5View = (TextView) findViewById(R.id.punch6_5View);
        punch6_6View = (TextView) findViewById(R.id.punch6_6View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch6_1View);
        punchViewList.add(punch6_2View);
        punchViewList.add(punch6_3View);
        punchViewList.add(punch6_4View);
        punchViewList.add(punch6_5View);
        punchViewList.add(punch6_6View);

        // The count is held as an Integer; the comparisons below unbox it.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 6 punches all six slots are checked, and the finished branch below shows the redeem
        // button.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 6 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // For example 6 minus 4 gives you need: 2 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // The label now matches the slots drawn above.
        orderLeftTextView.setText(orderLeftString);

    }

    // function to setup 7 punch option
    private void setupPunchCard7() {

        // Seven-slot row.
        punch7Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the seven slots of this row only.
        punch7_1View = (TextView) findViewById(R.id.punch7_1View);
        punch7_2View = (TextView) findViewById(R.id.punch7_2View);
        punch7_3View = (TextView) findViewById(R.id.punch7_3View);
        punch7_4View = (TextView) findViewById(R.id.punch7_4View);
        punch7_5View = (TextView) findViewById(R.id.punch7_5View);
        punch7_6View = (TextView) findViewById(R.id.punch7_6View);
        punch7_7View = (TextView) findViewById(R.id.punch7_7View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch7_1View);
        punchViewList.add(punch7_2View);
        punchViewList.add(punch7_3View);
        punchViewList.add(punch7_4View);
        punchViewList.add(punch7_5View);
        punchViewList.add(punch7_6View);
        punchViewList.add(punch7_7View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // Counts of 0 to 7 fill that many slots starting at slot 1.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // This row tests the count alone, without the card check the other rows make; with no
            // card the count is 0, which is below 7, so the else branch runs as it does elsewhere.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            // The text here always uses the milestone minus the count; with no card, 7 minus 0
            // gives you need: 7 punches, the same text the other rows print for a missing card.
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 8 punch option
    private void setupPunchCard8() {

        // Eight-slot row.
        punch8Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the eight slots of this row only.
        punch8_1View = (TextView) findViewById(R.id.punch8_1View);
        punch8_2View = (TextView) findViewById(R.id.punch8_2View);
        punch8_3View = (TextView) findViewById(R.id.punch8_3View);
        punch8_4View = (TextView) findViewById(R.id.punch8_4View);
        punch8_5View = (TextView) findViewById(R.id.punch8_5View);
        punch8_6View = (TextView) findViewById(R.id.punch8_6View);
        punch8_7View = (TextView) findViewById(R.id.punch8_7View);
        punch8_8View = (TextView) findViewById(R.id.punch8_8View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch8_1View);
        punchViewList.add(punch8_2View);
        punchViewList.add(punch8_3View);
        punchViewList.add(punch8_4View);
        punchViewList.add(punch8_5View);
        punchViewList.add(punch8_6View);
        punchViewList.add(punch8_7View);
        punchViewList.add(punch8_8View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 5 punches, slots 1 to 5 are checked and slots 6 to 8 show empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 8 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 5 punches, 8 minus 5 gives you need: 3 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                // No card: you need: 8 punches.
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 9 punch option
    private void setupPunchCard9() {

        // Nine-slot row.
        punch9Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the nine slots of this row only.
        punch9_1View = (TextView) findViewById(R.id.punch9_1View);
        punch9_2View = (TextView) findViewById(R.id.punch9_2View);
        punch9_3View = (TextView) findViewById(R.id.punch9_3View);
        punch9_4View = (TextView) findViewById(R.id.punch9_4View);
        punch9_5View = (TextView) findViewById(R.id.punch9_5View);
        punch9_6View = (TextView) findViewById(R.id.punch9_6View);
        punch9_7View = (TextView) findViewById(R.id.punch9_7View);
        punch9_8View = (TextView) findViewById(R.id.punch9_8View);
        punch9_9View = (TextView) findViewById(R.id.punch9_9View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch9_1View);
        punchViewList.add(punch9_2View);
        punchViewList.add(punch9_3View);
        punchViewList.add(punch9_4View);
        punchViewList.add(punch9_5View);
        punchViewList.add(punch9_6View);
        punchViewList.add(punch9_7View);
        punchViewList.add(punch9_8View);
        punchViewList.add(punch9_9View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 9 or more punches, every slot is checked.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 9 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 8 punches, 9 minus 8 gives you need: 1 punches; the word punches is used
                // for every count.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 10 punch option
    private void setupPunchCard10() {

        // Ten-slot row.
        punch10Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the ten slots of this row only.
        punch10_1View = (TextView) findViewById(R.id.punch10_1View);
        punch10_2View = (TextView) findViewById(R.id.punch10_2View);
        punch10_3View = (TextView) findViewById(R.id.punch10_3View);
        punch10_4View = (TextView) findViewById(R.id.punch10_4View);
        punch10_5View = (TextView) findViewById(R.id.punch10_5View);
        punch10_6View = (TextView) findViewById(R.id.punch10_6View);
        punch10_7View = (TextView) findViewById(R.id.punch10_7View);
        punch10_8View = (TextView) findViewById(R.id.punch10_8View);
        punch10_9View = (TextView) findViewById(R.id.punch10_9View);
        punch10_10View = (TextView) findViewById(R.id.punch10_10View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch10_1View);
        punchViewList.add(punch10_2View);
        punchViewList.add(punch10_3View);
        punchViewList.add(punch10_4View);
        punchViewList.add(punch10_5View);
        punchViewList.add(punch10_6View);
        punchViewList.add(punch10_7View);
        punchViewList.add(punch10_8View);
        punchViewList.add(punch10_9View);
        punchViewList.add(punch10_10View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 7 punches, slots 1 to 7 are checked and slots 8 to 10 show empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 10 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // A loaded card with no punches gives 10 minus 0, the same you need: 10 punches
                // text as a missing card.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                // No card: you need: 10 punches.
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 11 punch option
    private void setupPunchCard11() {

        // Eleven-slot row.
        punch11Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the eleven slots of this row only.
        punch11_1View = (TextView) findViewById(R.id.punch11_1View);
        punch11_2View = (TextView) findViewById(R.id.punch11_2View);
        punch11_3View = (TextView) findViewById(R.id.punch11_3View);
        punch11_4View = (TextView) findViewById(R.id.punch11_4View);
        punch11_5View = (TextView) findViewById(R.id.punch11_5View);
        punch11_6View = (TextView) findViewById(R.id.punch11_6View);
        punch11_7View = (TextView) findViewById(R.id.punch11_7View);
        punch11_8View = (TextView) findViewById(R.id.punch11_8View);
        punch11_9View = (TextView) findViewById(R.id.punch11_9View);
        punch11_10View = (TextView) findViewById(R.id.punch11_10View);
        punch11_11View = (TextView) findViewById(R.id.punch11_11View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch11_1View);
        punchViewList.add(punch11_2View);
        punchViewList.add(punch11_3View);
        punchViewList.add(punch11_4View);
        punchViewList.add(punch11_5View);
        punchViewList.add(punch11_6View);
        punchViewList.add(punch11_7View);
        punchViewList.add(punch11_8View);
        punchViewList.add(punch11_9View);
        punchViewList.add(punch11_10View);
        punchViewList.add(punch11_11View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 4 punches, slots 1 to 4 are checked and slots 5 to 11 show empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Like the seven-slot row, this tests the count without a card check; a missing card
            // gives a count of 0, which never reaches 11.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            // With no card, 11 minus 0 gives you need: 11 punches; with 4 punches it gives you
            // need: 7 punches.
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 12 punch option
    private void setupPunchCard12() {

        // Twelve-slot row.
        punch12Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the twelve slots of this row only.
        punch12_1View = (TextView) findViewById(R.id.punch12_1View);
        punch12_2View = (TextView) findViewById(R.id.punch12_2View);
        punch12_3View = (TextView) findViewById(R.id.punch12_3View);
        punch12_4View = (TextView) findViewById(R.id.punch12_4View);
        punch12_5View = (TextView) findViewById(R.id.punch12_5View);
        punch12_6View = (TextView) findViewById(R.id.punch12_6View);
        punch12_7View = (TextView) findViewById(R.id.punch12_7View);
        punch12_8View = (TextView) findViewById(R.id.punch12_8View);
        punch12_9View = (TextView) findViewById(R.id.punch12_9View);
        punch12_10View = (TextView) findViewById(R.id.punch12_10View);
        punch12_11View = (TextView) findViewById(R.id.punch12_11View);
        punch12_12View = (TextView) findViewById(R.id.punch12_12View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch12_1View);
        punchViewList.add(punch12_2View);
        punchViewList.add(punch12_3View);
        punchViewList.add(punch12_4View);
        punchViewList.add(punch12_5View);
        punchViewList.add(punch12_6View);
        punchViewList.add(punch12_7View);
        punchViewList.add(punch12_8View);
        punchViewList.add(punch12_9View);
        punchViewList.add(punch12_10View);
        punchViewList.add(punch12_11View);
        punchViewList.add(punch12_12View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 12 punches every slot is checked; with 11, only slot 12 shows empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 12 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 11 punches, 12 minus 11 gives you need: 1 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 13 punch option
    private void setupPunchCard13() {

        // Thirteen-slot row.
        punch13Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the thirteen slots of this row only.
        punch13_1View = (TextView) findViewById(R.id.punch13_1View);
        punch13_2View = (TextView) findViewById(R.id.punch13_2View);
        punch13_3View = (TextView) findViewById(R.id.punch13_3View);
        punch13_4View = (TextView) findViewById(R.id.punch13_4View);
        punch13_5View = (TextView) findViewById(R.id.punch13_5View);
        punch13_6View = (TextView) findViewById(R.id.punch13_6View);
        punch13_7View = (TextView) findViewById(R.id.punch13_7View);
        punch13_8View = (TextView) findViewById(R.id.punch13_8View);
        punch13_9View = (TextView) findViewById(R.id.punch13_9View);
        punch13_10View = (TextView) findViewById(R.id.punch13_10View);
        punch13_11View = (TextView) findViewById(R.id.punch13_11View);
        punch13_12View = (TextView) findViewById(R.id.punch13_12View);
        punch13_13View = (TextView) findViewById(R.id.punch13_13View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch13_1View);
        punchViewList.add(punch13_2View);
        punchViewList.add(punch13_3View);
        punchViewList.add(punch13_4View);
        punchViewList.add(punch13_5View);
        punchViewList.add(punch13_6View);
        punchViewList.add(punch13_7View);
        punchViewList.add(punch13_8View);
        punchViewList.add(punch13_9View);
        punchViewList.add(punch13_10View);
        punchViewList.add(punch13_11View);
        punchViewList.add(punch13_12View);
        punchViewList.add(punch13_13View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 6 punches, slots 1 to 6 are checked and slots 7 to 13 show empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 13 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 6 punches, 13 minus 6 gives you need: 7 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 14 punch option
    private void setupPunchCard14() {

        // Fourteen-slot row.
        punch14Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the fourteen slots of this row only.
        punch14_1View = (TextView) findViewById(R.id.punch14_1View);
        punch14_2View = (TextView) findViewById(R.id.punch14_2View);
        punch14_3View = (TextView) findViewById(R.id.punch14_3View);
        punch14_4View = (TextView) findViewById(R.id.punch14_4View);
        punch14_5View = (TextView) findViewById(R.id.punch14_5View);
        punch14_6View = (TextView) findViewById(R.id.punch14_6View);
        punch14_7View = (TextView) findViewById(R.id.punch14_7View);
        punch14_8View = (TextView) findViewById(R.id.punch14_8View);
        punch14_9View = (TextView) findViewById(R.id.punch14_9View);
        punch14_10View = (TextView) findViewById(R.id.punch14_10View);
        punch14_11View = (TextView) findViewById(R.id.punch14_11View);
        punch14_12View = (TextView) findViewById(R.id.punch14_12View);
        punch14_13View = (TextView) findViewById(R.id.punch14_13View);
        punch14_14View = (TextView) findViewById(R.id.punch14_14View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch14_1View);
        punchViewList.add(punch14_2View);
        punchViewList.add(punch14_3View);
        punchViewList.add(punch14_4View);
        punchViewList.add(punch14_5View);
        punchViewList.add(punch14_6View);
        punchViewList.add(punch14_7View);
        punchViewList.add(punch14_8View);
        punchViewList.add(punch14_9View);
        punchViewList.add(punch14_10View);
        punchViewList.add(punch14_11View);
        punchViewList.add(punch14_12View);
        punchViewList.add(punch14_13View);
        punchViewList.add(punch14_14View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 10 punches, slots 1 to 10 are checked and slots 11 to 14 show empty.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 14 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 10 punches, 14 minus 10 gives you need: 4 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    // function to setup 15 punch option
    private void setupPunchCard15() {

        // Fifteen-slot row, the largest size the switch handles.
        punch15Layout.setVisibility(View.VISIBLE);

        Typeface iconFont = FontService.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        // Lookups for the fifteen slots of this row only.
        punch15_1View = (TextView) findViewById(R.id.punch15_1View);
        punch15_2View = (TextView) findViewById(R.id.punch15_2View);
        punch15_3View = (TextView) findViewById(R.id.punch15_3View);
        punch15_4View = (TextView) findViewById(R.id.punch15_4View);
        punch15_5View = (TextView) findViewById(R.id.punch15_5View);
        punch15_6View = (TextView) findViewById(R.id.punch15_6View);
        punch15_7View = (TextView) findViewById(R.id.punch15_7View);
        punch15_8View = (TextView) findViewById(R.id.punch15_8View);
        punch15_9View = (TextView) findViewById(R.id.punch15_9View);
        punch15_10View = (TextView) findViewById(R.id.punch15_10View);
        punch15_11View = (TextView) findViewById(R.id.punch15_11View);
        punch15_12View = (TextView) findViewById(R.id.punch15_12View);
        punch15_13View = (TextView) findViewById(R.id.punch15_13View);
        punch15_14View = (TextView) findViewById(R.id.punch15_14View);
        punch15_15View = (TextView) findViewById(R.id.punch15_15View);

        List<TextView> punchViewList = new ArrayList<>();
        punchViewList.add(punch15_1View);
        punchViewList.add(punch15_2View);
        punchViewList.add(punch15_3View);
        punchViewList.add(punch15_4View);
        punchViewList.add(punch15_5View);
        punchViewList.add(punch15_6View);
        punchViewList.add(punch15_7View);
        punchViewList.add(punch15_8View);
        punchViewList.add(punch15_9View);
        punchViewList.add(punch15_10View);
        punchViewList.add(punch15_11View);
        punchViewList.add(punch15_12View);
        punchViewList.add(punch15_13View);
        punchViewList.add(punch15_14View);
        punchViewList.add(punch15_15View);

        // Zero when there is no card or it has no count.
        Integer punchViewCount = 0;

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            punchViewCount = passportCard.getNumberOfItems();
        }

        // With 15 punches every slot is checked; a count of 20 looks the same, since only 15 slots
        // exist.
        int i = 1;
        // Loop is required to check the valid punch view till the punch card view number
        for (TextView punchView : punchViewList) {
            FontService.markAsIconContainer(punchView, iconFont);
            if (i <= punchViewCount) {
                punchView.setText(getString(R.string.fa_check_circle));
                punchView.setTextColor(getResources().getColor(R.color.success_font_color));
            } else {
                punchView.setText(getString(R.string.punch_empty));
                punchView.setTextColor(getResources().getColor(R.color.punch_empty_color));
            }
            i++;
        }

        String orderLeftString = "";
        //if they've got all the punches
        if (passportCard != null && punchViewCount >= highestRewardMilestone.getNumberOfItems()) {
            // Reached with a loaded card and at least 15 punches.
            orderLeftString = "You Finished! Tap below to redeem";
            redeemButton.setVisibility(View.VISIBLE);
        } else {
            //printing out the punches required to complete the card
            if (passportCard != null) {
                // With 3 punches, 15 minus 3 gives you need: 12 punches.
                orderLeftString = "you need: " + (highestRewardMilestone.getNumberOfItems() - punchViewCount) + " punches";
            }
            else {
                orderLeftString = "you need: " + highestRewardMilestone.getNumberOfItems() + " punches";
            }
            redeemButton.setVisibility(View.GONE);
        }

        // Written once the branch above has chosen the text.
        orderLeftTextView.setText(orderLeftString);
    }

    ////////////////////////////////////////////////////// setup punch card function starts/////////////////////////////////////////////////////////

    private void setupPunchCard() {
        //to show the punch card as per the number of punches required
        switch (highestRewardMilestone.getNumberOfItems()) {
            // Switches on the top milestone's item count; a count outside 4 to 15 matches no case,
            // so no row is shown, no text is written and the redeem button keeps its state.
            case 4:
                setupPunchCard4();
                break;
            case 5:
                setupPunchCard5();
                break;
            case 6:
                setupPunchCard6();
                break;
            case 7:
                setupPunchCard7();
                break;
            case 8:
                setupPunchCard8();
                break;
            case 9:
                setupPunchCard9();
                break;
            case 10:
                setupPunchCard10();
                break;
            case 11:
                setupPunchCard11();
                break;
            case 12:
                setupPunchCard12();
                break;
            case 13:
                setupPunchCard13();
                break;
            case 14:
                setupPunchCard14();
                break;
            case 15:
                setupPunchCard15();
                break;
        }

        //we display manual reset option
        if (passportCard != null && passportCard.getWaitingForReset() != null && passportCard.getWaitingForReset() && rewardBlock.getResetStatus() != null && rewardBlock.getResetStatus().getName().equals("USERMANUALRESET")) {
            // Shown only when the card exists, its waiting-for-reset flag is true and the block's
            // reset status is named USERMANUALRESET.
            resetPassportButton.setVisibility(View.VISIBLE);
        } else {
            // Hidden otherwise, so a later load that no longer meets all three conditions removes
            // the button.
            resetPassportButton.setVisibility(View.GONE);
        }


    }

    //// function to populate valid card items ////

    private List<Object> setupValidCardItems() {
        // The list mixes CGMenuItem and MenuItemGroup objects, so it is typed as Object and named
        // through getNameFromObject.
        List<Object> validCardItems = new ArrayList<>();

        // With group loyalty on, the branch below is skipped and an empty list is sorted and
        // returned.
        boolean isGroupLoyalty = ApplicationSettings.getInstance(context).getIsGroupLoyalty();

        if (!isGroupLoyalty) {

            // A loaded card plus a signed-in user takes the items from the card's own reward
            // block; otherwise the block from the Intent is used.
            if (passportCard != null && User.getCurrentUser(context) != null) {
                //we've got card items given back from server

                if (passportCard.getRewardBlock().getMenuItems().size() > 0) {
                    // Menu items go in first, then groups; both branches add every group, and menu
                    // items only when there are some.
                    for (CGMenuItem cgMenuItem : passportCard.getRewardBlock().getMenuItems()) {
                        validCardItems.add(cgMenuItem);
                    }
                    for (MenuItemGroup menuItemGroup : passportCard.getRewardBlock().getMenuItemGroups()) {
                        validCardItems.add(menuItemGroup);
                    }
                }
                else {
                    // With no menu items, only the groups are added.
                    for (MenuItemGroup menuItemGroup : passportCard.getRewardBlock().getMenuItemGroups()) {
                        validCardItems.add(menuItemGroup);
                    }
                }


            }
            else {
                //we just populate with with reward block items
                if (rewardBlock.getMenuItems().size() > 0) {
                    // Same order, taken from the Intent's block while logged out or before a card
                    // exists.
                    for (CGMenuItem cgMenuItem : rewardBlock.getMenuItems()) {
                        validCardItems.add(cgMenuItem);
                    }
                    for (MenuItemGroup menuItemGroup : rewardBlock.getMenuItemGroups()) {
                        validCardItems.add(menuItemGroup);
                    }
                }
                else {
                    // With no menu items on the Intent's block, only its groups are added.
                    for (MenuItemGroup menuItemGroup : rewardBlock.getMenuItemGroups()) {
                        validCardItems.add(menuItemGroup);
                    }
                }

            }

        }

        //we need to sort validCardItems by their name
        Collections.sort(validCardItems, new Comparator<Object>() {
            // Orders the entries by the name each one resolves to.
            @Override
            public int compare(Object o1, Object o2) {
                String o1Name = getNameFromObject(o1);
                String o2Name = getNameFromObject(o2);
                // A null name on either side makes compare return 1.
                if (o1Name == null || o2Name == null)
                    return 1;

                // Case is ignored, so apple sorts before Banana.
                return o1Name.compareToIgnoreCase(o2Name);
            }
        });


        // Returned sorted; the caller wraps it in the adapter.
        return validCardItems;
    }

    /**
     * Picks the name by exact runtime class, since getClass() == does not match subclasses; any
     * other object, a subclass of these four included, yields the empty string.
     */
    public String getNameFromObject(Object o) {
        String name = "";
        // A plain menu item uses its own name.
        if (o.getClass() == CGMenuItem.class) {
            CGMenuItem cgMenuItem = (CGMenuItem) o;
            name = cgMenuItem.getName();
        }
        else if (o.getClass() == MenuItemGroup.class) {
            // A menu item group uses its own name.
            MenuItemGroup menuItemGroup = (MenuItemGroup) o;
            name = menuItemGroup.getName();
        }
        else if (o.getClass() == ClaimedPassportItem.class) {
            ClaimedPassportItem claimedPassportItem = (ClaimedPassportItem) o;
            // Claimed entries are named after their menu item or menu item group rather than after
            // themselves.
            name = claimedPassportItem.getMenuItem().getName();
        }
        else if (o.getClass() == ClaimedPassportItemGroup.class) {
            ClaimedPassportItemGroup claimedPassportItemGroup = (ClaimedPassportItemGroup) o;
            name = claimedPassportItemGroup.getMenuItemGroup().getName();
        }

        // The empty string is returned when no class matched.
        return name;
    }

    //////////////////////////////////////////// Menu functions /////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_passport_check_detail, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            // Refresh reruns the card fetch, with its own progress dialog and error handling.
            case R.id.action_refresh:
                new getCardForUserAndRewardBlock().execute();
                return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads the user's card for this block: doInBackground calls the server, onPreExecute and
     * onPostExecute run on the UI thread around it, and a true result leads to the card being
     * drawn.
     */
    private class getCardForUserAndRewardBlock extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> urlParams = new HashMap<String, String>();
            // The endpoint is the base and prefix string resources followed by the card path.
            String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix) + "/userPassportCardMobileAPI/getCardForUserAndRewardBlock";
            RestTemplate restTemplate = new RestTemplate();

            // The builder collects the query parameters added below.
            UriComponentsBuilder uriComponents = UriComponentsBuilder.fromUriString(url);

            // The current user must exist and have a non-empty id; otherwise the logged-out branch
            // draws the card from the Intent's block alone.
            if (User.getCurrentUser(context) != null && User.getCurrentUser(context).getUserId().length() > 0) {
                //the user is logged in
                uriComponents.queryParam("userId", User.getCurrentUser(context).getUserId()); //required
                // The block id comes from the Intent's block, so every fetch asks for the same
                // card.
                uriComponents.queryParam("rewardBlockId", rewardBlock.getRewardBlockId()); //required
                // fullRefresh is sent as true and showItems as false on every call.
                uriComponents.queryParam("fullRefresh", "true"); //params
                uriComponents.queryParam("showItems", "false"); //params

                // The Jackson converter lets getForObject turn the JSON response into a
                // PassportCardWrapper.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                Log.i("Rowan", "get Inside calling URL is -- " + uriComponents.build().toUriString());
                try {
                    // A blocking GET on the background thread; 4xx responses surface as
                    // HttpClientErrorException.
                    PassportCardWrapper passportCardWrapper = restTemplate.getForObject(uriComponents.build().toUriString(), PassportCardWrapper.class);

                    if (passportCardWrapper != null) {
                        // Written on the background thread and read on the UI thread in
                        // onPostExecute, which runs only after this method returns.
                        passportCard = passportCardWrapper.getPassportCard();
                        if (passportCard != null) {
                            //we've created the passport card

                            return true;
                        }
                        else {
                            //we've encountered an error
                            if (passportCardWrapper.getError() != null) {
                                // The server's own error object is kept for the failure dialog.
                                errorMessage = passportCardWrapper.getError();
                                return false;
                            }
                            // No card and no error is also a failure.
                            return false;

                        }
                    }
                    // A null wrapper counts as failure too.
                    return false;
                } catch (HttpClientErrorException e) {
                    // Any 4xx stores a new error; only 404 gets a text, so other codes fall back
                    // to the generic message.
                    errorMessage = new com.jalriren.tableup.models.Error();
                    if (e.getStatusCode().value() == 404) {
                        //set the error message for already claimed item
                        errorMessage.setMessage("You already claimed this item.");
                    }
                    return false;
                } catch (Exception ex) {
                    // Other exceptions are printed and treated as failure.
                    System.out.println(ex.getMessage());
                    return false;
                }
            }

            else {
                //user is logged out

                //we will pre-populate the object with current info, as it is from RewardBlock
                //passportCard will stay null
                setupValidCardItems();
                // Logged out counts as success, so onPostExecute draws the card from the reward
                // block alone.
                return true;
            }
        }


        @Override
        protected void onPreExecute() {
            // The dialog is built only when a context is held.
            if (context != null) {
                // This replaces whatever dialog the shared field held before.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("getting passport...");
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismisses the dialog the shared field holds before drawing or reporting.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only true draws the card; false shows a dialog and leaves the previous drawing on
            // screen.
            if (success) {
                //we've created the passport card
                passportItemAdapter = new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1, setupValidCardItems());

                // setupPunchCard runs after the adapter is rebuilt and the card is stored, so the
                // slots and the reset button reflect this fetch.
                setupPunchCard();

                //we display manual reset option
                if (passportCard != null && passportCard.getWaitingForReset() != null && passportCard.getWaitingForReset() && rewardBlock.getResetStatus() != null && rewardBlock.getResetStatus().getName().equals("USERMANUALRESET")) {
                    // This repeats the reset test in setupPunchCard; here it can only show the
                    // button, never hide it.
                    resetPassportButton.setVisibility(View.VISIBLE);
                }


            } else {
                // A stored non-empty message is shown as it is; otherwise the generic try-again
                // text is used.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }

    }

    //list view helper
    private int calculateHeight(ListView listView) {
        // Sums the measured row heights plus one divider per row: 3 rows of 40 px with 2 px
        // dividers give 120 + 6 = 126.
        int totalHeight = 0;

        for (int i = 0; i < listView.getCount(); i++) {
            // Each row is built anew through the adapter with no recycled view, so this costs one
            // getView call per row.
            View listItem = listView.getAdapter().getView(i, null, listView);
            // UNSPECIFIED specs let each row report its natural height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        // The divider term multiplies by the row count.
        return totalHeight + (listView.getDividerHeight() * (listView.getCount()));
    }


    /**
     * Claims a counter auto-redeem reward: the confirm dialog in onCreate starts it with the
     * reward id, and only failures produce a dialog.
     */
    public class redeemAutoClaimReward extends AsyncTask<Void, Void, Boolean> {

        /**
         * Reward id given at construction and sent as a query parameter.
         */
        private final Integer mRewardId;
        /**
         * Its own error field, so failures here leave the activity's errorMessage untouched.
         */
        private com.jalriren.tableup.models.Error errorMessage;

        redeemAutoClaimReward(Integer rewardId) {

            // The id is fixed for this task's single run.
            mRewardId = rewardId;
        }

        @Override
        protected void onPreExecute() {
            //let's setup progress dialog
            progressDialog = new ProgressDialog(context);
            // The dialog goes into the shared field that onPostExecute dismisses.
            progressDialog.setMessage("Redeeming...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> branchUrlParams = new HashMap<String, String>();
            // The endpoint is the base and prefix string resources followed by the redeem path.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantRewardMobileAPI/redeemAutoClaimReward";
            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder;
            builder = UriComponentsBuilder.fromUriString(url);
            // mRewardId must be non-null: toString runs here, before the try block.
            builder.queryParam("rewardId", mRewardId.toString());
            // userId is added only when a current user exists; without one the request carries the
            // reward id alone.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }

            // The Jackson converter maps the JSON response onto RewardRedemptionWrapperWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                Log.i("Rowan", "Inside calling URL is -- " + builder.build().toUriString());
                // The map is passed for URI template variables and is empty.
                RewardRedemptionWrapperWrapper rewardRedemptionWrapperWrapper = restTemplate.getForObject(builder.build().toUriString(), RewardRedemptionWrapperWrapper.class, branchUrlParams);

                if (rewardRedemptionWrapperWrapper != null) {

                    if (rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper() != null) {
                        // An error object inside the inner wrapper is kept for the dialog and
                        // makes the task fail.
                        if (rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage() != null) {
                            errorMessage = rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper().getErrorMessage();
                            return false;
                        }
                        else {
                            rewardRedemptionWrapperWrapper.getRewardRedemptionWrapper();

                            // An inner wrapper without an error counts as success.
                            return true;
                        }
                    }
                    else {
                        // A missing inner wrapper counts as failure, shown with the generic text.
                        return false;
                    }
                }
                else {
                    // A null outer wrapper counts as failure too.
                    return false;
                }

            } catch (HttpClientErrorException e) {
                // Every 4xx stores a fresh error object, with or without a text.
                errorMessage = new com.jalriren.tableup.models.Error();
                // 422 and 404 each get their own text; other client errors leave the message null,
                // so the generic text shows.
                if (e.getStatusCode().value() == 422) {
                    //they're already on the wait list
                    errorMessage.setMessage("You are already on the wait list.");
                }
                else if (e.getStatusCode().value() == 404) {
                    //error message for not finding any user with that email
                    errorMessage.setMessage("Sorry, no account with that email exists.  Please try again or tap the Register button.");
                }
                return false;
            } catch (Exception e) {
                // Other exceptions are treated as failure without a message.
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismisses the dialog the shared field holds.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success the dialog is only dismissed; this task does not reload the card.
            if (!success) {
                // A non-empty stored message is shown as it is; otherwise the generic try-again
                // text is used.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Asks the server to reset this block's card for the user; on success it starts a new card
     * fetch, so the screen shows the card as the server now has it.
     */
    public class resetPassportForUserTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Block id given at construction and sent as a query parameter.
         */
        private final Integer mRewardBlockId;
        /**
         * Its own error field, separate from the activity's errorMessage.
         */
        private com.jalriren.tableup.models.Error errorMessage;

        resetPassportForUserTask(Integer rewardBlockId) {

            // The id is fixed for this task's single run.
            mRewardBlockId = rewardBlockId;
        }

        @Override
        protected void onPreExecute() {
            //let's setup progress dialog
            progressDialog = new ProgressDialog(context);
            // The dialog goes into the shared field that onPostExecute dismisses.
            progressDialog.setMessage("Resetting...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> branchUrlParams = new HashMap<String, String>();
            // The endpoint is the base and prefix string resources followed by the reset path.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/userPassportCardMobileAPI/resetPassportForUser";
            RestTemplate restTemplate = new RestTemplate();

            UriComponentsBuilder builder;
            builder = UriComponentsBuilder.fromUriString(url);
            // mRewardBlockId must be non-null, because toString runs outside the try block.
            builder.queryParam("rewardBlockId", mRewardBlockId.toString());
            if (User.getCurrentUser(context) != null) {
                // userId is added only when a current user exists.
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }


            // The Jackson converter maps the JSON response onto PassportCardWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {

                // Any non-null wrapper is success; the card it carries is not stored, because the
                // fetch that follows reloads it.
                PassportCardWrapper passportCardWrapper = restTemplate.getForObject(builder.build().toUriString(), PassportCardWrapper.class);

                if (passportCardWrapper != null) {
                    return true;
                }
                else {
                    return false;
                }



            } catch (HttpClientErrorException e) {
                errorMessage = new com.jalriren.tableup.models.Error();
                // Only 404 gets a text; other client errors show the generic message.
                if (e.getStatusCode().value() == 404) {
                    //set the error message for already claimed item
                    errorMessage.setMessage("You already claimed this item.");
                }
                return false;
            } catch (Exception ex) {
                // Other exceptions are printed and treated as failure.
                System.out.println(ex.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The dismissal comes before the follow-up fetch starts, because that fetch's
            // onPreExecute stores a new dialog in the shared field.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Success reloads the card from the server rather than drawing from this response.
            if (success) {
                //we need to fetch the new card
                new getCardForUserAndRewardBlock().execute();
            } else {
                // A non-empty stored message is shown as it is; otherwise the generic try-again
                // text is used.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    }

}
