/*
 * Shows a date picker dialog that starts on the date from its argument bundle and reports the
 * chosen date to a caller-supplied listener.
 */
package com.app.seduction.social.network.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {
    private int year;
    private int month;
    private int day;

    DatePickerDialog.OnDateSetListener dateSetListener;

    public void setDateSetListener(DatePickerDialog.OnDateSetListener listener){
        this.dateSetListener = listener;
    }

    @Override
    public void setArguments(Bundle bundle){
        super.setArguments(bundle);

        // Missing keys read as 0, and month is passed on as DatePickerDialog's zero-based month.
        year = bundle.getInt("year");
        month = bundle.getInt("month");
        day = bundle.getInt("day");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance){
        // setDateSetListener must be called before the dialog is built, since the listener is
        // captured here.
        return new DatePickerDialog(getActivity(),
                dateSetListener,
                year, month, day);
    }
}
