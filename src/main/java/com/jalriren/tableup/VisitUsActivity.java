/*
 * Shows the restaurant's wait state and routes the two buttons. onCreate shows the estimated wait
 * or a closed notice, and hides the reservation button when no way to reserve exists.
 * makeReservation then picks the in-app or web path. joinWaitList runs a chain of checks in which
 * the first one that holds decides the outcome.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;

/**
 * The restaurant's current wait, making a reservation (in the app or on the restaurant's
 * reservations site) and joining the wait list.
 */
public class VisitUsActivity extends AppCompatActivity {
    private Restaurant restaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_us);

        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        setTitle(restaurant.getName());
        ((TextView) findViewById(R.id.restaurantNameTextView)).setText(restaurant.getName());

        TextView waitTextView = (TextView) findViewById(R.id.waitTextView);
        // A null open flag is treated as closed here.
        if (restaurant.getIsOpen() != null && restaurant.getIsOpen()) {
            waitTextView.setText("Current wait: " + restaurant.calculatedEstimatedWait());
            waitTextView.setTextColor(getResources().getColor(R.color.success_font_color));
        } else {
            waitTextView.setText(R.string.kitchen_closed);
            waitTextView.setTextColor(getResources().getColor(R.color.error_font_color));
        }

        // The button stays visible when either online flag is set or a non-empty external URL
        // exists, which are the cases makeReservation can serve.
        if (!restaurant.getIsUserOnlineReservationsEnabled() && !restaurant.getIsAdvancedOnlineReservationEnabled()
                && (restaurant.getExternalReservationsURL() == null || restaurant.getExternalReservationsURL().length() == 0)) {
            findViewById(R.id.makeReservationButton).setVisibility(View.GONE);
        }
    }

    public void makeReservation(View view) {
        // Either online flag wins over an external URL; the web page opens only when both flags
        // are off.
        if (restaurant.getIsUserOnlineReservationsEnabled() || restaurant.getIsAdvancedOnlineReservationEnabled()) {
            Intent intent = new Intent(this, ChooseReservationDate.class);
            intent.putExtra("restaurant", restaurant);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            // With CLEAR_TOP, if a WebActivity is already in this task, the activities above it
            // are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url", restaurant.getExternalReservationsURL());
            startActivity(intent);
        }
    }

    /**
     * The checks of the restaurant list's joinWaitlistLogic, in the same order.
     */
    public void joinWaitList(View view) {
        if (!restaurant.getIsOpen()) {
            showMessage("The Kitchen is Closed", "Joining the wait list isn't available because the kitchen is currently closed.");
        } else if (restaurant.getEstimatedWait() != null && restaurant.getEstimatedWait() == 0) {
            showMessage("Currently No Wait", "But we don't know how long that will last.  Stop by soon!");
        } else if (!restaurant.getIsWaitListOnlineReservationsEnabled()) {
            showMessage("Visit The Restaurant", "Joining the wait list online is currently not allowed, so stop by the restaurant!");
        } else if (User.getCurrentUser(this) == null || User.getCurrentUser(this).getUserId() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (!User.getCurrentUser(this).getPhoneNumberVerified()) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else {
            Intent intent = new Intent(this, JoinWaitListActivity.class);
            intent.putExtra("restaurant", restaurant);
            startActivity(intent);
        }
    }

    /**
     * OK only closes the dialog; the activity stays open.
     */
    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
}
