package com.selvara.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    private static final String DISPLAY = "yyyy-MM-dd HH:mm:ss";
    private static final String[] INPUTS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Display text of a date given as a Date, epoch milliseconds or a date string; "" when the
     * value is null or cannot be read.
     */
    public static String formatDate(Object value) {
        Date date = null;
        if (value instanceof Date) {
            date = (Date) value;
        } else if (value instanceof Number) {
            date = new Date(((Number) value).longValue());
        } else if (value != null) {
            String text = value.toString().trim();
            if (text.matches("\\d{10,}")) {
                date = new Date(Long.parseLong(text));
            }
            for (int i = 0; date == null && i < INPUTS.length; i++) {
                try {
                    SimpleDateFormat parser = new SimpleDateFormat(INPUTS[i], Locale.US);
                    parser.setLenient(false);
                    date = parser.parse(text);
                } catch (ParseException ignored) {
                    // next pattern
                }
            }
        }
        return date == null ? "" : new SimpleDateFormat(DISPLAY, Locale.getDefault()).format(date);
    }
}
