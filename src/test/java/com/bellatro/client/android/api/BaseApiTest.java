/*
 * Drives BaseApi.processHttpJson against a local HTTP server that plays a queue of scripted
 * answers. It records which callback hooks run, in what order and on which thread, for each
 * LaunchMode. A JSON answer goes out with status 200 and a fixed Last-Modified header, "500"
 * becomes an empty 500, and "304" becomes an empty 304 when the request carries If-Modified-Since.
 * The tests trace the modes: last-cache serves the previous answer through onCache before the
 * fresh one, new-data never serves the cache, and last-modified falls back to the stored answer on
 * 304.
 */
package com.bellatro.client.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpStatusException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

	HttpServer server;
	String url;
	/** Answers of the server, one per request; "304" answers Not Modified when asked If-Modified-Since. */
	final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The query string of each request, in arrival order.
	 */
	final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The empty braces make an anonymous subclass, so processHttpJson can be called on a bare
	 * instance.
	 */
	final BaseApi api = new BaseApi(RuntimeEnvironment.getApplication()) {
	};

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				queries.add(exchange.getRequestURI().getQuery());
				// Each request consumes one scripted answer, so a test must queue one answer per
				// request it makes.
				String answer = answers.remove(0);
				// Without an If-Modified-Since header, "304" falls through to the last branch and
				// is sent as a 200 with body 304.
				if (answer.equals("304") && exchange.getRequestHeaders().getFirst("If-Modified-Since") != null) {
					exchange.sendResponseHeaders(304, -1);
				} else if (answer.equals("500")) {
					exchange.sendResponseHeaders(500, -1);
				} else {
					byte[] body = answer.getBytes("UTF-8");
					// The fixed date gives the client a Last-Modified value it can send back as
					// If-Modified-Since on the next request.
					exchange.getResponseHeaders().add("Last-Modified", "Tue, 15 Dec 2026 10:00:00 GMT");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sqt/industry/loadTree.do";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Records the hooks in the order they are called, and whether one ran off the main thread. */
	static class Recorder extends DelegatingCallback<JSONObject> {
		/**
		 * Checking the thread inside add covers every hook, because each hook records through this
		 * list; |= keeps offMain true once any hook runs off the main thread.
		 */
		final List<String> events = new ArrayList<String>() {
			@Override
			public boolean add(String event) {
				offMain |= Looper.myLooper() != Looper.getMainLooper();
				return super.add(event);
			}
		};
		boolean complete, offMain;

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onCache(JSONObject data, LoadState state) {
			events.add("cache " + data.optString("v"));
		}

		@Override
		public void handleResult(JSONObject data, LoadState state) {
			events.add("finish " + data.optString("v") + " " + state.accepted);
		}

		@Override
		public void onError(Exception e) {
			// The cast expects every error to be an HttpStatusException; any other exception type
			// would throw inside the hook.
			events.add("error " + ((HttpStatusException) e).getStatusCode());
		}

		@Override
		public void onComplete() {
			events.add("complete");
			complete = true;
		}
	}

	/**
	 * Makes one call, waits up to about 5 s while idling the main looper, fails if any hook ran
	 * off the main thread, and returns the hook trace.
	 */
	List<String> request(LaunchMode mode, Map<String, String> params) throws InterruptedException {
		Recorder recorder = new Recorder();
		api.processHttpJson(url, mode, HttpMethod.GET, params, recorder);
		for (int i = 0; i < 500 && !recorder.complete; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(recorder.offMain);
		return recorder.events;
	}

	@Test
	public void requestReachesCallbackHooksInOrder() throws Exception {
		answers.add("{\"v\":\"tree\",\"Message\":{\"Level\":\"success\"}}");
		assertEquals("[start, finish tree true, complete]",
				request(LaunchMode.LAUNCH_NEW_DATA, Collections.singletonMap("inid", "3")).toString());
		// For GET, the parameter map is sent as the query string.
		assertEquals("inid=3", queries.get(0));
	}

	@Test
	public void errorStatusReachesOnError() throws Exception {
		answers.add("500");
		assertEquals("[start, error 500, complete]", request(LaunchMode.LAUNCH_NEW_DATA, null).toString());
	}

	@Test
	public void lastCacheModeServesCachedAnswerFirst() throws Exception {
		answers.add("{\"v\":\"1\"}");
		answers.add("{\"v\":\"2\"}");
		// First call with an empty cache: no cache hook, and answer 1 is finished. Second call:
		// cached 1 comes first through onCache, then fresh 2, giving [start, cache 1, finish 2
		// true, complete].
		assertEquals("[start, finish 1 true, complete]", request(LaunchMode.LAUNCH_DATA_IN_LAST_CACHE, null).toString());
		assertEquals("[start, cache 1, finish 2 true, complete]",
				request(LaunchMode.LAUNCH_DATA_IN_LAST_CACHE, null).toString());
	}

	@Test
	public void newDataModeServesNoCache() throws Exception {
		answers.add("{\"v\":\"1\"}");
		answers.add("{\"v\":\"2\"}");
		request(LaunchMode.LAUNCH_NEW_DATA, null);
		// The first call stored answer 1, yet the second call reports only the fresh answer 2,
		// with no cache hook.
		assertEquals("[start, finish 2 true, complete]", request(LaunchMode.LAUNCH_NEW_DATA, null).toString());
	}

	@Test
	public void lastModifiedModeServesCachedAnswerOnNotModified() throws Exception {
		answers.add("{\"v\":\"1\"}");
		answers.add("304");
		request(LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED, null);
		// The second answer is a 304, so the stored answer 1 reaches handleResult with accepted
		// true and no onCache call.
		assertEquals("[start, finish 1 true, complete]",
				request(LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED, null).toString());
	}
}
