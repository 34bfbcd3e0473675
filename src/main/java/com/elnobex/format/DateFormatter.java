package com.elnobex.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a date as "yyyy-MM-dd", the text the registration form sends.
 */
public class DateFormatter {
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN).format(date);
    }
}
