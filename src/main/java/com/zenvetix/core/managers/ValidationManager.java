/*
 * Checks a purchase receipt against a remote validator and reports the outcome for its order id
 * through a listener. The public three-argument entry point checks its inputs on the calling
 * thread. It answers NotValid at once for a missing receipt, order id or signature. Otherwise the
 * request runs on a background thread, and the listener hears back from that thread.
 */
package com.zenvetix.core.managers;

import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.data.SystemData;
import com.zenvetix.core.net.HTTPRequest;
import com.zenvetix.core.net.ResponseEntity;
import com.zenvetix.core.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ValidationManager {
    public interface ValidatePurchaseListener {
        void onValidatePurchase(String orderID, ValidationStatus validationStatus);
    }

    /**
     * Declaration order fixes the numbers the server sends: 0 is NotValid, 1 is Valid and 2 is
     * ValidAlreadySent. Reordering these constants changes every result.
     */
    public enum ValidationStatus {
        NotValid,
        Valid,
        ValidAlreadySent
    }

    public static final String HOST_NAME_VALIDATE_PURCHASE = "https://purchasevalidator.example/validateandroid.php";

    public static void validatePurchase(String originJson, String signature, ValidatePurchaseListener listener) {
        try {
            // With no listener there is nobody to tell, so it only logs. Receipt text that is not
            // JSON ends in the catch below, and the listener is never called.
            if (listener == null){
                Logger.i("Error, listener is null!");
                return;
            }

            if (originJson == null){
                Logger.i("Error, originJson is null!");
                listener.onValidatePurchase(null, ValidationStatus.NotValid);
                return;
            }

            JSONObject json = new JSONObject(originJson);
            if (!json.has("orderId")){
                Logger.i("Error, originJson hasn't orderId key!");
                listener.onValidatePurchase(null, ValidationStatus.NotValid);
                return;
            }

            final String orderID = json.getString("orderId");

            if (signature == null){
                Logger.i("Error, signature is null!");
                listener.onValidatePurchase(orderID, ValidationStatus.NotValid);
                return;
            }

            final String finalOriginJson = originJson;
            final String finalSignature = signature;
            final ValidatePurchaseListener finalListener = listener;

            internalValidatePurchase(finalOriginJson, finalSignature, finalListener);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("Exception!");
        }
    }

    /**
     * Parses the receipt again for its order id and hands off to the asynchronous overload. If
     * parsing fails, the error is printed and the listener gets no answer.
     */
    private static void internalValidatePurchase(String originJson, String signature, ValidatePurchaseListener listener) {
        try {
            JSONObject json = new JSONObject(originJson);
            final String finalOrderID = json.getString("orderId");

            validatePurchase(finalOrderID, originJson, signature, listener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void validatePurchase(final String orderID, final String originJson, final String signature, final ValidatePurchaseListener listener){
        // A new single-thread executor is made per call, and the listener runs on that worker
        // thread. Callers that touch the UI must switch threads themselves.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("receipt", originJson);
                        requestBody.put("signature", signature);
                        requestBody.put("bundleId", CoreData.getBundleId());
                        requestBody.put("installUID", CoreData.getInstallUid());
                        requestBody.put("deviceId", SystemData.getDeviceId());
                        requestBody.put("advertiseId", CoreData.getAdvertiseId());
                        requestBody.put("limitAdTracking", CoreData.isLimitAdTracking());
                        requestBody.put("gameUserId", CoreData.getGameUserId());

                        ResponseEntity responseEntity = HTTPRequest.sendRequest(HOST_NAME_VALIDATE_PURCHASE, requestBody.toString());

                        if (responseEntity.code != 200 || responseEntity.data == null || !responseEntity.data.has("status")) {
                            listener.onValidatePurchase(orderID, ValidationStatus.NotValid);

                            return;
                        }

                        if (responseEntity.code == 200) {
                            Logger.i("Successful validation - orderID = " + orderID);
                        }

                        // The server returns the ordinal of ValidationStatus
                        int statusOrdinal = responseEntity.data.getInt("status");
                        // Status 2 gives ValidAlreadySent. A status outside 0 to 2, or one that is
                        // not a number, throws inside this try, so the listener is not called.
                        ValidationStatus status = ValidationStatus.values()[statusOrdinal];

                        listener.onValidatePurchase(orderID, status);
                    } catch (Exception e){
                        // Any failure after the request, including an exception thrown by the
                        // listener itself, is only printed.
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e){
            // Reached only when the task cannot be submitted; the listener then hears NotValid on
            // the calling thread.
            if (listener != null){
                listener.onValidatePurchase(orderID, ValidationStatus.NotValid);
            }
            e.printStackTrace();
        }
    }
}
