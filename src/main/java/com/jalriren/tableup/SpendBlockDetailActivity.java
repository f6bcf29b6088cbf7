package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.Ticket;

/**
 * A spend-based block on a check: its multiplier and the points the check earns with it.
 */
public class SpendBlockDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spend_block_detail);

        RewardBlock rewardBlock = (RewardBlock) getIntent().getSerializableExtra("rewardBlock");
        Restaurant restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        Ticket ticket = (Ticket) getIntent().getSerializableExtra("ticket");

        getSupportActionBar().setTitle(restaurant.getName());

        // As the check's block row counts them: the loyalty total in dollars times the multiplier,
        // any fraction rounded up.
        double points = 0.0;
        if (ticket.getLoyaltyTotal() != null && rewardBlock.getMultiplier() != null) {
            points = (ticket.getLoyaltyTotal() / 100.0) * rewardBlock.getMultiplier();
        }

        ((TextView) findViewById(R.id.rewardBlockNameTextView)).setText(rewardBlock.getName());
        ((TextView) findViewById(R.id.blockDescriptionTextView)).setText(rewardBlock.getRewardBlockDescription());
        ((TextView) findViewById(R.id.multiplierTextView)).setText(rewardBlock.getMultiplier() + "x points for every dollar spent");
        ((TextView) findViewById(R.id.pointsTextView)).setText("This check earns " + (int) Math.ceil(points) + " Points");
    }
}
