/*
 * Posts the logged-in user's id, the restaurant id and the typed card number to the gift card link
 * endpoint through SendFormTask. onSent hands the server's message to finishWith under the title
 * Gift Card Linked.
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
 * Links a gift card number to the logged-in guest's account at the restaurant.
 */
public class GiftCardActivity extends AppCompatActivity {
    private Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card);
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        setTitle(restaurant.getName());
    }

    public void linkGiftCard(View view) {
        SendFormTask<MessageWrapper> task = new SendFormTask<MessageWrapper>(this, "/giftCardMobileAPI/linkGiftCard", MessageWrapper.class) {
            @Override
            protected void onSent(MessageWrapper response) {
                finishWith("Gift Card Linked", response.getMessage());
            }
        };
        // Needs a current user, because getCurrentUser is dereferenced here without the null check
        // the feedback screen makes.
        task.form.add("userId", User.getCurrentUser(this).getUserId());
        task.form.add("restaurantId", String.valueOf(restaurant.getRestaurantId()));
        // The card number is sent exactly as typed; nothing here trims it or checks its format.
        task.form.add("cardNumber", ((EditText) findViewById(R.id.cardNumberEditText)).getText().toString());
        task.execute();
    }
}
