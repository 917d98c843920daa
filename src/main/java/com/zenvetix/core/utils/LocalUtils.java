package com.zenvetix.core.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Locale of the client device
 */

public class LocalUtils {

    /**
     * Default locale of the device
     *
     * @return locale, for example en_US
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Country of the app's configuration
     *
     * @param context
     * @return country code, for example US
     */
    public static String getCountry(Context context) {
        // On API 24+ the first locale in the configuration's list is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            return context.getResources().getConfiguration().locale.getCountry();
        }
    }
}
