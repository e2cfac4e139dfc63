package com.valterel.managers;

import android.content.Context;

import java.util.Date;
import java.util.Locale;

/**
 * Texts of countdowns and elapsed times, as HH:mm:ss.
 */
public class DateUtil {

    private static final DateUtil ourInstance = new DateUtil();

    public static DateUtil getInstance() {
        return ourInstance;
    }

    private DateUtil() {
    }

    /**
     * The time between the two dates, whichever comes first.
     */
    public String getTime(Date from, Date to) {
        long seconds = Math.abs(to.getTime() - from.getTime()) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The time spent in class since start.
     */
    public String getTimeInClass(Context context, Date start, Date now) {
        return getTime(start, now.before(start) ? start : now);
    }
}
