package com.zenvetix.core.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 * Util class for logging
 */

public class Logger {

    /**
     * Logging is on when either flag is true, so it stays on by default even with DEBUG false.
     */
    public static boolean LOG_ENABLED = true;
    public static boolean DEBUG;
    private static final String TAG = "[ZENVETIX_CORE_NATIVE]";

    /**
     * We can enable debug logs from the client
     *
     * @return
     */
    private static boolean isLogEnabled() {
        return LOG_ENABLED || DEBUG;
    }

    /**
     * Console logs in debug level
     */
    public static void d() {
        if (!isLogEnabled()) return;

        d("\n");
    }

    /**
     * Console logs in debug level
     *
     * @param logString some logs to print
     */
    public static void d(String logString) {
        if (!isLogEnabled()) return;

        // ste[1] is the frame that called this method, used to tag each line with its source.
        StackTraceElement[] ste = new Throwable().getStackTrace();

        final String fileName = ste[1].getFileName();

        final String methodName = ste[1].getMethodName();

        ArrayList<String> strings = splitString(logString);
        for (String str : strings) {
            // replace strips every "java" occurrence: "HTTPRequest.java" plus "sendRequest" prints
            // "HTTPRequest.sendRequest".
            Log.d(TAG, "[" + fileName.replace("java", "") + methodName + "] " + str);
        }
    }

    /**
     * Console logs in info level
     *
     * @param logString some logs to print
     */
    public static void i(String logString) {
        if (!isLogEnabled()) return;

        StackTraceElement[] ste = new Throwable().getStackTrace();

        final String fileName = ste[1].getFileName();

        final String methodName = ste[1].getMethodName();

        ArrayList<String> strings = splitString(logString);
        for (String str : strings) {
            Log.i(TAG, "[" + fileName.replace("java", "") + methodName + "] " + str);
        }
    }

    /**
     * Console logs in error level
     *
     * @param logString some logs to print
     */
    public static void e(String logString, Throwable t) {
        if (!isLogEnabled()) return;

        ArrayList<String> strings = splitString(logString);
        for (String desc : strings) {
            // No caller lookup here. The throwable's stack is printed again with every chunk.
            Log.e(TAG, "[" + desc + "]", t);
        }
    }

    /**
     * Console logs in error level
     *
     * @param logString some logs to print
     */
    public static void e(String logString) {
        if (!isLogEnabled()) return;

        StackTraceElement[] ste = new Throwable().getStackTrace();

        final String fileName = ste[1].getFileName();

        final String methodName = ste[1].getMethodName();

        ArrayList<String> strings = splitString(logString);
        for (String desc : strings) {
            Log.e(TAG, "[" + fileName.replace("java", "") + methodName + "] " + desc);
        }
    }

    /**
     * Split strings that more then <b>bs</b>
     *
     * @param str String to split
     * @param bs  Max length for splitting strings
     * @return ArrayList<String> splited string
     */
    private static ArrayList<String> splitString(String str, int bs) {
        ArrayList<String> list = new ArrayList<String>();

        if (str != null) {
            int left = str.length();
            int strL = 0;
            int strR = 0;

            // For example, 2,500 chars split into 1000, 1000 and 500. An empty string yields an
            // empty list, so nothing is logged.
            while (left != 0) {
                if (left >= bs) {
                    strR += bs;
                    left -= bs;
                } else {
                    strR = str.length();
                    left = 0;
                }
                list.add(str.substring(strL, strR));
                strL = strR;
            }
        } else {
            list.add("You want to Log.d (*null*)!");
        }

        return list;
    }

    /**
     * Split strings that more then 1000
     *
     * @param str String to split
     * @return ArrayList<String> splited string
     */
    private static ArrayList<String> splitString(String str) {
        return splitString(str, 1000);
    }

    public static void i(String str, String[] dataArray) {
        if (!isLogEnabled()) return;

        // The caller is captured once here, so each element is tagged with the outside caller
        // rather than this method.
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String fileName = ste[1].getFileName();
        String methodName = ste[1].getMethodName();
        for (int i = 0; i < dataArray.length; i++) {
            i(str + " elem = " + i + " : " + dataArray[i] + "\n\n\n", fileName, methodName);
        }
    }

    private static void i(String logString, String fileName, String methodName) {
        ArrayList<String> strings = splitString(logString);
        for (String str : strings) {
            Log.i(TAG, "[" + fileName.replace("java", "") + methodName + "] " + str);
        }
    }

}
