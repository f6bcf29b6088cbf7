package com.jalriren.tableup;

import android.os.Bundle;
import android.widget.TextView;

import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Reward;

/**
 * The reward of a finished passport or punch card, redeemed as RewardDetailActivity redeems a reward;
 * it costs no points, so the card's items stand where the points and balance would.
 */
public class MilestoneRewardDetailActivity extends RewardDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Reward reward = (Reward) getIntent().getSerializableExtra("reward");
        PassportCard passportCard = (PassportCard) getIntent().getSerializableExtra("passportCard");

        ((TextView) findViewById(R.id.rewardDescriptionTextView)).setText(reward.getRewardDescription());
        if (passportCard != null) {
            ((TextView) findViewById(R.id.rewardPointsTextView)).setText("(" + passportCard.getRewardBlock().getName() + ")");
            rewardBalanceTextView.setText("Your Passport: " + passportCard.getNumberOfItems() + " Items");
        }
    }
}
