/*
 * Exercises StubServer end to end over real HTTP: each test starts a fresh server, routes every
 * request through it as an HTTP proxy, and tears it down afterwards. request() does the raw
 * exchange, post() builds form posts to /api/NAME and parses the JSON reply, and signUp() chains
 * register, mobile verification, profile completion and login to get a session token. The tests
 * then check the timeline after a publish, a failed login and an unknown token, and that a VIP
 * order does not change the member flag.
 */
package com.quadavik.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server stand-in over plain HTTP, reached as the app reaches it: the code's hosts through an
 * HTTP proxy (proxy-form requests), form posts to /api/NAME, uploads as octet-stream bodies.
 */
public class StubServerTest {

    private StubServer server;
    private Proxy proxy;

    @Before
    public void start() {
        // The proxy below uses the port the server reports, so the 0 passed here is not the port
        // requests go to.
        server = StubServer.start(0);
        // The URLs name the host api.example, which is never resolved: with an HTTP proxy,
        // HttpURLConnection connects to the proxy address and sends the absolute URL in the
        // request line.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A null body sends a plain GET; otherwise the body is written with the given Content-Type,
     * which turns the request into a POST.
     */
    private byte[] request(String url, byte[] body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Checked before reading, because getInputStream throws an IOException for error statuses
        // instead of returning the error body.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read blocks until at least one byte arrives or returns -1 at end of stream, so the
            // loop ends only at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private JSONObject post(String name, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are key, value pairs; only values are URL-encoded. For example ("token", "t",
        // "page", "1") gives "token=t&page=1". An odd count throws at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // A reply that is not a JSON object makes the JSONObject constructor throw, failing the
        // test.
        return new JSONObject(new String(request("http://api.example/api/" + name,
                form.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8"),
                StandardCharsets.UTF_8));
    }

    /** Signs up, verifies the mobile with the texted code, completes the name and industry, and signs in; returns the token. */
    private String signUp(String account, String name) throws Exception {
        JSONObject reg = post("register", "account", account, "password", "secret1");
        assertEquals("success", reg.getJSONObject("Message").getString("Level"));
        // Reads the verification code the server recorded for this account at register, so
        // register must come first.
        post("registerPhoneUser", "account", account, "password", "secret1", "chineseName", name, "code", server.codes.get(account));
        post("improveUserInfo", "username", account, "password", "secret1", "chineseName", name, "iuCode", "0101");
        JSONObject login = post("login", "username", account, "password", "secret1");
        assertEquals(name, login.getJSONObject("Result").getJSONObject("Profile").getString("chineseName"));
        return login.getJSONObject("Result").getString("token");
    }

    @Test
    public void aSignedUpUserPublishesAPostAndFindsItInTheTimeline() throws Exception {
        String token = signUp("13800000001", "张三");
        byte[] photo = {1, 2, 3};
        // The publish call carries its fields in the query string and the photo bytes as an
        // octet-stream body; the reply's Result.url locates the stored photo.
        JSONObject published = new JSONObject(new String(request("http://api.example/api/publishDailyDynamic?token=" + token
                + "&content=" + URLEncoder.encode("新品上市", "UTF-8"), photo, "application/octet-stream"), StandardCharsets.UTF_8));
        String url = published.getJSONObject("Result").getString("url");

        JSONArray timeline = post("loadFriendTimeline", "token", token, "page", "1")
                .getJSONObject("Result").getJSONArray("UserNewsArray");
        assertEquals(1, timeline.length());
        assertEquals("新品上市", timeline.getJSONObject(0).getJSONArray("events").getJSONObject(0).getString("info"));
        assertEquals("张三", timeline.getJSONObject(0).getString("UName"));
        // Fetching the returned URL through the same proxy must give back exactly the uploaded
        // bytes.
        assertArrayEquals(photo, request(url, null, null));
        // With a single post, page 2 of the timeline has to come back empty.
        assertEquals(0, post("loadFriendTimeline", "token", token, "page", "2")
                .getJSONObject("Result").getJSONArray("UserNewsArray").length());
    }

    @Test
    public void aWrongPasswordIsAnErrorWithoutSession() throws Exception {
        signUp("13800000002", "李四");
        JSONObject login = post("login", "username", "13800000002", "password", "wrong-one");
        assertEquals("Error", login.getJSONObject("Message").getString("Level"));
        assertFalse(login.getJSONObject("Result").has("token"));
        // A made-up token must be refused, the same way as a wrong password.
        assertEquals("Error", post("loadCurrentUser", "token", "none").getJSONObject("Message").getString("Level"));
    }

    @Test
    public void aVipOrderLeavesTheUserWithoutVip() throws Exception {
        String token = signUp("13800000003", "王五");
        JSONObject order = post("createVipOrder", "token", token, "month", "3", "payWayType", "0");
        assertFalse(order.getJSONObject("Result").getString("order").isEmpty());
        // Creating an order alone leaves the profile's member value at 0.
        assertEquals(0, post("loadCurrentUser", "token", token).getJSONObject("Result").getJSONObject("Profile").getInt("member"));
    }
}
