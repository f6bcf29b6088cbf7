/*
 * Logs a user in. The button starts LoginTask with the trimmed email and the untrimmed password,
 * and doInBackground sends them as query parameters of a GET to the login endpoint. On success the
 * returned ReturnUser fields are copied into a new User, any cart left at logoff is attached, and
 * the user is saved. onPostExecute then sets RESULT_OK and finishes, or shows an alert with the
 * server's error message or a generic one. errorMessage is the field the two halves of the task
 * share.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.models.ReturnUser;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.UserWrapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Logs a user in with email and password. The user the server returns becomes the current user,
 * and a caller that asked for a result gets RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Null means no server message is known. It is set only from a parsed 4xx response body.
     */
    private com.jalriren.tableup.models.Error errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        Button loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password keeps any leading or trailing spaces
                // as typed.
                new LoginTask(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString()).execute();
            }
        });
    }

    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUsername;
        private final String mPassword;

        LoginTask(String username, String password) {
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Holds the values for the {username} and {password} placeholders that RestTemplate
            // expands when sending.
            Map<String, String> vars = new HashMap<String, String>();
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/userMobileAPI/login";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);

            // Given as URI variables, so RestTemplate encodes any character of the password.
            builder.queryParam("username", "{username}");
            builder.queryParam("password", "{password}");
            vars.put("username", mUsername);
            vars.put("password", mPassword);

            // The added Jackson converter maps the JSON response onto UserWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            // Cleared on every attempt, so a message from an earlier failed login is not shown
            // again.
            errorMessage = null;
            try {
                UserWrapper userWrapper = restTemplate.getForObject(builder.build().toUriString(), UserWrapper.class, vars);
                // A response without a user counts as failure with no server message, so the
                // generic text appears.
                if (userWrapper != null && userWrapper.getUser() != null) {
                    ReturnUser returnUser = userWrapper.getUser();
                    // Only the fields below are copied from ReturnUser onto the saved User;
                    // nothing else it carries is kept.
                    User user = new User();
                    user.setUserId(returnUser.getUserId());
                    user.setUsername(returnUser.getUsername());
                    user.setFirstname(returnUser.getFirstname());
                    user.setLastname(returnUser.getLastname());
                    user.setCellphone1(returnUser.getCellphone1());
                    user.setPhoneNumberVerified(returnUser.getPhoneNumberVerified());
                    user.setNumberOfRegCodeGenerated(returnUser.getNumberOfRegCodeGenerated());
                    user.setAllergies(returnUser.getAllergies());
                    user.setBirthdayMonth(returnUser.getBirthdayMonth());
                    user.setBirthdayDay(returnUser.getBirthdayDay());
                    // The cart's ticket is built with the password, so it is kept with the user.
                    user.setPassword(mPassword);
                    // Whatever User.takeCartLeftAtLogOff returns for this user id becomes the new
                    // user's current ticket.
                    user.setCurrentTicket(User.takeCartLeftAtLogOff(returnUser.getUserId()));
                    // Saved before true is returned, so the user is stored by the time
                    // onPostExecute finishes the screen.
                    user.save(context);
                    return true;
                }
            } catch (HttpClientErrorException e) {
                errorMessage = new com.jalriren.tableup.models.Error();
                try {
                    JsonNode actualObj = new ObjectMapper().readTree(e.getResponseBodyAsString());
                    // A missing error.message path gives an empty string, which onPostExecute
                    // treats the same as having no message.
                    errorMessage.setMessage(actualObj.path("error").path("message").asText());
                } catch (Exception exc) {
                    // A body that is not JSON leaves no message, and the generic text is used.
                    errorMessage = null;
                }
            } catch (Exception e) {
                // Other failures, such as 5xx responses or network errors, are only printed before
                // the false below.
                System.out.println(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Logging in...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                // RESULT_OK tells a caller that started this screen for a result that login
                // worked. Leaving any other way keeps the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            } else {
                String message = "Something went wrong.  Please try again.";
                // The server's text is used only when it is present and non-empty; otherwise the
                // generic message set above stays.
                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
                    message = errorMessage.getMessage();
                }
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage(message)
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
