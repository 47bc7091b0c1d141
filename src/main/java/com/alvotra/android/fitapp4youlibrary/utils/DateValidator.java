package com.alvotra.android.fitapp4youlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks that a text is a real date in dd-MM-yyyy.
 */
public class DateValidator {

    private static final String DATE_PATTERN = "\\d{2}-\\d{2}-\\d{4}";

    /**
     * True for a real date such as "28-02-1990"; false for another format or a date that does not
     * exist such as "31-02-1990".
     */
    public boolean validate(String date) {
        if (!date.matches(DATE_PATTERN)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
