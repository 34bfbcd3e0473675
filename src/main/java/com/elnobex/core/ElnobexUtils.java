/*
 * Turns dates into short display strings. A date on today's calendar day shows only the time
 * ("HH:mm"). Any other day shows the day, a fixed Italian month abbreviation and the time, or a
 * numeric "dd/MM/yyyy, HH:mm" form. String inputs are parsed with the pattern "yyyy-MM-dd
 * HH:mm:ss", and text that fails to parse is returned as given. All calendar fields come from
 * Calendar.getInstance(), so they follow the device's default time zone.
 */
package com.elnobex.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Functions for formatting dates.
 */
public class ElnobexUtils {
	
	/**
	 * Indexed directly by Calendar.MONTH, which is zero-based, so 0 gives "Gen" and 11 gives
	 * "Dic".
	 */
	private static final String[] MONTHS = { 
		"Gen", "Feb", "Mar", "Apr", "Mag", 
		"Giu", "Lug", "Ago", "Set", "Ott", 
		"Nov", "Dic" 
	};
	private static final String CURRENT_DAY_FORMATTER = "HH:mm";
	
	public static String getFormattedDate(Date dateObj) {
		// A null date yields an empty string rather than an exception.
		if(dateObj == null) return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateObj);
		String month = MONTHS[calendar.get(Calendar.MONTH)];
		String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
		String date = day + " " + month;
		
		// The day is not zero-padded: 5 March at 14:07 gives "5 Mar, 14:07" on another day, or
		// just "14:07" if it is today.
		return isToday(dateObj) ? new SimpleDateFormat(CURRENT_DAY_FORMATTER).format(dateObj) : date + ", " + new SimpleDateFormat("HH:mm").format(dateObj);
	}
	
	public static String getFormattedDate(String inDate) { 
		try {
		Date dateObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN).parse(inDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateObj);
		// Same formatting as the Date overload, applied after parsing; a ParseException skips
		// straight to returning the input.
		String month = MONTHS[calendar.get(Calendar.MONTH)];
		String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
		String date = day + " " + month;		
		String outdate = isToday(dateObj) ? new SimpleDateFormat(CURRENT_DAY_FORMATTER).format(dateObj) : date + ", " + new SimpleDateFormat("HH:mm").format(dateObj);
		return outdate;
		} catch (ParseException e) {
			// unparsable input is returned unchanged
		}
		return inDate;
	}
	
	public static String getDetailFormattedDate(String inDate) { 
		try {
		Date dateObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN).parse(inDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateObj);
		
		// MONTH is shifted by one for display, so "2015-03-05 09:07:00" becomes "05/03/2015,
		// 09:07", always including the year, even for today.
		String outdate = String.format("%02d/%02d/%04d, %02d:%02d", 
				calendar.get(Calendar.DAY_OF_MONTH), 
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		return outdate;
		} catch (ParseException e) {
			// unparsable input is returned unchanged
		}
		return inDate;
	}
	
	/**
	 * Truncates both the given date and the current time to midnight in one reused Calendar and
	 * compares the two instants, so any two times on the same local day count as equal.
	 */
	private static boolean isToday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// The date's day, month and year were read out above because the calendar is now
		// overwritten with the current time.
		calendar.setTime(new Date());
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    Date today = calendar.getTime();
	    calendar.getTimeInMillis();
	    // The date's fields are put onto the calendar, whose time fields are still zero; zeroing
	    // them again keeps messageDate at that day's midnight.
	    calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date messageDate = calendar.getTime();
        return messageDate.equals(today);
	}

}
