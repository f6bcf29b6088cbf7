/*
 * Shows the current user's cart for one restaurant, keeps its subtotal up to date and sends the
 * ticket to the server before moving on to order review. The user's current ticket is the shared
 * state that every step reads and changes. The list adapter and price labels are rebuilt from it
 * in onCreate, onResume and after a reward is removed. Tapping an item opens an edit screen,
 * tapping a reward offers to remove it, and the order button runs a background task that posts a
 * copy of the ticket. On success the returned ticket goes to the review screen; on a login failure
 * the user goes through the login screen and back to onActivityResult, which puts the new
 * credentials on the ticket.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.tableup.adapters.CartListAdapter;
import com.jalriren.tableup.models.CGMenuItem;
import com.jalriren.tableup.models.MenuModifier;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.POSMenuBuffer;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.Reward;
import com.jalriren.tableup.models.Ticket;
import com.jalriren.tableup.models.TicketItem;
import com.jalriren.tableup.models.TicketItemModifier;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.TicketWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class CartActivity extends AppCompatActivity {

    /**
     * Held so the anonymous listeners and the background task can build dialogs and intents from
     * this activity.
     */
    private Context context;
    private Restaurant restaurant;
    private ListView cartListView;
    private TextView bufferLabel;
    private CartListAdapter cartListAdapter;
    private Button placeOrderButton;
    /**
     * Set only by the list click listener, just before it is passed to the edit screen.
     */
    private TicketItem selectedTicketItem;
    /**
     * Comes from the launching intent and supplies the buffer windows, the active reward discount
     * and the menu id sent with the order.
     */
    private POSMenu posMenu;
    private ProgressDialog progressDialog;
    /**
     * Written by the task's background step and read in its post-execute step, which hands it to
     * the review screen.
     */
    private Ticket returnTicket;
    /**
     * Filled only when the create request fails with a client error; its text decides which
     * failure dialog is shown.
     */
    private com.jalriren.tableup.models.Error errorMessage;
    private TextView discountValueLabel, discountNameLabel;
    private LinearLayout discountLayout;

    private TextView restaurantName, addressLabel, subtotalValueLabel;
    /**
     * Not used on this screen except to be passed on to the review screen after a successful
     * order.
     */
    private Date takeoutDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        context = this;

        Intent i = getIntent();
        // restaurant is dereferenced right below, and posMenu by resetPriceLabels and the order
        // task, so both must be in the launching intent.
        restaurant=(Restaurant) i.getSerializableExtra("restaurant");
        posMenu=(POSMenu) i.getSerializableExtra("posMenu");
        takeoutDate=(Date) i.getSerializableExtra("takeoutDate");

        //set layout variables
        restaurantName=(TextView) findViewById(R.id.restaurantName);
        cartListView=(ListView) findViewById(R.id.cartListView);
        addressLabel=(TextView) findViewById(R.id.addressLabel);
        placeOrderButton=(Button) findViewById(R.id.placeOrderButton);
        subtotalValueLabel=(TextView) findViewById(R.id.subtotalValueLabel);

        restaurantName.setText(restaurant.getName());
        addressLabel.setText(restaurant.getAddress1());

        //finish setting layout variables

        bufferLabel=(TextView) findViewById(R.id.bufferLabel);

        //create the ListAdapter using all cart items
        cartListAdapter=new CartListAdapter(this,R.layout.cart_list_item,User.getCurrentUser(this).getCurrentTicket().generateAllCartItems());
        // This first adapter is replaced in onResume, which Android runs right after onCreate, and
        // again whenever a reward is removed.
        cartListView.setAdapter(cartListAdapter);

        cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object clickedObj=cartListAdapter.getItem(position);

                // Uses an exact class comparison, so only rows whose runtime class is TicketItem
                // or Reward react; a subclass of either falls through both branches and does
                // nothing.
                if(clickedObj.getClass()==TicketItem.class){
                    selectedTicketItem=(TicketItem) cartListAdapter.getItem(position);
                    List<MenuModifier> theChosenModifiers=getItemModifiersFromTicketItem(selectedTicketItem);

                    //for passing to item edit activity
                    ArrayList<MenuModifier> obsModifierList = new ArrayList<MenuModifier>(theChosenModifiers);

                    Intent intent = new Intent(context, MenuItemEditActivity.class);
                    intent.putExtra("selectedTicketItem",selectedTicketItem);
                    intent.putExtra("theChosenModifiers", obsModifierList);
                    intent.putExtra("restaurant",restaurant);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
                else if(clickedObj.getClass()==Reward.class){
                    final Reward selectedReward=(Reward)clickedObj;
                    new AlertDialog.Builder(context)
                            .setTitle("Remove Reward?")
                            .setMessage("Remove "+selectedReward.getName()+" from your cart?")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Removes the reward from the shared ticket, then builds a new
                                    // adapter and recomputes the totals so the row and its price
                                    // effect vanish at once.
                                    User.getCurrentUser(context).getCurrentTicket().removeRewardItem(selectedReward);
                                    cartListAdapter=new CartListAdapter(context,R.layout.cart_list_item,User.getCurrentUser(context).getCurrentTicket().generateAllCartItems());
                                    cartListView.setAdapter(cartListAdapter);
                                    cartListAdapter.notifyDataSetChanged();
                                    resetPriceLabels();
                                    dialog.cancel();
                                }})
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });

        //set discount labels

        discountValueLabel=(TextView) findViewById(R.id.discountValueLabel);
        discountNameLabel=(TextView) findViewById(R.id.discountNameLabel);
        discountLayout=(LinearLayout) findViewById(R.id.discountLayout);

        bufferLabel.setText(createBufferTimeString());

        discountLayout.setVisibility(View.GONE);

        resetPriceLabels();

        placeOrderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only ticket items count, so a missing ticket or a cart holding nothing but
                // rewards gets the empty-cart dialog instead of a request.
                if(User.getCurrentUser(context).getCurrentTicket()!=null&& User.getCurrentUser(context).getCurrentTicket().getTicketItems().size()>0){
                    new placeOrderTask().execute();
                }
                else{
                    new AlertDialog.Builder(context)
                            .setTitle("No items in cart")
                            .setMessage("There are no items in your cart.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }})
                            .show();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Morgan","calling onActivityResult");
        // Request code 1 is the login screen started from the failed-order dialog. On RESULT_OK
        // the logged-in user's password and id are copied onto the current ticket. No order is
        // resent here; the user must press the order button again.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                Log.i("Morgan","setting ticket");
                User.getCurrentUser(context).getCurrentTicket().setPassword(User.getCurrentUser(context).getPassword());
                User.getCurrentUser(context).getCurrentTicket().setUserId(User.getCurrentUser(context).getUserId());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs whenever this screen comes back to the front, so the list and subtotal reflect any
        // change made to the current ticket meanwhile.
        cartListAdapter=new CartListAdapter(context,R.layout.cart_list_item,User.getCurrentUser(context).getCurrentTicket().generateAllCartItems());
        cartListView.setAdapter(cartListAdapter);
        cartListAdapter.notifyDataSetChanged();

        resetPriceLabels();
    }

    public String createBufferTimeString(){
        // Shown when no menu buffer covers the current moment.
        String returnString="15-25 Minutes";

        //use the posMenu buffer times to get the buffer time depending on the day of week
        Date today=new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Sunday = 1, Monday = 2, Tuesday = 3, Wednesday = 4,
        // Thursday = 5, Friday = 6, Saturday = 7.

        // Hour in 24 hour format, as the buffers hold it
        int currentHour=calendar.get(Calendar.HOUR_OF_DAY);
        int startHour;
        int endHour;

        int currentMinute=calendar.get(Calendar.MINUTE);
        int startMinute;
        int endMinute;

        // Each buffer covers a 15 minute window from its start time on one day of the week, with
        // both ends inclusive. A start minute of 45 rolls the end to the next hour; other starts
        // just add 15, which still compares correctly because times become minutes since midnight.
        // If several buffers match, the last one in the list wins.
        if(posMenu!=null&&posMenu.getPosMenuBuffers()!=null&&posMenu.getPosMenuBuffers().size()>0){
            for (POSMenuBuffer buffer:posMenu.getPosMenuBuffers()){
                if(buffer.getStartMinute()==45){
                    endHour=buffer.getStartHour()+1;
                    endMinute=0;
                }
                else{
                    endHour=buffer.getStartHour();
                    endMinute=buffer.getStartMinute()+15;
                }
                if(buffer.getDayOfWeek()==dayOfWeek&&currentHour*60+currentMinute>=buffer.getStartHour()*60+buffer.getStartMinute()&&currentHour*60+currentMinute<=endHour*60+endMinute){
                    // Example: a buffer for day 3 starting at 11:30 with buffer time 20 covers
                    // 11:30 to 11:45, so at 11:40 on a Tuesday it gives "15-25 minutes".
                    returnString=(buffer.getBufferTime()-5)+"-"+(buffer.getBufferTime()+5)+" minutes";
                }
            }
        }

        return returnString;
    }

    /**
     * Recomputes the subtotal from the current ticket and shows it with any active reward discount
     * already taken off. Amounts are kept in cents and divided by 100 only when formatted as US
     * dollars.
     */
    public void resetPriceLabels(){
        Double totalDue=new Double(0.0);
        Double totalBeforeTax=new Double(0.0);
        Double discountAmount=new Double(0.0);
        Double taxAmount=new Double(0.0);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);

        for(TicketItem item:User.getCurrentUser(this).getCurrentTicket().getTicketItems()){
            CGMenuItem menuItem=item.getMenuItem();
            List<MenuModifier> modifiers=getItemModifiersFromTicketItem(item);
            Double modifierCost=new Double(0.0);

            for(MenuModifier modifier: modifiers){
                // A modifier with no price adds nothing.
                modifierCost=modifierCost+(modifier.getPrice()==null?0:modifier.getPrice());
            }

            // Example: an item at 900 cents with modifiers priced 150 and null, quantity 2, adds
            // (900+150)*2 = 2100 cents.
            Double theTotal=(menuItem.getPrice()+modifierCost)*item.getQuantity();

            totalDue=totalDue+theTotal;
        }

        //discount
        if(posMenu.getActiveRewardDiscount()!=null&&posMenu.getActiveRewardDiscount().getPosDiscount()!=null){
            // The layout starts hidden in onCreate and is only ever shown here, so once shown it
            // stays visible on later calls.
            discountLayout.setVisibility(View.VISIBLE);
            //add the discount name label to layout
            discountNameLabel.setText(posMenu.getActiveRewardDiscount().getName());
            // A type other than "dollar" or "percent" shows the name but leaves discountAmount at
            // zero and the value label unchanged.
            if(posMenu.getActiveRewardDiscount().getPosDiscount().getType().equals("dollar")){
                // A dollar discount's value is taken as cents: a value of 500 shows as -$5.00 and
                // takes 500 off the total.
                discountAmount=new Double(posMenu.getActiveRewardDiscount().getPosDiscount().getValue().doubleValue());
                String discountStr=format.format(discountAmount/100);
                discountValueLabel.setText("-"+discountStr);
            }
            else if(posMenu.getActiveRewardDiscount().getPosDiscount().getType().equals("percent")){
                // A percent value is divided by 100 twice. For example, a value of 1000 on a 2500
                // cent total gives 1000/100.0 = 10, then 10*2500/100 = 250 cents, shown as -$2.50.
                Double discountDecimal=new Double(posMenu.getActiveRewardDiscount().getPosDiscount().getValue().doubleValue()/100.0);
                discountAmount=discountDecimal*totalDue/100;
                String discountStr=format.format(discountAmount/100);
                discountValueLabel.setText("-"+discountStr);
            }
        }



        //set the final value based on totalDue and discountAmount
        if(discountAmount>0){
            // Clamps the total at zero so a discount larger than the cart never gives a negative
            // subtotal.
            if(discountAmount>totalDue){
                totalDue=0.0;
            }
            else{
                totalDue=totalDue-discountAmount;
            }
        }

        String totalDueStr=format.format(totalDue/100);

        if(subtotalValueLabel!=null){
            subtotalValueLabel.setText(totalDueStr);
        }

        //tax is computed but not displayed
        if(restaurant.getTaxRate()!=null){
            Double taxAmount2=totalDue*restaurant.getTaxRate();
        }
    }


    /**
     * Maps each of the ticket item's modifiers to its menu modifier, keeping their order; an item
     * with no modifiers gives an empty list. Used both for pricing and for the edit screen's
     * extras.
     */
    List<MenuModifier> getItemModifiersFromTicketItem(TicketItem ticketItem){
        List<MenuModifier> returnList=new ArrayList<MenuModifier>();

        for(TicketItemModifier modifier:ticketItem.getModifiers()){
            returnList.add(modifier.getMenuModifier());
        }

        return returnList;
    }

    /**
     * Posts a copy of the current ticket to the create endpoint off the main thread and reports
     * whether a ticket came back. It passes results to onPostExecute through the outer
     * returnTicket and errorMessage fields.
     */
    public class placeOrderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success=false;
            String toGetTicketURL = getString(R.string.api_url_base)+getString(R.string.api_url_prefix)+"/ticketMobileAPI/create/";
            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(toGetTicketURL);

            //header
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            // Credentials and menu id are written onto the shared ticket itself before it is
            // copied, so they stay on it for later attempts.
            User.getCurrentUser(context).getCurrentTicket().setPassword(User.getCurrentUser(context).getPassword());
            User.getCurrentUser(context).getCurrentTicket().setUserId(User.getCurrentUser(context).getUserId());

            //payload
            User.getCurrentUser(context).getCurrentTicket().setMenuId(posMenu.getPosMenuId());

            TicketWrapper ticketWrapper=new TicketWrapper();
            // The request carries a copy, and the discount id below is set only on that copy, not
            // on the user's ticket.
            Ticket theCreateTicket=new Ticket(User.getCurrentUser(context).getCurrentTicket());

            //set discount id
            if(posMenu.getActiveRewardDiscount()!=null&&posMenu.getActiveRewardDiscount().getPosDiscount()!=null){
                theCreateTicket.setPosDiscountId(posMenu.getActiveRewardDiscount().getPosDiscount().getResourceId());
            }

            ticketWrapper.setTicket(theCreateTicket);

            //send create ticket request

            HttpEntity<TicketWrapper> entity=null;
            TicketWrapper ticketPostWrapper=null;
            if(theCreateTicket!=null){

                entity = new HttpEntity<TicketWrapper>(ticketWrapper, headers);
            }

            // Adds a Jackson converter so the wrapper is sent and the response read as JSON.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            ResponseEntity<TicketWrapper> response=null;

            try{
                response = restTemplate.exchange(
                        builder.build().toUriString(), HttpMethod.POST, entity, TicketWrapper.class);
            }
            catch (HttpClientErrorException e) {
                errorMessage=new com.jalriren.tableup.models.Error();

                // 401 and 403 get a fixed login message, and onPostExecute compares against that
                // exact text, so the two literals must stay identical.
                if(e.getStatusCode().value()==401||e.getStatusCode().value()==403){
                    //unauthorized
                    errorMessage.setMessage("There seems to be an issue with your login.  Please click Login below and enter your email and password to continue");
                    success=false;
                }
                else{
                    // Other client errors are read as JSON with the text at error.message. If that
                    // path is missing, asText gives an empty string, which onPostExecute treats
                    // like no message; an unparseable body leaves the message unset.
                    String jsonInString=e.getResponseBodyAsString();
                    ObjectMapper mapper=new ObjectMapper();
                    try{
                        JsonNode actualObj = mapper.readTree(jsonInString);
                        String errorMsg=actualObj.path("error").path("message").asText();
                        errorMessage.setMessage(errorMsg);
                    }
                    catch (Exception exc){
                        success=false;
                    }
                    success=false;
                }
            }
            catch (Exception e){
                // Server error statuses and network failures land here and set no message, which
                // leads to the generic failure dialog.
                success = false;
                Log.i("Morgan ex",e.getMessage());
            }

            // Success needs both a response and a ticket inside its body.
            if(response!=null){
                ticketPostWrapper=response.getBody();
                returnTicket=ticketPostWrapper.getTicket();
                if(returnTicket!=null){
                    success=true;
                }
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            // Stays up for the whole request and is dismissed in onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Checking item availability...");
            if(progressDialog!=null){
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if(progressDialog!=null){
                progressDialog.dismiss();
            }

            // The server's returned ticket, not the local one, goes to the review screen, and
            // finish removes the cart from the back stack.
            if(success){
                Intent intent = new Intent(context, ReviewOrderActivity.class);
                intent.putExtra("currentTicket",returnTicket);
                intent.putExtra("posMenu",posMenu);
                intent.putExtra("restaurant",restaurant);
                intent.putExtra("takeoutDate",takeoutDate);
                startActivity(intent);
                finish();
            }
            else{
                //order failed

                if(errorMessage!=null&& !TextUtils.isEmpty(errorMessage.getMessage())){
                    // Matching the message text is what tells the login failure apart from other
                    // server messages.
                    if(errorMessage.getMessage().equals("There seems to be an issue with your login.  Please click Login below and enter your email and password to continue")){
                        //unauthorized
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage(errorMessage.getMessage())
                                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.i("Morgan","Start pressing login");
                                        //logout
                                        User.getCurrentUser(context).logOff(context);
                                        //send back to this activity after successful login
                                        Intent loginIntent=new Intent(context,LoginActivity.class);
                                        // Request code 1 ties this launch to the branch in
                                        // onActivityResult that puts the new credentials on the
                                        // ticket.
                                        startActivityForResult(loginIntent,1);

                                    }})
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                    else{
                        new AlertDialog.Builder(context)
                                .setTitle("There was a problem")
                                .setMessage(errorMessage.getMessage())
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }})
                                .show();
                    }

                }
                else{
                    // Reached when there was neither a returned ticket nor a message, for example
                    // after a network failure or a server error status.
                    new AlertDialog.Builder(context)
                            .setTitle("There was a problem")
                            .setMessage("Something went wrong while placing your order.  Please try again.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }})
                            .show();
                }
            }

        }


    }
}
