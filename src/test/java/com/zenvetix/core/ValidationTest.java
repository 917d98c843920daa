package com.zenvetix.core;

import static org.junit.Assert.assertEquals;

import com.cymeza.zoo.UnityHost;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Purchase validation against a stand-in validation server on this machine. The server answers
 * unpaid (status 0) unless a test sets another answer. Every https URL of this JVM is pointed at
 * it, so the code's own validation URL stays as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {
    private static final String SERVER_PORT = "validation.server.port";
    private static final String RECEIPT = "{\"orderId\":\"o1\",\"productId\":\"coins\"}";

    private static HttpServer server;
    private static volatile int answerCode;
    private static volatile int answerStatus;
    private static volatile JSONObject lastRequest;

    @BeforeClass
    public static void startValidationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/validateandroid.php", exchange -> {
            try {
                lastRequest = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                lastRequest = null;
            }
            byte[] body = ("{\"status\":" + answerStatus + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answerCode, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        if (System.getProperty(SERVER_PORT) == null) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger(SERVER_PORT), url.getFile()).openConnection();
                }
            } : null);
        }
        System.setProperty(SERVER_PORT, String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopValidationServer() {
        server.stop(0);
    }

    @Before
    public void startGame() throws Exception {
        UnityHost.startGame();
        answerCode = 200;
        answerStatus = 0;
        lastRequest = null;
        CoreInteractor.initSDK((short) 1, false, "1.0", "1.0", "gpu");
        UnityHost.awaitMessage("CoreInteractor.onInitFinished");
    }

    private static String validate(String receipt, String signature, String orderId) throws InterruptedException {
        CoreInteractor.validatePurchase(receipt, signature);
        String message = UnityHost.awaitMessage("CoreInteractor.receivePurchaseValidationStatus(" + orderId + "\n");
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }

    @Test
    public void aValidPurchaseIsReportedWithItsOrderId() throws Exception {
        answerStatus = 1;

        assertEquals("o1\n1", validate(RECEIPT, "sig", "o1"));
        assertEquals(RECEIPT, lastRequest.getString("receipt"));
        assertEquals("sig", lastRequest.getString("signature"));
        assertEquals("com.cymeza.zoo", lastRequest.getString("bundleId"));
        assertEquals(CoreInteractor.getInstallUid(), lastRequest.getString("installUID"));
    }

    @Test
    public void theServerAnswerMapsToTheStatusOrdinal() throws Exception {
        assertEquals("o1\n0", validate(RECEIPT, "sig", "o1"));

        answerStatus = 2;
        assertEquals("o2\n2", validate(RECEIPT.replace("o1", "o2"), "sig", "o2"));

        answerCode = 500;
        assertEquals("o3\n0", validate(RECEIPT.replace("o1", "o3"), "sig", "o3"));
    }

    @Test
    public void aReceiptWithoutOrderIdOrSignatureIsNotValidWithoutAsking() throws Exception {
        assertEquals("null\n0", validate("{\"productId\":\"coins\"}", "sig", "null"));
        assertEquals("o1\n0", validate(RECEIPT, null, "o1"));
        assertEquals(null, lastRequest);
    }
}
