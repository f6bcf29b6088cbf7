/*
 * Sends the logged-in guest's free-text preferences for the restaurant to the preference endpoint
 * through SendFormTask. onSent hands the server's message to finishWith under the title
 * Preferences Saved.
 */
package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.MessageWrapper;

/**
 * The logged-in guest's preferences for the restaurant (seating, drinks, occasions), sent to the server.
 */
public class GuestPreferencesActivity extends AppCompatActivity {
    private Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_preferences);
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        setTitle(restaurant.getName());
    }

    public void savePreferences(View view) {
        SendFormTask<MessageWrapper> task = new SendFormTask<MessageWrapper>(this, "/guestPreferenceMobileAPI/savePreferences", MessageWrapper.class) {
            @Override
            protected void onSent(MessageWrapper response) {
                finishWith("Preferences Saved", response.getMessage());
            }
        };
        // Needs a current user, since getCurrentUser is dereferenced without a null check.
        task.form.add("userId", User.getCurrentUser(this).getUserId());
        task.form.add("restaurantId", String.valueOf(restaurant.getRestaurantId()));
        // All preferences travel as one free-text field named preferences. The text is sent
        // untrimmed and may be empty.
        task.form.add("preferences", ((EditText) findViewById(R.id.preferencesEditText)).getText().toString());
        task.execute();
    }
}
