/*
 * Collects a star rating and comments and posts them, with the restaurant id, to the feedback
 * endpoint through SendFormTask. Its onSent hands the server's message to finishWith. sendFeedback
 * takes a View, as a layout click handler does, and it relies on the restaurant extra read in
 * onCreate.
 */
package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.MessageWrapper;

/**
 * A rating and comments for the restaurant, sent to the server (with the user when logged in).
 */
public class FeedbackActivity extends AppCompatActivity {
    private Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        setTitle(restaurant.getName());
    }

    public void sendFeedback(View view) {
        SendFormTask<MessageWrapper> task = new SendFormTask<MessageWrapper>(this, "/feedbackMobileAPI/leaveFeedback", MessageWrapper.class) {
            @Override
            protected void onSent(MessageWrapper response) {
                finishWith("Thank You", response.getMessage());
            }
        };
        task.form.add("restaurantId", String.valueOf(restaurant.getRestaurantId()));
        // The rating is cast to an int, so 3.5 stars are sent as 3.
        task.form.add("rating", String.valueOf((int) ((RatingBar) findViewById(R.id.ratingBar)).getRating()));
        task.form.add("comments", ((EditText) findViewById(R.id.commentsEditText)).getText().toString());
        // userId is added only when there is a current user with an id, so feedback can go out
        // without a login.
        if (User.getCurrentUser(this) != null && User.getCurrentUser(this).getUserId() != null)
            task.form.add("userId", User.getCurrentUser(this).getUserId());
        task.execute();
    }
}
