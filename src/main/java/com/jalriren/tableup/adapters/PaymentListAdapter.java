/*
 * Lists saved cards as payment_list_item rows showing card type, last four digits and expiry. The
 * row of the card whose token matches the selected card gets a marker. The constructor stores the
 * selection and the cash flag, and getView reads both for every row.
 */
package com.jalriren.tableup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalriren.tableup.R;
import com.jalriren.tableup.models.POSMenu;
import com.jalriren.tableup.models.UserCreditCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the user's saved cards; the selected card (same token) is marked unless cash is
 * selected. It keeps its own list, so clear() leaves the caller's list alone.
 */
public class PaymentListAdapter extends ArrayAdapter<UserCreditCard> {
    /**
     * The card the rows are compared against; when null, no row is marked.
     */
    private UserCreditCard selectedUserCreditCard;
    /**
     * When true, no card is marked even if its token matches.
     */
    private boolean cashSelected;

    public PaymentListAdapter(Context context, int resource, POSMenu posMenu, UserCreditCard selectedUserCreditCard, List<UserCreditCard> objects, boolean cashSelected) {
        // A null list becomes an empty one, so the adapter shows no rows instead of failing.
        super(context, resource, objects == null ? new ArrayList<UserCreditCard>() : new ArrayList<UserCreditCard>(objects));
        this.selectedUserCreditCard = selectedUserCreditCard;
        this.cashSelected = cashSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.payment_list_item, parent, false);
        }

        // The expiry is the month and year as stored, joined by a slash.
        UserCreditCard card = getItem(position);
        ((TextView) v.findViewById(R.id.cardNumberTextView)).setText(card.getCardType() + " xxxx - " + card.getLastFourDigits());
        ((TextView) v.findViewById(R.id.expDateTextView)).setText(card.getMonth() + "/" + card.getYear());
        // Matching is by token, not by object, so a separately loaded copy of the selected card is
        // still marked. INVISIBLE rather than GONE keeps the marker's space, so marked and
        // unmarked rows line up.
        v.findViewById(R.id.selectedCardTextView).setVisibility(!cashSelected && selectedUserCreditCard != null
                && card.getToken().equals(selectedUserCreditCard.getToken()) ? View.VISIBLE : View.INVISIBLE);
        return v;
    }
}
