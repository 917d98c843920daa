/*
 * Looks up the Google advertising ID on a new background thread, because the blocking lookup must
 * not run on the main thread. The result is reported through a Callback that is invoked on that
 * worker thread, not the caller's.
 */
package com.zenvetix.core.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Get advertise info
 */

public class AdvertiseUtils {
    /**
     * Callback to handle result
     */
    public interface Callback {
        public void onSuccess(String advertisingId, boolean isLimitAdTrackingEnabled);

        public void onFailure(String errorMessage);
    }

    /**
     * Get advertisingId and isLimitAdTrackingEnabled
     *
     * @param callback For handle result
     */
    public static void getAdvertiseInfo(final Context context, final Callback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    boolean isLimitedAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    // When the user has limited ad tracking, onSuccess still fires but with a null
                    // ID, so callers must handle null.
                    if (!isLimitedAdTrackingEnabled) {

                        String advertisingId = adInfo.getId();
                        callback.onSuccess(advertisingId, isLimitedAdTrackingEnabled);

                    } else {
                        callback.onSuccess(null, isLimitedAdTrackingEnabled);
                        Logger.i("Error: limit ad tracking enabled");

                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by the callback's own onSuccess, which
                    // then leads to onFailure being called as well.
                    callback.onFailure(e.getMessage());
                    Logger.i("Error = " + e.getMessage());
                }

            }
        }).start();
    }
}
