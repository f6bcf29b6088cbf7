/*
 * Runs the screen where the signed-in user views and edits their profile, verifies their phone
 * number and sees their tags. onCreate fills the form from the stored User, wires the buttons and
 * starts a tag lookup. Saving copies the form into the stored user, saves it on the device, then
 * runs UpdateUserTask to post it to the server. The picked birthday comes back from
 * BirthdayFragment through onComplete. Each inner AsyncTask does its network call in
 * doInBackground and updates the UI in onPostExecute, sharing results with the activity through
 * its fields.
 */
package com.jalriren.tableup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.tableup.fragments.BirthdayFragment;
import com.jalriren.tableup.models.ReturnUser;
import com.jalriren.tableup.models.Tag;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TagsWrapper;
import com.jalriren.tableup.models.wrappers.UserWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ProfileActivity extends AppCompatActivity implements BirthdayFragment.OnCompleteListener {

    /**
     * User loaded once in onCreate; log off, the dialog's No branch and the two verification tasks
     * use it, while most other code calls User.getCurrentUser(context) again.
     */
    private User currentUser;
    /**
     * Last user returned by the verify or resend task; it is written on the background thread.
     */
    private ReturnUser returnUser;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText mobilePhoneNumberEditText;
    private EditText allergyInfoEditText;
    private Button verifyButton;
    private Button verifyConfirmButton;
    private LinearLayout verifyLayout;
    private TextView limitVerifyMessageLabel;
    private TextView verifyTextLabel;
    private Button birthdayButton;
    private Button saveButton;
    /**
     * The activity itself, set in onCreate; the dialogs, tasks and User calls use it.
     */
    private Context context;
    /**
     * Status code of the latest update POST, written by UpdateUserTask.doInBackground.
     */
    private Integer responseCode;
    /**
     * Tags fetched by getTagsForUser.doInBackground and read by its onPostExecute on the UI
     * thread.
     */
    private List<Tag> tags;
    private TextView tagsLabel;
    /**
     * Shared progress dialog that UpdateUserTask shows before its request and dismisses
     * afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Inflates the layout, caches the views, fills them from the stored user, wires the listeners
     * and starts the tag lookup, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = this;
        currentUser = User.getCurrentUser(this);

        Button logOffButton = (Button)findViewById(R.id.logOffButton);
        logOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentUser.logOff(context);
                finish();
            }
        });
        firstNameEditText = (EditText)findViewById(R.id.firstName);
        lastNameEditText = (EditText)findViewById(R.id.lastName);
        emailEditText = (EditText)findViewById(R.id.email);
        mobilePhoneNumberEditText = (EditText)findViewById(R.id.mobilePhone);
        allergyInfoEditText = (EditText)findViewById(R.id.allergyInfo);
        verifyLayout = (LinearLayout)findViewById(R.id.verifyLayout);
        verifyButton = (Button)findViewById(R.id.verifyButton);
        verifyConfirmButton = (Button)findViewById(R.id.verifyConfirmButton);
        verifyTextLabel = (TextView)findViewById(R.id.verifyTextLabel);
        limitVerifyMessageLabel = (TextView)findViewById(R.id.limitVerifyMessageLabel);
        birthdayButton = (Button)findViewById(R.id.birthdayButton);
        saveButton = (Button)findViewById(R.id.saveButton);
        tagsLabel = (TextView)findViewById(R.id.tagsLabel);

        // The tags label stays hidden until getTagsForUser finds at least one tag name to show.
        tagsLabel.setVisibility(View.GONE);

        if (currentUser != null) {
            // Fields are filled only for a user with a non-empty id. Missing names, username and
            // phone are left empty, so the field shows its hint and no placeholder is saved.
            if (currentUser.getUserId().length() > 0) {
                String first = "";
                String last = "";
                String username = "";
                String mobilePhone = "";
                if ((currentUser.getFirstname() != null) && (currentUser.getFirstname().length() > 0)) {
                    first = currentUser.getFirstname();
                }
                if ((currentUser.getLastname() != null) && (currentUser.getLastname().length() > 0)) {
                    last = currentUser.getLastname();
                }
                if ((currentUser.getUsername() != null) && (currentUser.getUsername().length() > 0)) {
                    username = currentUser.getUsername();
                }
                if ((currentUser.getCellphone1() != null) && (currentUser.getCellphone1().length() > 0)) {
                    mobilePhone = currentUser.getCellphone1();
                }
                firstNameEditText.setText(first);
                firstNameEditText.setTextColor(Color.BLACK);
                lastNameEditText.setText(last);
                emailEditText.setText(username);
                mobilePhoneNumberEditText.setText(mobilePhone);
                // Stored allergies are put in as editable text; otherwise the field shows only a
                // hint.
                if ((currentUser.getAllergies() != null) && (currentUser.getAllergies().length() > 0)) {
                    allergyInfoEditText.setText(currentUser.getAllergies(), TextView.BufferType.EDITABLE);
                } else {
                    allergyInfoEditText.setHint("Enter Allergy Info");
                }
                // The birthday button shows "month/day" only when both parts are stored; otherwise
                // it keeps its layout text.
                if ((User.getCurrentUser(context).getBirthdayMonth() != null) && (User.getCurrentUser(context).getBirthdayDay() != null)) {
                    setBirthday();
                }
                // A null verified flag counts as not verified, so the verification controls stay
                // visible.
                if ((User.getCurrentUser(context).getPhoneNumberVerified() != null) && (User.getCurrentUser(context).getPhoneNumberVerified())) {
                    verifyLayout.setVisibility(View.GONE);
                } else {
                    verifyLayout.setVisibility(View.VISIBLE);
                    // A count of 0 to 2 generated codes keeps the resend button and hides the
                    // limit message. For example, 2 keeps the button, while 3 or a null count
                    // hides the button and leaves the limit message as the layout sets it.
                    if ((User.getCurrentUser(context).getNumberOfRegCodeGenerated() != null) && (User.getCurrentUser(context).getNumberOfRegCodeGenerated() <= 2)) {
                        limitVerifyMessageLabel.setVisibility(View.GONE);
                    } else {
                        verifyButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Each click creates a new task, because an AsyncTask instance can be executed only once.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new resendVerifyTask().execute();
            }
        });
        verifyConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new confirmVerificationTask().execute();
            }
        });

        // Saves the form. Which path runs depends on whether the phone number field differs from
        // the stored number.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = ((Activity)context).getCurrentFocus();
                // If no view has focus, there is no keyboard to hide; the save goes on.
                if (focusedView != null)
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                // Only a changed phone number goes through the warning dialog and sends
                // mobilePhoneNumber. The else branch never copies the phone field into the user,
                // so an unchanged number is left out of the update request.
                // A missing phone counts as empty, as onCreate shows it.
                if (!Objects.toString(User.getCurrentUser(context).getCellphone1(), "").equals(mobilePhoneNumberEditText.getText().toString())) {
                    // The edits are applied only after the user confirms the warning. Saying no
                    // throws the edits away.
                    new AlertDialog.Builder(context)
                            .setTitle("Warning")
                            .setMessage("Changing your phone number will remove your old phone number and require you to verify this new phone number before regaining access to features reserved for verified users. Do you wish to continue?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Yes path is the only one that copies the phone field
                                    // into the stored user.
                                    User.getCurrentUser(context).setFirstname(firstNameEditText.getText().toString());
                                    User.getCurrentUser(context).setLastname(lastNameEditText.getText().toString());
                                    User.getCurrentUser(context).setUsername(emailEditText.getText().toString());
                                    User.getCurrentUser(context).setCellphone1(mobilePhoneNumberEditText.getText().toString());
                                    User.getCurrentUser(context).setAllergies(allergyInfoEditText.getText().toString());
                                    // Redraws the birthday button from the stored month and day,
                                    // which this form does not edit.
                                    setBirthday();
                                    User.getCurrentUser(context).save(context);
                                    // true makes UpdateUserTask add mobilePhoneNumber to the
                                    // request.
                                    new UpdateUserTask(true).execute((Void) null);
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restores every field from currentUser, so the edits the user
                                    // typed are discarded along with the new phone number.
                                    firstNameEditText.setText(currentUser.getFirstname());
                                    lastNameEditText.setText(currentUser.getLastname());
                                    emailEditText.setText(currentUser.getUsername());
                                    mobilePhoneNumberEditText.setText(currentUser.getCellphone1());

                                    if ((currentUser.getAllergies() != null) && (currentUser.getAllergies().length() > 0)) {
                                        allergyInfoEditText.setText(currentUser.getAllergies(), TextView.BufferType.EDITABLE);
                                    } else {
                                        allergyInfoEditText.setHint("Enter Allergy Info");
                                    }
                                    // As in onCreate, the button text is redrawn only when both
                                    // birthday parts are stored.
                                    if ((User.getCurrentUser(context).getBirthdayMonth() != null) && (User.getCurrentUser(context).getBirthdayDay() != null)) {
                                        setBirthday();
                                    }
                                    dialog.cancel();
                                }
                            })
                            .show();

                } else {
                    // Phone unchanged: every other field is copied, saved on the device and posted
                    // without a phone parameter.
                    User.getCurrentUser(context).setFirstname(firstNameEditText.getText().toString());
                    User.getCurrentUser(context).setLastname(lastNameEditText.getText().toString());
                    User.getCurrentUser(context).setUsername(emailEditText.getText().toString());
                    User.getCurrentUser(context).setAllergies(allergyInfoEditText.getText().toString());
                    setBirthday();
                    User.getCurrentUser(context).save(context);
                    new UpdateUserTask(false).execute((Void)null);
                }
            }
        });

        // Starts the tag lookup on every creation. If there is no current user, the task returns
        // false without a request and shows the error dialog.
        new getTagsForUser().execute();
    }

    /**
     * Takes a View, the signature Android uses for click handlers. It opens the picker only while
     * the month or the day is missing, so a saved birthday can't be picked again here.
     */
    public void showBirthdayPickerDialog(View view) {
        BirthdayFragment newFragment = new BirthdayFragment();
        if ((User.getCurrentUser(context).getBirthdayMonth() == null) || (User.getCurrentUser(context).getBirthdayDay() == null)) {
            // Show the birthday picker if month or day are null
            // If DOB is set, do not show the picker
            newFragment.setContext(context);
            // The picker reports its choice back through onComplete on this activity.
            newFragment.show(getFragmentManager(), "datePicker");
        }
    }

    /**
     * Shows the stored month and day, not the picker's values. For example, month "3" and day "14"
     * give "3/14".
     */
    private void setBirthday() {
        birthdayButton.setText(User.getCurrentUser(context).getBirthdayMonth() + "/" + User.getCurrentUser(context).getBirthdayDay());
    }

    /**
     * Receives the date chosen in BirthdayFragment, with the month counted from 0, and asks the
     * user to confirm it before anything is stored. Cancel leaves the stored user unchanged.
     */
    @Override
    public void onComplete(final int month, final int day) {
        new AlertDialog.Builder(context)
                .setTitle("Birthday Correct?")
                .setMessage("Please be sure your birthday is correct. You cannot change your birthday once it is saved.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both parts are stored as plain decimal strings. For example, month 2 and
                        // day 14 from the picker become "3" and "14", and the button then reads
                        // "3/14".
                        User.getCurrentUser(context).setBirthdayDay(String.format("%d", day));
                        User.getCurrentUser(context).setBirthdayMonth(String.format("%d", month + 1)); // JANUARY will be represented by 0
                        setBirthday();
                        // Saved on the device first, then posted, with no phone parameter because
                        // the phone is unchanged here.
                        User.getCurrentUser(context).save(context);
                        new UpdateUserTask(false).execute((Void)null);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Posts the stored profile to the update endpoint as a form. The task succeeds only when the
     * server answers 200 with a JSON body holding a "user" object.
     */
    public class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Whether the request carries mobilePhoneNumber; true only on the path where the user
         * confirmed a phone change.
         */
        private final Boolean mIsPhoneChanged;

        UpdateUserTask(Boolean isPhoneChanged) {
            mIsPhoneChanged = isPhoneChanged;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Endpoint URL built from two string resources followed by a fixed path.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/userMobileAPI/update";
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            // The capacity of 2 is only an initial size; the list grows to seven entries, or eight
            // with the phone.
            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(2);
            HttpResponse response;

            Map<String, String> postParameters = new HashMap<String, String>();
            postParameters.put("allergies", User.getCurrentUser(context).getAllergies());
            postParameters.put("birthdayDay", User.getCurrentUser(context).getBirthdayDay());
            postParameters.put("birthdayMonth", User.getCurrentUser(context).getBirthdayMonth());
            postParameters.put("userId", User.getCurrentUser(context).getUserId());
            postParameters.put("firstname", User.getCurrentUser(context).getFirstname());
            postParameters.put("lastname", User.getCurrentUser(context).getLastname());
            postParameters.put("email", User.getCurrentUser(context).getUsername());
            if (mIsPhoneChanged) {
                postParameters.put("mobilePhoneNumber", User.getCurrentUser(context).getCellphone1());
            }

            // The body fields sent, in order: allergies, birthdayDay, birthdayMonth, userId,
            // firstname, lastname, and email, which takes its value from the stored username.
            urlParameters.add(new BasicNameValuePair("allergies", User.getCurrentUser(context).getAllergies()));
            urlParameters.add(new BasicNameValuePair("birthdayDay", User.getCurrentUser(context).getBirthdayDay()));
            urlParameters.add(new BasicNameValuePair("birthdayMonth", User.getCurrentUser(context).getBirthdayMonth()));
            urlParameters.add(new BasicNameValuePair("userId", User.getCurrentUser(context).getUserId()));
            urlParameters.add(new BasicNameValuePair("firstname", User.getCurrentUser(context).getFirstname()));
            urlParameters.add(new BasicNameValuePair("lastname", User.getCurrentUser(context).getLastname()));
            urlParameters.add(new BasicNameValuePair("email", User.getCurrentUser(context).getUsername()));
            if (mIsPhoneChanged) {
                urlParameters.add(new BasicNameValuePair("mobilePhoneNumber", User.getCurrentUser(context).getCellphone1()));
            }

            try {
                // Any exception from encoding, sending, reading or JSON parsing ends up in the
                // catch below and gives false.
                post.setEntity(new UrlEncodedFormEntity(urlParameters));
                response = client.execute(post);
                if (response != null) {
                    // The body is read before the status check, so the entity is consumed whatever
                    // the code.
                    String responseBody = EntityUtils.toString(response.getEntity());
                    responseCode = response.getStatusLine().getStatusCode();
                    // obj.get throws when "user" is absent, and the cast throws when it is not an
                    // object. Either way the catch returns false, so a 200 counts as success only
                    // with a "user" object.
                    if (responseCode == 200) {
                        JSONObject obj = new JSONObject(responseBody);
                        JSONObject user = (JSONObject) obj.get("user");
                        if (user != null) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (responseCode == 422) {
                        return false;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            catch (Exception e) {
                return false;
            }
        }

        /**
         * Runs on the UI thread before doInBackground and creates a new dialog for each run in the
         * shared field.
         */
        @Override
        protected void onPreExecute()
        {
            progressDialog= new ProgressDialog(context);
            progressDialog.setMessage("Updating User...");
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * Runs on the UI thread after the request. It closes the progress dialog and reports the
         * outcome; a success shows the title with an empty message.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            new AlertDialog.Builder(context)
                    .setTitle(success ? "Profile Saved" : "There was a problem")
                    .setMessage(success ? "" : "Something went wrong.  Please try again.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the server whether the phone number is verified, using the userId as a query parameter.
     * It copies the returned user over the stored one and saves it, and onPostExecute reads the
     * refreshed verified flag.
     */
    public class confirmVerificationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The query is already inside the built URI string, so this variables map stays empty.
            HashMap<String, String> uriVariables = new HashMap<String, String>();
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/registrationMobileAPI/checkPhoneNumberVerification";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // Without a current user the request goes out with no userId parameter.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }
            // Adds the Jackson converter so the JSON reply can be mapped onto UserWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            UserWrapper userWrapper;

            try {
                Log.i("Robin", "Inside calling URL is -- " + builder.build().toUriString());
                // RestTemplate's default error handling throws on 4xx and 5xx replies, so those,
                // and network or mapping errors, end in the catch and return false.
                userWrapper = restTemplate.getForObject(builder.build().toUriString(), UserWrapper.class, uriVariables);
                if (userWrapper != null) {
                    returnUser = userWrapper.getUser();
                    if (returnUser != null) {
                        // Ten fields are copied from the reply, including the verified flag and
                        // the count of generated codes that the UI logic reads.
                        User.getCurrentUser(context).setUserId(returnUser.getUserId());
                        User.getCurrentUser(context).setUsername(returnUser.getUsername());
                        User.getCurrentUser(context).setFirstname(returnUser.getFirstname());
                        User.getCurrentUser(context).setLastname(returnUser.getLastname());
                        User.getCurrentUser(context).setCellphone1(returnUser.getCellphone1());
                        User.getCurrentUser(context).setPhoneNumberVerified(returnUser.getPhoneNumberVerified());
                        User.getCurrentUser(context).setNumberOfRegCodeGenerated(returnUser.getNumberOfRegCodeGenerated());
                        User.getCurrentUser(context).setAllergies(returnUser.getAllergies());
                        User.getCurrentUser(context).setBirthdayMonth(returnUser.getBirthdayMonth());
                        User.getCurrentUser(context).setBirthdayDay(returnUser.getBirthdayDay());

                        // Persists the refreshed user on the device before reporting success.
                        currentUser.save(context);

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * success only means the server returned a user. The verified flag decides the outcome:
         * once verified, the screen hides the verification controls and closes. Otherwise the user
         * is told the number is still unverified.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if ((User.getCurrentUser(context).getPhoneNumberVerified() != null) && (User.getCurrentUser(context).getPhoneNumberVerified())) {
                    verifyLayout.setVisibility(View.GONE);
                    finish();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage("This phone number has still not been verified.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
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

    /**
     * Asks the server to send the verification text again. It uses the same request and copy-back
     * steps as confirmVerificationTask, so the stored user receives the server's updated count of
     * generated codes.
     */
    public class resendVerifyTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> uriVariables = new HashMap<String, String>();
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/registrationMobileAPI/resendWelcomeTextMessage";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }
            // Same Jackson converter setup, so the reply maps onto UserWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            UserWrapper userWrapper;

            try {
                Log.i("Robin", "Inside calling URL is -- " + builder.build().toUriString());
                // Any failure here, including an HTTP error status, returns false and shows the
                // generic error dialog.
                userWrapper = restTemplate.getForObject(builder.build().toUriString(), UserWrapper.class, uriVariables);
                if (userWrapper != null) {
                    returnUser = userWrapper.getUser();
                    if (returnUser != null) {
                        User.getCurrentUser(context).setUserId(returnUser.getUserId());
                        User.getCurrentUser(context).setUsername(returnUser.getUsername());
                        User.getCurrentUser(context).setFirstname(returnUser.getFirstname());
                        User.getCurrentUser(context).setLastname(returnUser.getLastname());
                        User.getCurrentUser(context).setCellphone1(returnUser.getCellphone1());
                        User.getCurrentUser(context).setPhoneNumberVerified(returnUser.getPhoneNumberVerified());
                        User.getCurrentUser(context).setNumberOfRegCodeGenerated(returnUser.getNumberOfRegCodeGenerated());
                        User.getCurrentUser(context).setAllergies(returnUser.getAllergies());
                        User.getCurrentUser(context).setBirthdayMonth(returnUser.getBirthdayMonth());
                        User.getCurrentUser(context).setBirthdayDay(returnUser.getBirthdayDay());

                        // Saves the refreshed user so the new code count survives a restart and is
                        // seen by onCreate.
                        currentUser.save(context);

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                new AlertDialog.Builder(context)
                        .setTitle("Sent")
                        .setMessage("Verification Text Sent")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
                // Same threshold as onCreate, applied to the new count. For example, after the
                // reply reports 3 codes, the limit message appears and the resend button is
                // hidden.
                if ((User.getCurrentUser(context).getNumberOfRegCodeGenerated() != null) && (User.getCurrentUser(context).getNumberOfRegCodeGenerated() <= 2)) {
                    limitVerifyMessageLabel.setVisibility(View.GONE);
                    verifyButton.setVisibility(View.VISIBLE);
                } else {
                    limitVerifyMessageLabel.setVisibility(View.VISIBLE);
                    verifyButton.setVisibility(View.GONE);
                }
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

    /**
     * Fetches the tags for the current user within the restaurant group named by the group_id
     * resource, and lists their names in the tags label.
     */
    public class getTagsForUser extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> uriVariables = new HashMap<String, String>();
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/TagAPI/listTagsForUserAndRestaurantGroup";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // Without a current user it returns false before any request is made.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
                builder.queryParam("restaurantGroupId", context.getResources().getString(R.string.group_id));
            } else {
                return false;
            }
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            TagsWrapper tagsWrapper;

            try {
                Log.i("Robin", "Inside calling URL is -- " + builder.build().toUriString());
                tagsWrapper = restTemplate.getForObject(builder.build().toUriString(), TagsWrapper.class, uriVariables);
                if (tagsWrapper != null) {
                    // The list is handed to onPostExecute through the shared field; a null list
                    // counts as failure.
                    tags = tagsWrapper.getTags();
                    if (tags != null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Joins the tag names with ", ". For example, tags A and B build ", A, B", and dropping
         * the first two characters gives "A, B". An empty list leaves the string empty, so the
         * label stays hidden and no error is shown.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                String tagStr = "";
                for (Tag tag: tags) {
                    tagStr += ", " + tag.getName();
                }
                // Any string that starts with ", " is longer than 1, so the prefix is removed
                // whenever at least one tag was added.
                if (tagStr.startsWith(", ") && tagStr.length() > 1) {
                    tagStr = tagStr.substring(2);
                }
                if (tagStr.length() > 0) {
                    tagsLabel.setText(tagStr);
                    tagsLabel.setVisibility(View.VISIBLE);
                }
            } else {
                // Any failure, including the case with no current user, shows this generic error.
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
