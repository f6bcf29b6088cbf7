/*
 * Connects the user to a check by its number. onCreate hides the server chooser and the time row
 * unless the restaurant's flags require them, and the chosen server comes back from
 * ChooseServerActivity through onActivityResult. connectTask sends a GET with the collected values
 * as query parameters and hands ticketReturn and errorMessage to its onPostExecute through fields.
 * On success CheckDetailActivity opens with the ticket, balance and passport cards; on failure an
 * alert shows the server's message or a generic one.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.models.PassportCard;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Server;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TicketReturnWrapper;

import java.util.ArrayList;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Connects the user to a check at the restaurant by its number (and the server and the time seated
 * when the restaurant asks for them), then shows the check.
 */
public class JoinCheckActivity extends AppCompatActivity {

    private Context context;
    private Restaurant restaurant;
    /**
     * Null until a server is chosen; while it is null, no serverId is sent.
     */
    private Server selectedServer;
    private EditText checkNumberEditText;
    private TextView chooseServerTextView;
    private TimePicker checkTimePicker;
    private ProgressDialog progressDialog;
    /**
     * Replaced with an empty Error on every attempt and given a message only from a parsed 4xx
     * body. If it stays empty, the generic text is shown.
     */
    private com.jalriren.tableup.models.Error errorMessage;
    private TicketReturn ticketReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_check);

        context = this;
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        getSupportActionBar().setTitle(restaurant.getName());

        checkNumberEditText = (EditText) findViewById(R.id.checkNumberEditText);
        chooseServerTextView = (TextView) findViewById(R.id.chooseServerTextView);
        checkTimePicker = (TimePicker) findViewById(R.id.checkTimePicker);

        // A null flag counts as false, so the chooser shows only when the flag is exactly true.
        // The time row follows the same rule.
        if (restaurant.getRequireServerForManualChecks() == null || !restaurant.getRequireServerForManualChecks()) {
            chooseServerTextView.setVisibility(View.GONE);
        }
        if (restaurant.getRequireTimeForManualChecks() == null || !restaurant.getRequireTimeForManualChecks()) {
            ((LinearLayout) findViewById(R.id.checkTimeLayout)).setVisibility(View.GONE);
        }

        chooseServerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseServerActivity.class);
                intent.putExtra("restaurant", restaurant);
                intent.putExtra("selectedServer", selectedServer);
                // onActivityResult matches on request code 1. The current choice is passed along
                // so the chooser receives it.
                startActivityForResult(intent, 1);
            }
        });

        ((Button) findViewById(R.id.connectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new connectTask().execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser, or any other request, leaves the previous selection untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedServer = (Server) data.getSerializableExtra("selectedServer");
            chooseServerTextView.setText("Server: " + selectedServer.getDisplayName());
        }
    }

    private class connectTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Connecting to check...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/connectUserToTicket";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);

            // Without a current user, the request goes out with no userId.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }
            builder.queryParam("restaurantId", restaurant.getRestaurantId());
            // The check number is sent untrimmed, as typed, and is read from the view on the
            // background thread.
            builder.queryParam("checkNumber", checkNumberEditText.getText().toString());
            if (selectedServer != null) {
                builder.queryParam("serverId", selectedServer.getServerId());
            }
            // The time is sent only when the restaurant requires it, as 24-hour HH:mm. For
            // example, 7:05 PM on the picker gives 19:05.
            if (restaurant.getRequireTimeForManualChecks() != null && restaurant.getRequireTimeForManualChecks()) {
                builder.queryParam("checkTime", String.format("%02d:%02d", checkTimePicker.getHour(), checkTimePicker.getMinute()));
            }

            // The added Jackson converter maps the JSON body onto TicketReturnWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            errorMessage = new com.jalriren.tableup.models.Error();
            try {
                TicketReturnWrapper wrapper = restTemplate.getForObject(builder.build().toUriString(), TicketReturnWrapper.class);
                // Success needs the wrapper, its ticket return and the ticket itself. If any of
                // them is null, the code falls through to return false with errorMessage empty.
                if (wrapper != null && wrapper.getTicketReturn() != null && wrapper.getTicketReturn().getTicket() != null) {
                    ticketReturn = wrapper.getTicketReturn();
                    return true;
                }
            } catch (HttpClientErrorException e) {
                try {
                    // The message is read from the error.message path of the 4xx body. If that
                    // path is missing, asText gives an empty string and the generic text is shown.
                    errorMessage.setMessage(new ObjectMapper().readTree(e.getResponseBodyAsString()).path("error").path("message").asText());
                } catch (Exception exc) {
                    // A body that is not JSON also ends in failure with no server message.
                    return false;
                }
            } catch (Exception e) {
                // Other failures, such as 5xx responses or network errors, are only printed before
                // the false below.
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
                Intent checkIntent = new Intent(context, CheckDetailActivity.class);
                // ticketReturn is set only on the success path of doInBackground, so it is filled
                // here.
                checkIntent.putExtra("ticket", ticketReturn.getTicket());
                checkIntent.putExtra("currentBalance", ticketReturn.getCurrentBalance());
                // Copying into an ArrayList gives a Serializable list that putExtra accepts.
                ArrayList<PassportCard> passportCardsArrayList = new ArrayList<PassportCard>();
                passportCardsArrayList.addAll(ticketReturn.getPassportCards());
                checkIntent.putExtra("passportCards", passportCardsArrayList);

                startActivity(checkIntent);
                // Finishing means going back from the check detail skips this form.
                finish();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage(!TextUtils.isEmpty(errorMessage.getMessage()) ? errorMessage.getMessage() : "Something went wrong.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }
    }
}
