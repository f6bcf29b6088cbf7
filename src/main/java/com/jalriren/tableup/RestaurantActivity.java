/*
 * Fills the text views from the Restaurant passed in the intent, and adds a
 * RestaurantConnectFragment for that restaurant to connectContainer. The address shows as the
 * first line, then city, state and zip code.
 */
package com.jalriren.tableup;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalriren.tableup.fragments.RestaurantConnectFragment;
import com.jalriren.tableup.models.Restaurant;

/**
 * A restaurant's name, address, phone and about text, with its connect links below.
 */
public class RestaurantActivity extends AppCompatActivity implements RestaurantConnectFragment.OnFragmentInteractionListener {
    private Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);

        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        setTitle(restaurant.getName());

        ((TextView) findViewById(R.id.restaurantNameTextView)).setText(restaurant.getName());
        ((TextView) findViewById(R.id.addressTextView)).setText(restaurant.getAddress1() + "\n" + restaurant.getCityName() + ", " + restaurant.getState() + " " + restaurant.getZipcode());
        ((TextView) findViewById(R.id.phoneTextView)).setText(restaurant.getPhoneNumber());
        ((TextView) findViewById(R.id.aboutTextView)).setText(restaurant.getAbout());

        // Added only on a fresh start. After recreation the fragment manager restores the
        // fragment, and a second add would put a duplicate in connectContainer.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.connectContainer, RestaurantConnectFragment.newInstance(restaurant))
                    .commit();
        }
    }

    /**
     * Required by RestaurantConnectFragment.OnFragmentInteractionListener. No interaction is
     * handled.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
