/*
 * Turns the UserOffer list from the intent into offer-type LoyaltyOption rows and shows them in
 * the shared loyalty list layout.
 */
package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.jalriren.tableup.adapters.LoyaltyOptionAdapter;
import com.jalriren.tableup.models.LoyaltyOption;
import com.jalriren.tableup.models.UserOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's offers: each one's name and description.
 */
public class UserOffersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_list);

        getSupportActionBar().setTitle("My Offers");

        List<Object> offerOptions = new ArrayList<Object>();
        // The list holds Object because LoyaltyOptionAdapter takes a List<Object>. Each offer
        // keeps only its name and description.
        for (UserOffer userOffer : (ArrayList<UserOffer>) getIntent().getSerializableExtra("userOffers")) {
            offerOptions.add(new LoyaltyOption(userOffer.getName(), userOffer.getDescription(), LoyaltyOption.LoyaltyOptionType.LoyaltyOptionTypeOffer));
        }

        ListView userOffersListView = (ListView) findViewById(R.id.loyaltyItemListView);
        userOffersListView.setAdapter(new LoyaltyOptionAdapter(this, R.layout.app_option_list_item, offerOptions));
    }
}
