/*
 * Checks validatePurchase end to end. Each test starts a fresh validation server, the game and the
 * core. validate() waits for the Unity message for one order id and returns the text inside its
 * parentheses: the order id and the status ordinal, separated by a newline.
 */
package com.zenvetix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cymeza.zoo.UnityHost;

import example.purchasevalidator.ValidationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Purchase validation against the stand-in validation server of stubs/, which answers unpaid
 * (status 0) unless a test sets another answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    /**
     * The orderId "o1" names the order in the reply, and the productId "coins" is what the log
     * check searches for.
     */
    private static final String RECEIPT = "{\"orderId\":\"o1\",\"productId\":\"coins\"}";

    private ValidationServer server;

    @Before
    public void startGame() throws Exception {
        server = ValidationServer.start();
        UnityHost.startGame();
        UnityHost.initCore(false);
    }

    @After
    public void stopValidationServer() {
        server.stop();
    }

    private static String validate(String receipt, String signature, String orderId) throws InterruptedException {
        CoreInteractor.validatePurchase(receipt, signature);
        // The awaited prefix ends with the order id and a newline, so each call matches only the
        // message for its own order.
        String message = UnityHost.awaitMessage("CoreInteractor.receivePurchaseValidationStatus(" + orderId + "\n");
        // Keeps the text from just after the first '(' up to, but not including, the final
        // character ')'.
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }

    @Test
    public void aValidPurchaseIsReportedWithItsOrderId() throws Exception {
        server.answer(200, 1);

        assertEquals("o1\n1", validate(RECEIPT, "sig", "o1"));
        // The request body is JSON carrying the receipt, the signature, the bundle id and the
        // install id.
        JSONObject lastRequest = new JSONObject(server.lastRequest());
        assertEquals(RECEIPT, lastRequest.getString("receipt"));
        assertEquals("sig", lastRequest.getString("signature"));
        assertEquals("com.cymeza.zoo", lastRequest.getString("bundleId"));
        assertEquals(CoreInteractor.getInstallUid(), lastRequest.getString("installUID"));
        // The receipt and the signature stay out of the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matching sig followed by a quote finds the signature as a quoted JSON value, not
            // every appearance of those letters.
            assertFalse(item.msg, item.msg.contains("coins") || item.msg.contains("sig\""));
        }
    }

    @Test
    public void theServerAnswerMapsToTheStatusOrdinal() throws Exception {
        assertEquals("o1\n0", validate(RECEIPT, "sig", "o1"));

        server.answer(200, 2);
        assertEquals("o2\n2", validate(RECEIPT.replace("o1", "o2"), "sig", "o2"));

        server.answer(500, 2);
        // An HTTP 500 answer is expected to give status 0 even though its body says 2.
        assertEquals("o3\n0", validate(RECEIPT.replace("o1", "o3"), "sig", "o3"));
    }

    @Test
    public void aReceiptWithoutOrderIdOrSignatureIsNotValidWithoutAsking() throws Exception {
        // A receipt without orderId is reported under the order id "null", and a missing signature
        // also gives status 0.
        assertEquals("null\n0", validate("{\"productId\":\"coins\"}", "sig", "null"));
        assertEquals("o1\n0", validate(RECEIPT, null, "o1"));
        // Neither call reaches the server, so no request was recorded.
        assertEquals(null, server.lastRequest());
    }
}
