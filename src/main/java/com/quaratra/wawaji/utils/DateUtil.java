/*
 * Turns epoch milliseconds into month-day and 24-hour clock text in the default time zone, reusing
 * one static Calendar and formatter.
 */
package com.quaratra.wawaji.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    private static Calendar sCalendar = Calendar.getInstance();
    private static SimpleDateFormat sSdf = new SimpleDateFormat("MM-dd HH:mm");

    public static String getDateString(long time) {
        sCalendar.setTimeInMillis(time);
        return sSdf.format(sCalendar.getTime());
    }

}
