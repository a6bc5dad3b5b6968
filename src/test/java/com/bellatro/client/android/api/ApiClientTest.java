/*
 * Points the static ApiClient.baseUrl at a local HTTP server, signs in, and checks that the token
 * from the login answer is kept and sent with a later request. The server logs each request as
 * path plus body. It answers the login path with a token and a Profile, and any other path with a
 * plain success result. The base URL is restored after each test, because it is static and shared
 * with every other user of ApiClient.
 */
package com.bellatro.client.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellatro.android.util.IOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	HttpServer server;
	/** The client's server before this test pointed it at its own; later tests use that one. */
	final String appServer = ApiClient.baseUrl;
	/** "path body" of each request the server got. */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// The body is read in full and decoded as UTF-8, so form parameters appear exactly
				// as sent, for example @ as %40.
				requests.add(path + " " + new String(IOUtils.readStream(exchange.getRequestBody()), "UTF-8"));
				String answer = path.endsWith("/login")
						? "{\"Result\":{\"token\":\"t1\",\"Profile\":{\"uid\":7,\"chineseName\":\"张三\"}},\"Message\":{\"Level\":\"success\",\"Tips\":\"\"}}"
						: "{\"Result\":{\"back\":0},\"Message\":{\"Level\":\"success\",\"Tips\":\"\"}}";
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// Set before the test runs, so every request the client builds goes to this server.
		ApiClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		ApiClient.baseUrl = appServer;
	}

	/**
	 * A callback that only records onComplete. await polls up to 500 times at 10 ms (about 5 s),
	 * idling the main looper each time so callbacks posted to the main thread run under
	 * Robolectric.
	 */
	static class Done extends DelegatingCallback<JSONObject> {
		boolean complete;

		@Override
		public void onComplete() {
			complete = true;
		}

		void await() throws InterruptedException {
			// If the call never completes, the loop simply ends after about 5 s, and the
			// assertions that follow then fail.
			for (int i = 0; i < 500 && !complete; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@Test
	public void signInKeepsTokenAndSendsItWithLaterRequests() throws Exception {
		ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
		Done login = new Done();
		client.login("zhang@example.com", "secret", login);
		login.await();
		// Parameters arrive sorted by name; the optional token group lets the check pass whether
		// or not a token is sent before sign-in. The request string is printed on failure.
		assertTrue(requests.get(0), requests.get(0).matches("/api/login password=secret&(token=[^&]+&)?username=zhang%40example.com"));
		assertEquals("t1", client.getProfile().token);
		assertTrue(client.isSessionReady());

		Done change = new Done();
		client.changePassword("secret", "better", change);
		change.await();
		// After sign-in, the stored token t1 is appended in sorted order after newPassword and
		// oldPassword.
		assertEquals("/api/changePassword newPassword=better&oldPassword=secret&token=t1", requests.get(1));
	}
}
