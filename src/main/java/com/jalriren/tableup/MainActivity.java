/*
 * Swaps section fragments into R.id.container and sets the activity title to match, both from
 * onCreate and from the options menu. On a fresh start the home section is shown; after recreation
 * the fragment manager restores whatever section was in the container. Each onCreate also starts
 * BackgroundScanService and BeaconService. The profile item opens ProfileActivity or
 * LoginActivity, depending on whether there is a current user with an id.
 */
package com.jalriren.tableup;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalriren.tableup.fragments.HomeFragment;
import com.jalriren.tableup.fragments.RedemptionListFragment;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.services.BackgroundScanService;
import com.jalriren.tableup.services.BeaconService;

/**
 * The app's start: hosts the sections (home, my redemptions) in R.id.container; the options menu
 * switches them and opens the profile.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Section numbers are passed to the fragments' newInstance and to onSectionAttached, which
     * maps them to a title.
     */
    private static final int SECTION_HOME = 1;
    private static final int SECTION_REDEMPTIONS = 2;

    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start. After a rotation the restored fragment is already in the
        // container, and adding home again would replace the section the user was on.
        if (savedInstanceState == null) {
            showSection(HomeFragment.newInstance(SECTION_HOME));
            onSectionAttached(SECTION_HOME);
        }

        // This runs on every onCreate, including recreations. Calling startService on a service
        // that is already running sends it another start command; it does not create a second
        // instance.
        startService(new Intent(this, BackgroundScanService.class));
        startService(new Intent(this, BeaconService.class));
    }

    /**
     * replace drops whatever fragment is in the container, so only one section shows at a time.
     * The transaction is not added to the back stack, so Back leaves the activity instead of
     * returning to the previous section.
     */
    private void showSection(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * A number that matches no case leaves mTitle as it was, and that previous title is set again.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case SECTION_HOME:
                mTitle = getString(R.string.app_name);
                break;
            case SECTION_REDEMPTIONS:
                mTitle = "My Redemptions";
                break;
        }
        setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home) {
            showSection(HomeFragment.newInstance(SECTION_HOME));
            onSectionAttached(SECTION_HOME);
            return true;
        } else if (id == R.id.action_redemptions) {
            showSection(RedemptionListFragment.newInstance(SECTION_REDEMPTIONS));
            return true;
        } else if (id == R.id.action_profile) {
            // The profile needs a logged-in user; otherwise the login page comes first.
            if (User.getCurrentUser(this) != null && User.getCurrentUser(this).getUserId() != null) {
                startActivity(new Intent(this, ProfileActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            return true;
        }

        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
