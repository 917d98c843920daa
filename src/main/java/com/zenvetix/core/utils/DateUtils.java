package com.zenvetix.core.utils;

/**
 * Class provide utils for work with date
 */

public class DateUtils {

    /**
     * Current time in seconds
     *
     * @return time in seconds
     */
    public static long getCurrentTimeSeconds() {
        // Integer division truncates, so 1,699,999,999,999 ms gives 1,699,999,999 s.
        return getCurrentTimeMillis() / 1000;
    }

    /**
     * Current time in milliseconds
     *
     * @return time in milliseconds
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }


}
