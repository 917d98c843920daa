/*
 * Reads the Play Store install referrer string asynchronously: getReferrer only starts a service
 * connection and returns at once, and the listener reports the result through a Callback later.
 * The OK path reads the referrer and ends the connection before calling back, while every other
 * setup code maps to onFailure with a short message.
 */
package com.zenvetix.core.utils;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Get referrer of client app
 */

public class ReferrerUtils {
    /**
     * Callback to handle result
     */
    public interface Callback {
        public void onSuccess(String referrer);

        public void onFailure(String errorMessage);
    }

    /**
     * Get referrer
     *
     * @param callback for handle result
     */
    public static void getReferrer(final Context context, final Callback callback) {
        // A fresh client is built on each call, and the listener captures it so it can query and
        // then close that same connection.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Every response code calls back once; a developer error or other code is a failure.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            // The connection is ended before onSuccess, so it is released even if
                            // the callback throws; the RemoteException branch ends it the same way
                            // before reporting.
                            referrerClient.endConnection();
                            callback.onSuccess(referrerUrl);
                        } catch (RemoteException e) {
                            referrerClient.endConnection();
                            callback.onFailure(e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        callback.onFailure("FEATURE NOT SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        callback.onFailure("SERVICE UNAVAILABLE");
                        break;
                    default:
                        // Unlisted codes are reported with their numeric value, so a code n yields
                        // the message "RESPONSE CODE n".
                        callback.onFailure("RESPONSE CODE " + responseCode);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect after setup is only logged: no callback fires and nothing
                // reconnects.
                Logger.i("onInstallReferrerServiceDisconnected");
            }
        });

    }
}
