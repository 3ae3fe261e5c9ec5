/*
 * Exercises Utility_HTTP_Volley against a local JDK HttpServer. The system property points the
 * app's API base at that server. post sends one form and runs the main looper until the callback
 * fires. The tests then compare the body handed back and what the server received. A second case
 * aims at a port nothing listens on and expects an empty answer. The property is cleared after
 * each test so it does not carry into later ones.
 */
package com.pelrotro.wfpshop.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Utility_HTTP_VolleyTest {

    @After
    public void clearBase() {
        System.clearProperty(Utility_HTTP_Volley.API_BASE_PROPERTY);
    }

    /**
     * Returns null if no answer came within 15 seconds; the callback is delivered on the main
     * looper, which runs only when idle() is called in the loop.
     */
    private static String post(String url) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("requestData", "{\"a\":1}");
        AtomicReference<String> answer = new AtomicReference<>();
        Utility_HTTP_Volley.getInstance().openConnection("test", url, "POST", params, answer::set);
        long deadline = System.currentTimeMillis() + 15_000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    @Test
    public void postsTheFormToTheConfiguredServerAndHandsBackTheBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> received = new AtomicReference<>();
        server.createContext("/api/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records the path and the decoded body in one string, so a single assertion covers
            // both.
            received.set(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, "UTF-8"));
            byte[] out = "{\"status\":\"00\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        try {
            System.setProperty(Utility_HTTP_Volley.API_BASE_PROPERTY,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
            assertEquals("{\"status\":\"00\"}", post(Constants.getApiUrl(Constants.ENDPOINT_USER_LOGIN)));
            // The endpoint path is joined to the configured base, and the form arrives URL-encoded
            // with a trailing &, so requestData={"a":1} decodes to requestData={"a":1}&.
            assertEquals("/api/Users/login requestData={\"a\":1}&", received.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void givesAnEmptyAnswerWhenNothingListens() throws Exception {
        int port;
        // Binding to port 0 and closing the socket at once leaves a port that is very likely free,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty(Utility_HTTP_Volley.API_BASE_PROPERTY, "http://127.0.0.1:" + port + "/api/");
        assertEquals("", post(Constants.getApiUrl(Constants.ENDPOINT_USER_LOGIN)));
    }
}
