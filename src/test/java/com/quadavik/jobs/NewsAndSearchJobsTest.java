/*
 * Exercises the app's news, global search and WebView-hosted pages under Robolectric: each test
 * signs users up through ApiClient, starts the app, opens screens with open and next, and polls
 * idle() until a list or WebView shows what the server returned. rows and rowsShowing read a list
 * by rendering every adapter row, fetch repeats the GET a WebView would make so a page's status
 * and body can be checked, and call invokes the methods a page's script would call on the
 * registered bridge object. Tests that open an article switch the static AD_IS_SHOW off first and
 * back on at the end, because that flag is shared by every screen in the process.
 */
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.SelectRMTGroupToShareWebNewsActivity;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.news.service.CollectionService;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.IndexSearchAllActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.msg.MessageActivityV2;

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
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.AlertDialog;
import android.webkit.JavascriptInterface;
import android.widget.GridView;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.entity.constant.AppH5Constant;
import com.quadavik.CompanyValidateEmailActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.WebContentHasAddressBarActivity;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.quadavik.app.reg.IndexActivity;
import com.quadavik.app.reg.LoginActivity;
import com.quadavik.app.reg.RegisterActivity;
import com.quadavik.TabView1Activity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryQuotedPriceTimeLineActivity;
import com.quadavik.app.timeline.SiteNewsTimeLineActivity;

/**
 * Industry news (listed, read, praised, collected, offered to a group), the global search
 * for people, supply, demand and products, and the pages that the app opens in its WebView. Robolectric's
 * WebView loads nothing: a page "loads" when the WebView was told its URL and the server serves it
 * (fetched here as the WebView would); the pages' JavaScript calls are made on the object the screen
 * registers for them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class NewsAndSearchJobsTest {

	// Runs before every test, so each test starts from the same AppTestSupport setup.
	@Before
	public void noSdkSandbox() {
		AppTestSupport.noSdkSandbox();
	}

	/** The texts of a list's rows as its adapter draws them. */
	private static String rows(ListView list) {
		// A null adapter stops the loop at once, so an unset list reads as the empty string rather
		// than failing.
		ListAdapter adapter = list.getAdapter();
		StringBuilder b = new StringBuilder();
		// Each row is built fresh with a null convertView, so no recycled view carries old text;
		// every row ends with a separator line, so rows stay apart when the whole text is
		// searched.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) b.append(texts(adapter.getView(i, null, list))).append("----\n");
		return b.toString();
	}

	/** The list of a screen once it shows that text. */
	private static String rowsShowing(Activity screen, String text) throws Exception {
		ListView list = ((AbstractListActivity) screen).getListView();
		String shown = rows(list);
		// Re-reads the list after each idle() pass, up to 100 passes; if the text never appears,
		// the last rendering is returned anyway, so the caller's assertion prints what the screen
		// actually showed.
		for (int i = 0; i < 100 && !shown.contains(text); i++) {
			idle();
			shown = rows(list);
		}
		return shown;
	}

	/** A GET as the WebView makes it (through the proxy to the server stand-in): the status and the page. */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Below 400 the body comes from the input stream, otherwise from the error stream, so a
		// refused request still yields its body and the result starts with, for example, "403 "
		// instead of throwing.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the body one byte at a time until read() returns -1, then decodes the whole
		// buffer as UTF-8 so multi-byte characters are never split.
		for (int b; (b = in.read()) >= 0;) out.write(b);
		return c.getResponseCode() + " " + new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int praisesOf(int newsId) throws Exception {
		String page = fetch("http://newsapp.example/sqt/industry/loadNewsContent.do?newsid=" + newsId);
		// substring(4) drops the three-digit status and its space, for example "200 {...}" becomes
		// "{...}"; the count sits in the Result object's praiseCount.
		return new JSONObject(page.substring(4)).getJSONObject("Result").getInt("praiseCount");
	}

	@Test
	public void industryNewsAreListedReadPraisedAndCollected() throws Exception {
		signUp("王五");
		startApp();
		// the product grid's news entry opens the news of the user's first-level industry (textiles, 01)
		Activity news = open(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("extra_industryId", "01"));
		// The list loads asynchronously, so the test waits for the first-level industry's article;
		// the next assertion also checks that another industry's article is absent.
		String shown = rowsShowing(news, "秋冬面料订货会开幕");
		assertTrue(shown, shown.contains("秋冬面料订货会开幕") && !shown.contains("机床行业季度产量回升"));

		ListView list = ((AbstractListActivity) news).getListView();
		// the article's ad banner (a Gallery of endless items) scrolls itself from a thread that never
		// stops; Robolectric's unmeasured Gallery never ends such a scroll, so the banner stays hidden here
		AbstractBaseActivity.AD_IS_SHOW = false;
		// The item click is given a freshly rendered view for row 0, which the listing above shows
		// is the expected article.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity article = open(next(news));
		assertEquals(WebNewsActivity.class, article.getClass());
		WebView web = (WebView) article.findViewById(R.id.web);
		// The article body is handed to the WebView as data with a base URL, not as a URL, so the
		// test polls up to 50 idle passes for that data.
		for (int i = 0; i < 50 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) idle();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("秋冬面料订货会今日开幕。"));
		assertEquals("纺织资讯网", ((AbstractBaseActivity) article).getNavigationBarHelper().titleLabel.getText().toString());

		// The count is read from the server before the click, then polled for up to 20 passes
		// until it changes, and must end exactly one higher.
		int praises = praisesOf(3001);
		article.findViewById(R.id.rl_praise).performClick();
		for (int i = 0; i < 20 && praisesOf(3001) == praises; i++) idle();
		assertEquals(praises + 1, praisesOf(3001));

		// Favouriting is stored through CollectionService under the news id: the first click
		// stores the article under its title and the second click removes it again.
		article.findViewById(R.id.rl_favourite).performClick();
		assertEquals("秋冬面料订货会开幕", CollectionService.getServiceInstance(article).queryOne(3001).mArticleName);
		article.findViewById(R.id.rl_favourite).performClick();
		assertNull(CollectionService.getServiceInstance(article).queryOne(3001));

		// sharing to a group lists the groups the user joined: a new user has none (creating one is for VIP members)
		Activity groups = open(new Intent(article, SelectRMTGroupToShareWebNewsActivity.class).putExtra(
				SelectRMTGroupToShareWebNewsActivity.EXTRA_NEWS_CONTENT, (java.io.Serializable) ReflectionHelpers.getField(article, "mCurrentNewsContent")));
		// Lets the group list load; a user with no groups must still see the screen open with zero
		// rows.
		for (int i = 0; i < 10; i++) idle();
		assertTrue(!groups.isFinishing() && ((AbstractListActivity) groups).getListView().getAdapter().getCount() == 0);
		// Stops the article's gallery auto-scroll and restores the global ad flag so later tests
		// see banners again.
		ReflectionHelpers.setField(article, "mTopAticleGalleryAutoScroll", false);
		AbstractBaseActivity.AD_IS_SHOW = true;
	}

	@Test
	public void theOlderHomesNewsTabListsTheIndustrysNewsAndTheQuotesScreenItsQuotes() throws Exception {
		signUp("郑一");
		startApp();
		// The older home is opened on its own; its third tab's child screen is looked up in the
		// LocalActivityManager under the class name as its id.
		ActivityGroup home = (ActivityGroup) open(new Intent(RuntimeEnvironment.getApplication(), TabView1Activity.class));
		home.findViewById(R.id.tab3).performClick();
		IndustryNewsTimeLineActivity news = (IndustryNewsTimeLineActivity) home.getLocalActivityManager().getActivity(IndustryNewsTimeLineActivity.class.getName());
		String shown = rowsShowing(news, "秋冬面料订货会开幕");
		// The tab must show the industry's category and news, but neither the quote nor another
		// industry's item.
		assertTrue(shown, shown.contains("服装设计") && shown.contains("秋冬面料订货会开幕") && !shown.contains("精梳棉纱今日报价") && !shown.contains("机床"));

		// the news tab opens screens through getMainActivity(), its parent's parent: the main screen
		// only when the older home is hosted there. Its "today's quotes" item opens the quotes so:
		Activity quotes = open(new Intent(RuntimeEnvironment.getApplication(), IndustryQuotedPriceTimeLineActivity.class).putExtra("extra_person_iucode", news.newsType));
		shown = rowsShowing(quotes, "精梳棉纱今日报价");
		assertTrue(shown, shown.contains("精梳棉纱今日报价") && !shown.contains("秋冬面料订货会开幕"));
		ListView list = ((AbstractListActivity) quotes).getListView();
		AbstractBaseActivity.AD_IS_SHOW = false;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity article = open(next(quotes));
		WebView web = (WebView) article.findViewById(R.id.web);
		for (int i = 0; i < 50 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) idle();
		// As with news, the quote's body arrives as data, so the test waits up to 50 passes for
		// it.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("精梳40支棉纱每吨23500元。"));
		ReflectionHelpers.setField(article, "mTopAticleGalleryAutoScroll", false);
		AbstractBaseActivity.AD_IS_SHOW = true;
	}

	@Test
	public void anArticleSpreadToTheTimelineShowsItsSiteAndItsSitesNews() throws Exception {
		signUp("冯二");
		MainActivity main = startApp();
		AbstractBaseActivity.AD_IS_SHOW = false;
		// Opens article 3001 of site 11 directly, with the extras spelled as the screen reads
		// them.
		Activity article = open(new Intent(RuntimeEnvironment.getApplication(), WebNewsActivity.class).putExtra("extra_industyId", 1)
				.putExtra("extra_siteId", 11).putExtra("extra_plateId", 0).putExtra("extra_newsId", 3001));
		// Sharing needs the loaded article, so the test waits until the private
		// mCurrentNewsContent field is set.
		for (int i = 0; i < 50 && ReflectionHelpers.getField(article, "mCurrentNewsContent") == null; i++) idle();
		article.findViewById(R.id.image_sns_rmt).performClick();
		// Waits up to 50 passes for the success toast the share shows.
		for (int i = 0; i < 50 && !"分享成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) idle();
		assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setField(article, "mTopAticleGalleryAutoScroll", false);
		AbstractBaseActivity.AD_IS_SHOW = true;

		// The first tab bar item hosts the home group, whose third tab holds the friends'
		// timeline.
		main.findViewById(R.id.tabbar1).performClick();
		ActivityGroup home = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.tab3).performClick();
		FriendTimelineListActivity feed = (FriendTimelineListActivity) home.getLocalActivityManager().getActivity(FriendTimelineListActivity.class.getName());
		String shown = rowsShowing(feed, "秋冬面料订货会开幕");
		assertTrue(shown, shown.contains("纺织资讯网") && shown.contains("秋冬面料订货会开幕"));
		ListView list = feed.getListView();
		View row = null;
		// Scans rows from index 0 until one shows the site's name; the loop has no upper bound, so
		// it depends on the assertion above having found that row.
		for (int i = 0; row == null || !texts(row).contains("纺织资讯网"); i++) row = list.getAdapter().getView(i, null, list);
		// the spread row's listener that opens the site's news (nothing in the app sets it on a view)
		feed.getActivityHelper().spreadDynamicClickListener.onClick(row.findViewById(R.id.inner_content_layout));
		Activity site = open(next(feed));
		// The spread row leads to the site's own news list, titled with the site name.
		assertEquals(SiteNewsTimeLineActivity.class, site.getClass());
		assertEquals("纺织资讯网", ((AbstractBaseActivity) site).getNavigationBarHelper().titleLabel.getText().toString());
		shown = rowsShowing(site, "精梳棉纱今日报价");
		// The site's list holds both of its articles and no other industry's news.
		assertTrue(shown, shown.contains("秋冬面料订货会开幕") && shown.contains("精梳棉纱今日报价") && !shown.contains("机床"));
	}

	@Test
	public void theGlobalSearchFindsPeopleDemandSupplyAndProducts() throws Exception {
		// The first user prepares the data to be found: a product, then entries published with
		// type 0 and type 1, which the sellers' and buyers' tabs below show respectively.
		ApiClient a = signUp("赵六");
		Answer answer = new Answer();
		a.saveProduct(new JSONObject().put("productIUCode", "0101").put("productName", "赵六棉纱").put("price", "17500").put("supportUnit", "吨")
				.put("mobile", a.getProfile().account).put("description", "精梳"), "", answer);
		assertTrue(answer.accepted());
		// A fresh Answer is assigned for each call, so each acceptance check reads only that
		// call's reply.
		a.publishSdrInfo(0, "长期供应精梳棉纱", 0, answer = new Answer());
		assertTrue(answer.accepted());
		a.publishSdrInfo(1, "求购涤纶短纤", 0, answer = new Answer());
		assertTrue(answer.accepted());
		// A second user signs up and runs the app, so the searcher differs from the user being
		// found.
		signUp("钱七");
		startApp();

		Activity search = open(new Intent(RuntimeEnvironment.getApplication(), IndexSearchAllActivity.class));
		((EditText) search.findViewById(R.id.input)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("搜索内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.input)).setText("赵六");
		search.findViewById(R.id.button_search).performClick();
		// The results screen is an ActivityGroup whose tabs each host a result list; the first tab
		// lists people.
		ActivityGroup result = (ActivityGroup) open(next(search));

		String people = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "赵六");
		assertTrue(people, people.contains("赵六") && !people.contains("钱七"));
		result.findViewById(R.id.tab2).performClick();
		// the buyers' tab lists each user with a matching demand once, the row showing the demand text
		String buyers = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "求购涤纶短纤");
		// split with limit -1 keeps trailing empty parts, so a length of 2 means the name occurs
		// exactly once, even when it ends the text; for example "x" + name + "y" splits into two
		// parts.
		assertTrue(buyers, buyers.split("赵六", -1).length == 2 && buyers.contains("求购涤纶短纤") && !buyers.contains("钱七"));
		result.findViewById(R.id.tab3).performClick();
		String sellers = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "长期供应精梳棉纱");
		assertTrue(sellers, sellers.split("赵六", -1).length == 2 && sellers.contains("长期供应精梳棉纱"));
		result.findViewById(R.id.tab4).performClick();
		String products = rowsShowing(result.getLocalActivityManager().getCurrentActivity(), "赵六棉纱");
		// The product row formats the price with a grouping separator, so the saved 17500 is shown
		// as 17,500.
		assertTrue(products, products.contains("赵六棉纱") && products.contains("17,500"));
	}

	@Test
	public void thePointsPageLoadsFromMeAndItsScriptOpensChatAndImages() throws Exception {
		ApiClient friend = signUp("孙八");
		// The user signed up last is the one the app runs as; the first is the friend to message.
		ApiClient me = signUp("周九");
		MainActivity main = startApp();
		main.findViewById(R.id.tabbar5).performClick();
		Activity meTab = main.getLocalActivityManager().getCurrentActivity();
		// The fifth tab bar item is the "me" screen, whose points entry opens a
		// WebContentActivity.
		meTab.findViewById(R.id.ln_integral).performClick();
		Activity page = open(next(meTab));
		assertEquals(WebContentActivity.class, page.getClass());
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(ApiClient.baseUrl + "/jsp/integrallist.jsp", url);
		// The page must be served with status 200 and carry the points page's title.
		assertTrue(fetch(url).startsWith("200 ") && fetch(url).contains("<title>积分</title>"));

		Object script = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("rmt");
		// A WebView exposes only methods annotated with JavascriptInterface to page scripts, so
		// the check ensures the page can actually reach sendMsg.
		assertTrue(script.getClass().getMethod("sendMsg", String.class, String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));
		// Drains the intents queued during start-up, so the next getNextStartedActivity returns
		// only what the bridge call starts.
		while (shadowOf(page).getNextStartedActivity() != null) {
			// the screens that the start opened on its own
		}
		ReflectionHelpers.callInstanceMethod(script, "sendMsg", ReflectionHelpers.ClassParameter.from(String.class, "孙八"),
				ReflectionHelpers.ClassParameter.from(String.class, String.valueOf(friend.getProfile().uid)));
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(MessageActivityV2.class.getName(), chat.getComponent().getClassName());
		// The chat is opened for the uid the script passed.
		assertEquals(friend.getProfile().uid, chat.getLongExtra("extra_uid", 0));
		// no message to oneself
		ReflectionHelpers.callInstanceMethod(script, "sendMsg", ReflectionHelpers.ClassParameter.from(String.class, "周九"),
				ReflectionHelpers.ClassParameter.from(String.class, String.valueOf(me.getProfile().uid)));
		// Passing the signed-in user's own uid starts no screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		ReflectionHelpers.callInstanceMethod(script, "requestViewRMTImages", ReflectionHelpers.ClassParameter.from(String.class, "http://s1.cdn.example/upload/1.jpg"),
				ReflectionHelpers.ClassParameter.from(String[].class, new String[] { "http://s1.cdn.example/upload/1.jpg" }));
		assertEquals(LookImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// a link to another site goes to the browser, not into the view that has the bridge
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Returning true means the WebView does not load the link itself; its last URL stays the
		// points page and the link goes out as a VIEW intent's data.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://www.example.org/", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void theToolsPagesNameTheSignedInUserAndRefuseAnUnknownOne() throws Exception {
		ApiClient me = signUp("吴十");
		startApp();
		// The loan tool's URL comes from a constant on RMTToolsActivity; the screen replaces its
		// "@CU" placeholder with the signed-in user's value.
		Activity tools = open(new Intent(RuntimeEnvironment.getApplication(), RMTToolsActivity.class).putExtra("extra_url", RMTToolsActivity.urlLoan));
		String url = shadowOf((WebView) tools.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(ApiClient.baseUrl + "/plugs/web.do?method=loan") && !url.contains("@CU"));
		String shown = fetch(url);
		assertTrue(shown, shown.startsWith("200 ") && shown.contains("吴十"));
		// The regex replaces the _CU value up to the next ampersand or the end; the server answers
		// 403 for that other value.
		assertTrue(fetch(url.replaceFirst("_CU=[^&]*", "_CU=OTk5OTk5")).startsWith("403 "));
	}

	/** A call that a page's script makes on the object the screen registered for it. */
	private static void call(Object script, String method, String... args) {
		ReflectionHelpers.ClassParameter<?>[] params = new ReflectionHelpers.ClassParameter<?>[args.length];
		// Every argument is passed as a String parameter, so only bridge methods whose parameters
		// are all Strings can be reached; with no arguments the no-argument method is called.
		for (int i = 0; i < args.length; i++) params[i] = ReflectionHelpers.ClassParameter.from(String.class, args[i]);
		ReflectionHelpers.callInstanceMethod(script, method, params);
	}

	@Test
	public void theProductPageFromTheBuyTabShowsTheProductAndItsLinksAskThePriceAndShowTheOwner() throws Exception {
		ApiClient seller = signUp("郑卖家");
		Answer answer = new Answer();
		seller.saveProduct(new JSONObject().put("productIUCode", "0101").put("productName", "郑氏棉纱").put("price", "17500").put("supportUnit", "吨")
				.put("mobile", seller.getProfile().account).put("description", "精梳40支"), "", answer);
		assertTrue(answer.accepted());
		// The new product's id comes from the save reply's Result object and is used to find it in
		// the grid and to build its page URL.
		int productId = answer.data.getJSONObject("Result").getInt("productId");
		long owner = seller.getProfile().uid;
		ApiClient me = signUp("冯买家");
		MainActivity main = startApp();
		main.findViewById(R.id.tabbar3).performClick();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		GridView grid = null;
		int row = -1;
		// Re-finds the grid on every pass, up to 50, because it may be created or refilled while
		// loading; row stays -1 if the product never appears.
		for (int i = 0; i < 50 && row < 0; i++) {
			idle();
			grid = (GridView) tab.findViewById(R.id.gridview);
			for (int j = 0; grid != null && grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++) {
				Object item = grid.getAdapter().getItem(j);
				if (item instanceof ProductAdapterBean && ((ProductAdapterBean) item).mId == productId) row = j;
			}
		}
		// Drains the intents the start opened, so next(main) returns the product page.
		while (shadowOf((Activity) main).getNextStartedActivity() != null) {
			// the screens that the start opened on its own
		}
		// The click carries only the position; no row view is needed for the grid's listener to
		// open the page.
		grid.performItemClick(null, row, 0);
		Activity page = open(next(main));
		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The last argument 0 marks a page opened from the buy tab; the one opened from the chat
		// below is built with 1.
		assertEquals(AppH5Constant.getDetailProductH5Url(productId, me.getProfile().uid, 0), url);
		String shown = fetch(url);
		assertTrue(shown, shown.startsWith("200 ") && shown.contains("<title>郑氏棉纱</title>") && shown.contains("17500 元/吨")
				&& shown.contains("精梳40支") && shown.contains("郑卖家") && shown.contains("rmt.requestProductPrice('" + productId + "','" + owner + "','0101')"));
		// An unknown product id is refused with 403.
		assertTrue(fetch(url.replace("productId=" + productId, "productId=999999")).startsWith("403 "));

		// its links, as the script calls them: the price inquiry opens the chat with the owner, the product's card attached
		Object script = shadowOf(web).getJavascriptInterface("rmt");
		call(script, "requestProductPrice", String.valueOf(productId), String.valueOf(owner), "0101");
		Intent chat = next(page);
		assertEquals(MessageActivityV2.class.getName(), chat.getComponent().getClassName());
		assertEquals(owner, chat.getLongExtra("extra_uid", 0));
		JSONObject card = new JSONObject(chat.getStringExtra("extra_jsonStringBrowseProductMsgBody"));
		// The card attached to the chat carries the product's id, name and price, the price
		// compared as a double.
		assertTrue(card.toString(), card.getInt("productId") == productId && card.getString("productName").equals("郑氏棉纱") && card.getDouble("productPrice") == 17500);
		call(script, "productOwner", String.valueOf(productId), String.valueOf(owner), "");
		Intent profile = next(page);
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(owner, profile.getLongExtra("extra_uid", 0));
		// sharing loads the product's share info and offers the share targets
		call(script, "productSnsShare", "0", String.valueOf(productId), String.valueOf(me.getProfile().uid));
		// Loading the share info is asynchronous, so the test polls up to 30 passes for a
		// ShareGridDialog to be the latest dialog.
		for (int i = 0; i < 30 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ShareGridDialog); i++) idle();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ShareGridDialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		// opened from that product's card in the chat with its owner, asking the price goes back to that chat
		Activity fromChat = open(new Intent(RuntimeEnvironment.getApplication(), WebContentActivity.class).putExtra("extra_productId", productId)
				.putExtra("extra_friendUid", owner).putExtra("extra_url", AppH5Constant.getDetailProductH5Url(productId, me.getProfile().uid, 1)));
		call(shadowOf((WebView) fromChat.findViewById(R.id.webView)).getJavascriptInterface("rmt"), "requestProductPrice",
				String.valueOf(productId), String.valueOf(owner), "0101");
		assertTrue(fromChat.isFinishing());
	}

	@Test
	public void theOlderSignInIndexLoadsItsPageWhoseLinkOffersSigningInOrUpAndTheTerms() throws Exception {
		// Only the server is started and no user signs up, so the index is shown as for a
		// signed-out user.
		startServer();
		// setup() drives the activity through create, start and resume, which loads the index
		// page.
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		WebView web = (WebView) index.findViewById(R.id.reg_index_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(ApiClient.baseUrl + "/user/homePageData.do?method=getHomePageData", url);
		String shown = fetch(url);
		assertTrue(shown, shown.startsWith("200 ") && shown.contains("rmt.openLoginDialog()"));

		Object script = shadowOf(web).getJavascriptInterface("rmt");
		assertTrue(script.getClass().getMethod("openLoginDialog").isAnnotationPresent(JavascriptInterface.class));
		// the page's script calls it on the WebView's bridge thread
		Thread bridge = new Thread(() -> call(script, "openLoginDialog"));
		bridge.start();
		bridge.join();
		waitFor("login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button leads to the sign-in screen; a second call, made on the test thread,
		// is then answered with the negative button, which opens registration.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), next(index).getComponent().getClassName());
		call(script, "openLoginDialog");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity register = open(next(index));
		assertEquals(RegisterActivity.class, register.getClass());

		// the sign-up form's privacy and service terms
		for (int id : new int[] { R.id.text2, R.id.text4 }) {
			register.findViewById(id).performClick();
			Activity terms = open(next(register));
			String termsUrl = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
			assertTrue(termsUrl, termsUrl.startsWith("http://s1.site.example/assets/rmt/") && fetch(termsUrl).startsWith("200 "));
		}
	}

	@Test
	public void theExplanationPagesAndTheMailPageLoadTheirUrls() throws Exception {
		signUp("陈十一");
		String[] pages = { "/jsp/pushProduct.jsp", "/jsp/pushProductDesc.jsp", "/jsp/pushPurchase.jsp" };
		// Each explanation type indexes the pages array in order, 0 to 2, and each page's URL is
		// the base URL plus that path.
		for (int type = 0; type < 3; type++) {
			Activity explanation = open(new Intent(RuntimeEnvironment.getApplication(), ExplanationWebViewActivity.class).putExtra("extra_type", type));
			String url = shadowOf((WebView) explanation.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals(ApiClient.baseUrl + pages[type], url);
			assertTrue(fetch(url).startsWith("200 "));
		}
		// the company verification's "open my mailbox" shows the mail site with its address in the bar
		Activity validate = open(new Intent(RuntimeEnvironment.getApplication(), CompanyValidateEmailActivity.class).putExtra("extra_email", "chen@chentrade.example"));
		validate.findViewById(R.id.button_open_mail).performClick();
		Activity mail = open(next(validate));
		assertEquals(WebContentHasAddressBarActivity.class, mail.getClass());
		assertEquals("http://mail.chentrade.example", shadowOf((WebView) mail.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("http://mail.chentrade.example", ((EditText) mail.findViewById(R.id.input)).getText().toString());
		// No "rmt" bridge is registered on this view, so a mail page's script cannot call the app.
		assertNull(shadowOf((WebView) mail.findViewById(R.id.webView)).getJavascriptInterface("rmt"));
	}
}
