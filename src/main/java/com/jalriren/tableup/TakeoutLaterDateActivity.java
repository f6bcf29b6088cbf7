/*
 * Collects a pickup date and time, fetches the restaurant's menus, and passes to
 * ChooseMenuActivity the menus that can take that order. The button builds takeoutDate from the
 * two pickers and starts the fetch task. The task's onPostExecute calls showMenus, which filters
 * by dining type name, the future-order flag and isOpenAt against takeoutDate. posMenus and
 * takeoutDate are fields shared by these steps, so each tap overwrites both.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jalriren.tableup.models.DiningOption;
import com.jalriren.tableup.models.MenuHour;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.wrappers.POSMenusWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Asks for the day and time of a takeout-later order, then offers the menus open at that time that
 * take future orders of the chosen dining option (ChooseMenuActivity, with "takeoutDate").
 */
public class TakeoutLaterDateActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    private DiningOption selectedDiningOption;
    private DatePicker takeoutDatePicker;
    private TimePicker takeoutTimePicker;
    private Button chooseTimeButton;
    private ProgressDialog progressDialog;
    private List<POSMenu> posMenus;
    private Date takeoutDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_later_date);
        setTitle("When would you like it?");

        context = this;
        selectedDiningOption = (DiningOption) getIntent().getSerializableExtra("selectedDiningOption");
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");

        takeoutDatePicker = (DatePicker) findViewById(R.id.takeoutDatePicker);
        takeoutTimePicker = (TimePicker) findViewById(R.id.takeoutTimePicker);
        // Subtracting a second puts the minimum just before now, so today stays selectable while
        // earlier days are not.
        takeoutDatePicker.setMinDate(System.currentTimeMillis() - 1000);
        chooseTimeButton = (Button) findViewById(R.id.chooseTimeButton);
        chooseTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so they pass through unchanged.
                // Seconds are set to 0 here and milliseconds on the next line, so the date is
                // exactly the chosen minute.
                calendar.set(takeoutDatePicker.getYear(), takeoutDatePicker.getMonth(), takeoutDatePicker.getDayOfMonth(),
                        takeoutTimePicker.getHour(), takeoutTimePicker.getMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                takeoutDate = calendar.getTime();
                // Each tap fetches the menus again rather than reusing an earlier result.
                new getPOSMenusForRestaurant().execute();
            }
        });
    }

    /**
     * Whether one of the hours (dayOfWeek as Calendar's, start inclusive, end exclusive) holds the
     * time; an end at or before the start runs past midnight into the next day.
     */
    static boolean isOpenAt(List<MenuHour> menuHours, Calendar time) {
        // Both the time and the hours are counted in minutes since midnight, e.g. 14:30 gives 14 *
        // 60 + 30 = 870.
        int day = time.get(Calendar.DAY_OF_WEEK), minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        for (MenuHour menuHour : menuHours) {
            int start = menuHour.getStartHour() * 60 + menuHour.getStartMinute(), end = menuHour.getEndHour() * 60 + menuHour.getEndMinute();
            // Example: Friday (6) 22:00 to 02:00 gives start 1320 and end 120. Friday 23:00 (1380)
            // matches the first test, and Saturday 01:00 (60) matches the second because 6 % 7 + 1
            // = 7. For Saturday (7) the next day wraps to Sunday (1). An entry with equal start
            // and end, such as 00:00 to 00:00, covers its whole day.
            if (end > start ? menuHour.getDayOfWeek() == day && minute >= start && minute < end
                    : menuHour.getDayOfWeek() == day && minute >= start || menuHour.getDayOfWeek() % 7 + 1 == day && minute < end) {
                return true;
            }
        }
        return false;
    }

    private void showMenus() {
        // The button sets takeoutDate before it starts the fetch, so it is never null by the time
        // showMenus runs.
        Calendar time = Calendar.getInstance();
        time.setTime(takeoutDate);
        ArrayList<POSMenu> availablePOSMenus = new ArrayList<POSMenu>();
        for (POSMenu posMenu : posMenus) {
            for (DiningOption diningOption : posMenu.getDiningOptions()) {
                // Dining options are compared by their type's name, and a null future-order flag
                // counts as false.
                if (diningOption.getDiningType().getName().equals(selectedDiningOption.getDiningType().getName())
                        && Boolean.TRUE.equals(posMenu.getAllowsFutureTakeoutOrders()) && isOpenAt(posMenu.getMenuHours(), time)) {
                    // available for this order, which is what the menu chooser shows
                    posMenu.setMenuCurrentlyAvailable(true);
                    availablePOSMenus.add(posMenu);
                }
            }
        }

        Intent intent = new Intent(context, ChooseMenuActivity.class);
        intent.putExtra("availablePOSMenus", availablePOSMenus);
        // Copied into an ArrayList so the full list goes in as a Serializable extra next to the
        // filtered one. The menus flagged above carry that flag in both lists.
        intent.putExtra("posMenus", new ArrayList<POSMenu>(posMenus));
        intent.putExtra("restaurant", restaurant);
        intent.putExtra("selectedDiningOption", selectedDiningOption);
        intent.putExtra("takeoutDate", takeoutDate);
        startActivity(intent);
    }

    private class getPOSMenusForRestaurant extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching menus...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/posMenuMobileAPI/getPOSMenusForRestaurant";
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            builder.queryParam("restaurantId", restaurant.getRestaurantId());

            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                POSMenusWrapper response = restTemplate.getForObject(builder.build().toUriString(), POSMenusWrapper.class);
                // A reply without a menu list counts as failure, so showMenus never sees a null
                // posMenus.
                if (response != null && response.getPosMenus() != null) {
                    posMenus = response.getPosMenus();
                    return true;
                }
            } catch (Exception e) {
                // Any exception is printed and falls through to false, which shows the error
                // dialog.
                System.out.println(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                showMenus();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }
}
