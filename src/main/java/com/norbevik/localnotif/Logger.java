/*
 * Sends debug messages to Android's log under the LocalNotification tag.
 */
package com.norbevik.localnotif;

public class Logger {
    private static final String TAG = "LocalNotification";

    public static void Log(String message) {
        android.util.Log.d(TAG, message);
    }
}
