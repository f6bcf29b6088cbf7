/*
 * Draws the payment row for an order from the menu's payment flags, the cash choice and the
 * current user's cards. The four views start invisible, and each branch reveals either the card
 * logo, masked number and expiry, or the payment note. A credit-only menu prefers the one-time
 * card, then the saved card at this row, then the note. A cash-only menu shows a note worded by
 * whether the ticket has a table resource id. A menu allowing both takes the cash path or the card
 * path from the cash flag. With no menu, or neither option allowed, only saved cards are
 * considered.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.UserCreditCard;

import java.util.List;

public class SelectedPaymentListAdapter extends ArrayAdapter {
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public SelectedPaymentListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * -1 means nothing is selected; getView never reads it.
     */
    private int selectedIndex = -1;

    /**
     * posMenu may be null. The cash flag is unboxed only when the menu allows both cards and cash,
     * so it must be set for that case.
     */
    public SelectedPaymentListAdapter(Context context, int resource, POSMenu posMenu, List<UserCreditCard> members, Boolean cashMethodSelected) {
        super(context, resource, members);
        this.posMenu = posMenu;
        cashSelected = cashMethodSelected;
    }

    private POSMenu posMenu;

    private Boolean cashSelected;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.selected_payment_list_item, parent, false);
        }

        final ImageView creditCardImageView = (ImageView)v.findViewById(R.id.creditCardImageView);
        final TextView cardNumberTextView = (TextView)v.findViewById(R.id.cardNumberTextView);
        final TextView expDateTextView = (TextView)v.findViewById(R.id.expDateTextView);
        final TextView paymentInfoRequiredTextView = (TextView)v.findViewById(R.id.paymentInfoRequiredTextView);
        // Hiding every view first clears whatever a reused row last showed, so each branch below
        // only has to reveal what it uses.
        creditCardImageView.setVisibility(View.INVISIBLE);
        cardNumberTextView.setVisibility(View.INVISIBLE);
        expDateTextView.setVisibility(View.INVISIBLE);
        paymentInfoRequiredTextView.setVisibility(View.INVISIBLE);

        // This row's card is read only on the saved-card paths, after checking that the user has
        // at least one saved card.
        UserCreditCard userCreditCard = (UserCreditCard)getItem(position);

        // Credit-only menu: a one-time card, when present, is shown instead of the saved card at
        // this row.
        if(posMenu != null && posMenu.getAllowCreditcards() && !posMenu.getAllowCash()){
            // The current user must be non-null here and on every path below, since it is
            // dereferenced without a check.
            if(User.getCurrentUser(getContext()).getOneTimeCreditCard() != null){
                creditCardImageView.setVisibility(View.VISIBLE);
                cardNumberTextView.setVisibility(View.VISIBLE);
                expDateTextView.setVisibility(View.VISIBLE);
                // Only the last four digits are shown, e.g. "xxxx - 1234".
                cardNumberTextView.setText("xxxx - " + User.getCurrentUser(getContext()).getOneTimeCreditCard().getLastFourDigits());

                String cardType = User.getCurrentUser(getContext()).getOneTimeCreditCard().getCardType();

                // The card type string picks the logo; an unrecognised type sets no image, so the
                // view keeps whatever image it held.
                if(cardType.equals("visa")){
                    creditCardImageView.setImageResource(R.drawable.visa_curved);
                } else if(cardType.equals("master")){
                    creditCardImageView.setImageResource(R.drawable.mastercard_curved);
                } else if(cardType.equals("american_express")){
                    creditCardImageView.setImageResource(R.drawable.american_express_curved);
                } else if(cardType.equals("discover")){
                    creditCardImageView.setImageResource(R.drawable.discover_curved);
                }

                // Expiry is month and year joined by a slash, with no zero padding added here.
                expDateTextView.setText(User.getCurrentUser(getContext()).getOneTimeCreditCard().getMonth() + "/" + User.getCurrentUser(getContext()).getOneTimeCreditCard().getYear());
            } else {
                // Falls back to the saved card at this row, but only when the user's saved-card
                // list is not empty.
                if(User.getCurrentUser(getContext()).getUserCreditCards().size() > 0){
                    creditCardImageView.setVisibility(View.VISIBLE);
                    cardNumberTextView.setVisibility(View.VISIBLE);
                    expDateTextView.setVisibility(View.VISIBLE);
                    cardNumberTextView.setText("xxxx - " + userCreditCard.getLastFourDigits());

                    String cardType = userCreditCard.getCardType();

                    if(cardType.equals("visa")){
                        creditCardImageView.setImageResource(R.drawable.visa_curved);
                    } else if(cardType.equals("master")){
                        creditCardImageView.setImageResource(R.drawable.mastercard_curved);
                    } else if(cardType.equals("american_express")){
                        creditCardImageView.setImageResource(R.drawable.american_express_curved);
                    } else if(cardType.equals("discover")){
                        creditCardImageView.setImageResource(R.drawable.discover_curved);
                    }

                    expDateTextView.setText(userCreditCard.getMonth() + "/" + userCreditCard.getYear());
                } else {
                    // No card at all: the note is revealed with whatever text it holds, since this
                    // path sets none.
                    creditCardImageView.setVisibility(View.INVISIBLE);
                    cardNumberTextView.setVisibility(View.INVISIBLE);
                    expDateTextView.setVisibility(View.INVISIBLE);
                    paymentInfoRequiredTextView.setVisibility(View.VISIBLE);
                }
            }
        } else if(posMenu != null && !posMenu.getAllowCreditcards() && posMenu.getAllowCash()){
            // Cash-only menu: no card is shown, only the note.
            creditCardImageView.setVisibility(View.INVISIBLE);
            cardNumberTextView.setVisibility(View.INVISIBLE);
            expDateTextView.setVisibility(View.INVISIBLE);
            paymentInfoRequiredTextView.setVisibility(View.VISIBLE);

            // A non-null, non-empty table resource id selects the text about payment being
            // collected; a null or empty id selects the pickup text.
            if(User.getCurrentUser(getContext()).getCurrentTicket().getPosTableResourceId() != null &&
                    User.getCurrentUser(getContext()).getCurrentTicket().getPosTableResourceId().length() > 0){
                paymentInfoRequiredTextView.setText("Someone will be over to collect payment.");
            } else {
                paymentInfoRequiredTextView.setText("You will pay for this order when you pick it up at the restaurant.");
            }
        } else if(posMenu != null && posMenu.getAllowCreditcards() && posMenu.getAllowCash()){
            // Both allowed: the cash flag chooses the cash note, otherwise the same card choice as
            // the credit-only branch runs.
            if(cashSelected){
                creditCardImageView.setVisibility(View.INVISIBLE);
                cardNumberTextView.setVisibility(View.INVISIBLE);
                expDateTextView.setVisibility(View.INVISIBLE);
                paymentInfoRequiredTextView.setVisibility(View.VISIBLE);

                if(User.getCurrentUser(getContext()).getCurrentTicket().getPosTableResourceId() != null &&
                        User.getCurrentUser(getContext()).getCurrentTicket().getPosTableResourceId().length() > 0){
                    paymentInfoRequiredTextView.setText("Someone will be over to collect payment.");
                } else {
                    paymentInfoRequiredTextView.setText("You will pay for this order when you pick it up at the restaurant.");
                }
            } else {
                if(User.getCurrentUser(getContext()).getOneTimeCreditCard() != null){
                    creditCardImageView.setVisibility(View.VISIBLE);
                    cardNumberTextView.setVisibility(View.VISIBLE);
                    expDateTextView.setVisibility(View.VISIBLE);
                    cardNumberTextView.setText("xxxx - " + User.getCurrentUser(getContext()).getOneTimeCreditCard().getLastFourDigits());

                    String cardType = User.getCurrentUser(getContext()).getOneTimeCreditCard().getCardType();

                    if(cardType.equals("visa")){
                        creditCardImageView.setImageResource(R.drawable.visa_curved);
                    } else if(cardType.equals("master")){
                        creditCardImageView.setImageResource(R.drawable.mastercard_curved);
                    } else if(cardType.equals("american_express")){
                        creditCardImageView.setImageResource(R.drawable.american_express_curved);
                    } else if(cardType.equals("discover")){
                        creditCardImageView.setImageResource(R.drawable.discover_curved);
                    }

                    expDateTextView.setText(User.getCurrentUser(getContext()).getOneTimeCreditCard().getMonth() + "/" + User.getCurrentUser(getContext()).getOneTimeCreditCard().getYear());
                } else {
                    if(User.getCurrentUser(getContext()).getUserCreditCards().size() > 0){
                        creditCardImageView.setVisibility(View.VISIBLE);
                        cardNumberTextView.setVisibility(View.VISIBLE);
                        expDateTextView.setVisibility(View.VISIBLE);
                        cardNumberTextView.setText("xxxx - " + userCreditCard.getLastFourDigits());

                        String cardType = userCreditCard.getCardType();

                        if(cardType.equals("visa")){
                            creditCardImageView.setImageResource(R.drawable.visa_curved);
                        } else if(cardType.equals("master")){
                            creditCardImageView.setImageResource(R.drawable.mastercard_curved);
                        } else if(cardType.equals("american_express")){
                            creditCardImageView.setImageResource(R.drawable.american_express_curved);
                        } else if(cardType.equals("discover")){
                            creditCardImageView.setImageResource(R.drawable.discover_curved);
                        }

                        expDateTextView.setText(userCreditCard.getMonth() + "/" + userCreditCard.getYear());
                    } else {
                        creditCardImageView.setVisibility(View.INVISIBLE);
                        cardNumberTextView.setVisibility(View.INVISIBLE);
                        expDateTextView.setVisibility(View.INVISIBLE);
                        paymentInfoRequiredTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // No menu, or a menu allowing neither option: any one-time card is ignored and only
            // the saved card at this row is shown.
            if(User.getCurrentUser(getContext()).getUserCreditCards().size() > 0){
                creditCardImageView.setVisibility(View.VISIBLE);
                cardNumberTextView.setVisibility(View.VISIBLE);
                expDateTextView.setVisibility(View.VISIBLE);
                cardNumberTextView.setText("xxxx - " + userCreditCard.getLastFourDigits());

                String cardType = userCreditCard.getCardType();

                if(cardType.equals("visa")){
                    creditCardImageView.setImageResource(R.drawable.visa_curved);
                } else if(cardType.equals("master")){
                    creditCardImageView.setImageResource(R.drawable.mastercard_curved);
                } else if(cardType.equals("american_express")){
                    creditCardImageView.setImageResource(R.drawable.american_express_curved);
                } else if(cardType.equals("discover")){
                    creditCardImageView.setImageResource(R.drawable.discover_curved);
                }

                expDateTextView.setText(userCreditCard.getMonth() + "/" + userCreditCard.getYear());
            } else {
                creditCardImageView.setVisibility(View.INVISIBLE);
                cardNumberTextView.setVisibility(View.INVISIBLE);
                expDateTextView.setVisibility(View.INVISIBLE);
                paymentInfoRequiredTextView.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }
}
