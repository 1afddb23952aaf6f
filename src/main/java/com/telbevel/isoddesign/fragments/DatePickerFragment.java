/*
 * Dialog fragment that shows the system date picker opened at today's date. When the user sets a
 * date, it passes the DatePicker widget itself to onDateSelected, leaving the caller to read year,
 * month and day from it. When its view is destroyed, it cancels the current MyAPI request and
 * hides the host activity's progress bar.
 */
package com.telbevel.isoddesign.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.telbevel.isoddesign.interfaces.IOnCallBack;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.network.MyAPI;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment{
    /**
     * Set by the caller before the date is picked; while it is null, a selection is ignored.
     */
    public IOnCallBack<DatePicker> onDateSelected;

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    if(onDateSelected != null)
                        onDateSelected.OnCallBack(view);
                }
            };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
    }

    @Override
    public void onDestroyView() {
        // Runs whenever the dialog's view goes away; the host activity must implement IProgressBar
        // or the cast on the next line throws.
        MyAPI.cancelRequest();
        ((IProgressBar) getActivity()).progressBar(View.GONE);
        super.onDestroyView();
    }
}
