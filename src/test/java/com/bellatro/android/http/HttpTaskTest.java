/*
 * Starts a local HTTP server that answers every request with status 404 and no body, runs an
 * HttpTask against it, and checks that the failure reaches the listener's onError as an
 * HttpStatusException that carries 404.
 */
package com.bellatro.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;

public class HttpTaskTest {

    @Test
    public void errorStatusReachesListenerAsHttpStatusException() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from
        // getAddress() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 tells HttpServer there is no response body, so the client sees
                // only the status.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        // A one-element array lets the anonymous listener store the error in a final local that
        // the assertions can read.
        final Exception[] error = new Exception[1];
        try {
            // run() is called directly and the assertions follow right after it, so the test
            // expects the listener to be called before run() returns.
            new HttpTask("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.jpg", HttpMethod.GET, null,
                    new HttpTask.Listener() {
                        @Override
                        public void onResponse(byte[] body, Map<String, String> headers, int statusCode) {
                        }

                        @Override
                        public void onError(Exception e) {
                            error[0] = e;
                        }
                    }).run();
        } finally {
            // stop(0) shuts down at once, and it sits in finally so the port is freed even when
            // run() throws.
            server.stop(0);
        }
        // instanceof is false for null, so this also fails if onError was never called.
        assertTrue(error[0] instanceof HttpStatusException);
        assertEquals(404, ((HttpStatusException) error[0]).getStatusCode());
    }
}
