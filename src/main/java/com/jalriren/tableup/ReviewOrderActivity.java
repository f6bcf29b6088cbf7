/*
 * Lets the user review a cart ticket, choose a tip and a payment method, and submit the order to
 * the server. onCreate reads the restaurant, menu, ticket and optional takeout date from the
 * launching intent, fills the price and wait-time labels, and starts a background fetch of the
 * user's saved cards. The tip text, the tip radio buttons and the payment picker's result all feed
 * shared fields, and resetPriceLabels turns those fields into formatted totals. Placing the order
 * runs placeOrderTask, which picks one of three server calls from takeoutDate and cashSelected.
 * Once that succeeds, orderSent turns the order button into a way home and blocks back navigation.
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
import com.jalriren.tableup.adapters.SelectedPaymentListAdapter;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.POSMenuBuffer;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;
import com.jalriren.tableup.models.wrappers.TicketWrapper;
import com.jalriren.tableup.models.wrappers.UserCreditCardsWrapper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ReviewOrderActivity extends AppCompatActivity {

    private Context context;

    private Restaurant restaurant;
    private POSMenu posMenu;
    /**
     * Filled only from a 4xx response body in placeOrderTask, and read in its onPostExecute to
     * show the server's own message.
     */
    private com.jalriren.tableup.models.Error errorMessage;
	/**
	 * The card shown in the payment row and whose token pays for a card order; null when the user
	 * has no saved card and has not picked one.
	 */
	private UserCreditCard selectedUserCreditCard = null;

	private TextView addressLabel;
    private TextView restaurantName;
	private TextView tipLabel;
	private EditText tipEditText;
	private RadioGroup radioTipGroup;
	private TextView subtotalValueLabel;
	/**
	 * Ticket subtotal in cents, refreshed from currentTicket by resetPriceLabels.
	 */
	private Double subTotalPrice;
	private TextView taxValueLabel;
	/**
	 * Tax in cents; a ticket with no tax gives 0.
	 */
	private Double salesTaxPrice;
	private TextView totalValueLabel;
	private Double totalPrice;
	/**
	 * Tip in dollars as parsed from tipEditText; the radio listener briefly holds a value in cents
	 * here before the text change parses it again.
	 */
	private Double tipAmount;
    private TextView bufferLabel;
	private Button placeOrderButton;
    private TextView acknowledgeLabel;
	private ProgressDialog progressDialog;
	/**
	 * Starts as the ticket from the intent and is replaced by the server's ticket after a
	 * successful submit, so later price labels show the confirmed amounts.
	 */
	private Ticket currentTicket;
	private SelectedPaymentListAdapter selectedPaymentListAdapter;
	private ListView selectedPaymentListView;
	/**
	 * Set after a successful submit; from then on the order button leads to MainActivity and back
	 * presses are ignored.
	 */
	private boolean orderSent;
	private boolean cardChanged;
	/**
	 * True means the order is paid in cash: the tip controls are hidden and placeOrderTask sends
	 * no card token.
	 */
	private boolean cashSelected;
    /**
     * When non-null, the order is scheduled for this time through the takeout-later call instead
     * of being placed now.
     */
    private Date takeoutDate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_order);

		// Both flags start false each time the screen is created, since nothing is restored from
		// savedInstanceState.
		cardChanged = false;
		orderSent = false;

		context = this;
		final Intent intent = getIntent();
		// These extras are cast without checks; restaurant, posMenu and currentTicket are
		// dereferenced below, so the caller must send them, while takeoutDate may be absent.
		restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
        posMenu = (POSMenu) intent.getSerializableExtra("posMenu");
		currentTicket = (Ticket) intent.getSerializableExtra("currentTicket");
        takeoutDate = (Date) intent.getSerializableExtra("takeoutDate");

		restaurantName = (TextView) findViewById(R.id.restaurantName);
        acknowledgeLabel = (TextView) findViewById(R.id.acknowledgeLabel);
		selectedPaymentListView = (ListView) findViewById(R.id.selectedPaymentListView);
		addressLabel = (TextView) findViewById(R.id.addressLabel);
		bufferLabel = (TextView) findViewById(R.id.bufferLabel);
        tipLabel = (TextView) findViewById(R.id.tipLabel);
		placeOrderButton = (Button) findViewById(R.id.placeOrderButton);
		subtotalValueLabel = (TextView) findViewById(R.id.subtotalValueLabel);
		taxValueLabel = (TextView) findViewById(R.id.taxValueLabel);
		totalValueLabel = (TextView) findViewById(R.id.totalValueLabel);
		radioTipGroup = (RadioGroup) findViewById(R.id.radioTipGroup);
        tipEditText = (EditText) findViewById(R.id.tipEditText);
		// No tip option starts checked, so the tip is 0 until the user types one or picks a
		// percentage.
		radioTipGroup.clearCheck();

		// Any edit to the tip text, whether typed or set by the radio listener, recomputes every
		// label, so the total always reflects the field's current text.
		tipEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


				resetPriceLabels();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		restaurantName.setText(restaurant.getName());
		addressLabel.setText(restaurant.getAddress1());
        bufferLabel.setText(createBufferTimeString());
        acknowledgeLabel.setVisibility(View.INVISIBLE);
		// Cash is preselected only when the menu refuses cards but accepts cash; otherwise the
		// user starts on card payment.
		if (posMenu != null && !posMenu.getAllowCreditcards() && posMenu.getAllowCash()) {
			cashSelected = true;
		}
		// First fill of the price labels; the empty tip field gives a tip of 0.
		resetPriceLabels();
        radioTipGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// checkedId is the RadioButton selected
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Percentages are taken on subtotal plus tax in cents, then written to the
						// field in dollars: with a 2000 cent subtotal and 150 cent tax, 20% gives
						// 430 cents and the text "4.30", which the text watcher parses back as a
						// 4.30 dollar tip.
						if (checkedId == R.id.tenPercentTip) {
							tipAmount = (subTotalPrice + salesTaxPrice) * .1;
							tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount / 100));

						}
						else if (checkedId == R.id.fifteeenPercentTip) {
							tipAmount = (subTotalPrice + salesTaxPrice) * .15;
							tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount / 100));

						} else if (checkedId == R.id.twentyPercentTip) {
							tipAmount = (subTotalPrice + salesTaxPrice) * .2;
							tipEditText.setText(String.format(Locale.US, "%.2f", tipAmount / 100));

						}

						// By now the text watcher has already parsed the new text, so this call
						// reaches the same totals.
						resetPriceLabels();

					}
				});



		// The adapter shows a one-element list, which holds null when no card is known yet.
		List<UserCreditCard> selectedUserCreditCards = new ArrayList<UserCreditCard>();

		// Runs in the background; until it returns, the payment row uses the cards the current
		// user already holds in memory, and its onPostExecute replaces them.
		new getCreditCardsForUser().execute();


		// The first saved card is the default choice.
		if (User.getCurrentUser(context).getUserCreditCards() != null && User.getCurrentUser(context).getUserCreditCards().size() > 0) {
			selectedUserCreditCard = User.getCurrentUser(context).getUserCreditCards().get(0);
		} else {
			selectedUserCreditCard = null;
		}

		selectedUserCreditCards.add(selectedUserCreditCard);

		selectedPaymentListAdapter = new SelectedPaymentListAdapter(ReviewOrderActivity.this,
				R.layout.selected_payment_list_item, posMenu, selectedUserCreditCards, cashSelected);
		selectedPaymentListView.setAdapter(selectedPaymentListAdapter);
		selectedPaymentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {

						// Request code 1 is matched in onActivityResult, which takes back the
						// chosen card and the cash flag.
						Intent intent = new Intent(context,
								PaymentMethodsActivity.class);
						intent.putExtra("selectedUserCreditCard",
								selectedUserCreditCard);
						intent.putExtra("posMenu", posMenu);
						intent.putExtra("cashSelected", cashSelected);
						startActivityForResult(intent, 1);

					}
				});


		// With cards allowed but no card on hand, the order cannot be paid, so the button stays
		// off until a card arrives from the fetch or from the payment picker.
		if (posMenu.getAllowCreditcards() && selectedUserCreditCard == null) {
			placeOrderButton.setEnabled(false);
		}

		placeOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				// After a sent order, the same button starts MainActivity in a fresh task and
				// closes every activity of this affinity, so the user cannot return to the
				// finished order.
				if (orderSent) {

					Intent intent1 = new Intent(getApplicationContext(),
							MainActivity.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
					ReviewOrderActivity.this.finishAffinity();
				} else if (User.getCurrentUser(context).getCurrentTicket() != null && User.getCurrentUser(context).getCurrentTicket().getTicketItems().size() > 0) {

					// The cart check reads the user's in-memory current ticket, not the
					// currentTicket field, so an order is offered only while that ticket has at
					// least one item.
					new AlertDialog.Builder(context)
							.setTitle("Please Confirm Your Order")
							.setMessage(
									"Are you sure you'd like to submit this takeout order to "
											+ restaurant.getName() + "?")

							// Specifying a listener allows you to take an action before dismissing the dialog.
							// The dialog is automatically dismissed when a dialog button is clicked.
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											// The task starts before the dialog closes; its
											// onPreExecute puts up the progress dialog.
											new placeOrderTask().execute();

											dialog.cancel();
										}
									})

							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											dialog.cancel();
										}
									})
							.show();

				} else {
					// Shown when the user's current ticket is null or has no items.
					new AlertDialog.Builder(context)
							.setTitle("No items in cart")
							.setMessage(
									"There are no items in your cart.")

							// Specifying a listener allows you to take an action before dismissing the dialog.
							// The dialog is automatically dismissed when a dialog button is clicked.
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											dialog.cancel();
										}
									})
							.show();
				}


			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();


		// Rebuilt on every resume so that a card or cash choice returned by onActivityResult
		// reaches the payment row, since Android delivers that result before onResume.
		List<UserCreditCard> selectedUserCreditCards = new ArrayList<UserCreditCard>();

		selectedUserCreditCards.add(selectedUserCreditCard);

		selectedPaymentListAdapter = new SelectedPaymentListAdapter(
				ReviewOrderActivity.this,
				R.layout.selected_payment_list_item, posMenu, selectedUserCreditCards, cashSelected);

		selectedPaymentListView.setAdapter(selectedPaymentListAdapter);
		selectedPaymentListAdapter.notifyDataSetChanged();

        // Paying cash leaves the tip for payment time, so the tip inputs are hidden; any text
        // already typed stays in the hidden field.
        if (cashSelected) {
            tipEditText.setVisibility(View.GONE);
            radioTipGroup.setVisibility(View.GONE);
            tipLabel.setText("You can leave a tip when you pay for this order.");
        } else {
            tipEditText.setVisibility(View.VISIBLE);
            radioTipGroup.setVisibility(View.VISIBLE);
            tipLabel.setText("Tip");
        }

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// A cancelled picker leaves the card, the cash flag and the button as they were.
			if (resultCode == RESULT_OK) {
				cardChanged = data.getBooleanExtra("cardChanged", false);
				selectedUserCreditCard = (UserCreditCard)data.getSerializableExtra("selectedUserCreditCard");
				cashSelected = data.getBooleanExtra("cashSelected", false);
				// Any OK result turns the button back on, and the picker's choice is taken as
				// payable.
				placeOrderButton.setEnabled(true);
			}
		}
	}

    /**
     * Returns the expected wait shown under the address: either a default range, or five minutes
     * either side of the buffer time of a menu buffer whose fifteen-minute window on today's
     * weekday contains the current time.
     */
    public String createBufferTimeString() {

        String bufferTimeString = "15-25 Minutes";

        Date now = new Date();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        int nDayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK); // 1 for sunday - 7
        // for saturday
        int nHour = nowCal.get(Calendar.HOUR_OF_DAY);
        int nMinute = nowCal.get(Calendar.MINUTE);
        // The buffer list must be non-null; an empty list keeps the default text.
        if (posMenu.getPosMenuBuffers().size() > 0) {

            for (POSMenuBuffer posMenuBuffer : posMenu.getPosMenuBuffers()) {

                // create the endHour for the buffer
                int nEndMinute = 0;
                int nEndHour = 0;
                // Each buffer covers fifteen minutes from its start. A start at minute 45 ends on
                // the next hour, so 17:45 ends at 18:00, while 17:30 ends at 17:45.
                if (posMenuBuffer.getStartMinute() == 45) {
                    nEndMinute = 0;
                    nEndHour = posMenuBuffer.getStartHour() + 1;
                } else {
                    nEndMinute = posMenuBuffer.getStartMinute() + 15;
                    nEndHour = posMenuBuffer.getStartHour();
                }

                if (posMenuBuffer.getDayOfWeek() == nDayOfWeek) {

                    // Times are compared as minutes since midnight with both ends inclusive, so at
                    // 17:45 the windows starting at 17:30 and at 17:45 both match; the loop does
                    // not stop at a match, so the last matching buffer in list order wins.
                    if (nHour * 60 + nMinute >= posMenuBuffer.getStartHour() * 60 + posMenuBuffer.getStartMinute() && nHour * 60 + nMinute <= nEndHour * 60 + nEndMinute) {

                        // A buffer time of 20 gives "15-25 minutes".
                        bufferTimeString = (posMenuBuffer.getBufferTime() - 5) + "-" + (posMenuBuffer.getBufferTime() + 5) + " minutes";
                    }
                }

            }
        }

        return bufferTimeString;

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_review_order, menu);

		// The done item shows only if an order has been sent when the menu is built;
		// onPrepareOptionsMenu, which Android calls before showing the menu, repeats the check.
		MenuItem actionDoneMenuItem = menu.findItem(R.id.action_done);
		if (orderSent) {

			actionDoneMenuItem.setVisible(true);

		}

		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// This only turns the item on; nothing here hides it again.
		MenuItem actionDoneMenuItem = menu.findItem(R.id.action_done);
		if (orderSent) {

			actionDoneMenuItem.setVisible(true);

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// No item is handled here; every selection goes to the default behaviour.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// back navigation is blocked once the order has been sent
		if (!orderSent) {
			super.onBackPressed();
		}
	}




	/**
	 * Recomputes subtotal, tax, tip and total from currentTicket and tipEditText and writes them
	 * as US dollar text; prices are kept in cents and divided by 100 only for display.
	 */
	public void resetPriceLabels() {

		// Not null-checked: the unboxing in the division below needs the ticket to have a
		// subtotal.
		subTotalPrice = currentTicket.getSubTotal();

		salesTaxPrice = currentTicket.getTax();
		if (salesTaxPrice == null) {
			salesTaxPrice = 0d;
		}

		totalPrice = 0d;

		String tipString = tipEditText.getText().toString();

		// Reset first so that empty or unparseable text yields no tip rather than the previous
		// one.
		tipAmount = 0d;

		if (tipEditText.getText().toString().length() > 0) {
			try {
				tipAmount = Double.parseDouble(tipEditText.getText().toString());
			} catch (NumberFormatException e) {
				// a partly typed number such as "." counts as no tip yet
			}
		}

		NumberFormat formatter = NumberFormat
				.getCurrencyInstance(Locale.US);

		// For example, 2473 cents gives 24.73 and the text "$24.73".
		String subTotalLabelText = formatter.format(subTotalPrice/100);

		if (subtotalValueLabel != null) {
			subtotalValueLabel.setText(subTotalLabelText);
		}

		if (salesTaxPrice != null) {

			String salesTaxLabelText = formatter.format(salesTaxPrice / 100);

			if (taxValueLabel != null) {
				taxValueLabel.setText(salesTaxLabelText);
			}
		}

		// prices are in cents, the tip is entered in dollars
		totalPrice = ((subTotalPrice + salesTaxPrice + (tipAmount * 100)));

		// With a 2000 cent subtotal, 150 cent tax and a 4.30 tip, the total is about 2000 + 150 +
		// 430 = 2580 cents, shown as $25.80.
		String totalLabelText = formatter.format(totalPrice/100);

		if (totalValueLabel != null) {

			totalValueLabel.setText(totalLabelText);

		}

	}

	/**
	 * Fetches the current user's saved cards from the server by user id; doInBackground only does
	 * the network call and returns success, and onPostExecute, on the UI thread, stores the list
	 * and updates the payment row.
	 */
	public class getCreditCardsForUser extends
			AsyncTask<Void, Void, Boolean> {

		private List<UserCreditCard> userCreditCards;

		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {



			HashMap<Object, Object> response = new HashMap<Object, Object>();
			// The endpoint is built from two string resources plus a fixed path, with the user id
			// added as a query parameter.
			String URL = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/userMobileAPI/getCreditCardsForUser";

			RestTemplate restTemplate = new RestTemplate();

			UriComponentsBuilder builder = UriComponentsBuilder
					.fromUriString(URL);
			builder.queryParam("userId",
					User.getCurrentUser(context).getUserId()
							.toString());
			// The Jackson converter lets getForObject map the JSON reply onto
			// UserCreditCardsWrapper.
			restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
			UserCreditCardsWrapper userCreditCardsWrapper = null;

			try {
				Log.i("Sam", "get cards -- Inside calling URL is -- "
						+ builder.build().toUriString());
				userCreditCardsWrapper = restTemplate
						.getForObject(
								builder.build().toUriString(),
								UserCreditCardsWrapper.class);

				// A null reply counts as failure; a wrapper holding a null list still counts as
				// success.
				if (userCreditCardsWrapper    != null) {
					userCreditCards = userCreditCardsWrapper.getUserCreditCards();
					return true;
				}
				else {
					return false;
				}


			} catch (Exception e) {
				// Any network or conversion error is reported only as false, which shows the
				// generic alert.
				System.out.println(e.getMessage());
				return false;

			}
	}

	protected void onPostExecute(Boolean result) {

		if (result) {

			// The fetched list replaces the cards cached on the current user.
			User.getCurrentUser(context).setUserCreditCards(userCreditCards);

			List<UserCreditCard> selectedUserCreditCards = new ArrayList<UserCreditCard>();

			if (User.getCurrentUser(context).getUserCreditCards() != null && User.getCurrentUser(context).getUserCreditCards().size() > 0) {
				// The first card becomes the selection again, replacing any card chosen in the
				// picker before the fetch returned.
				selectedUserCreditCard = User.getCurrentUser(context).getUserCreditCards().get(0);
			} else {
				selectedUserCreditCard = null;
			}

			selectedUserCreditCards.add(selectedUserCreditCard);
			// Unlike onCreate, this also turns the button on whenever a card or cash payment is in
			// place.
			placeOrderButton.setEnabled(cashSelected || selectedUserCreditCard != null);

			// The existing adapter is refilled in place rather than replaced.
			selectedPaymentListAdapter.clear();
			selectedPaymentListAdapter.addAll(selectedUserCreditCards);
			selectedPaymentListAdapter.notifyDataSetChanged();

		} else {

			new AlertDialog.Builder(context)
					.setTitle("There was a problem")
					.setMessage(
							"Something went wrong.  Please try again.")

					// Specifying a listener allows you to take an action before dismissing the dialog.
					// The dialog is automatically dismissed when a dialog button is clicked.
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.cancel();
								}
							})
					.show();

		}
	}

	}

	/**
	 * Submits the order on a background thread and reports through onPostExecute; doInBackground
	 * picks one of three POST endpoints and returns true only when the server sends back a ticket,
	 * which then replaces currentTicket.
	 */
	public class placeOrderTask extends
			AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {

			// Kept in a field so that onPostExecute can dismiss it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("submitting your order...");
			if (progressDialog != null) {
				progressDialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// schedule takeout order
			if (takeoutDate != null) {

				String URL = getString(R.string.api_url_base) + getString(R.string.api_url_prefix)
						+ "/ticketMobileAPI/placeTakeOutLater/";

				RestTemplate restTemplate = new RestTemplate();

				UriComponentsBuilder builder = UriComponentsBuilder
						.fromUriString(URL);

				// A cash order sends a cash flag instead of a card token; a card order needs
				// selectedUserCreditCard to be non-null here.
				if (cashSelected) {
					builder.queryParam("cashTicket", "true");

				} else {
					builder.queryParam("token",
							selectedUserCreditCard.getToken());
				}
				builder.queryParam("ticketId", currentTicket.getTicketId());
				// The total is truncated to whole cents and the tip is rounded to cents, so a 4.30
				// tip gives 430.
				builder.queryParam("ticketTotal", currentTicket.getTotal().intValue());
				builder.queryParam("tip", Math.round(tipAmount * 100));
				// The pickup time is sent as text in UTC with a numeric offset, whatever the
				// device's time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				builder.queryParam("takeOutDate", sdf.format(takeoutDate));

				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				HttpHeaders headers = new HttpHeaders();
				HttpEntity entity = new HttpEntity(headers);



				ResponseEntity<TicketWrapper> responseEntity = null;
				try {

					Log.i("Sam",
							"Inside calling URL is -- "
									+ URL);
					responseEntity = restTemplate.exchange(
							builder.build().toUriString(), HttpMethod.POST,
							entity, TicketWrapper.class);

				} catch (HttpClientErrorException httpClientExc) {

					// Client errors whose JSON body has the form {"error":{"message":...}} carry
					// the server's reason, which onPostExecute shows; a body that does not parse,
					// or has no such field, leads to the generic alert.
					errorMessage = new com.jalriren.tableup.models.Error();

					String errorString = httpClientExc
							.getResponseBodyAsString();

					ObjectMapper mapper = new ObjectMapper();

					try {

						JsonNode error = mapper.readTree(errorString);

						String errorMsgString = error.path("error").path("message").asText();

						errorMessage.setMessage(errorMsgString);

						return false;

					} catch (Exception e) {
						return false;
					}


				} catch (Exception e) {

					// Other failures, including server errors, are only logged and reported as
					// false.
					Log.i("Sam ex", e.getMessage());
					return false;
				}

				if (responseEntity != null) {

					// The server's ticket replaces the local one, so the confirmed totals appear
					// after success.
					currentTicket = responseEntity.getBody().getTicket();

					if (currentTicket != null) {

						return true;
					}
						else {
							return false;
						}



				}

				else {

					return false;
				}
			} else {
				// Orders placed now split on payment: a cash order creates the ticket on the
				// server from the user's current ticket, while a card order pays an existing
				// ticket id with the saved token.
				if (cashSelected) {

					String URL = getString(R.string.api_url_base) + getString(R.string.api_url_prefix)
							+ "/ticketMobileAPI/create/";

					RestTemplate restTemplate = new RestTemplate();

					UriComponentsBuilder builder = UriComponentsBuilder
							.fromUriString(URL);

					HttpHeaders headers = new HttpHeaders();

					headers.setContentType(MediaType.APPLICATION_JSON);

					HttpEntity entity = null;

					// The in-memory ticket is stamped with the user's credentials, user id and
					// menu id before it is sent as the JSON body.
					User.getCurrentUser(context).getCurrentTicket().setPassword(User.getCurrentUser(context).getPassword());
					User.getCurrentUser(context).getCurrentTicket().setUserId(User.getCurrentUser(context).getUserId());
					User.getCurrentUser(context).getCurrentTicket().setMenuId(posMenu.getPosMenuId());


					// When the menu has an active reward discount, it is attached by its resource
					// id.
					if (posMenu.getActiveRewardDiscount() != null && posMenu.getActiveRewardDiscount().getPosDiscount() != null) {

						User.getCurrentUser(context).getCurrentTicket().setPosDiscountId(
								posMenu.getActiveRewardDiscount().getPosDiscount().getResourceId());

					}

					User.getCurrentUser(context).getCurrentTicket().setMenuId(posMenu.getPosMenuId());


					TicketWrapper ticketWrapper = new TicketWrapper();

					Ticket ticket = User.getCurrentUser(context).getCurrentTicket();


					ticketWrapper.setTicket(ticket);
					// Here the cash flag travels inside the JSON wrapper, unlike the query
					// parameter used for scheduled orders.
					ticketWrapper.setCashTicket("true");

					if (ticket != null) {

						entity = new HttpEntity(ticketWrapper, headers);
					}

					restTemplate.getMessageConverters().add(
							new MappingJackson2HttpMessageConverter());

					ResponseEntity<TicketWrapper> responseEntity = null;

					try {

						responseEntity = restTemplate.exchange(
								builder.build().toUriString(), HttpMethod.POST,
								entity, TicketWrapper.class);

					} catch (HttpClientErrorException httpClientExc) {

						errorMessage = new com.jalriren.tableup.models.Error();

						String errorString = httpClientExc
								.getResponseBodyAsString();

						ObjectMapper mapper = new ObjectMapper();

						try {

							JsonNode error = mapper.readTree(errorString);

							String errorMsgString = error.path("error").path("message").asText();

							errorMessage.setMessage(errorMsgString);
						} catch (Exception e) {
							return false;
						}
						return false;

					} catch (Exception e) {

						Log.i("Sam ex", e.getMessage());
						return false;
					}

					if (responseEntity != null) {

						currentTicket = responseEntity.getBody().getTicket();

						if (currentTicket != null) {

							return true;
						}
						else {
							return false;
						}



					} else {
						return false;
					}
				} else {

					String URL = getString(R.string.api_url_base) + getString(R.string.api_url_prefix)
							+ "/ticketMobileAPI/submitTokenizedPaymentForTicket/";

					RestTemplate restTemplate = new RestTemplate();

					// The tip goes from dollars to cents; Math.round below removes the fraction
					// error, so 4.30 * 100 becomes 430.
					Double tipAmountPennies = tipAmount * 100;

					UriComponentsBuilder builder = UriComponentsBuilder
							.fromUriString(URL);
					builder.queryParam("ticketId", currentTicket.getTicketId());
					builder.queryParam("token",
							selectedUserCreditCard.getToken());
					builder.queryParam("tip", Math.round(tipAmountPennies));
					builder.queryParam("ticketTotal", currentTicket.getTotal().intValue());

					restTemplate.getMessageConverters().add(
							new MappingJackson2HttpMessageConverter());

					HttpHeaders headers = new HttpHeaders();
					HttpEntity entity = new HttpEntity(headers);

					ResponseEntity<TicketWrapper> responseEntity = null;
					try {

						Log.i("Sam",
								"Inside calling URL is -- "
										+ URL);
						responseEntity = restTemplate.exchange(
								builder.build().toUriString(), HttpMethod.POST,
								entity, TicketWrapper.class);

					} catch (HttpClientErrorException httpClientExc) {

						errorMessage = new com.jalriren.tableup.models.Error();

						String errorString = httpClientExc
								.getResponseBodyAsString();

						ObjectMapper mapper = new ObjectMapper();

						try {

							JsonNode error = mapper.readTree(errorString);

							String errorMsgString = error.path("error").path("message").asText();

							errorMessage.setMessage(errorMsgString);
						} catch (Exception e) {
							return false;
						}
						return false;

					} catch (Exception e) {

						Log.i("Sam ex", e.getMessage());
						return false;
					}

					if (responseEntity != null) {

						currentTicket = responseEntity.getBody().getTicket();

						if (currentTicket != null) {

							return true;
						}
						else {
							return false;
						}
					} else {
						return false;
					}
				}

			}
		}

			/**
			 * Runs on the UI thread: closes the progress dialog, then either shows the
			 * confirmation and starts a fresh cart or shows an error alert.
			 */
			protected void onPostExecute(Boolean result) {



				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result) {

                    acknowledgeLabel.setVisibility(View.VISIBLE);
                    placeOrderButton.setText("DONE");
                    // A ticket tied to a table tells the user that someone will come to collect
                    // payment; otherwise the message names the username as the address for the
                    // confirmation email.
                    if (User.getCurrentUser(context).getCurrentTicket().getPosTableResourceId() != null && User.getCurrentUser(context).getCurrentTicket().getPosTableResourceId().length() > 0) {
                        acknowledgeLabel.setText("Order Successfully Sent\nSomeone will be over to collect payment.");
                    } else {
                        acknowledgeLabel.setText("Order Successfully Sent\nYou will receive a confirmation email to " + User.getCurrentUser(context).getUsername());
                    }
                    acknowledgeLabel.setBackgroundColor(Color.rgb(120,169,66));
                    acknowledgeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                    acknowledgeLabel.setTextColor(Color.WHITE);
                    acknowledgeLabel.setTextSize(20);
                    // Clearing the tip text fires the text watcher, which recomputes prices from
                    // the server's ticket.
                    tipAmount = 0d;
                    tipEditText.setText("");
					// From here the order button navigates home and back presses are ignored.
					orderSent = true;


					// The user's cart becomes a new empty ticket for this restaurant.
					User.getCurrentUser(context).setCurrentTicket(new Ticket(restaurant.getRestaurantId(), User.getCurrentUser(context).getUserId(),
							User.getCurrentUser(context).getPassword()));

					resetPriceLabels();

				}

				else {

					// The server's own message is preferred; an empty or missing one falls back to
					// the generic text.
					if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
						new AlertDialog.Builder(context)
								.setTitle("There was a problem")
								.setMessage(
										errorMessage.getMessage())

								// Specifying a listener allows you to take an action before dismissing the dialog.
								// The dialog is automatically dismissed when a dialog button is clicked.
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

												dialog.cancel();
											}
										})
								.show();
					} else {
						new AlertDialog.Builder(context)
								.setTitle("There was a problem")
								.setMessage(
										"Something went wrong while placing your order.  Please try again.")

								// Specifying a listener allows you to take an action before dismissing the dialog.
								// The dialog is automatically dismissed when a dialog button is clicked.
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

												dialog.cancel();
											}
										})
								.show();
					}
				}
			}
	}

}
