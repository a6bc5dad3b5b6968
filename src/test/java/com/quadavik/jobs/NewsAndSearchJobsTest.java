package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.SelectRMTGroupToShareWebNewsActivity;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.news.service.CollectionService;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AppStartTest;
import com.quadavik.IndexSearchAllActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.WelcomeOldUserUpgradeGuideActivity;
import com.quadavik.app.msg.MessageActivityV2;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 26: industry news (listed, read, praised, collected, offered to a group), the global search
 * for people, supply, demand and products, and the pages that the app opens in its WebView. Robolectric's
 * WebView loads nothing: a page "loads" when the WebView was told its URL and the server serves it
 * (fetched here as the WebView would); the pages' JavaScript calls are made on the object the screen
 * registers for them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class NewsAndSearchJobsTest {

	@Before
	public void noSdkSandbox() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The texts a view shows, its children's included. */
	private static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return b.toString();
	}

	/** The texts of a list's rows as its adapter draws them. */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) b.append(texts(adapter.getView(i, null, list))).append("----\n");
		return b.toString();
	}

	/** The list of a screen once it shows that text. */
	private static String rowsShowing(Activity screen, String text) throws Exception {
		ListView list = ((AbstractListActivity) screen).getListView();
		String shown = rows(list);
		for (int i = 0; i < 100 && !shown.contains(text); i++) {
			idle();
			shown = rows(list);
		}
		return shown;
	}

	/** A GET as the WebView makes it (through the proxy to the server stand-in): the status and the page. */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) out.write(b);
		return c.getResponseCode() + " " + new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The app's start by the signed-in user: Welcome (which opens the local databases), the upgrade guide, Main. */
	private static MainActivity startApp() throws Exception {
		ReflectionHelpers.setStaticField(ApiClient.class, "current", null);
		Activity main = open(next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		if (main instanceof WelcomeOldUserUpgradeGuideActivity) {
			main.findViewById(R.id.reg_start_button).performClick();
			main = open(next(main));
		}
		return (MainActivity) main;
	}

	private static int praisesOf(int newsId) throws Exception {
		String page = fetch("http://newsapp.example/sqt/industry/loadNewsContent.do?newsid=" + newsId);
		return new JSONObject(page.substring(4)).getJSONObject("Result").getInt("praiseCount");
	}

	@Test
	public void industryNewsAreListedReadPraisedAndCollected() throws Exception {
		signUp("王五");
		startApp();
		// the product grid's news entry opens the news of the user's first-level industry (textiles, 01)
		Activity news = open(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("extra_industryId", "01"));
		String shown = rowsShowing(news, "秋冬面料订货会开幕");
		assertTrue(shown, shown.contains("秋冬面料订货会开幕") && !shown.contains("机床行业季度产量回升"));

		ListView list = ((AbstractListActivity) news).getListView();
		// the article's ad banner (a Gallery of endless items) scrolls itself from a thread that never
		// stops; Robolectric's unmeasured Gallery never ends such a scroll, so the banner stays hidden here
		AbstractBaseActivity.AD_IS_SHOW = false;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity article = open(next(news));
		assertEquals(WebNewsActivity.class, article.getClass());
		WebView web = (WebView) article.findViewById(R.id.web);
		for (int i = 0; i < 50 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) idle();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("秋冬面料订货会今日开幕。"));
		assertEquals("纺织资讯网", ((AbstractBaseActivity) article).getNavigationBarHelper().titleLabel.getText().toString());

		int praises = praisesOf(3001);
		article.findViewById(R.id.rl_praise).performClick();
		for (int i = 0; i < 20 && praisesOf(3001) == praises; i++) idle();
		assertEquals(praises + 1, praisesOf(3001));

		article.findViewById(R.id.rl_favourite).performClick();
		assertEquals("秋冬面料订货会开幕", CollectionService.getServiceInstance(article).queryOne(3001).mArticleName);
		article.findViewById(R.id.rl_favourite).performClick();
		assertNull(CollectionService.getServiceInstance(article).queryOne(3001));

		// sharing to a group lists the groups the user joined: a new user has none (creating one is for VIP members)
		Activity groups = open(new Intent(article, SelectRMTGroupToShareWebNewsActivity.class).putExtra(
				SelectRMTGroupToShareWebNewsActivity.EXTRA_NEWS_CONTENT, (java.io.Serializable) ReflectionHelpers.getField(article, "mCurrentNewsContent")));
		for (int i = 0; i < 10; i++) idle();
		assertTrue(!groups.isFinishing() && ((AbstractListActivity) groups).getListView().getAdapter().getCount() == 0);
		ReflectionHelpers.setField(article, "mTopAticleGalleryAutoScroll", false);
		AbstractBaseActivity.AD_IS_SHOW = true;
	}

	@Test
	public void theGlobalSearchFindsPeopleDemandSupplyAndProducts() throws Exception {
		ApiClient a = signUp("赵六");
		Answer answer = new Answer();
		a.saveProduct(new JSONObject().put("productIUCode", "0101").put("productName", "赵六棉纱").put("price", "17500").put("supportUnit", "吨")
				.put("mobile", a.getProfile().account).put("description", "精梳"), "", answer);
		assertTrue(answer.accepted());
		a.publishSdrInfo(0, "长期供应精梳棉纱", 0, answer = new Answer());
		assertTrue(answer.accepted());
		a.publishSdrInfo(1, "求购涤纶短纤", 0, answer = new Answer());
		assertTrue(answer.accepted());
		signUp("钱七");
		startApp();

		Activity search = open(new Intent(RuntimeEnvironment.getApplication(), IndexSearchAllActivity.class));
		((EditText) search.findViewById(R.id.input)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("搜索内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.input)).setText("赵六");
		search.findViewById(R.id.button_search).performClick();
		ActivityGroup result = (ActivityGroup) open(next(search));

		String people = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "赵六");
		assertTrue(people, people.contains("赵六") && !people.contains("钱七"));
		result.findViewById(R.id.tab2).performClick();
		// the buyers' tab lists the users whose supply/demand match (its rows show the user's supply text first)
		String buyers = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "赵六");
		assertTrue(buyers, buyers.contains("赵六") && !buyers.contains("钱七"));
		result.findViewById(R.id.tab3).performClick();
		String sellers = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "长期供应精梳棉纱");
		assertTrue(sellers, sellers.contains("长期供应精梳棉纱"));
		result.findViewById(R.id.tab4).performClick();
		String products = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "赵六棉纱");
		assertTrue(products, products.contains("赵六棉纱") && products.contains("17,500"));
	}

	@Test
	public void thePointsPageLoadsFromMeAndItsScriptOpensChatAndImages() throws Exception {
		ApiClient friend = signUp("孙八");
		ApiClient me = signUp("周九");
		MainActivity main = startApp();
		main.findViewById(R.id.tabbar5).performClick();
		Activity meTab = main.getLocalActivityManager().getCurrentActivity();
		meTab.findViewById(R.id.ln_integral).performClick();
		Activity page = open(next(meTab));
		assertEquals(WebContentActivity.class, page.getClass());
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(ApiClient.baseUrl + "/jsp/integrallist.jsp", url);
		assertTrue(fetch(url).startsWith("200 ") && fetch(url).contains("<title>积分</title>"));

		Object script = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("rmt");
		assertTrue(script.getClass().getMethod("sendMsg", String.class, String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));
		while (shadowOf(page).getNextStartedActivity() != null) {
			// the screens that the start opened on its own
		}
		ReflectionHelpers.callInstanceMethod(script, "sendMsg", ReflectionHelpers.ClassParameter.from(String.class, "孙八"),
				ReflectionHelpers.ClassParameter.from(String.class, String.valueOf(friend.getProfile().uid)));
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(MessageActivityV2.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getProfile().uid, chat.getLongExtra("extra_uid", 0));
		// no message to oneself
		ReflectionHelpers.callInstanceMethod(script, "sendMsg", ReflectionHelpers.ClassParameter.from(String.class, "周九"),
				ReflectionHelpers.ClassParameter.from(String.class, String.valueOf(me.getProfile().uid)));
		assertNull(shadowOf(page).getNextStartedActivity());
		ReflectionHelpers.callInstanceMethod(script, "requestViewRMTImages", ReflectionHelpers.ClassParameter.from(String.class, "http://s1.cdn.example/upload/1.jpg"),
				ReflectionHelpers.ClassParameter.from(String[].class, new String[] { "http://s1.cdn.example/upload/1.jpg" }));
		assertEquals(LookImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theToolsPagesNameTheSignedInUserAndRefuseAnUnknownOne() throws Exception {
		ApiClient me = signUp("吴十");
		startApp();
		Activity tools = open(new Intent(RuntimeEnvironment.getApplication(), RMTToolsActivity.class).putExtra("extra_url", RMTToolsActivity.urlLoan));
		String url = shadowOf((WebView) tools.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(ApiClient.baseUrl + "/plugs/web.do?method=loan") && !url.contains("@CU"));
		String shown = fetch(url);
		assertTrue(shown, shown.startsWith("200 ") && shown.contains("吴十"));
		assertTrue(fetch(url.replaceFirst("_CU=[^&]*", "_CU=OTk5OTk5")).startsWith("403 "));
	}
}
