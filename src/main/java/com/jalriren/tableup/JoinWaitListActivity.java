/*
 * Posts the user, the restaurant, the party size and the notes to the wait list endpoint through
 * SendFormTask. On success it shows the place in line and estimated wait from the response and
 * disables the join button. A 422 status is turned into an already-on-the-wait-list message before
 * the task's own result handling runs.
 */
package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalriren.tableup.models.Error;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.WaitListWrapper;

/**
 * Puts the logged-in guest's party on the restaurant's wait list and shows the place in line and
 * the estimated wait the server gives.
 */
public class JoinWaitListActivity extends AppCompatActivity {
    private Restaurant restaurant;
    private Spinner partySpinner;
    private EditText notesEditText;
    private TextView placeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_wait_list);

        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        setTitle(restaurant.getName());
        ((TextView) findViewById(R.id.restaurantNameTextView)).setText(restaurant.getName());

        partySpinner = (Spinner) findViewById(R.id.partySpinner);
        // Preselects position 1, which by the position-plus-one rule below is a party of 2.
        partySpinner.setSelection(1);
        notesEditText = (EditText) findViewById(R.id.notesEditText);
        placeTextView = (TextView) findViewById(R.id.placeTextView);
    }

    public void joinWaitList(View view) {
        SendFormTask<WaitListWrapper> task = new SendFormTask<WaitListWrapper>(this, "/waitListMobileAPI/joinWaitList", WaitListWrapper.class) {
            @Override
            protected void onPostExecute(Boolean success) {
                // statusCode and errorMessage belong to SendFormTask. The replacement message is
                // set before super.onPostExecute is called, so it is in place when that handling
                // runs.
                if (statusCode == 422) {
                    //they're already on the wait list
                    errorMessage = new Error();
                    errorMessage.setMessage("You are already on the wait list.");
                }
                super.onPostExecute(success);
            }

            @Override
            protected void onSent(WaitListWrapper response) {
                // For example, place 3 and wait 20 show "You are number 3 in line." with
                // "Estimated wait: 20 minutes." on a second line.
                placeTextView.setText(String.format("You are number %d in line.\nEstimated wait: %d minutes.",
                        response.getWaitList().getPlaceInLine(), response.getWaitList().getEstimatedWait()));
                placeTextView.setVisibility(View.VISIBLE);
                // Disabling the button stops a second join from this screen once one has
                // succeeded.
                findViewById(R.id.joinButton).setEnabled(false);
            }
        };
        // Needs a current user, since getCurrentUser is dereferenced without a null check.
        task.form.add("userId", User.getCurrentUser(this).getUserId());
        task.form.add("restaurantId", String.valueOf(restaurant.getRestaurantId()));
        // people_array lists the sizes in order from 1
        task.form.add("partySize", String.valueOf(partySpinner.getSelectedItemPosition() + 1));
        task.form.add("notes", notesEditText.getText().toString());
        task.execute();
    }
}
