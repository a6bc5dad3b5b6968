package com.quadavik;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.server.StubServer;
import com.quadavik.ui.NavBarHelper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the jobs' tests share: the server stand-in reached through the JVM proxy as the app's hosts
 * reach it, a user signed up and signed in through the app's own client, and screens opened as the
 * app opens them.
 */
public final class AppTestSupport {

	private static StubServer server;

	/** Starts the server stand-in once and points the proxy at it: other tests may have moved it. */
	public static synchronized void startServer() {
		if (!(System.getProperties().get("server.log") instanceof StringBuffer)) {
			// the server stand-in prints the codes it "sends" by SMS/mail (its only channel): keep them for codeSentTo
			StringBuffer log = new StringBuffer();
			System.getProperties().put("server.log", log);
			PrintStream err = System.err;
			System.setErr(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					err.write(b);
					log.append((char) b);
				}
			}, true));
		}
		if (server == null) server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/**
	 * Screens hosted by LocalActivityManager (MainActivity's tabs) are launched through a step that
	 * asks the system about SDK-sandbox activities; the host has no SDK sandbox, so that is off.
	 */
	public static void noSdkSandbox() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper, delays included, while the screen's threads work, until it opens another screen. */
	public static Intent next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) return intent;
			idle();
		}
		fail(activity.getClass().getSimpleName() + " opened no screen");
		return null;
	}

	/** Lets the client's threads answer and the main looper run what they posted. */
	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}

	/** Runs the main looper while the screen's threads work, until done; fails with "no WHAT" if it never is. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) idle();
		if (!done.getAsBoolean()) fail("no " + what);
	}

	/** An intent that opens that screen of the app. */
	public static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	public static NavBarHelper nav(Activity a) {
		return ((AbstractBaseActivity) a).getNavigationBarHelper();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The rows of a list screen, once its first page came. */
	public static ListView rows(Activity list) throws InterruptedException {
		ListView rows = ((AbstractListActivity) list).getListView();
		for (int i = 0; i < 30 && rows.getAdapter().getCount() <= rows.getHeaderViewsCount() + rows.getFooterViewsCount(); i++) idle();
		return rows;
	}

	/** Opens the screen that an intent names, as Android would. */
	public static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** One request through the app's client; accepted() is true when the server accepted it. */
	public static class Answer extends DelegatingCallback<JSONObject> {
		public volatile boolean done, accepted;
		public volatile JSONObject data;

		@Override
		public void onFinish(JSONObject data, LoadState state) {
			this.data = data;
			accepted = state.accepted;
		}

		@Override
		public void onComplete() {
			done = true;
		}

		public boolean accepted() throws InterruptedException {
			for (int i = 0; i < 300 && !done; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return accepted;
		}
	}

	/** A product with a picture, published through the client as the product form sends it; returns its id. */
	public static int product(ApiClient seller, String name) throws Exception {
		Answer answer = new Answer();
		seller.saveProduct(new JSONObject().put("productIUCode", "0101").put("productName", name).put("productBrand", "孙氏")
				.put("price", "17500").put("supportUnit", "吨").put("mobile", seller.getProfile().account).put("description", "国标" + name), "", answer);
		assertTrue(answer.accepted());
		int productId = answer.data.getJSONObject("Result").getInt("productId");
		seller.uploadProductPictures(productId, new JSONArray().put(new JSONObject().put("file", Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }))
				.put("format", "jpg").put("description", "")), new JSONArray(), new JSONArray(), "", "", 0, answer = new Answer());
		assertTrue(answer.accepted());
		return productId;
	}

	/** The last validation code the in-process server stand-in sent to that mobile or e-mail, as the user reads it. */
	public static String codeSentTo(String target) {
		Object log = System.getProperties().get("server.log");
		Matcher m = Pattern.compile("validation code for " + Pattern.quote(target) + ": (\\d+)").matcher(String.valueOf(log));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	/** The link in the last mail the in-process server stand-in sent to that address, as the user opens it. */
	public static String linkMailedTo(String address) {
		Matcher m = Pattern.compile("mail to " + Pattern.quote(address) + ": (\\S+)").matcher(String.valueOf(System.getProperties().get("server.log")));
		String link = null;
		while (m.find()) link = m.group(1);
		return link;
	}

	/** A new mobile number each call. */
	public static String newMobile() {
		return String.format("138%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** The app's singletons hold the context of the test that made them: a new test, like a new process, starts without them. */
	public static void clearSingletons() {
		ReflectionHelpers.setStaticField(ApiClient.class, "current", null);
		ReflectionHelpers.setStaticField(NewsAppServiceImpl.class, "instance", null);
		ReflectionHelpers.setStaticField(com.bellatro.client.android.news.service.CollectionService.class, "instance", null);
		ReflectionHelpers.setStaticField(MyFriendsSyncDb.class, "instance", null);
	}

	/** The texts a view shows, its children's included. */
	public static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * The app's client as a new process makes it (its profile read back from what the last sign-in
	 * stored), in the old one's place at once: a late callback of an earlier test's screen finds it
	 * and makes none of its own from its old context.
	 */
	public static ApiClient newClient() {
		ApiClient api = ReflectionHelpers.callConstructor(ApiClient.class, ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
		ReflectionHelpers.setStaticField(ApiClient.class, "current", api);
		return api;
	}

	/** Signs in again as a user made earlier (a new start of the app for that user). */
	public static ApiClient signIn(String account) throws Exception {
		ApiClient api = newClient();
		Answer answer = new Answer();
		api.login(account, "secret1", answer);
		assertTrue(answer.accepted());
		return api;
	}

	/** The app's start by the signed-in user: Welcome (which opens the local databases), the upgrade guide, Main. */
	public static MainActivity startApp() throws Exception {
		newClient();
		Activity main = open(next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		if (main instanceof WelcomeOldUserUpgradeGuideActivity) {
			main.findViewById(R.id.reg_start_button).performClick();
			main = open(next(main));
		}
		return (MainActivity) main;
	}

	/**
	 * A new process of the app, as Android starts one: the process-wide singletons start empty (the
	 * client, whose profile is read back from storage; the news service, which opens the databases;
	 * the friends' sync), then the application's onCreate runs.
	 */
	public static void newProcess() {
		clearSingletons();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Signs up a new user with that name and signs in as the app does it; returns the client, whose profile is that user. */
	public static ApiClient signUp(String name) throws Exception {
		return signUp(name, newMobile());
	}

	/** As signUp(name), with that account (a mobile number or an e-mail address). */
	public static ApiClient signUp(String name, String account) throws Exception {
		startServer();
		clearSingletons();
		ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
		Answer answer = new Answer();
		api.register(account, "secret1", answer);
		assertTrue(answer.accepted());
		// the account is verified as its owner does it: the mailed link opened, or the texted code sent with the name
		if (account.contains("@")) new java.net.URL(linkMailedTo(account)).openStream().close();
		else api.registerPhoneUser(account, name, codeSentTo(account), "secret1", answer = new Answer());
		assertTrue(answer.accepted());
		api.improveUserInfo(account, name, "01", "0101", 1, "0", "secret1", answer = new Answer());
		assertTrue(answer.accepted());
		api.login(account, "secret1", answer = new Answer());
		assertTrue(answer.accepted());
		return api;
	}
}
