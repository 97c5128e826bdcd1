package com.qualadex.android.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The day keys (yyyy-MM-dd, local time) under which answered questions are counted.
 */
public final class QuestionsAnsweredCountState {

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private QuestionsAnsweredCountState() {
    }

    public static String getFormattedDate(Calendar calendar) {
        return getFormattedDate(calendar.getTimeInMillis());
    }

    public static String getFormattedDate(long millis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII on every device, and the default time zone makes the
        // key local.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(millis);
    }
}
