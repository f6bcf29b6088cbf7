/*
 * Reads the chosen slot (epoch milliseconds), party size, restaurant, optional table and optional
 * sheet notes from the launching intent, and shows a summary. The button posts these as a form to
 * the reservation endpoint through SendFormTask. A guest with no current user id is sent to
 * LoginActivity instead. On success, the reservation the server returns is described and handed to
 * finishWith with its confirmation number.
 */
package com.jalriren.tableup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.ReservationWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Books the time slot picked in ChooseReservationDate for the logged-in guest and shows it
 * confirmed.
 */
public class MakeReservationActivity extends AppCompatActivity {
    /**
     * These fields are filled from the intent in onCreate and read again by makeReservation when
     * it builds the form.
     */
    private Date selectedDate;
    private Integer partySize;
    private Integer restaurantId;
    private String selectedSheetNotes;
    private Integer tableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_reservation);

        Intent intent = getIntent();
        // A missing extra gives 0, the epoch start, rather than null.
        selectedDate = new Date(intent.getLongExtra("selectedDateMilli", 0));
        // These boxed extras are null when the caller did not put them. tableId and
        // selectedSheetNotes are optional.
        partySize = (Integer) intent.getSerializableExtra("partySize");
        restaurantId = (Integer) intent.getSerializableExtra("restaurantId");
        selectedSheetNotes = intent.getStringExtra("selectedSheetNotes");
        tableId = (Integer) intent.getSerializableExtra("tableId");

        ((TextView) findViewById(R.id.reservationTextView)).setText(describe(partySize, selectedDate));
        TextView sheetNotesTextView = (TextView) findViewById(R.id.sheetNotesTextView);
        if (selectedSheetNotes != null) {
            sheetNotesTextView.setText(selectedSheetNotes);
        } else {
            // With no notes the view is removed from the layout, so no empty line is left.
            sheetNotesTextView.setVisibility(View.GONE);
        }
    }

    private static String describe(Integer partySize, Date date) {
        // The formats use the default locale. A party of 4 at 7:30 in the evening gives "Table for
        // 4, <weekday>, <month> <day> at 7:30PM".
        return String.format("Table for %d, %s at %s", partySize, new SimpleDateFormat("EEE, MMM d").format(date), new SimpleDateFormat("h:mma").format(date));
    }

    /**
     * Called from the layout with the tapped View. Login is checked first because the form needs a
     * userId.
     */
    public void makeReservation(View view) {
        if (User.getCurrentUser(this) == null || User.getCurrentUser(this).getUserId() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        SendFormTask<ReservationWrapper> task = new SendFormTask<ReservationWrapper>(this, "/restaurantReservationMobileAPI/makeReservation", ReservationWrapper.class) {
            @Override
            protected void onSent(ReservationWrapper response) {
                // The text is built from the server's reservation rather than the local fields, so
                // the confirmation shows what was actually booked.
                finishWith("Reservation Confirmed", describe(response.getReservation().getPartySize(), response.getReservation().getTimeSlot())
                        + " is confirmed.\nConfirmation number: " + response.getReservation().getReservationId());
            }
        };
        // All fields are added before execute. timeSlot is sent as epoch milliseconds.
        task.form.add("userId", User.getCurrentUser(this).getUserId());
        task.form.add("restaurantId", String.valueOf(restaurantId));
        task.form.add("partySize", String.valueOf(partySize));
        task.form.add("timeSlot", String.valueOf(selectedDate.getTime()));
        // Absent optional fields are left out entirely. String.valueOf on a null Integer would
        // otherwise send the text "null".
        if (tableId != null)
            task.form.add("tableId", String.valueOf(tableId));
        if (selectedSheetNotes != null)
            task.form.add("sheetNotes", selectedSheetNotes);
        task.execute();
    }
}
