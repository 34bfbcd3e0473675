/*
 * Reads single values out of loosely typed maps, returning null for a missing key or null value
 * instead of throwing.
 */
package com.elnobex.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MapUtils {
    public static String getString(Map<?,?> map, String key){
        Object object = map.get(key);
        return object == null ? null : String.valueOf(object);
    }

    public static Date getDate(Map<String,Object> map, String key, String pattern) throws ParseException {
        Object object = map.get(key);
        // The value must be a String or the cast throws ClassCastException; the Italian locale
        // means month and day names are parsed in Italian, so "MMMM" matches "gennaio".
        return object == null ? null : new SimpleDateFormat(pattern, Locale.ITALIAN).parse((String) object);
    }
}
