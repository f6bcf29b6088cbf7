/*
 * Lets the user choose how to pay: a saved credit card, a "Pay Later" cash row when the menu
 * allows cash, or a new card added through a web page. The current card, the menu and the cash
 * flag arrive in the launching intent. Three lists are filled from them, and a tap on a card or on
 * the cash row returns the choice to the caller through setResult with cardChanged and
 * cashSelected flags. Saved cards show first from the locally stored current user. A background
 * task then replaces them with a fresh server fetch, and the same fetch runs again after the
 * add-card page returns cancelled. The task and onDestroy share the progressDialog field, so a
 * dialog is not left showing when the screen closes.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.tableup.adapters.AddCreditCardAdapter;
import com.jalriren.tableup.adapters.CashAdapter;
import com.jalriren.tableup.adapters.PaymentListAdapter;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;
import com.jalriren.tableup.models.wrappers.UserCreditCardsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class PaymentMethodsActivity extends AppCompatActivity {

    private ListView paymentsList;
    private PaymentListAdapter paymentListAdapter;

    private CashAdapter cashAdapter;
    private ListView cashListView;

    private ListView addPaymentList;
    private AddCreditCardAdapter addCreditCardAdapter;
    /**
     * Each refresh task creates its own dialog here in onPreExecute, replacing the previous
     * reference, and dismisses it in onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * The activity itself, kept so the anonymous listeners and the inner task can build intents
     * and dialogs and look up the current user.
     */
    private Context context;

    /**
     * Set from the caller's extra and passed to PaymentListAdapter together with the saved cards
     * and cashSelected; overwritten when a card row is tapped.
     */
    private UserCreditCard selectedUserCreditCard;
    private POSMenu posMenu;
    private boolean cashSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);
        context = this;
        Intent pintent = getIntent();

        selectedUserCreditCard = (UserCreditCard) pintent.getSerializableExtra("selectedUserCreditCard");
        posMenu = (POSMenu) pintent.getSerializableExtra("posMenu");
        // False when the caller sends no flag.
        cashSelected = pintent.getBooleanExtra("cashSelected", false);


        cashListView = (ListView)findViewById(R.id.cashList);

        paymentsList = (ListView)findViewById(R.id.paymentsList);
        addPaymentList = (ListView)findViewById(R.id.addPaymentList);


        List<String> addToList = new ArrayList<String>();
        addToList.add("Add a New Credit Card");

        // The cash row exists only when a menu was passed and it allows cash; otherwise
        // cashListView gets no adapter and shows no rows.
        if (posMenu != null) {
            if (posMenu.getAllowCash()) {
                List<String> cashList = new ArrayList<String>();
                cashList.add("Pay Later");
                cashAdapter = new CashAdapter(this, R.layout.cash_list_item, cashList);
                cashListView.setAdapter(cashAdapter);
            }
        }



        addCreditCardAdapter = new AddCreditCardAdapter(PaymentMethodsActivity.this, R.layout.add_credit_card_list_item, addToList);
        addPaymentList.setAdapter(addCreditCardAdapter);




        // Starts from the cards already held by the current user, so the list has content before
        // the server fetch started at the end of onCreate finishes.
        paymentListAdapter = new PaymentListAdapter(this, R.layout.payment_list_item, posMenu, selectedUserCreditCard, User.getCurrentUser(context).getUserCreditCards(), cashSelected);
        paymentsList.setAdapter(paymentListAdapter);

        paymentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a card also clears any cash choice: the result carries cashSelected
                // false and cardChanged true.
                selectedUserCreditCard = paymentListAdapter.getItem(position);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selectedUserCreditCard",selectedUserCreditCard);
                returnIntent.putExtra("cashSelected", false);
                returnIntent.putExtra("cardChanged", true);
                setResult(RESULT_OK,returnIntent);
                finish();

            }
        });

        addPaymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The current user's id rides in the query string of the add-card page.
                String theUrl = "https://www.diningapp.example/userCreditCard/addCard?" + "userId=" + User.getCurrentUser(context).getUserId();

                Intent intent = new Intent(context, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", theUrl);
                // Request code 1 is the value onActivityResult checks before reloading the cards.
                startActivityForResult(intent, 1);

            }
        });

        cashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent returnIntent = new Intent();
                // The cash result carries no card extra, so the caller sees cardChanged false and
                // cashSelected true.
                returnIntent.putExtra("cardChanged", false);
                returnIntent.putExtra("cashSelected", true);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });



        // Fetches the cards from the server; on success they replace whatever the adapter holds.
        new getCreditCardsForUser().execute();


    }

    @Override
    protected void onDestroy() {
        // A task still running would otherwise leave its dialog on this screen's closed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results from the add-card page (request code 1) are handled; a RESULT_CANCELED
        // return, which is also what the back button gives, starts a new fetch.
        if(requestCode==1){
            if(resultCode== RESULT_OK){
                String result=data.getStringExtra("result");
            }
            if (resultCode == RESULT_CANCELED) {
                // returning from the add-card page: reload the card list
                Log.i("alex", "onActivityResult() was called");
                new getCreditCardsForUser().execute();

            }
        }
    }


    /**
     * Background fetch of the user's saved cards. onPreExecute shows a progress dialog,
     * doInBackground calls the server and reports success as a Boolean, and onPostExecute swaps
     * the list contents or shows an error dialog.
     */
    public class getCreditCardsForUser extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute only when the task reports success.
         */
        private List<UserCreditCard> userCreditCards;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("refreshing...");
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Map<String, String> responseMap = new HashMap<String, String>();

            // Base URL and prefix come from string resources, followed by a fixed endpoint path.
            String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix) + "/userMobileAPI/getCreditCardsForUser";
            RestTemplate restTemplate = new RestTemplate();


            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // For a user id of 42, the request ends in getCreditCardsForUser?userId=42.
            builder.queryParam("userId", User.getCurrentUser(context).getUserId().toString());

            // Lets RestTemplate map the JSON response body onto UserCreditCardsWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

            try {

                Log.i("Alex", "get cards -- Inside calling URL is -- " + builder.build().toUriString());
                //passing in qs and object to receive back
                UserCreditCardsWrapper cardWrapper
                        = restTemplate.getForObject(builder.build().toUriString(), UserCreditCardsWrapper.class);

                // An empty response body counts as a failure, the same as an exception.
                if(cardWrapper != null)
                {
                    userCreditCards = cardWrapper.getUserCreditCards();
                    return true;
                }
                else
                {
                    return false;
                }

            } catch (Exception e) {
                // Any network or parsing exception only prints its message and falls through to
                // return false, which leads to the error dialog.
                System.out.println(e.getMessage());
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {

                // Clearing before addAll makes the fetched cards replace the initial local list
                // and any earlier fetch, rather than being appended to it.
                paymentListAdapter.clear();
                paymentListAdapter.addAll(userCreditCards);
                paymentListAdapter.notifyDataSetChanged();

            } else if (!isDestroyed()) {
                // Reached only on failure while the activity is still alive; the activity can
                // finish, for example after a row is tapped, before the fetch returns.
                new AlertDialog.Builder(context)
                        .setTitle("There was a problem")
                        .setMessage("Something went wrong.  Please try again.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the dialog only; no new fetch is started.
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }



}
