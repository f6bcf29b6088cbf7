/*
 * Shows a passport card's item count against each milestone of its reward block, in order of the
 * items each milestone needs. Any milestone the count has reached can be opened for redemption.
 * The milestones are copied and sorted once in onCreate, and the rows are built in that same
 * order, so the click handler can index rewardMilestones by row position. The reward, restaurant,
 * card and current ticket go on to MilestoneRewardDetailActivity.
 */
package com.jalriren.tableup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.tableup.adapters.LoyaltyOptionAdapter;
import com.jalriren.tableup.models.LoyaltyOption;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.RewardMilestone;
import com.jalriren.tableup.models.Ticket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A passport's progress: the card's items against each milestone of the block. A milestone the card
 * has reached opens its reward for redemption.
 */
public class PassportDetailActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private PassportCard passportCard;
    private Ticket currentTicket;
    private List<RewardMilestone> rewardMilestones;
    /**
     * Stays 0 when there is no card or no count, so every milestone shows as still needed.
     */
    private int cardItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_detail);

        context = this;

        Intent intent = getIntent();
        RewardBlock rewardBlock = (RewardBlock) intent.getSerializableExtra("rewardBlock");
        restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
        passportCard = (PassportCard) intent.getSerializableExtra("passportCard");
        currentTicket = (Ticket) intent.getSerializableExtra("currentTicket");

        if (passportCard != null && passportCard.getNumberOfItems() != null) {
            cardItems = passportCard.getNumberOfItems();
        }

        getSupportActionBar().setTitle("Passport");
        ((TextView) findViewById(R.id.passportNameTextView)).setText(rewardBlock.getName());
        ((TextView) findViewById(R.id.descriptionTextView)).setText(rewardBlock.getRewardBlockDescription());
        ((TextView) findViewById(R.id.itemCountTextView)).setText("You Have " + cardItems + " Items");

        // The list is copied before sorting so the block's own list keeps its order.
        rewardMilestones = new ArrayList<RewardMilestone>(rewardBlock.getRewardMilestones());
        Collections.sort(rewardMilestones, new Comparator<RewardMilestone>() {
            public int compare(RewardMilestone m1, RewardMilestone m2) {
                // Sorted ascending by items required. A milestone with a null count would throw
                // here.
                return m1.getNumberOfItems().compareTo(m2.getNumberOfItems());
            }
        });

        List<Object> milestoneOptions = new ArrayList<Object>();
        for (RewardMilestone rewardMilestone : rewardMilestones) {
            String status;
            // Example: with 7 items, milestones of 5 and 10 read "5 items: Finished! Tap to
            // redeem" and "10 items: you need 3 more".
            if (cardItems >= rewardMilestone.getNumberOfItems()) {
                status = rewardMilestone.getNumberOfItems() + " items: Finished! Tap to redeem";
            }
            else {
                status = rewardMilestone.getNumberOfItems() + " items: you need " + (rewardMilestone.getNumberOfItems() - cardItems) + " more";
            }
            milestoneOptions.add(new LoyaltyOption(rewardMilestone.getReward().getName(), status, null));
        }

        ListView milestoneListView = (ListView) findViewById(R.id.milestoneListView);
        milestoneListView.setAdapter(new LoyaltyOptionAdapter(context, R.layout.app_option_list_item, milestoneOptions));
        milestoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match because the options were added in rewardMilestones order.
                RewardMilestone rewardMilestone = rewardMilestones.get(position);
                // Taps on milestones not yet reached do nothing.
                if (cardItems >= rewardMilestone.getNumberOfItems()) {
                    Intent milestoneIntent = new Intent(context, MilestoneRewardDetailActivity.class);
                    milestoneIntent.putExtra("reward", rewardMilestone.getReward());
                    milestoneIntent.putExtra("restaurant", restaurant);
                    milestoneIntent.putExtra("passportCard", passportCard);
                    milestoneIntent.putExtra("ticket", currentTicket);
                    startActivity(milestoneIntent);
                }
            }
        });
    }
}
