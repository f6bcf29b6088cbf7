/*
 * Robolectric tests that drive the login, redemptions and profile screens against the API server
 * that the api rule supplies, whose JSON state the tests edit and read back. Each test reaches a
 * screen by menu item or click, then idles the main looper so posted work has run before
 * asserting. The helpers follow this pattern: click clicks a view and idles, redemptionsPage opens
 * My Redemptions and reports the pager's page, and serverUser finds a user record in the server
 * state by userId.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalriren.tableup.models.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.State;

import static android.os.Looper.getMainLooper;
import static com.jalriren.tableup.HomeJobsTest.logIn;
import static com.jalriren.tableup.HomeJobsTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, my redemptions, the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A JUnit rule applied around each test; api.server.state() exposes the server's data as JSON
     * for tests to seed, edit and check.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Clicks the view with that id and then idles the main looper, so work the click posted, such
     * as a dialog it opens, has run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Most recent dialog Robolectric recorded; the cast throws ClassCastException if that dialog
     * is not an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Message of the latest alert; toString turns the CharSequence into a String so assertEquals
     * can compare it with a literal.
     */
    private static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /**
     * Opens My Redemptions from the options menu, checks the title, and returns the ViewPager's
     * current page; the tests read it as the page the screen chose, e.g. 1 when logged out, 2 with
     * no redemptions and 0 with a list.
     */
    private static int redemptionsPage(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_redemptions);
        shadowOf(getMainLooper()).idle();
        assertEquals("My Redemptions", main.getTitle().toString());
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Draws the screen a few frames on, as the display does, so that a pager's scroll settles. */
    private static void draw(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 3; frame++) {
            // Each of the three frames moves the looper clock on by one second before drawing, so
            // animations timed on that clock can progress between frames.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        // A last idle runs anything the final draw posted.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Tests cast the result to ObjectNode and edit it, relying on it being the server's own node
     * rather than a copy.
     */
    private JsonNode serverUser(String userId) {
        return api.server.state().find("users", "userId", userId);
    }

    /**
     * Robolectric records the Intent MainActivity starts instead of launching it, so
     * ProfileActivity is built from that Intent by hand; the final idle runs work posted during
     * its setup.
     */
    private ProfileActivity openProfile() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return profile;
    }

    /**
     * Logged out, My Redemptions opens on page 1, which holds the login button; a wrong password
     * shows the error dialog and keeps LoginActivity open with no current user, and the right one
     * finishes it with RESULT_OK.
     */
    @Test
    public void logInFromTheRedemptionsPageKeepsTheUserAcrossARestart() {
        MainActivity main = startApp();
        assertEquals(1, redemptionsPage(main));
        main.findViewById(R.id.loginButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        ((EditText) login.findViewById(R.id.usernameEditText)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("wrong");
        click(login, R.id.loginButton);
        assertEquals("The email or password you entered is incorrect.", dialogMessage());
        assertNull(User.getCurrentUser(login));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.passwordEditText)).setText("anchor1");
        click(login, R.id.loginButton);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        // a new process reads the stored user back, password (for the cart's ticket) included
        Context restarted = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // Returning itself means any lookup through getApplicationContext lands on this
            // wrapper rather than on the running Application.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        User user = User.getCurrentUser(restarted);
        assertEquals("1", user.getUserId());
        assertEquals("Ann", user.getFirstname());
        assertEquals("anchor1", user.getPassword());
        // User 1 comes back verified, which matches the profile test where user 1 sees no verify
        // row.
        assertTrue(user.getPhoneNumberVerified());
    }

    /**
     * Logged in with no redemptions, the pager sits on page 2, the empty page; after three records
     * are added, two for user 1 and one for user 2, it moves to page 0 and lists only user 1's
     * two.
     */
    @Test
    public void redemptionsAreListedNewestFirstOrTheEmptyPage() throws Exception {
        logIn(api, "1");
        api.server.state().list("rewardRedemptions").removeAll();
        MainActivity main = startApp();
        assertEquals(2, redemptionsPage(main));
        assertEquals("You have not earned any points", ((TextView) main.findViewById(R.id.emptyTextView)).getText().toString());

        api.server.state().list("rewardRedemptions").add(State.JSON.readTree(
                "{\"userId\":\"1\",\"restaurantId\":1,\"reward\":{\"rewardId\":1,\"name\":\"Free Pint\"},\"redemptionDate\":1700000000000}"));
        // This record's redemptionDate is the larger of user 1's two, so with newest first, Free
        // Fries is expected at row 0.
        api.server.state().list("rewardRedemptions").add(State.JSON.readTree(
                "{\"userId\":\"1\",\"restaurantId\":2,\"reward\":{\"rewardId\":2,\"name\":\"Free Fries\"},\"redemptionDate\":1710000000000}"));
        // Belongs to userId 2, so it must not be counted for user 1 even though its date is the
        // newest of all.
        api.server.state().list("rewardRedemptions").add(State.JSON.readTree(
                "{\"userId\":\"2\",\"restaurantId\":1,\"reward\":{\"rewardId\":1,\"name\":\"Free Pint\"},\"redemptionDate\":1720000000000}"));
        // Opening the page again picks up the records added since the first visit.
        assertEquals(0, redemptionsPage(main));
        RecyclerView list = main.findViewById(R.id.restaurantListCardList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Creating and binding row 0 by hand reads the first row's text without waiting for the
        // RecyclerView's layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(row, 0);
        assertEquals("Free Fries", ((TextView) row.itemView.findViewById(R.id.rewardNameTextView)).getText().toString());
    }

    /**
     * A redemption added while the activity is stopped shows after it restarts, and destroying the
     * activity right after a restart, with no idle between, must leave no dialog showing.
     */
    @Test
    public void redemptionsEarnedWhileAwayShowOnReturnAndLeavingMidFetchLeavesNoDialog() throws Exception {
        logIn(api, "1");
        api.server.state().list("rewardRedemptions").removeAll();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, redemptionsPage(app.get()));
        // Draws so that the ViewPager settles on the empty page before the activity is paused.
        draw(app.get());
        api.server.state().list("rewardRedemptions").add(State.JSON.readTree(
                "{\"userId\":\"1\",\"restaurantId\":1,\"reward\":{\"rewardId\":1,\"name\":\"Free Pint\"},\"redemptionDate\":1700000000000}"));
        // The idle after this full stop-and-restart lets the work started on resume run, so the
        // new record is in the adapter.
        app.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) app.get().findViewById(R.id.restaurantListCardList)).getAdapter().getItemCount());

        // This cycle is not idled, so work started on resume is still pending when the activity is
        // destroyed on the next line.
        app.pause().stop().restart().start().resume();
        app.pause().stop().destroy();
        // getLatestDialog would be null, and this call would throw, had no dialog ever been shown;
        // the test expects one to have appeared and to be closed after destroy.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * User 2's server record has null cellphone1 and lastname; saving the unchanged profile must
     * keep both null rather than writing placeholder text, and a save using another account's
     * email is refused and reported.
     */
    @Test
    public void aProfileWithMissingFieldsSavesNoPlaceholderAndAFailedSaveIsReported() throws Exception {
        ((ObjectNode) serverUser("2")).putNull("cellphone1").putNull("lastname");
        logIn(api, "2");
        ProfileActivity profile = openProfile();
        shadowOf(profile).setCurrentFocus(profile.findViewById(R.id.firstName));
        click(profile, R.id.saveButton);
        assertEquals("Profile Saved", shadowOf(latestDialog()).getTitle().toString());
        // path returns a NullNode for a JSON null, so isNull is true only while the value is still
        // null; a missing key would give a MissingNode and fail.
        assertTrue(serverUser("2").path("lastname").isNull());
        assertTrue(serverUser("2").path("cellphone1").isNull());

        // an email another account holds: the server refuses
        ((EditText) profile.findViewById(R.id.email)).setText("ann@example.com");
        click(profile, R.id.saveButton);
        assertEquals("Something went wrong.  Please try again.", dialogMessage());
        // The username on the server is unchanged, so the refused save wrote nothing.
        assertEquals("ben@example.com", serverUser("2").path("username").asText());
    }

    /**
     * User 1's profile shows the tags label and no verify row; editing the first name saves it
     * while allergies keeps its stored value, and log off clears the current user and finishes the
     * screen.
     */
    @Test
    public void profileSavesToTheServerShowsTagsAndLogsOff() throws Exception {
        logIn(api, "1");
        ProfileActivity profile = openProfile();
        TextView tags = profile.findViewById(R.id.tagsLabel);
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The tag names are joined with a comma and a space.
        assertEquals("Regular, IPA Fan, Patio", tags.getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.verifyLayout).getVisibility());

        EditText firstName = profile.findViewById(R.id.firstName);
        firstName.setText("Annie");
        shadowOf(profile).setCurrentFocus(firstName);
        click(profile, R.id.saveButton);
        assertEquals("Profile Saved", shadowOf(latestDialog()).getTitle().toString());
        assertEquals("Annie", serverUser("1").path("firstname").asText());
        // Allergies was not edited, so its stored value must survive the save.
        assertEquals("Peanuts", serverUser("1").path("allergies").asText());

        click(profile, R.id.logOffButton);
        assertNull(User.getCurrentUser(profile));
        assertTrue(profile.isFinishing());
    }

    /**
     * A birthday chosen once is saved on the server as month and day and shown on the button;
     * clicking the button again opens no picker.
     */
    @Test
    public void birthdayIsSetOnce() throws Exception {
        logIn(api, "2");
        ProfileActivity profile = openProfile();
        click(profile, R.id.birthdayButton);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) profile.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months are zero-based, so 2 is March: the saved birthdayMonth is 3 and the
        // button reads 3/5; the year is not checked.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The test expects an alert to follow the picker and accepts it with the positive button.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("3/5", ((Button) profile.findViewById(R.id.birthdayButton)).getText().toString());
        assertEquals("3", serverUser("2").path("birthdayMonth").asText());
        assertEquals("5", serverUser("2").path("birthdayDay").asText());
        click(profile, R.id.birthdayButton);
        // The first picker's fragment is gone, and the second click adds none, so no picker is
        // offered once a birthday is set.
        assertNull(profile.getFragmentManager().findFragmentByTag("datePicker"));
    }

    /**
     * User 2 sees the verify row; each resend raises the server's numberOfRegCodeGenerated, and at
     * 3 the resend button hides and the limit message shows; confirming fails until the server
     * marks the phone verified.
     */
    @Test
    public void phoneVerificationResendsUpToTheLimitAndConfirmsOnceVerified() throws Exception {
        logIn(api, "2");
        ProfileActivity profile = openProfile();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.verifyLayout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.limitVerifyMessageLabel).getVisibility());

        click(profile, R.id.verifyButton);
        assertEquals("Verification Text Sent", dialogMessage());
        // With one code per click, going 2 then 3 means user 2 starts at 1, and the button hides
        // once the count reaches 3.
        assertEquals(2, serverUser("2").path("numberOfRegCodeGenerated").asInt());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.verifyButton).getVisibility());
        click(profile, R.id.verifyButton);
        assertEquals(3, serverUser("2").path("numberOfRegCodeGenerated").asInt());
        assertEquals(View.GONE, profile.findViewById(R.id.verifyButton).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.limitVerifyMessageLabel).getVisibility());

        // Before the server flag is set, confirming shows the not-verified message and leaves the
        // screen open.
        click(profile, R.id.verifyConfirmButton);
        assertEquals("This phone number has still not been verified.", dialogMessage());
        assertFalse(profile.isFinishing());

        // the guest answers the text
        ((com.fasterxml.jackson.databind.node.ObjectNode) serverUser("2")).put("phoneNumberVerified", true);
        // The next confirm reads the new flag: the screen finishes and the locally stored current
        // user turns verified too.
        click(profile, R.id.verifyConfirmButton);
        assertTrue(profile.isFinishing());
        assertTrue(User.getCurrentUser(profile).getPhoneNumberVerified());
    }
}
