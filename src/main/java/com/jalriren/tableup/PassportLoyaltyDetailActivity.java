/*
 * Lists the check's items that count toward a passport block and that nobody has claimed yet, and
 * claims them for the current user through the server. onCreate works out the unclaimed items
 * once, from the ticket in the intent. The claim button runs claimTask, which sends the user,
 * ticket and block ids and keeps the returned TicketReturn. On success the activity finishes with
 * RESULT_OK and that TicketReturn. On failure it stays open and shows the server's error message
 * if one can be read, or a generic one.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuItemGroup;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.RewardBlock;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TicketReturnWrapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * A passport block on a check: the check's items not yet claimed for it, and "claim" to add them to
 * the user's passport. The refreshed check goes back to CheckDetailActivity as "refreshedTicketReturn".
 */
public class PassportLoyaltyDetailActivity extends AppCompatActivity {

    private Context context;
    private RewardBlock rewardBlock;
    private Ticket ticket;
    private ProgressDialog progressDialog;
    /**
     * A fresh Error is set at the start of each claim and filled only from a 4xx response body, so
     * a message from an earlier attempt never carries over.
     */
    private com.jalriren.tableup.models.Error errorMessage;
    /**
     * Holds the server's updated check between doInBackground and onPostExecute.
     */
    private TicketReturn ticketReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_loyalty_detail);

        context = this;
        rewardBlock = (RewardBlock) getIntent().getSerializableExtra("rewardBlock");
        Restaurant restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");

        getSupportActionBar().setTitle(restaurant.getName());

        List<String> itemNames = new ArrayList<String>();
        // Only the names are listed. The list is for display, and the claim covers the whole
        // block.
        for (TicketItem ticketItem : unclaimedItems()) {
            itemNames.add(ticketItem.getMenuItem().getName());
        }

        ((TextView) findViewById(R.id.rewardBlockNameTextView)).setText(rewardBlock.getName());
        ((TextView) findViewById(R.id.unclaimedItemsTextView)).setText(itemNames.size() + " Unclaimed Items");
        ((ListView) findViewById(R.id.unclaimedItemsList)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemNames));

        Button claimButton = (Button) findViewById(R.id.claimButton);
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each tap, because an AsyncTask can run only once.
                new claimTask().execute();
            }
        });
    }

    /**
     * The check's items no one has claimed that belong to the block, as the check's block row counts
     * them: by group when the item has one, else by menu item.
     */
    private List<TicketItem> unclaimedItems() {
        List<TicketItem> items = new ArrayList<TicketItem>();

        for (TicketItem ticketItem : ticket.getTicketItems()) {
            // An item that already has a claiming user is skipped, whatever it matches.
            if (ticketItem.getMilestoneClaimedUser() == null) {
                // An item with a positive group id is matched by group alone. Only items without a
                // group (null or 0) are matched by menu item id, so a grouped item outside the
                // block's groups is left out even if its menu item is listed in the block.
                if (ticketItem.getMenuItemGroupId() != null && ticketItem.getMenuItemGroupId() > 0) {
                    for (MenuItemGroup menuItemGroup : rewardBlock.getMenuItemGroups()) {
                        // intValue compares values; == on two Integer objects would compare
                        // references. The loop does not stop at a match, so a group listed twice
                        // in the block adds the item twice.
                        if (ticketItem.getMenuItemGroupId().intValue() == menuItemGroup.getMenuItemGroupId().intValue()) {
                            items.add(ticketItem);
                        }
                    }
                } else {
                    for (CGMenuItem menuItem : rewardBlock.getMenuItems()) {
                        if (ticketItem.getMenuItem().getMenuItemId().intValue() == menuItem.getMenuItemId().intValue()) {
                            items.add(ticketItem);
                        }
                    }
                }
            }
        }

        return items;
    }

    private class claimTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Claiming items...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The claim is a GET request with the ids in the query string.
            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/claimPassportItemsForTicket";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);

            // With no current user, the userId parameter is simply left out.
            if (User.getCurrentUser(context) != null) {
                builder.queryParam("userId", User.getCurrentUser(context).getUserId());
            }
            builder.queryParam("ticketId", ticket.getTicketId());
            builder.queryParam("rewardBlockId", rewardBlock.getRewardBlockId());

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            errorMessage = new com.jalriren.tableup.models.Error();
            try {
                TicketReturnWrapper wrapper = restTemplate.getForObject(builder.build().toUriString(), TicketReturnWrapper.class);
                if (wrapper != null && wrapper.getTicketReturn() != null) {
                    ticketReturn = wrapper.getTicketReturn();
                    return true;
                }
            } catch (HttpClientErrorException e) {
                try {
                    // The 4xx body is read as JSON and error.message is taken from it. path never
                    // returns null, so missing keys give no message instead of throwing. A body
                    // that is not JSON makes the task fail with the generic message.
                    errorMessage.setMessage(new ObjectMapper().readTree(e.getResponseBodyAsString()).path("error").path("message").asText());
                } catch (Exception exc) {
                    return false;
                }
            } catch (Exception e) {
                // Network errors, 5xx responses and mapping failures are only printed, and the
                // task returns false.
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
                // The caller receives the refreshed check through its activity result, and finish
                // closes this screen.
                Intent data = new Intent();
                data.putExtra("refreshedTicketReturn", ticketReturn);
                setResult(RESULT_OK, data);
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
