/*
 * Lists the reward blocks passed in the eligiblePointBlocks extra, using LoyaltyOptionAdapter and
 * the shared loyalty list layout.
 */
package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.jalriren.tableup.adapters.LoyaltyOptionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to earn points: each reward block's name and description.
 */
public class EarnPointsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_list);

        getSupportActionBar().setTitle("Earn Points");

        // The extra must be an ArrayList. It is copied into a List<Object> to match the adapter's
        // type, and a missing extra makes the copy constructor throw.
        List<Object> rewardBlocks = new ArrayList<Object>((ArrayList<?>) getIntent().getSerializableExtra("eligiblePointBlocks"));

        ListView earnPointsListView = (ListView) findViewById(R.id.loyaltyItemListView);
        earnPointsListView.setAdapter(new LoyaltyOptionAdapter(this, R.layout.app_option_list_item, rewardBlocks));
    }
}
