/*
 * Shows a restaurant check and pays it: it lists the ticket's items, computes subtotal, tax, tip
 * and total, and charges the selected saved card through a REST API. Ticket prices are held in
 * cents and shown in dollars, while the tip is held in dollars. On create the screen fetches the
 * user's cards and refreshes the ticket from the point-of-sale endpoint, and the pay button stays
 * disabled until that refresh succeeds. Pressing PAY fetches the ticket again, and only if its
 * subtotal still matches does a confirmation dialog start the payment task. A successful payment
 * sets orderSent, which turns the button into DONE and makes the back button do nothing.
 */
package com.jalriren.tableup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.adapters.CartListAdapter;
import com.jalriren.tableup.adapters.SelectedPaymentListAdapter;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketReturn;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;
import com.jalriren.tableup.models.wrappers.TicketReturnWrapper;
import com.jalriren.tableup.models.wrappers.TicketWrapper;
import com.jalriren.tableup.models.wrappers.UserCreditCardsWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The background tasks are inner classes that read and write this activity's fields, mainly
 * ticket, selectedUserCreditCard, tipAmount and ticketReturn, and they update its views in
 * onPostExecute on the main thread.
 */
public class PayCheckActivity extends AppCompatActivity {

	private TextView restaurantName;
	private Button placeOrderButton;
	private ListView checkListView;
	private TextView subtotalValueLabel;
	private TextView taxValueLabel;
	private TextView totalValueLabel;
	private TextView acknowledgeLabel;
	private CartListAdapter cartListAdapter;
	private ListView selectedPaymentListView;
	private SelectedPaymentListAdapter selectedPaymentListAdapter;
	private Context context;
	/**
	 * Set to true only in placeOrderTask after a successful payment, and never reset; it switches
	 * the button click, the menu and back handling.
	 */
	private boolean orderSent;
	private ProgressDialog progressDialog;
	/**
	 * These three price fields hold cents as taken from the ticket, so 2150.0 means $21.50.
	 */
	private Double totalPrice;
	private Double subTotalPrice;
	private Double salesTaxPrice;
	private TextView bufferLabel;
	private TextView addressLabel;
	private UserCreditCard selectedUserCreditCard;
	private boolean cashSelected;
	private RadioGroup radioTipGroup;
	private EditText tipEditText;
	private TextView tipLabel;
	private Ticket ticket;
	private Restaurant restaurant;
	/**
	 * Holds dollars, not cents, because resetPriceLabels parses it straight from the tip field.
	 */
	private Double tipAmount;
	private com.jalriren.tableup.models.Error errorMessage;
	/**
	 * Latest answer from the point-of-sale lookup, kept apart from ticket so the pre-pay check can
	 * compare the two.
	 */
	private TicketReturn ticketReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_check);
		context = this;
		Intent myIntent = getIntent();
		ticket = (Ticket) myIntent.getSerializableExtra("ticket");
		restaurant = (Restaurant) myIntent.getSerializableExtra("restaurant");
		
		tipLabel = (TextView) findViewById(R.id.tipLabel);
		placeOrderButton = (Button) findViewById(R.id.placeOrderButton);
		
		// Set the value labels
        subtotalValueLabel = (TextView) findViewById(R.id.subtotalValueLabel);
        taxValueLabel = (TextView) findViewById(R.id.taxValueLabel);
        totalValueLabel = (TextView) findViewById(R.id.totalValueLabel);
        acknowledgeLabel = (TextView) findViewById(R.id.acknowledgeLabel);

        tipEditText = (EditText) findViewById(R.id.tipEditText);
        radioTipGroup = (RadioGroup) findViewById(R.id.radioTipGroup);
        // No tip option starts checked, so the tip field starts empty and the total starts with a
        // zero tip.
        radioTipGroup.clearCheck();

        tipEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit, typed or set by a tip button, recomputes the totals with the field's
				// current value.
				resetPriceLabels();
			}
		});
        
        // Stays hidden until a payment succeeds.
        acknowledgeLabel.setVisibility(View.INVISIBLE);
        
		resetPriceLabels();

	    radioTipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
	        	// tenPercentTip applies 0.18, fifteeenPercentTip 0.2 and twentyPercentTip 0.25 to
	        	// subtotal plus tax in cents. The field gets dollars: subtotal 2000 and tax 150
	        	// with tenPercentTip give 387 cents, written as "3.87".
	        	if (checkId == R.id.tenPercentTip){
	        		tipAmount = (subTotalPrice+salesTaxPrice)*0.18;
	        		tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount/100));
	        	}
				else if (checkId == R.id.fifteeenPercentTip){
					tipAmount = (subTotalPrice+salesTaxPrice)*0.2;
					tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount/100));
				}
	            else if (checkId == R.id.twentyPercentTip){
					tipAmount = (subTotalPrice+salesTaxPrice)*0.25;
					tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount/100));
				}
	            // setText already fired the text watcher, which re-parsed tipAmount from the
	            // field, so this second recompute gives the same labels.
	            resetPriceLabels();
	        }
	    });        
		
		// Set the values
		checkListView = (ListView) findViewById(R.id.checkListView);
		
		// The ticket may be absent from the Intent. Then the item list stays empty, as
		// refreshPOSCheck has no ticket to refresh.
		if (ticket != null){
			cartListAdapter = new CartListAdapter(this, R.layout.cart_list_item, ticket.generateAllCartItems());
			checkListView.setAdapter(cartListAdapter);
		}
		
		selectedPaymentListView = (ListView) findViewById(R.id.selectedPaymentListView);
		List<UserCreditCard> userCreditCardsToBeAdded = new ArrayList<UserCreditCard>();
		
		// Runs in the background, and its result later replaces the card chosen just below.
		new getCreditCardsForUser().execute((Void[])null);
		
		// Picks the first cached card as the initial payment method, or null when the user has
		// none yet.
		if(User.getCurrentUser(context).getUserCreditCards()!=null && User.getCurrentUser(context).getUserCreditCards().size()>0){
			selectedUserCreditCard = User.getCurrentUser(context).getUserCreditCards().get(0);
		}
		else{
			selectedUserCreditCard = null;
		}
		userCreditCardsToBeAdded.add(selectedUserCreditCard);
		
		selectedPaymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Intent myIntent = new Intent(context, PaymentMethodsActivity.class);
				myIntent.putExtra("selectedUserCreditCard", selectedUserCreditCard);
				// The picker is always opened with cash unselected, whatever was chosen before.
				myIntent.putExtra("cashSelected", false);			

				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(myIntent, 1);		
			}
		});
		
		placeOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if(orderSent){
					// After payment, DONE opens MainActivity with the task cleared, so this screen
					// and everything under it go away.
					Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(myIntent);
					finish();					
				}
				else{
					// The check is fetched again before paying, so a total that changed on the
					// point-of-sale side is caught first.
					new refreshPOSCheckBeforePay().execute((Void[])null);
				}
			}

		});		
		// PAY stays disabled until refreshPOSCheck succeeds and a card is selected.
		placeOrderButton.setText("Refreshing Check Details");
		placeOrderButton.setEnabled(false);
		new refreshPOSCheck().execute((Void[])null);
	}

	// onActivityResult handles the payment method chosen in PaymentMethodsActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Take the selected payment method
			if (resultCode == RESULT_OK) {
				// The picker's result replaces the selection, and onResume then shows it.
				selectedUserCreditCard = (UserCreditCard) data.getSerializableExtra("selectedUserCreditCard");
				cashSelected = data.getBooleanExtra("cashSelected", false);

				// Any successful pick enables PAY.
				placeOrderButton.setEnabled(true);

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume after onActivityResult, so this one-row list shows the card that
		// was just picked. The row is null when no card is selected.
		List<UserCreditCard> userCreditCardsToBeAdded = new ArrayList<UserCreditCard>();
		userCreditCardsToBeAdded.add(selectedUserCreditCard);
		
		selectedPaymentListAdapter = new SelectedPaymentListAdapter(this, R.layout.selected_payment_list_item, null, userCreditCardsToBeAdded, false);
		selectedPaymentListView.setAdapter(selectedPaymentListAdapter);
		selectedPaymentListAdapter.notifyDataSetChanged();		

		tipEditText.setVisibility(View.VISIBLE);
		radioTipGroup.setVisibility(View.VISIBLE);
		tipLabel.setText("Tip");
		
	}

	/**
	 * Recomputes subtotal, tax and total labels from the current ticket and the tip field. A null
	 * ticket counts as zero, and an empty or partly typed tip field counts as a zero tip. tipAmount
	 * is always overwritten from the field, so the field is the source of truth for the tip.
	 */
	public void resetPriceLabels(){
		String subTotalPriceString;
		String totalPriceString;
		String salesTaxPriceString;
		
        if(ticket!=null){
        	subTotalPrice = ticket.getSubTotal();
        	salesTaxPrice = ticket.getTax();
        }
        else{
        	subTotalPrice = 0.0;
        	salesTaxPrice = 0.0;
        }
		totalPrice = new Double(0.0);
        
		String tipAmountString = tipEditText.getText().toString(); 
		tipAmount = 0.0;
        if(tipEditText.getText().toString().length()>0)
        	try {
        		tipAmount = Double.parseDouble(tipEditText.getText().toString());
        	} catch (NumberFormatException e) {
        		// Partial input such as "." leaves the zero tip until it reads as a number.
        	}
        
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        
		// Ticket values are cents, so they are divided by 100 for display; a subtotal of 2150
		// shows as $21.50.
		subTotalPriceString = formatter.format(subTotalPrice/(double)100);
		
        // Set the value labels
        if(subtotalValueLabel!=null)
        	subtotalValueLabel.setText(subTotalPriceString);
        
        
		salesTaxPriceString = formatter.format(salesTaxPrice/(double)100);
        if(taxValueLabel!=null)
        	taxValueLabel.setText(salesTaxPriceString);
        
		// The tip is dollars, so it is scaled to cents before adding. Subtotal 2000, tax 150 and
		// tip 3.87 give 2537 cents, shown as $25.37.
		totalPrice = subTotalPrice+salesTaxPrice+tipAmount*100;
		totalPriceString = formatter.format(totalPrice/(double)100);
        if(totalValueLabel!=null)
        	totalValueLabel.setText(totalPriceString);
        
	}
	  
	
	/**
	 * Fetches the user's saved cards. On success it stores them on the current user and selects
	 * the first one.
	 */
	public class getCreditCardsForUser extends AsyncTask<Void, Void, Boolean> {

		private List<UserCreditCard> userCreditCards;
		
		@Override
		protected void onPreExecute() {
		}


		@Override
		protected Boolean doInBackground(Void... parms) {
			Map<String, String> data = new HashMap<String, String>();

			String url = context.getString(R.string.api_url_base) + context.getString(R.string.api_url_prefix)
					+ "/userMobileAPI/getCreditCardsForUser";
			RestTemplate restTemplate = new RestTemplate();
			UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
			// Needs a current user with a non-null id, because toString is called on it.
			builder.queryParam("userId",User.getCurrentUser(context).getUserId().toString());

			restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

			try {

				Log.i("Rowan", "get cards -- Inside calling URL is -- " + builder.build().toUriString());
				UserCreditCardsWrapper userCreditCardsWrapper = restTemplate
						.getForObject(builder.build().toUriString(), UserCreditCardsWrapper.class);
				if (userCreditCardsWrapper != null) {
					userCreditCards = userCreditCardsWrapper.getUserCreditCards();
					return true;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			// A null wrapper or any exception ends here as a failure.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// Replaces the user's cached card list, so the next screen opened reads the fresh
				// list.
				User.getCurrentUser(context).setUserCreditCards(userCreditCards);
				List<UserCreditCard> userCreditCardsToBeAdded = new ArrayList<UserCreditCard>();
				if(User.getCurrentUser(context).getUserCreditCards()!=null && User.getCurrentUser(context).getUserCreditCards().size()>0){
					selectedUserCreditCard = User.getCurrentUser(context).getUserCreditCards().get(0);
				}
				else{
					selectedUserCreditCard = null;
				}
				userCreditCardsToBeAdded.add(selectedUserCreditCard);
				// Refills the one-row adapter that onResume built with the first card, or with
				// null when the list is empty.
				selectedPaymentListAdapter.clear();
				selectedPaymentListAdapter.addAll(userCreditCardsToBeAdded);
				selectedPaymentListAdapter.notifyDataSetChanged();	

			} else if (!isDestroyed()) {

				new AlertDialog.Builder(context)
				.setTitle("There was a problem")
				.setMessage("Something went wrong.  Please try again.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel(); // User chose OK. Dismiss dialog
					}
				})
				.show();

			}
		}
	}

	/**
	 * Submits payment for the ticket with the selected card's token and the tip. On success it
	 * replaces ticket with the server's returned ticket.
	 */
	public class placeOrderTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Clears the message from an earlier attempt, so an old server error is not shown for
			// a new failure.
			errorMessage = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("submitting your order...");
			if (progressDialog != null) {
				progressDialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(Void... parms) {
			String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/onlySubmitTokenizedPaymentForTicket/";

			RestTemplate restTemplate = new RestTemplate();

			ResponseEntity<TicketWrapper> responseEntity;

			// The tip is sent in cents, rounded to the nearest cent.
			Double tipAmountInCents = tipAmount*100;
			
			UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
			// Reads ticket and selectedUserCreditCard directly, so both must be set before this
			// task runs.
			builder.queryParam("ticketId",ticket.getTicketId());
			builder.queryParam("token",selectedUserCreditCard.getToken());
			// Rounding removes floating-point noise: 3.87 times 100 may come out as 386.99999...,
			// and Math.round makes it 387.
			builder.queryParam("tip",Math.round(tipAmountInCents));
			// intValue drops any fraction of a cent: a total of 2150.0 is sent as 2150.
			builder.queryParam("ticketTotal",ticket.getTotal().intValue());

			restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

			HttpHeaders headers = new HttpHeaders();
			HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);

			try {

				// The full URL carries the payment token, so only the base URL is logged
				Log.i("Rowan", "Inside calling URL is -- " + url);
				responseEntity = restTemplate.exchange(builder.build().toUriString(), HttpMethod.POST, requestEntity,
						TicketWrapper.class);

			} catch (HttpClientErrorException e) {
				// On a 4xx response, the body's error.message is read with Jackson's path. A
				// missing path gives empty text, and onPostExecute then shows its generic message.
				errorMessage = new com.jalriren.tableup.models.Error();
				String jsonInString = e.getResponseBodyAsString();
				ObjectMapper mapper = new ObjectMapper();
				JsonNode rootNode;
				try {
					rootNode = mapper.readTree(jsonInString);
					JsonNode errorNode = rootNode.path("error").path("message");
					String errorString = errorNode.asText();
					errorMessage.setMessage(errorString);
				}
				catch (Exception exc) {
					return false;
				}
				return false;
			} catch (Exception e) {
				Log.i("Rowan ex", e.getMessage());
				return false;
			}

			// Counts as success only when the response holds a ticket, and that ticket replaces
			// the field.
			if (responseEntity != null) {
				TicketWrapper ticketWrapper = responseEntity.getBody();
				ticket = ticketWrapper.getTicket();
				if (ticket != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (success) {
				acknowledgeLabel.setVisibility(View.VISIBLE);
				placeOrderButton.setText("DONE");
				acknowledgeLabel.setText("Order Successfully Sent\nYou will receive a confirmation email to " + User.getCurrentUser(context).getUsername());
				acknowledgeLabel.setBackgroundColor(Color.rgb(120,169, 66));
				acknowledgeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				acknowledgeLabel.setTextColor(Color.WHITE);
				acknowledgeLabel.setTextSize(20);

				// Zeroes the tip, though resetPriceLabels below parses it again from the tip
				// field.
				tipAmount = 0.0;
				orderSent = true;

				// Gives the user a fresh current ticket for the same restaurant, so the paid
				// ticket is no longer the current one.
				User.getCurrentUser(context).setCurrentTicket(new Ticket(restaurant.getRestaurantId(),User.getCurrentUser(context).getUserId(),User.getCurrentUser(context).getPassword()));
				// Recomputes the labels from the ticket the server returned.
				resetPriceLabels();
			} else if (!isDestroyed()) {
				// Shows the server's own message when there is one, and a generic one otherwise.
				if (errorMessage!=null && !TextUtils.isEmpty(errorMessage.getMessage())) {
					
					new AlertDialog.Builder(context)
					.setTitle("There was a problem")
					.setMessage(errorMessage.getMessage())
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel(); // User chose OK. Dismiss dialog
						}
					}).show();
				} else {
					new AlertDialog.Builder(context)
					.setTitle("There was a problem")
					.setMessage("Something went wrong while placing your order.  Please try again.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel(); // User chose OK. Dismiss dialog
						}
					})
					.show();
				}
			}
		}
	}
	
    /**
     * Loads the ticket's latest state from the point-of-sale endpoint. On success it rebuilds the
     * item list and enables PAY.
     */
    private class refreshPOSCheck extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... parms) {
            Map<String, String> data = new HashMap<String, String>();

            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/getTicketByTicketIdFromPOS";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // Without a ticket there is no id to ask the POS for.
            if (ticket == null) {
                return false;
            }
            builder.queryParam("ticketId",ticket.getTicketId());

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());


            try {

                Log.i("Rowan", "Inside calling URL is -- " + builder.build().toUriString());
                TicketReturnWrapper ticketReturnWrapper = restTemplate.getForObject(builder.build().toUriString(), TicketReturnWrapper.class);
                if(ticketReturnWrapper!=null){
                    ticketReturn = ticketReturnWrapper.getTicketReturn();
                    // From here on the point-of-sale ticket is the one shown and paid.
                    ticket = ticketReturnWrapper.getTicketReturn().getTicket();
                    return true;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {

                // Recomputes the totals from the refreshed ticket, keeping the tip the user has
                // entered.
                resetPriceLabels();
                if (ticket!=null){
                    cartListAdapter = new CartListAdapter(context, R.layout.cart_list_item,ticket.generateAllCartItems());
                }
                else{
                    cartListAdapter = new CartListAdapter(context, R.layout.cart_list_item,new ArrayList());
                }

                checkListView.setAdapter(cartListAdapter);
                cartListAdapter.notifyDataSetChanged();

                placeOrderButton.setEnabled(true);
                placeOrderButton.setText("PAY");
                placeOrderButton.setBackgroundColor(getResources().getColor(R.color.apptheme_color));
                // With no card, PAY stays disabled until the payment picker returns.
                if(selectedUserCreditCard==null){
                    placeOrderButton.setEnabled(false);
                }

            } else if (!isDestroyed()) {
                new AlertDialog.Builder(context)
                .setTitle("There was a problem")
                .setMessage("Something went wrong.  Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel(); // User chose OK. Dismiss dialog
                    }
                })
                .show();
            }
        }
    }	
	
    /**
     * Fetches the ticket again just before paying and decides whether to ask for confirmation or
     * to show the new totals.
     */
    private class refreshPOSCheckBeforePay extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... parms) {
            Map<String, String> data = new HashMap<String, String>();

            String url = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/ticketMobileAPI/getTicketByTicketIdFromPOS";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            // Without a ticket there is no id to ask the POS for.
            if (ticket == null) {
                return false;
            }
            builder.queryParam("ticketId",ticket.getTicketId());

            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());


            try {

                Log.i("Rowan", "Inside calling URL is -- " + builder.build().toUriString());
                TicketReturnWrapper ticketReturnWrapper =  restTemplate.getForObject(builder.build().toUriString(), TicketReturnWrapper.class);
                if(ticketReturnWrapper!=null){
                    // Stores only the answer and leaves ticket unchanged, so onPostExecute can
                    // compare the old ticket with the new one.
                    ticketReturn = ticketReturnWrapper.getTicketReturn();
                    return true;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On failure, or once the activity is destroyed, nothing is shown and PAY can be
            // pressed again.
            if (success && !isDestroyed()) {
            	// Compares whole-cent subtotals: 2150.0 against 2150.0 goes on to confirmation,
            	// while a POS subtotal of 2400 after an item was added takes the branch below.
            	if(ticketReturn.getTicket().getSubTotal().intValue()==ticket.getSubTotal().intValue()){
            		new AlertDialog.Builder(context)
	                .setTitle("Please Confirm Your Order")
	                .setMessage("Are you sure you'd like to submit payment?")
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                       // continue with submitting order
	                    	new placeOrderTask().execute((Void) null);
	                        dialog.cancel();
	                    }
	                })
	                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel(); // User canceled dialog
	                    }
	                })
	                .show();
            		
            	}
            	else{
    				// Adopts the changed ticket and recomputes the totals, so the user sees the
    				// new total and must press PAY again.
    				ticket = ticketReturn.getTicket();
    				resetPriceLabels();
    				new AlertDialog.Builder(context)
                    .setTitle("Check Total Changed")
                    .setMessage("The check total has been updated and you must reauthorize")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
    				
            	}
            } else {

            }
        }
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_review_order, menu);
		
		final MenuItem item = menu.findItem(R.id.action_done);
		
		// Shows the done item only after payment. Nothing here hides it.
		if(orderSent==true)
			item.setVisible(true);
		
		return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Checked again each time the menu is prepared, so a payment made after creation can show
		// the item.
		MenuItem item = menu.findItem(R.id.action_done);
		
		if(orderSent==true)
			item.setVisible(true);

		return true;
		
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// No item is handled here, so every selection goes to the superclass.
		return super.onOptionsItemSelected(item);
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
	public void onBackPressed() {
		// After payment, back does nothing, and DONE is the way out of this screen.
		if(orderSent==false)
			super.onBackPressed();
	}
}
