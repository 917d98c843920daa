package example.purchasevalidator;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the purchase validation server (purchasevalidator.example), which can't be had
 * here. It listens on 127.0.0.1 on a free port and answers /validateandroid.php with
 * {"status":0}, unpaid (NotValid); only a test's own call to answer() sets anything else. Every
 * https URL of this JVM is pointed at the server started last, so the code's own validation URL
 * stays as it is.
 */
public class ValidationServer {
    private static final String PORT_PROPERTY = "purchasevalidator.port";

    private final HttpServer server;
    private volatile int answerCode = 200;
    private volatile int answerStatus = 0;
    private volatile String lastRequest;

    private ValidationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/validateandroid.php", exchange -> {
            lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = ("{\"status\":" + answerStatus + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answerCode, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static ValidationServer start() throws IOException {
        ValidationServer validationServer = new ValidationServer();
        // The JVM takes one URLStreamHandlerFactory; the port it reads is JVM-wide too.
        if (System.getProperty(PORT_PROPERTY) == null) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
                }
            } : null);
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(validationServer.server.getAddress().getPort()));
        return validationServer;
    }

    /** The HTTP code and status of the answers from now on. */
    public void answer(int httpCode, int status) {
        answerCode = httpCode;
        answerStatus = status;
    }

    /** The body of the last request, or null if none came. */
    public String lastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }
}
