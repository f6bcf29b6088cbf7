package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class PaymentListAdapter extends ArrayAdapter<UserCreditCard> {
    public PaymentListAdapter(Context context, int resource, POSMenu posMenu, UserCreditCard selectedUserCreditCard, List<UserCreditCard> objects, boolean cashSelected) {
        super(context, resource, objects);
    }
}
