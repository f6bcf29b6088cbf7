/*
 * Shows the hours of the POSMenu passed in the intent: hoursText builds one line per MenuHour from
 * US weekday names, and time turns each start and end into 12-hour text.
 */
package com.jalriren.tableup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jalriren.tableup.models.MenuHour;
import com.jalriren.tableup.models.POSMenu;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Shows when a menu that is closed now is available: its hours, one line each.
 */
public class MenuAvailabilityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_availability);

        POSMenu posMenu = (POSMenu) getIntent().getSerializableExtra("posMenu");
        ((TextView) findViewById(R.id.menuNameTextView)).setText(posMenu.getName() + " is available:");
        ((TextView) findViewById(R.id.menuHoursTextView)).setText(hoursText(posMenu.getMenuHours()));
    }

    /**
     * The hours as lines like "Monday 11:00 AM - 3:00 PM" (dayOfWeek as Calendar's, 1 = Sunday).
     */
    public static String hoursText(List<MenuHour> menuHours) {
        // getWeekdays leaves index 0 unused and puts Sunday through Saturday at 1 to 7, so
        // dayOfWeek is used directly as the index. A value above 7 would throw.
        String[] days = new DateFormatSymbols(Locale.US).getWeekdays();
        StringBuilder text = new StringBuilder();
        for (MenuHour menuHour : menuHours) {
            // A newline goes before every line except the first, so the text has no trailing
            // newline.
            text.append(text.length() > 0 ? "\n" : "").append(days[menuHour.getDayOfWeek()]).append(" ")
                    .append(time(menuHour.getStartHour(), menuHour.getStartMinute())).append(" - ")
                    .append(time(menuHour.getEndHour(), menuHour.getEndMinute()));
        }
        // An empty list gives the fallback text instead of a blank view.
        return text.length() > 0 ? text.toString() : "No hours set";
    }

    private static String time(int hour, int minute) {
        // (hour + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 13 to 1. For example, 15 and 5 give
        // "3:05 PM", and 0 and 0 give "12:00 AM". hour % 24 makes 24 read as AM.
        return String.format(Locale.US, "%d:%02d %s", (hour + 11) % 12 + 1, minute, hour % 24 < 12 ? "AM" : "PM");
    }
}
