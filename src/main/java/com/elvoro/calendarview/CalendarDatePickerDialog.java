package com.elvoro.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a CalendarView opened on the given date. Save hands the chosen date to the
 * listener; both buttons close the dialog.
 */
public class CalendarDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * monthOfYear is 0-based, as in Calendar.
     */
    public interface OnDateSetListener {
        void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    private final CalendarView mCalendarView;
    private final OnDateSetListener mCallBack;

    public CalendarDatePickerDialog(Context context, OnDateSetListener callBack, int year,
                                    int monthOfYear, int dayOfMonth) {
        super(context);
        mCallBack = callBack;
        mCalendarView = new CalendarView(context);
        mCalendarView.setDate(year, monthOfYear, dayOfMonth);
        setView(mCalendarView);
        setButton(BUTTON_POSITIVE, context.getString(R.string.save), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            mCallBack.onDateSet(mCalendarView, mCalendarView.getYear(), mCalendarView.getMonth(),
                    mCalendarView.getDayOfMonth());
        }
    }
}
