/*
 * Dialog fragment showing a date picker that opens on today's date and tells a listener about a
 * picked date only when it differs from the last known one. onCreateDialog seeds mYear, mMonth and
 * mDay from the current calendar each time the dialog is built; onDateSet compares against them,
 * stores the new date and calls back.
 */
package com.alvotra.android.fitapp4youlibrary.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends SherlockDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private int mDay;
    private int mMonth;
    private int mYear;

    private OnDateChangedList mOnDateChanged;

    // This needs to implement OnDateSetListener in order to notify the calling method.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // With no listener set, a picked date is dropped and the stored fields stay unchanged.
        if (mOnDateChanged != null) {
            // Confirming the date the dialog opened on, or the last one reported, sends nothing.
            if (mYear != year || mMonth != month || mDay != day) {
                mYear = year;
                mMonth = month;
                mDay = day;

                // Arguments go day, month, year, and month is zero-based as in Calendar: picking
                // the fifth of March passes day 5, month 2.
                mOnDateChanged.onDate(day, month, year);
            }
        }
    }

    public void setOnDateChangedListener(OnDateChangedList onDateChangedListener) {
        this.mOnDateChanged = onDateChangedListener;
    }

    // Listener notified when the selected date changes
    public interface OnDateChangedList {
        /**
         * The returned int is ignored by onDateSet.
         */
        public int onDate(int day, int month, int year);
    }
}
