/*
 * Drives the app's people and contacts screens end to end under Robolectric. Each test creates
 * users with AppTestSupport's signUp and acts as them through their ApiClient objects. It then
 * opens screens with open or Robolectric's buildActivity, clicks their views, and checks list
 * rows, toasts, dialogs or the server's own answers. The helpers lists and shows scan a list's
 * adapter rows, searching each row's views for a text and calling idle between scans so background
 * loads can land. PhoneBook answers contacts queries from one static cursor that every query
 * copies. Some tests replace ApiClient's static current client, or read the server's user map, by
 * reflection.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentProvider;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.adapter.UserAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.quadavik.AddContacts2Activity;
import com.quadavik.AdvancedPeopleOrGroupSearchActivity;
import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.CardExchangeReqeustMessageListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.DailyRecommendUserListActivity;
import com.quadavik.NewImproveTheScanCardProfileActivity;
import com.quadavik.IndustryNewContactsListActivity;
import com.quadavik.IndustryRecommendHomeListActivity;
import com.quadavik.IndustryRecommendUserListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.JoinCastListActivity;
import com.quadavik.LinkedInLoginActivity;
import com.quadavik.PeopleFromLinkedInListActivity;
import com.quadavik.MyFriendListActivity;
import com.quadavik.MyFriendSearchListActivity;
import com.quadavik.MyLocalContactsListActivity;
import com.quadavik.NameCardExchangeActivity;
import com.quadavik.NameCardListActivity;
import com.quadavik.PeopleFromWeiboListActivity;
import com.quadavik.UserProductsListActivity;
import com.quadavik.UserSignatureNewsListActivity;
import com.quadavik.app.timeline.UserTimelineListActivity;
import com.quadavik.R;
import com.quadavik.ReportContactActivity;
import com.quadavik.MainActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.UserTrendCardExchangeListActivity;
import com.quadavik.app.msg.ReportUserMessageActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.quadavik.db.MyFriendsSyncDb;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** People and contacts, each job tried by new users against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class PeopleJobsTest {

	// Runs before every test, so each test starts with the app's local service rebuilt for the
	// current Robolectric application.
	@Before
	public void start() {
		AppTestSupport.noSdkSandbox();
		// what WelcomeActivity does first on every start: the local tables
		ReflectionHelpers.setStaticField(NewsAppServiceImpl.class, "instance", null);
		// The static instance is cleared just before this call, so the call does not find an
		// object left there by an earlier test.
		NewsAppServiceImpl.getServiceInstance(RuntimeEnvironment.getApplication());
	}

	/** Whether a row of the screen's list shows that text, waiting for the list to load. */
	private static boolean lists(Activity screen, String text) throws Exception {
		// Allows 100 tries, and each failed scan costs one idle, so a text that never shows makes
		// the caller wait through 100 idles before false comes back.
		return lists(screen, text, 100);
	}

	// The text is matched with contains, so a row showing more than the text still counts.
	// Negative checks pass a small tries, such as 3 or 10, to fail fast. Screens that are not an
	// AbstractListActivity must have a ListView with the id list, or the cast and lookup below
	// fail.
	private static boolean lists(Activity screen, String text, int tries) throws Exception {
		ListView list = screen instanceof AbstractListActivity ? ((AbstractListActivity) screen).getListView()
				: (ListView) screen.findViewById(R.id.list);
		for (int i = 0; i < tries; i++) {
			// The adapter is read again on every try, since a screen may set or replace it only
			// after its data arrives; a null adapter counts as no rows yet.
			Adapter adapter = list.getAdapter();
			for (int k = 0; adapter != null && k < adapter.getCount(); k++) {
				// getView with a null convertView builds a fresh row for each position, so rows
				// are checked even when they are scrolled out of sight.
				if (shows(adapter.getView(k, null, list), text)) return true;
			}
			// Idles only after a full scan missed, so a text already showing returns true at once
			// without running any queued work.
			idle();
		}
		return false;
	}

	/** The device's phone book (the contacts provider), as the test fills it. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static so the test can add rows directly, while Robolectric creates the provider
		 * instance itself. The two columns are the phone's display name and number, in that order.
		 */
		static final MatrixCursor rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// URI, projection, selection and order are all ignored: every query returns all rows,
			// with the same two columns.
			MatrixCursor copy = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			// the app's threads query at once: each gets its own copy, as from the contacts provider
			synchronized (rows) {
				// Resetting to position -1 first is needed because the shared cursor is left past
				// its end by the previous copy. Doing it under the lock keeps two threads from
				// moving the one shared position at the same time. The caller owns the copy and
				// can close it without touching rows.
				for (rows.moveToPosition(-1); rows.moveToNext();) copy.addRow(new Object[] { rows.getString(0), rows.getString(1) });
			}
			return copy;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only reads are served. getType and insert return null, and delete and update report zero
		 * rows changed, so nothing the app writes reaches rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** x asks y for contact, y accepts: they are friends on the server. */
	private static void befriend(ApiClient x, ApiClient y) throws Exception {
		// Makes the friendship through the two users' own clients, not the screens. Each step's
		// Answer must report acceptance, or the calling test fails at that point.
		Answer answer = new Answer();
		x.exchangeNameCardByUid(uid(y), "", 0, 0, answer);
		assertTrue(answer.accepted());
		// A reply of 1 accepts the request. anAgreeTheServerNoLongerTakesLeavesTheAskerNoContact
		// sends 2 to turn one down.
		y.replyCardExchange(uid(x), 1, answer = new Answer());
		assertTrue(answer.accepted());
	}

	/** Whether a text of the row shows the name. */
	private static boolean shows(View view, String name) {
		// Partial matches count, so the search test's row showing a longer name still matches a
		// name it contains.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(name)) return true;
		// Walks depth first through every child of a ViewGroup. Any other view ends that branch
		// after its own text check.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), name)) return true;
		}
		return false;
	}

	/** Taps the profile's row with that label; returns the screen it opens. */
	private static Intent tap(Activity profile, int label) throws Exception {
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the label's string. If no view
		// matches, get(0) throws and the test fails.
		ArrayList<View> found = new ArrayList<View>();
		profile.getWindow().getDecorView().findViewsWithText(found, profile.getString(label), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		// The click goes to the label's parent, the whole row, and next then returns the intent
		// that the click started.
		return next(profile);
	}

	private static long uid(ApiClient api) {
		return api.getProfile().uid;
	}

	// One user stands at one spot and a viewer at another. The city list must show the first user
	// with its distance row, and the main screen's second tab must list them in its industry page.
	@Test
	public void browsePeopleByIndustryAndNearby() throws Exception {
		ApiClient near = signUp("周近邻");
		Answer answer = new Answer();
		// updateLocation takes longitude first and latitude second, as the viewer's call and the
		// system properties below show.
		near.updateLocation("116.40", "39.90", answer);
		assertTrue(answer.accepted());
		// a viewer in Shanghai, about 1,070 km away
		signUp("吴浏览").updateLocation("121.47", "31.23", answer = new Answer());
		assertTrue(answer.accepted());
		// The viewer's own position and city go in as process-wide system properties, with the
		// same numbers its client just sent to the server.
		System.setProperty("location.latitude", "31.23");
		System.setProperty("location.longitude", "121.47");
		System.setProperty("location.city", "北京");
		// The finally block clears the properties even when an assertion fails, so tests that run
		// later see no location.
		try {
			// TabView2Activity's tab intents: in tab 2, first pages from its own intent (none here)
			Intent tab = intent(CityUserListActivity.class).putExtra("extra_includeInTab2", true)
					.putExtra("extra_firstCityResponseJson", (String) null);
			Activity city = Robolectric.buildActivity(CityUserListActivity.class, tab).setup().get();
			assertTrue(lists(city, "周近邻"));
			// The expected distance text is the app's own resource, formatted with the argument
			// "2".
			assertTrue(lists(city, city.getString(R.string.text_distance_kilometer_outside_1, "2")));
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
			System.clearProperty("location.city");
		}
		// the search-people tab opens the industry page first (same industry as both users chose)
		ActivityGroup main = (ActivityGroup) open(intent(MainActivity.class));
		main.findViewById(R.id.tabbar1).performClick();
		ActivityGroup tab2 = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(lists(tab2.getLocalActivityManager().getActivity(IndustryUserListActivity.class.getName()), "周近邻"));
	}

	// The search button rejects a keyword of spaces alone, with a hint toast and no new screen. A
	// real name opens the results screen, which lists that user.
	@Test
	public void advancedPeopleSearchFindsByNameAndRefusesAnEmptyKeyword() throws Exception {
		signUp("郑可寻");
		signUp("冯搜索");
		Activity search = Robolectric.buildActivity(AdvancedPeopleOrGroupSearchActivity.class, intent(AdvancedPeopleOrGroupSearchActivity.class))
				.setup().get();
		TextView input = (TextView) search.findViewById(R.id.input);
		input.setText("  ");
		search.findViewById(R.id.button_search).performClick();
		assertEquals(search.getString(R.string.hint_search_keyword), ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the next started intent off the queue, so null here proves
		// the blank keyword started nothing.
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		input.setText("郑可寻");
		search.findViewById(R.id.button_search).performClick();
		Intent results = next(search);
		assertEquals(AdvancedPeopleSearchUserListActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(lists(open(results), "郑可寻"));
	}

	@Test
	public void dailyRecommendationsShowNewPeople() throws Exception {
		signUp("陈推荐");
		ApiClient me = signUp("褚每日");
		// MainActivity asks for them and hands the answer on
		Answer answer = new Answer();
		// The server is asked directly, the same way MainActivity asks, and its raw answer is then
		// handed to the screen through the intent below.
		me.getDailyRecommendUsers(answer);
		assertTrue(answer.accepted());
		assertTrue(answer.data.toString().contains("陈推荐"));
		// the screen preselects five of them, in an order of its own
		Intent daily = intent(DailyRecommendUserListActivity.class).putExtra("extra_stringData", answer.data.toString());
		// The count comes from Result.userArray. With two users recommended the list shows 2 rows,
		// and with eight it shows 5, the screen's cap.
		int recommended = answer.data.getJSONObject("Result").getJSONArray("userArray").length();
		assertEquals(Math.min(5, recommended), ((AbstractListActivity) open(daily)).getListView().getAdapter().getCount());
	}

	@Test
	public void recommendedAndNewPeopleLists() throws Exception {
		signUp("尤新来");
		signUp("曹同行");
		// screens of other versions that nothing opens, started by their intents
		assertTrue(lists(open(intent(IndustryNewContactsListActivity.class).putExtra("extra_industry", "0101")), "尤新来"));
		assertTrue(lists(open(intent(IndustryRecommendHomeListActivity.class)), "尤新来"));
		assertTrue(lists(open(intent(IndustryRecommendUserListActivity.class)), "尤新来"));
		assertTrue(lists(open(intent(JoinCastListActivity.class)), "尤新来"));
	}

	@Test
	public void theRecommendedPeopleListDrawsASectionHeading() throws Exception {
		signUp("柏标题");
		RecommendUserListActivity screen = (RecommendUserListActivity) open(intent(RecommendUserListActivity.class));
		// The adapter is a private field, so it is read by reflection and the heading bean is
		// added straight to it.
		UserAdapter adapter = ReflectionHelpers.getField(screen, "adapter");
		adapter.addItem(UserAdapterBean.createSplitWordBean("推荐的人"));
		// The heading is added as the last item, so its row sits at position getCount minus one.
		assertTrue(shows(adapter.getView(adapter.getCount() - 1, null, screen.getListView()), "推荐的人"));
	}

	@Test
	public void aRecommendedPersonIsUnchosenByTheirCheckbox() throws Exception {
		signUp("柏推荐");
		signUp("蓝新人");
		RecommendUserListActivity screen = (RecommendUserListActivity) open(intent(RecommendUserListActivity.class));
		assertTrue(lists(screen, "柏推荐"));
		UserAdapter adapter = ReflectionHelpers.getField(screen, "adapter");
		// Row 0 is built fresh by getView and clicked, and its choose button changes the bean
		// under that row.
		adapter.getView(0, null, screen.getListView()).findViewById(R.id.choose_button).performClick();
		// The chosen flag is read from the adapter's bean, not from a view, since the clicked row
		// is not part of the list on screen.
		assertFalse(adapter.getUserBean(0).mIsChoosedAtEditableOrChooseable);
	}

	@Test
	public void viewAnotherUsersProfileAndReportThem() throws Exception {
		ApiClient other = signUp("卫被看");
		long otherUid = uid(other);
		signUp("蒋来访");
		Activity profile = open(intent(UserProfileActivity.class).putExtra("extra_uid", otherUid));
		TextView name = (TextView) profile.findViewById(R.id.text_user_name);
		// Waits up to 100 idles for the profile to load from the server. The name is compared
		// after trim, so spaces around it do not matter.
		for (int i = 0; i < 100 && !name.getText().toString().contains("卫被看"); i++) idle();
		assertEquals("卫被看", name.getText().toString().trim());

		Activity report = open(intent(ReportContactActivity.class).putExtra("extra_contactUid", otherUid)
				.putExtra("extra_contactName", "卫被看").putExtra("extra_reportType", 1));
		// The report type must be chosen from a dialog, and the first item is picked before the
		// report is sent.
		report.findViewById(R.id.select_report_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		report.findViewById(R.id.button_sent).performClick();
		// The screen finishes only after the server has taken the report, so the loop stops at
		// that point or after 100 idles.
		for (int i = 0; i < 100 && !report.isFinishing(); i++) idle();
		assertTrue(report.isFinishing());
		assertEquals(report.getString(R.string.text_report_successfully), ShadowToast.getTextOfLatestToast());

		// a chat message's report (MessageSettingsActivity): a reason must be chosen first
		Activity message = open(intent(ReportUserMessageActivity.class).putExtra("extra_longTargetUserUid", otherUid)
				.putExtra("extra_stringMoreMessages", "你好"));
		message.findViewById(R.id.submit).performClick();
		assertEquals(message.getString(R.string.text_please_select_report_reason), ShadowToast.getTextOfLatestToast());
		((ViewGroup) message.findViewById(R.id.reasons_layout)).getChildAt(0).findViewById(R.id.item).performClick();
		message.findViewById(R.id.submit).performClick();
		String title = null;
		// The success here shows as an alert dialog's title, not as a toast, so the loop polls the
		// latest dialog's title after each idle.
		for (int i = 0; i < 100 && !message.getString(R.string.text_report_successfully).equals(title); i++) {
			idle();
			title = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		assertEquals(message.getString(R.string.text_report_successfully), title);
	}

	@Test
	public void aCardExchangeRequestIsSeenAndAcceptedByTheOther() throws Exception {
		ApiClient asker = signUp("沈请求");
		ApiClient me = signUp("韩接受");
		// The other user's mobile phone number is what gets typed in as the account to send the
		// card to.
		String account = me.getProfile().mobilePhone;
		// the asker sends a card by account (NameCardExchangeActivity, of another version, opened by its intent)
		ReflectionHelpers.setStaticField(ApiClient.class, "current", asker);
		Activity exchange = open(intent(NameCardExchangeActivity.class));
		((TextView) exchange.findViewById(R.id.input_account)).setText(account);
		exchange.findViewById(R.id.button_ok).performClick();
		// the check: a profile without company and job first asks to complete it
		for (int i = 0; i < 5; i++) idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		asker.getProfile().company = "沈氏贸易";
		asker.getProfile().job = "经理";
		asker.getProfile().companyAddress = "上海";
		Answer saved = new Answer();
		asker.saveUserProfile(true, saved);
		assertTrue(saved.accepted());
		ShadowDialog.getLatestDialog().dismiss();
		exchange.findViewById(R.id.button_ok).performClick();
		// The expected message is the sent-card resource formatted with the account. shown stays
		// null for as long as no alert dialog exists.
		String sent = exchange.getString(R.string.card_exchange_who_name_card_sent_ok, account), shown = null;
		for (int i = 0; i < 100 && !sent.equals(shown); i++) {
			idle();
			shown = ShadowAlertDialog.getLatestAlertDialog() == null ? null
					: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertEquals(sent, shown);
		ReflectionHelpers.setStaticField(ApiClient.class, "current", me);
		Answer answer;

		Activity requests = open(intent(CardExchangeReqeustMessageListActivity.class));
		assertTrue(lists(requests, "沈请求"));
		ListView list = (ListView) requests.findViewById(R.id.list);
		// Row positions count header views too, so the first request sits right after them.
		int row = list.getHeaderViewsCount();
		list.getAdapter().getView(row, null, list).findViewById(R.id.agree).performClick();
		answer = new Answer();
		for (int i = 0; i < 30; i++) idle();
		// The friendship is checked on the server rather than on the screen, after 30 idles have
		// let the agree request finish.
		me.requestFriendState(uid(asker), answer, null);
		assertTrue(answer.accepted());
		assertTrue(answer.data.getJSONObject("Result").getBoolean("isFriend"));

		// a card-exchange trend's people, as the timeline row opens them (DialogButtonListeners)
		ArrayList<Long> ids = new ArrayList<Long>();
		ids.add(uid(me));
		Activity trend = open(intent(UserTrendCardExchangeListActivity.class).putExtra("extra_contactId", uid(asker))
				.putExtra("extra_userName", "沈请求").putExtra("extra_textLineInfo", "沈请求 与 韩接受 交换了名片")
				.putExtra("extra_idArray", ids).putExtra("extra_userMemberValue", 0));
		assertTrue(lists(trend, "韩接受"));
	}

	@Test
	public void anAgreeTheServerNoLongerTakesLeavesTheAskerNoContact() throws Exception {
		ApiClient asker = signUp("严已答");
		ApiClient me = signUp("华迟到");
		Answer answer = new Answer();
		asker.exchangeNameCardByUid(uid(me), "", 0, 0, answer);
		assertTrue(answer.accepted());
		Activity requests = open(intent(CardExchangeReqeustMessageListActivity.class));
		assertTrue(lists(requests, "严已答"));
		// turned down meanwhile on another device: the server answers the agree with a failure
		me.replyCardExchange(uid(asker), 2, answer = new Answer());
		assertTrue(answer.accepted());
		ListView list = (ListView) requests.findViewById(R.id.list);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.agree).performClick();
		for (int i = 0; i < 30; i++) idle();
		// The current client's profile must not count the asker as a friend after the refused
		// agree.
		assertFalse(ApiClient.getInstance(null).getProfile().isFriend(uid(asker)));
	}

	@Test
	public void anotherUsersContactsProductsAndTimeline() throws Exception {
		ApiClient other = signUp("杨有货");
		Answer answer = new Answer();
		// The product and the daily post belong to the profile's owner. The profile, contacts,
		// product and news screens all show that owner's data.
		other.saveProduct(new JSONObject().put("productName", "不锈钢板材"), null, answer);
		assertTrue(answer.accepted());
		other.publishDailyDynamic("今天到了一批新货", null, answer = new Answer());
		assertTrue(answer.accepted());
		ApiClient common = signUp("朱共同");
		befriend(common, other);
		ApiClient me = signUp("秦查看");
		befriend(common, me);
		// The owner ends up with two contacts, the common friend and the viewer, which is why the
		// contacts row below is formatted with 2.
		befriend(other, me);
		long uid = uid(other);
		// a friend's profile page offers their news and contacts (the rows that open the lists below)
		Activity profile = open(intent(UserProfileActivity.class).putExtra("extra_uid", uid));
		String look = profile.getString(R.string.text_profile_news_info_click_to_look);
		// waitFor polls until the news row's text has loaded. Because the two are friends, the
		// cannot-look text must be absent.
		waitFor("the news row", () -> texts(profile.getWindow().getDecorView()).contains(look));
		assertTrue(texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.text_profile_contacts_info, 2)));
		assertFalse(texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.text_can_not_look)));
		// its 商务人脉 row lists all its contacts, its 共同好友 row only those it shares with me
		Activity contacts = open(tap(profile, R.string.text_bussiness_contacts));
		assertTrue(lists(contacts, "朱共同") && lists(contacts, "秦查看"));
		Activity shared = open(tap(profile, R.string.text_profile_common_users));
		// The shared list must hold the common friend but not the viewer. The negative check uses
		// only 3 tries.
		assertTrue(lists(shared, "朱共同") && !lists(shared, "秦查看", 3));
		// as the profile page's other rows open them (DialogButtonListeners)
		assertTrue(lists(open(intent(UserProductsListActivity.class).putExtra("extra_userUid", uid).putExtra("extra_userName", "杨有货")), "不锈钢板材"));
		assertTrue(lists(open(intent(UserSignatureNewsListActivity.class).putExtra("extra_friendUid", uid)), "今天到了一批新货"));
		assertTrue(lists(open(intent(UserTimelineListActivity.class).putExtra("extra_friendUid", uid)), "今天到了一批新货"));
	}

	@Test
	public void contactsFromThePhoneBookAndWeiboSignInCancelled() throws Exception {
		ApiClient friend = signUp("许通讯");
		String mobile = friend.getProfile().mobilePhone;
		// Registers PhoneBook under the contacts authority, so the app's contacts queries through
		// the content resolver get its rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// The first row's number is a registered user's mobile phone. The second row's number is
		// expected to match no user.
		PhoneBook.rows.addRow(new Object[] { "许总", mobile });
		PhoneBook.rows.addRow(new Object[] { "何未注册", "13900000000" });
		signUp("何添加");

		ActivityGroup add = (ActivityGroup) open(intent(AddContacts2Activity.class));
		AbstractListActivity local = (AbstractListActivity) add.getLocalActivityManager().getActivity(MyLocalContactsListActivity.class.getName());
		// on first open (no pull to refresh) the tab lists the phone book, matched against the users
		assertTrue(lists(local, "许总"));
		assertTrue(lists(local, "何未注册"));
		ListView rows = local.getListView();
		int listed = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			if (item instanceof ContactUserAdapterBean) {
				// Only the row whose number belongs to a user must be flagged as a user; the
				// unregistered row must not be.
				assertEquals("许总".equals(((ContactUserAdapterBean) item).mName), ((ContactUserAdapterBean) item).mIsRMTUser);
				listed++;
			}
		}
		// the tab's and the screen's phone-book reads run at once: each contact is listed once
		assertEquals(2, listed);
		// searching the phone contacts (the screen ignores it while it loads)
		for (int i = 0; i < 100 && local.isLoading(); i++) idle();
		local.findViewById(R.id.search_layout).performClick();
		Activity search = open(next(local));
		((TextView) search.findViewById(R.id.input)).setText("许");
		assertTrue(lists(search, "许总"));
		// Typing one character filters the list down to the contacts whose name contains it.
		assertFalse(lists(search, "何未注册", 10));

		// the Weibo sign-in stand-in reports cancel: nothing is bound, no Weibo friends are listed
		Activity weibo = open(intent(PeopleFromWeiboListActivity.class));
		weibo.findViewById(R.id.empty_button).performClick();
		for (int i = 0; i < 10; i++) idle();
		// A cancelled sign-in must leave the profile's Weibo uid at 0 and list no friends.
		assertEquals(0L, ApiClient.getInstance(null).getProfile().weiboUid);
		assertFalse(lists(weibo, "许通讯", 10));

		// LinkedIn (screens of another version, opened by their intents): not signed in, its sign-in page
		// opens; nothing listed
		Activity linkedIn = open(intent(PeopleFromLinkedInListActivity.class));
		// Without a sign-in the list shows its no-item layout, and the sign-in screen opens
		// without finishing.
		assertEquals(View.VISIBLE, linkedIn.findViewById(R.id.no_item_layout).getVisibility());
		assertFalse(open(intent(LinkedInLoginActivity.class)).isFinishing());
		assertFalse(lists(linkedIn, "许通讯", 10));
	}

	@Test
	public void myContactsListAndSearch() throws Exception {
		ApiClient friend = signUp("吕联系");
		ApiClient me = signUp("施我的");
		befriend(friend, me);
		// the contacts page of the messages tab
		Activity contacts = open(intent(MyFriendListActivity.class).putExtra("extra_includeInTab2", true));
		assertTrue(lists(contacts, "吕联系"));
		Activity search = open(intent(MyFriendSearchListActivity.class));
		((TextView) search.findViewById(R.id.input)).setText("吕联系");
		assertTrue(lists(search, "吕联系"));
	}

	@Test
	public void aFriendWhoRemovedMeLeavesMyIndustryListAtTheNextSync() throws Exception {
		ApiClient gone = signUp("金已删");
		ApiClient stays = signUp("魏还在");
		ApiClient me = signUp("陶同步");
		// a VIP member, as the operator marks a paid order; the next sign-in reads it into the app's profile
		Map<Long, JSONObject> users = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppTestSupport.class, "server"), "users");
		users.get(uid(me)).put("member", 1);
		// me is replaced by a fresh sign-in because the old client's profile was read before the
		// member flag was set.
		me = signIn(me.getProfile().account);
		befriend(gone, me);
		befriend(stays, me);
		MyFriendListActivity contacts = (MyFriendListActivity) open(intent(MyFriendListActivity.class).putExtra("extra_includeInTab2", true));
		assertTrue(lists(contacts, "金已删"));
		MyFriendsSyncDb friendsDb = MyFriendsSyncDb.getInstance(RuntimeEnvironment.getApplication());
		// Waits for the sync started when the list opened, so that the startSync call below begins
		// a new sync instead of meeting one still running.
		for (int i = 0; i < 100 && friendsDb.isSyncing(); i++) idle();
		Answer answer = new Answer();
		gone.deleteContact(uid(me), answer);
		assertTrue(answer.accepted());
		friendsDb.startSync();                                      // as the next start of MainActivity does
		for (int i = 0; i < 100 && friendsDb.isSyncing(); i++) idle();
		// the member taps both friends' industry (01, the row after "all") in the page's industry list
		((ListView) contacts.findViewById(R.id.industry_list)).performItemClick(null, 1, 1);
		assertTrue(lists(contacts, "魏还在"));
		// After the sync, the industry list keeps the friend who stayed and drops the one who
		// removed this user.
		assertFalse(lists(contacts, "金已删", 3));
	}

	@Test
	public void aPaperCardFromTheGalleryIsKeptInTheCardHolder() throws Exception {
		ApiClient me = signUp("孔名片");
		// the gallery is a device: the picked picture is a file the test writes
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
		Bitmap bitmap = Bitmap.createBitmap(90, 54, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// TabView2Activity's "add card from gallery" entry
		Activity holder = open(intent(NameCardListActivity.class).putExtra("extra_takePhotoFromGallery", true));
		// With the gallery extra, the card holder starts an ACTION_PICK for a result as soon as it
		// opens.
		Intent pick = shadowOf(holder).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands the file back as if it had been picked. The 30 idles let the upload and the list
		// reload finish.
		shadowOf(holder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		for (int i = 0; i < 30; i++) idle();

		Answer answer = new Answer();
		me.getNameCards(new JSONArray(), answer);
		assertTrue(answer.accepted());
		JSONArray cards = answer.data.getJSONObject("Result").getJSONArray("ContactArray");
		assertEquals(1, cards.length());
		assertTrue(cards.getJSONObject(0).getString("cardPic").startsWith("http://"));
		ListView list = ((AbstractListActivity) holder).getListView();
		assertEquals(1, list.getAdapter().getCount());

		// tapping the card opens the scanned-card editor with it
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent editor = shadowOf(holder).getNextStartedActivityForResult().intent;
		assertEquals(NewImproveTheScanCardProfileActivity.class.getName(), editor.getComponent().getClassName());
		assertFalse(open(editor).isFinishing());

		// sorted by name, the card is deleted by a long press on it: the list shows it no more
		holder.findViewById(R.id.order_name_sort).performClick();
		int row = 0;
		while (((NameCardAdapterBean) list.getItemAtPosition(row)).mViewType != 1) row++;
		// The long-click listener is called directly with a null view, and the first item of the
		// dialog it opens is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		for (int i = 0; i < 30; i++) idle();
		// One row is still left, but it is now the no-card row of type 0, which is what shows once
		// the only card is gone.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, ((NameCardAdapterBean) list.getItemAtPosition(0)).mViewType); // the "no card" row
	}

	@Test
	public void aSquareCardPictureOver1280PixelsIsKeptAt1280() throws Exception {
		ApiClient me = signUp("方名片");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 1600 by 1600 image goes in. At 1280 on each side the stored picture is scaled by
			// 1280/1600, which is 0.8, and stays square.
			Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Activity holder = open(intent(NameCardListActivity.class).putExtra("extra_takePhotoFromGallery", true));
		Intent pick = shadowOf(holder).getNextStartedActivityForResult().intent;
		shadowOf(holder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		for (int i = 0; i < 30; i++) idle();

		Answer answer = new Answer();
		me.getNameCards(new JSONArray(), answer);
		assertTrue(answer.accepted());
		String url = answer.data.getJSONObject("Result").getJSONArray("ContactArray").getJSONObject(0).getString("cardPic");
		byte[] stored = IOUtils.getByteArrayData(url);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size of the downloaded bytes into outWidth and
		// outHeight, without building the bitmap.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(stored, 0, stored.length, size);
		assertEquals(1280, size.outWidth);
		assertEquals(1280, size.outHeight);
	}
}
