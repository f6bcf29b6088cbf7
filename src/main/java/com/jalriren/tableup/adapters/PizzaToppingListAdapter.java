package com.jalriren.tableup.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalriren.tableup.models.*;

import java.util.ArrayList;
import java.util.List;

// SHELL: to be written by its area.
public class PizzaToppingListAdapter extends ArrayAdapter<MenuModifier> {
    public PizzaToppingListAdapter(Context context, int resource, List<MenuModifier> objects, ArrayList<MenuModifier> chosenModifiers) {
        super(context, resource, objects);
    }
}
