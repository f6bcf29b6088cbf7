/*
 * Lets the user pick a party size, day and time for a restaurant reservation, asks a REST service
 * which times are open near that choice, and passes a chosen slot to MakeReservationActivity.
 * onCreate builds half-hour time lists and daily date lists, binds them to spinners and sets
 * defaults. Every spinner change recomputes the selection fields from all three spinner positions
 * and updates the summary button, which shows or hides the spinner panel. The availability button
 * runs checkAvailableReservationsTask, whose background step reads those fields and stores the
 * parsed result or an Error in activity fields that onPostExecute then reads on the UI thread.
 * showAvailableTimes maps up to five returned slots onto buttons and records them in timeSlots,
 * which the shared button listener reads to build the next screen's intent.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalriren.tableup.models.Error;
import com.jalriren.tableup.models.ReservationAvailableTimeReturn;
import com.jalriren.tableup.models.ReservationAvailableTimeReturnWrapper;
import com.jalriren.tableup.models.ReservationReturnTimeSlot;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RoomObject;
import com.jalriren.tableup.models.TableTimeSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ChooseReservationDate extends AppCompatActivity {
    private Spinner partySpinner;
    private Spinner dateSpinner;
    private Spinner timeSpinner;
    private Button partyDateButton;
    private TextView noReservationLabel;
    private TextView restaurantPolicyLabel;
    private Button pleaseCallButton;
    Button checkAvailabilityButton;

    /**
     * Party-size labels from the people_array resource, indexed by party spinner position, so they
     * must hold the same entries in the same order as that spinner.
     */
    List<String> people;
    /**
     * The date and string lists are parallel: index i of a date list is shown as index i of its
     * string list, so one spinner position indexes both.
     */
    List<Date> timeSlotDates;
    List<String> timeSlotStrings;
    List<Date> daySlotDates;
    List<String> daySlotStrings;
    private Restaurant restaurant;

    private ProgressDialog progressDialog;
    private Integer responseCode;
    /**
     * Set by the background task on failure and read in onPostExecute; cleared in onPreExecute so
     * an earlier error is not shown again.
     */
    private Error errorMessage;

    /**
     * Whether the spinner panel is shown; starts false to match the panel starting GONE, and flips
     * on each tap of partyDateButton.
     */
    private boolean showingDatePicker;
    private String selectedPartyString;
    private String selectedDayString;
    private String selectedTimeString;
    /**
     * selectedDateTime supplies only the hour and minute for the query, while selectedDate
     * supplies the day; a slot button later overwrites selectedDate with the slot's exact time
     * before it is passed on.
     */
    private Date selectedDateTime;
    private Date selectedDate;

    private Button timeSlot1Button;
    private Button timeSlot2Button;
    private Button timeSlot3Button;
    private Button timeSlot4Button;
    private Button timeSlot5Button;
    LinearLayout timeSlotButtonsLayout;
    LinearLayout spinnerLayout;

    /**
     * Time of the slot last placed on each button; a null value makes that button's click do
     * nothing.
     */
    private Date timeSlotDate1;
    private Date timeSlotDate2;
    private Date timeSlotDate3;
    private Date timeSlotDate4;
    private Date timeSlotDate5;

    private ReservationAvailableTimeReturn reservationAvailableTimeReturn;
    private ReservationReturnTimeSlot returnTimeSlot;
    /**
     * Keys 1 to 5 match the slot buttons; a new map is made on every showAvailableTimes call, so
     * slots from an earlier search are dropped.
     */
    private HashMap<Integer, TableTimeSlot> timeSlots;

    /**
     * Party spinner position plus one, e.g. the default position 1 gives 2.
     */
    private Integer partySize;

    private String selectedSheetNotes;
    private RoomObject selectedTable;

    /**
     * The activity itself, kept so the anonymous listeners and the AsyncTask can build dialogs and
     * intents.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_reservation_date);
        context = this;
        showingDatePicker = false;

        partySpinner = (Spinner) findViewById(R.id.partySpinner);
        dateSpinner = (Spinner) findViewById(R.id.dateSpinner);
        timeSpinner = (Spinner) findViewById(R.id.timeSpinner);
        partyDateButton = (Button) findViewById(R.id.datePartyButton);
        timeSlot1Button = (Button) findViewById(R.id.timeSlot1Button);
        timeSlot2Button = (Button) findViewById(R.id.timeSlot2Button);
        timeSlot3Button = (Button) findViewById(R.id.timeSlot3Button);
        timeSlot4Button = (Button) findViewById(R.id.timeSlot4Button);
        timeSlot5Button = (Button) findViewById(R.id.timeSlot5Button);

        pleaseCallButton = (Button) findViewById(R.id.pleaseCallButton);
        noReservationLabel = (TextView) findViewById(R.id.noReservationLabel);
        restaurantPolicyLabel = (TextView) findViewById(R.id.restaurantPolicyLabel);
        timeSlotButtonsLayout = (LinearLayout) findViewById(R.id.timeSlotButtonsLayout);
        spinnerLayout = (LinearLayout) findViewById(R.id.spinnerLayout);
        checkAvailabilityButton = (Button) findViewById(R.id.checkAvailabilityButton);

        // Result and call widgets start hidden; they are shown only after a search, or for the
        // policy label when policy text exists.
        timeSlotButtonsLayout.setVisibility(View.GONE);
        spinnerLayout.setVisibility(View.GONE);
        pleaseCallButton.setVisibility(View.GONE);
        noReservationLabel.setVisibility(View.GONE);
        restaurantPolicyLabel.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Must be supplied by the launching intent: the restaurant is dereferenced below without a
        // null check.
        restaurant = (Restaurant) intent.getSerializableExtra("restaurant");

        // time slots cover today from midnight to the next midnight, days run three months ahead
        Date now = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(now);
        // Clearing every field below the day moves cal to local midnight today, which becomes the
        // first time slot.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date beginDate = cal.getTime();

        // One day-of-year higher gives the next midnight; the calendar is lenient by default, so
        // on the last day of the year the value rolls over into January of the next year.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(GregorianCalendar.DAY_OF_YEAR) + 1);
        Date endDate = cal.getTime();

        // Three months after the next midnight, used as the last day entry.
        cal.add(Calendar.MONTH, 3);
        Date endDate2 = cal.getTime();

        String[] peopleArray = getResources().getStringArray(R.array.people_array);
        people = new ArrayList<String>(Arrays.asList(peopleArray));

        // On a day without a clock change this yields 49 entries, midnight through the following
        // midnight in half-hour steps, so index 48 is the next midnight.
        timeSlotDates = generateTimeSlotArray(beginDate, endDate);
        timeSlotStrings = generateTimeSlotStrings(timeSlotDates);
        // Days start from now rather than midnight, so every entry but the last keeps the current
        // time of day; only the last entry is a midnight.
        daySlotDates = generateDaySlotArray(now, endDate2);
        daySlotStrings = generateDaySlotStrings(daySlotDates);

        ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeSlotStrings);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);

        ArrayAdapter<String> daySlotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, daySlotStrings);
        daySlotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(daySlotAdapter);

        // default selections on the spinners
        partySpinner.setSelection(1);
        dateSpinner.setSelection(0);
        // Position 38 is 38 × 30 = 1140 minutes after midnight, shown as 7:00PM; party position 1
        // gives a party of 2.
        timeSpinner.setSelection(38);

        // Computed here so the fields hold valid values before any listener runs or the
        // availability button is tapped.
        partySize = partySpinner.getSelectedItemPosition() + 1;
        selectedDate = daySlotDates.get(dateSpinner.getSelectedItemPosition());
        selectedDateTime = timeSlotDates.get(timeSpinner.getSelectedItemPosition());

        // Uses the same indexes as the setSelection calls above; changing a default means changing
        // both places.
        selectedPartyString = people.get(1);
        selectedDayString = daySlotStrings.get(0);
        selectedTimeString = timeSlotStrings.get(38);
        partyDateButton.setText(String.format("Table for %s, %s at %s", selectedPartyString, selectedDayString, selectedTimeString));
        // The policy text is shown only when it is non-null and non-empty.
        if (restaurant.getReservationMadeOnlinePolicy() != null && restaurant.getReservationMadeOnlinePolicy().length() > 0) {
            restaurantPolicyLabel.setVisibility(View.VISIBLE);
            restaurantPolicyLabel.setText(restaurant.getReservationMadeOnlinePolicy());
        }
        pleaseCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + restaurant.getPhoneNumber()));    //this is the phone number calling
                startActivity(callIntent);  //opens the dialer with the number
            }
        });

        // Each of the three spinner listeners recomputes every selection from all three current
        // positions, so the summary stays correct whichever spinner changes.
        partySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                partySize = partySpinner.getSelectedItemPosition() + 1;
                selectedDate = daySlotDates.get(dateSpinner.getSelectedItemPosition());
                selectedDateTime = timeSlotDates.get(timeSpinner.getSelectedItemPosition());

                selectedPartyString = people.get(partySpinner.getSelectedItemPosition());
                selectedDayString = daySlotStrings.get(dateSpinner.getSelectedItemPosition());
                selectedTimeString = timeSlotStrings.get(timeSpinner.getSelectedItemPosition());
                partyDateButton.setText(String.format("Table for %s, %s at %s", selectedPartyString, selectedDayString, selectedTimeString));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                partySize = partySpinner.getSelectedItemPosition() + 1;
                selectedDate = daySlotDates.get(dateSpinner.getSelectedItemPosition());
                selectedDateTime = timeSlotDates.get(timeSpinner.getSelectedItemPosition());

                selectedPartyString = people.get(partySpinner.getSelectedItemPosition());
                selectedDayString = daySlotStrings.get(dateSpinner.getSelectedItemPosition());
                selectedTimeString = timeSlotStrings.get(timeSpinner.getSelectedItemPosition());
                partyDateButton.setText(String.format("Table for %s, %s at %s", selectedPartyString, selectedDayString, selectedTimeString));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                partySize = partySpinner.getSelectedItemPosition() + 1;
                selectedDate = daySlotDates.get(dateSpinner.getSelectedItemPosition());
                selectedDateTime = timeSlotDates.get(timeSpinner.getSelectedItemPosition());

                selectedPartyString = people.get(partySpinner.getSelectedItemPosition());
                selectedDayString = daySlotStrings.get(dateSpinner.getSelectedItemPosition());
                selectedTimeString = timeSlotStrings.get(timeSpinner.getSelectedItemPosition());
                partyDateButton.setText(String.format("Table for %s, %s at %s", selectedPartyString, selectedDayString, selectedTimeString));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Only shows or hides the spinner panel; it does not start a search.
        partyDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showingDatePicker = !showingDatePicker;
                if (showingDatePicker) {
                    spinnerLayout.setVisibility(View.VISIBLE);

                } else {
                    spinnerLayout.setVisibility(View.GONE);
                }
            }
        });

        checkAvailabilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task on each click, since an AsyncTask instance can be executed only once.
                new checkAvailableReservationsTask().execute();
            }
        });

        timeSlot1Button.setOnClickListener(timeSlotButtonListener);
        timeSlot2Button.setOnClickListener(timeSlotButtonListener);
        timeSlot3Button.setOnClickListener(timeSlotButtonListener);
        timeSlot4Button.setOnClickListener(timeSlotButtonListener);
        timeSlot5Button.setOnClickListener(timeSlotButtonListener);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_reservation_date, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // creates time slots every half hour
    private List<Date> generateTimeSlotArray(Date beginDate, Date endDate) {
        // Begin is always first and end always last; the loop adds each half-hour step strictly
        // before end, so a step landing exactly on end is not added twice. E.g. 00:00 to 01:00
        // gives 00:00, 00:30, 01:00.
        List<Date> ret = new ArrayList<>();
        ret.add(beginDate);
        // 30 * 60 * 1000 = 1,800,000 ms; steps add fixed milliseconds rather than calendar fields.
        Date nextDate = new Date(beginDate.getTime() + 30 * 60 * 1000);
        while (nextDate.compareTo(endDate) < 0) {
            ret.add(nextDate);
            nextDate = new Date(nextDate.getTime() + 30 * 60 * 1000);
        }
        ret.add(endDate);
        return ret;
    }

    private List<String> generateTimeSlotStrings(List<Date> timeSlotArray) {
        List<String> ret = new ArrayList<>();
        // h:mma gives a 12-hour label such as 7:00PM or 12:30AM.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma");

        for (Date timeSlot : timeSlotArray) {
            ret.add(sdf.format(timeSlot));
        }
        return ret;
    }

    // creates one entry per day between the two dates
    private List<Date> generateDaySlotArray(Date beginDate, Date endDate) {
        List<Date> ret = new ArrayList<>();
        // As with the time list, begin is first and end is last; each step is a fixed 86,400,000
        // ms, which still fits in int arithmetic.
        ret.add(beginDate);
        Date nextDate = new Date(beginDate.getTime() + 24 * 60 * 60 * 1000);
        while (nextDate.compareTo(endDate) < 0) {
            ret.add(nextDate);
            nextDate = new Date(nextDate.getTime() + 24 * 60 * 60 * 1000);
        }
        ret.add(endDate);
        return ret;
    }

    private List<String> generateDaySlotStrings(List<Date> daySlotArray) {
        List<String> ret = new ArrayList<>();
        // EEE, MMM d gives a short weekday, month and day label such as Mon, Jan 5.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d");

        for (Date daySlot : daySlotArray) {
            ret.add(sdf.format(daySlot));
        }
        return ret;
    }

    /**
     * Shared by all five slot buttons; the view id picks the button and its matching date field.
     */
    private View.OnClickListener timeSlotButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays 0 when the id matches no case or that button's date is null, and then the
            // click does nothing.
            int slotNumber = 0;
            switch (view.getId()) {
                case R.id.timeSlot1Button:
                    if (timeSlotDate1 != null) {
                        selectedDate = timeSlotDate1;
                        slotNumber = 1;
                    }
                    break;
                case R.id.timeSlot2Button:
                    if (timeSlotDate2 != null) {
                        selectedDate = timeSlotDate2;
                        slotNumber = 2;
                    }
                    break;
                case R.id.timeSlot3Button:
                    if (timeSlotDate3 != null) {
                        selectedDate = timeSlotDate3;
                        slotNumber = 3;
                    }
                    break;
                case R.id.timeSlot4Button:
                    if (timeSlotDate4 != null) {
                        selectedDate = timeSlotDate4;
                        slotNumber = 4;
                    }
                    break;
                case R.id.timeSlot5Button:
                    if (timeSlotDate5 != null) {
                        selectedDate = timeSlotDate5;
                        slotNumber = 5;
                    }
                    break;
            }

            if (slotNumber > 0) {
                // slotNumber matches a key written by showAvailableTimes. Only enabled buttons receive
                // clicks, and a button is enabled only after its slot was stored under that key.
                TableTimeSlot selected = timeSlots.get(slotNumber);
                // The next screen gets the slot time as epoch milliseconds, the party size and the
                // restaurant id; notes and table id are added only when the slot has them.
                Intent intent = new Intent(context, MakeReservationActivity.class);
                intent.putExtra("selectedDateMilli", selectedDate.getTime());
                intent.putExtra("partySize", partySize);
                intent.putExtra("restaurantId", restaurant.getRestaurantId());

                if (selected.getSheetNotes() != null)
                    intent.putExtra("selectedSheetNotes", selected.getSheetNotes());

                if (selected.getTable() != null)
                    intent.putExtra("tableId", selected.getTable().getRoomObjectId());

                startActivity(intent);
                // Closing this screen means going back from the reservation screen does not return
                // here.
                finish();
            }
        }
    };

    /**
     * Runs the availability query off the UI thread; data and errors reach the UI thread through
     * activity fields, and the Boolean result only signals success.
     */
    public class checkAvailableReservationsTask extends AsyncTask<Void, Void, Boolean> {

        protected void onPreExecute() {
            errorMessage = null;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching...");

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Empty map passed as URI variables; the query string is already fully built, so
            // nothing is substituted.
            Map<String, Object> vars = new HashMap<String, Object>();
            Calendar cal = Calendar.getInstance();
            // Only the hour and minute come from the time spinner's Date; the day comes from
            // selectedDate below.
            cal.setTime(selectedDateTime);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/restaurantReservationMobileAPI/availableReservationTimes";

            RestTemplate restTemplate = new RestTemplate();
            // The date is sent with the device's zone offset appended in Z form, such as -0500.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            builder.queryParam("date", sdf.format(selectedDate));
            builder.queryParam("partySize", partySize);
            builder.queryParam("restaurantId", restaurant.getRestaurantId());
            builder.queryParam("timeHour", hour);
            builder.queryParam("timeMinute", minute);
            builder.queryParam("seatingStatus", "2");
            // Adds a Jackson converter so the JSON body can be mapped onto the wrapper class.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {
                ReservationAvailableTimeReturnWrapper response = restTemplate.getForObject(builder.build().toUriString(), ReservationAvailableTimeReturnWrapper.class, vars);

                if (response != null) {
                    // If error, gets parsed automatically into Error model
                    reservationAvailableTimeReturn = response.getReservationAvailableTimes();
                    // Success needs the available-times part; a response with neither it nor an
                    // error falls through to the final return false with no message, which gives
                    // the generic dialog.
                    if (reservationAvailableTimeReturn != null) {
                        return true;
                    } else if (response.getError() != null) {
                        errorMessage = response.getError();
                        return false;
                    }
                } else {
                    // Something went wrong
                    return false;
                }
            } catch (HttpClientErrorException e) {
                // HttpClientErrorException covers 4xx statuses; only 422 and 404 get a message,
                // and any other leaves the message null so the generic dialog appears.
                errorMessage = new Error();
                if (e.getStatusCode().value() == 422) {
                    errorMessage.setMessage("You are already on the wait list.");
                } else if (e.getStatusCode().value() == 404) {
                    errorMessage.setMessage("Sorry, no account with that email exists.  Please try again or tap the Register button.");
                }
                return false;
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismissed first so the progress dialog does not stay over the results or the alert.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                showAvailableTimes();
            } else {
                // The server or status message is shown when present; otherwise a fixed text is
                // used.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage(errorMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            }).show();
                }

            }

        }
    }

    /**
     * Resets all five buttons to a disabled placeholder, then walks the returned list by position:
     * entry i fills button i + 1 when it has a time, entries past the fifth are ignored, and
     * entries without a time leave their button disabled. E.g. times [null, 6:30PM, 7:00PM] leave
     * button 1 empty and fill buttons 2 and 3 under keys 2 and 3.
     */
    private void showAvailableTimes() {
        if (reservationAvailableTimeReturn != null) {
            returnTimeSlot = reservationAvailableTimeReturn.getReturnTimeSlots();

            timeSlotButtonsLayout.setVisibility(View.VISIBLE);
            // Shown again here because an earlier search with no slots hides the policy label.
            if (restaurant.getReservationMadeOnlinePolicy() != null && restaurant.getReservationMadeOnlinePolicy().length() > 0)
                restaurantPolicyLabel.setVisibility(View.VISIBLE);
            SimpleDateFormat sf = new SimpleDateFormat("h:mma");

            // fill the five buttons from the returned time slots in order
            timeSlots = new HashMap<>();
            timeSlot1Button.setVisibility(View.VISIBLE);
            timeSlot2Button.setVisibility(View.VISIBLE);
            timeSlot3Button.setVisibility(View.VISIBLE);
            timeSlot4Button.setVisibility(View.VISIBLE);
            timeSlot5Button.setVisibility(View.VISIBLE);
            timeSlot1Button.setText("--:--");
            timeSlot1Button.setEnabled(false);
            timeSlot2Button.setText("--:--");
            timeSlot2Button.setEnabled(false);
            timeSlot3Button.setText("--:--");
            timeSlot3Button.setEnabled(false);
            timeSlot4Button.setText("--:--");
            timeSlot4Button.setEnabled(false);
            timeSlot5Button.setText("--:--");
            timeSlot5Button.setEnabled(false);
            // i counts every entry, with or without a time, so button positions follow list
            // positions rather than the count of usable slots.
            int i = 0;
            boolean noSlots = true;
            for (TableTimeSlot tts : returnTimeSlot.getTimeSlots()) {
                if (tts.getTimeSlot() != null) {
                    // Any slot with a time clears the no-slot state left by an earlier search.
                    pleaseCallButton.setVisibility(View.GONE);
                    noReservationLabel.setVisibility(View.GONE);
                    noSlots = false;
                    Date timeSlot = tts.getTimeSlot();
                    String timeSlotString = sf.format(timeSlot);
                    if (i == 0) {
                        timeSlot1Button.setText(timeSlotString);
                        timeSlot1Button.setEnabled(true);
                        timeSlotDate1 = timeSlot;
                        timeSlots.put(1, tts);
                    } else if (i == 1) {
                        timeSlot2Button.setText(timeSlotString);
                        timeSlot2Button.setEnabled(true);
                        timeSlotDate2 = timeSlot;
                        timeSlots.put(2, tts);
                    } else if (i == 2) {
                        timeSlot3Button.setText(timeSlotString);
                        timeSlot3Button.setEnabled(true);
                        timeSlotDate3 = timeSlot;
                        timeSlots.put(3, tts);
                    } else if (i == 3) {
                        timeSlot4Button.setText(timeSlotString);
                        timeSlot4Button.setEnabled(true);
                        timeSlotDate4 = timeSlot;
                        timeSlots.put(4, tts);
                    } else if (i == 4) {
                        timeSlot5Button.setText(timeSlotString);
                        timeSlot5Button.setEnabled(true);
                        timeSlotDate5 = timeSlot;
                        timeSlots.put(5, tts);
                    }
                } else {
                    // Repeats the placeholder state set above, so an entry without a time always
                    // leaves its button disabled.
                    if (i == 2) {
                        timeSlot3Button.setText("--:--");
                        timeSlot3Button.setEnabled(false);
                    } else if (i == 0) {
                        timeSlot1Button.setText("--:--");
                        timeSlot1Button.setEnabled(false);
                    } else if (i == 1) {
                        timeSlot2Button.setText("--:--");
                        timeSlot2Button.setEnabled(false);
                    } else if (i == 3) {
                        timeSlot4Button.setText("--:--");
                        timeSlot4Button.setEnabled(false);
                    } else if (i == 4) {
                        timeSlot5Button.setText("--:--");
                        timeSlot5Button.setEnabled(false);
                    }
                }
                i++;
            }

            // True when the list was empty or every entry lacked a time; then the slot area and
            // policy are hidden and the no-reservation label is shown.
            if (noSlots) {
                timeSlotButtonsLayout.setVisibility(View.GONE);
                timeSlot1Button.setVisibility(View.GONE);
                timeSlot2Button.setVisibility(View.GONE);
                timeSlot3Button.setVisibility(View.GONE);
                timeSlot4Button.setVisibility(View.GONE);
                timeSlot5Button.setVisibility(View.GONE);
                restaurantPolicyLabel.setVisibility(View.GONE);
                noReservationLabel.setVisibility(View.VISIBLE);
                // The call button appears only when a non-empty phone number exists; tapping it
                // opens the dialer with the number rather than placing the call.
                if (restaurant.getPhoneNumber() != null && restaurant.getPhoneNumber().length() > 0) {
                    pleaseCallButton.setText("Call " + restaurant.getPhoneNumber());
                    pleaseCallButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

}
