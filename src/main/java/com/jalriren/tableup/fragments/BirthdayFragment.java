package com.jalriren.tableup.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date-of-birth picker without a year: the host activity gets only the month and day, and the year
 * is always the current one.
 */
public class BirthdayFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Month is 1-based here (1 = January); it is turned into Calendar's 0-based month only when
     * the dialog is built.
     */
    private Integer birthdayMonth;
    private Integer birthdayDay;
    private Context context;
    private OnCompleteListener mListener;

    public Integer getBirthdayDay() {
        return birthdayDay;
    }

    public void setBirthdayDay(Integer birthdayDay) {
        this.birthdayDay = birthdayDay;
    }

    public interface OnCompleteListener {
        public void onComplete(int month, int day);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }

    /**
     * Returns only the context given to setContext, not the host activity, so it is null until
     * setContext is called.
     */
    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Integer getBirthdayMonth() {
        return birthdayMonth;
    }

    public void setBirthdayMonth(Integer birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Convert the stored 1-based month to the picker's 0-based month, e.g. birthdayMonth 3
        // becomes picker month 2; when it is null, the picker starts on today's date.
        int month = birthdayMonth != null ? birthdayMonth - 1 : c.get(Calendar.MONTH);
        int day = birthdayDay != null ? birthdayDay : c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * The month is handed on exactly as DatePicker reports it, which is 0-based, and the year is
     * dropped.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        mListener.onComplete(month, day);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

}
