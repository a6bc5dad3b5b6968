/*
 * Drives the topic group, group event and meeting screens through Robolectric as newly signed-up
 * users. Each test then checks both what the screens show and what the server stores, by calling
 * the ApiClient directly. Helpers wait on lists by idling the looper, tap a data row and open the
 * screen it starts, answer the meeting filter's three dialogs, and reach the groups list inside
 * MainActivity's hosted tabs. Tests that start MainActivity reset the static service singletons
 * first. Several tests reach into AppTestSupport's server users map by reflection to make a user a
 * VIP member before creating a group.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.idle;
import static com.quadavik.AppTestSupport.next;
import static com.quadavik.AppTestSupport.noSdkSandbox;
import static com.quadavik.AppTestSupport.open;
import static com.quadavik.AppTestSupport.signUp;
import static com.quadavik.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.AppTestSupport;
import com.quadavik.AppTestSupport.Answer;
import com.quadavik.AppStartTest;
import com.quadavik.CreateGroupInfoActivity;
import com.quadavik.FilterMeetingListActivity;
import com.quadavik.GroupMainActivity;
import com.quadavik.GroupsListActivity;
import com.quadavik.GroupsSearchListActivity;
import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.GroupApplyMemberListActivity;
import com.quadavik.GroupEventDetailActivity;
import com.quadavik.GroupInnerTopicListActivity;
import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.HotMeetingListActivity;
import com.quadavik.InnerInviteMyFriendsToMyGroupActivity;
import com.quadavik.InviteFriendsToMyGroupActivity;
import com.quadavik.MainActivity;
import com.quadavik.MyGroupEmptyStatusActivity;
import com.quadavik.PublishExtraInfoActivity;
import com.quadavik.PublishGroupTopicActivity;
import com.quadavik.MeetingCheckinUserListActivity;
import com.quadavik.MeetingGroundActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.MyFavoriteMeetingListActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Topic groups, group events and meetings, as a new user tries them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

	/** The list's rows of data (headers and footers left out). */
	private static int count(ListView list) {
		// Counts data rows only. For example, with 2 headers, 1 footer and a getCount of 8, the
		// result is 5.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the screen's list shows at least that many rows of data. */
	private static ListView rows(Activity screen, int count) throws InterruptedException {
		// Every list screen used here keeps its list under R.id.list.
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Idles up to 100 times while fewer rows than asked for show. The assertion message then
		// names the screen and the row count it reached.
		for (int i = 0; i < 100 && count(list) < count; i++) idle();
		assertTrue(screen.getClass().getSimpleName() + " shows " + count(list) + " rows", count(list) >= count);
		return list;
	}

	/** Taps that row of data and opens the screen it starts. */
	private static Activity tapRow(Activity screen, int row) throws Exception {
		// Waits for row+1 data rows so the row exists, then shifts by the header count to get its
		// adapter position; row 0 with one header is position 1.
		ListView list = rows(screen, row + 1);
		int position = row + list.getHeaderViewsCount();
		// The adapter's own item id is passed along with the position.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		// Opens the intent the tap started as the next screen.
		return open(next(screen));
	}

	/**
	 * A new user favorites a hot meeting and checks in. He then finds it among his favorites,
	 * himself among its attendees, and the meeting again by searching the first two characters of
	 * its name.
	 */
	@Test
	public void meetings_favoriteAndCheckInShowInMyFavoritesAndAttendees() throws Exception {
		ApiClient api = signUp("会议客");
		// Robolectric builds and sets up the meeting ground, whose first row must lead to the hot
		// meetings list.
		Activity ground = Robolectric.buildActivity(MeetingGroundActivity.class).setup().get();
		Activity hot = tapRow(ground, 0);
		assertEquals(HotMeetingListActivity.class, hot.getClass());
		Activity meeting = tapRow(hot, 0);
		assertEquals(MeetingProfileActivity.class, meeting.getClass());
		TextView name = (TextView) meeting.findViewById(R.id.text_name);
		// The name loads from the server, so it is polled for up to 100 idles.
		for (int i = 0; i < 100 && name.getText().length() == 0; i++) idle();
		String meetingName = name.getText().toString();
		assertTrue(meetingName.length() > 0);
		// its start day as the server gave it (the 机械行业年会 on 2026-12-20, the 电子产品交易会 on 2027-01-10)
		assertEquals(meetingName.equals("电子产品交易会") ? "10" : "20", ((TextView) meeting.findViewById(R.id.text_date)).getText().toString());

		meeting.findViewById(R.id.button_join).performClick();          // favorite
		// Twenty idles let the favorite call finish before the check-in.
		for (int i = 0; i < 20; i++) idle();
		meeting.findViewById(R.id.nav_right).performClick();            // check in
		// Polls for up to 20 idles until a toast exists.
		for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) idle();
		assertEquals(meeting.getString(R.string.text_meeting_check_in_successfully), ShadowToast.getTextOfLatestToast());
		// the check-in redraws the screen: the button still shows the meeting as a favorite
		ImageView join = (ImageView) meeting.findViewById(R.id.button_join);
		// The drawable's source resource shows the favorite state survived the redraw.
		assertEquals(R.drawable.profile_action_collect, shadowOf(join.getDrawable()).getCreatedFromResId());

		// what the server stored: the meeting among my favorites, me among its attendees
		Activity favorites = Robolectric.buildActivity(MyFavoriteMeetingListActivity.class).setup().get();
		ListView list = rows(favorites, 1);
		assertEquals(meetingName, ((MeetingAdapterBean) list.getItemAtPosition(list.getHeaderViewsCount())).mMeetingName);
		// The attendee list is opened with the meeting id the profile screen itself was given.
		Intent attendees = new Intent(RuntimeEnvironment.getApplication(), MeetingCheckinUserListActivity.class)
				.putExtra("extra_meetingId", meeting.getIntent().getIntExtra("extra_meetingId", 0));
		list = rows(open(attendees), 1);
		assertEquals(api.getProfile().uid, ((UserAdapterBean) list.getItemAtPosition(list.getHeaderViewsCount())).mUid);

		ground.findViewById(R.id.search_layout).performClick();
		Activity search = open(next(ground));
		((TextView) search.findViewById(R.id.input_search)).setText(meetingName.substring(0, 2));
		search.findViewById(R.id.button_search).performClick();
		list = rows(search, 1);
		assertEquals(meetingName, ((MeetingAdapterBean) list.getItemAtPosition(list.getHeaderViewsCount())).mMeetingName);
	}

	/**
	 * A comment sent while the network is down shows the failure toast, and its text is put back
	 * in the input.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void meetings_aCommentThatFailsToSendIsPutBackWithAMessage() throws Exception {
		signUp("会议评论人");
		Activity comments = open(new Intent(RuntimeEnvironment.getApplication(), TrendCommentDetailActivity.class)
				.putExtra("extra_Id", 1).putExtra("extra_isMeetingComments", true));
		for (int i = 0; i < 10; i++) idle();
		EditText input = (EditText) comments.findViewById(R.id.input_comment);
		input.setText("几点开门？");
		// Binding port 0 takes a free port, and closing the socket at the end of the block leaves
		// nothing listening there. The HTTP proxy port is pointed at that port, so the send cannot
		// connect.
		try (ServerSocket gone = new ServerSocket(0)) {                     // the network is down: nothing answers
			System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		}
		comments.findViewById(R.id.button_sent).performClick();
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) idle();
		// The server is started again once the toast has come.
		AppTestSupport.startServer();
		assertEquals(comments.getString(R.string.text_publish_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("几点开门？", input.getText().toString());
	}

	/**
	 * The meeting filter sends the chosen industry's id. A second filter, confirmed on the
	 * preselected all-industries entry, asks for 0.
	 */
	@Test
	public void meetings_aSecondFilterWithThePreselectedIndustryAsksForAllIndustries() throws Exception {
		signUp("筛会议人");
		Activity filtered = open(new Intent(RuntimeEnvironment.getApplication(), FilterMeetingListActivity.class).putExtra("extra_dateType", 1));
		// Tapping row 2 in the industry dialog must give industry id 2.
		assertEquals(2, filterByIndustry(filtered, 2));
		assertEquals(0, filterByIndustry(filtered, -1));                    // OK on the preselected 全部行业
	}

	/** The filter's country, city and industry dialogs answered with OK, the industry row tapped first unless -1; the industry id asked for. */
	private static int filterByIndustry(Activity list, int industryRow) throws InterruptedException {
		// Notes the current latest dialog first, so the first filter dialog can be told apart from
		// it.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		list.findViewById(R.id.nav_right).performClick();
		// The country, city and industry dialogs come one after another. Each is waited for, and
		// only the third gets a row tap before OK.
		for (int step = 0; step < 3; step++) {
			shown = dialogAfter(shown);
			if (step == 2 && industryRow >= 0) shadowOf(shown).clickOnItem(industryRow);
			shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The filtered list's intent carries the industry id; -1 means the extra was missing.
		return next(list).getIntExtra("extra_industryId", -1);
	}

	/** Waits for a dialog other than the one given and returns it. */
	private static AlertDialog dialogAfter(AlertDialog shown) throws InterruptedException {
		// Polls up to 100 idles while the latest dialog is still the given one. Passing null
		// therefore waits for any dialog at all.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == shown; i++) idle();
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** What the app's start leaves behind for the screens: WelcomeActivity's local database, hosted tabs without an SDK sandbox. */
	private static void started() {
		// Called first by the tests that start MainActivity.
		noSdkSandbox();
		// each test is a new process: no singletons of an earlier one
		ReflectionHelpers.setStaticField(NewsAppServiceImpl.class, "instance", null);
		// Both singletons are cleared by reflection, then the news service is created again for
		// this test's application.
		ReflectionHelpers.setStaticField(MyFriendsSyncDb.class, "instance", null);
		NewsAppServiceImpl.getServiceInstance(RuntimeEnvironment.getApplication());
	}

	/** MainActivity's first tab (people search, TabView2Activity) with its groups tab (tab 4) chosen. */
	private static ActivityGroup groupsTab(Activity main) throws Exception {
		// tabbar1 shows an activity group of its own, and its tab4 switches that group to the
		// groups list.
		main.findViewById(R.id.tabbar1).performClick();
		idle();
		ActivityGroup search = (ActivityGroup) ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		search.findViewById(R.id.tab4).performClick();
		idle();
		while (shadowOf(main).getNextStartedActivity() != null) ;       // the prompts MainActivity opens at start
		assertEquals(GroupsListActivity.class, search.getLocalActivityManager().getCurrentActivity().getClass());
		return search;
	}

	/**
	 * A new user, not a VIP member, is refused group creation with a dialog, both from the +
	 * menu's create form and from the groups tab's create button. The server lists no joined group
	 * for him.
	 */
	@Test
	@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
	public void createGroup_aNewUserIsAnsweredWithTheVipOffer() throws Exception {
		started();
		ApiClient api = signUp("建群人");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityGroup search = groupsTab(main);
		search.findViewById(R.id.publish).performClick();                 // the "+" menu
		// The + menu is a popup window, and its create-group cell is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cell_create_group).performClick();
		Activity create = open(next(main));
		assertEquals(CreateGroupInfoActivity.class, create.getClass());
		((EditText) create.findViewById(R.id.input_name)).setText("焊接技术群");
		create.findViewById(R.id.button_type).performClick();             // the types come from the server
		// dialogAfter(null) waits for the first dialog, the type list, and item 1 is chosen from
		// it.
		shadowOf(dialogAfter(null)).clickOnItem(1);
		((EditText) create.findViewById(R.id.input_intro)).setText("焊接工艺与设备交流");
		// The type dialog is kept so the submit's answer can be found as the next, different
		// dialog.
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		create.findViewById(R.id.submit_button).performClick();
		assertEquals(create.getString(R.string.tips_no_member_can_not_create_group), shadowOf(dialogAfter(types)).getMessage().toString());
		Answer index = new Answer();
		api.requestGroupIndex(index);
		assertTrue(index.accepted());
		// No joined groups: the refusal left nothing on the server.
		assertEquals(0, index.data.getJSONObject("Result").getJSONArray("joined").length());

		// the groups tab's own create button asks the profile's membership before it opens the screen
		GroupsListActivity groups = (GroupsListActivity) search.getLocalActivityManager().getCurrentActivity();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		groups.getNavigationBarHelper().navRightText.performClick();
		assertEquals(groups.getString(R.string.tips_no_member_can_not_create_group), shadowOf(dialogAfter(answer)).getMessage().toString());
		// The refusal must open no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * A new user opens a group room from the groups list, then the join-requests row, then a
	 * search by the first two characters of the group's name.
	 */
	@Test
	@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
	public void topicGroups_aNewUserBrowsesSearchesAndOpensAGroupRoom() throws Exception {
		started();
		signUp("看群人");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity groups = groupsTab(main).getLocalActivityManager().getCurrentActivity();
		// Waits for at least two data rows, since the first may be a section title.
		ListView list = rows(groups, 2);
		int position = list.getHeaderViewsCount();
		while (((GroupAdapterBean) list.getItemAtPosition(position)).mGroupId <= 0) position++;   // past the section title
		GroupAdapterBean group = (GroupAdapterBean) list.getItemAtPosition(position);
		list.performItemClick(null, position, 0);
		// The room's intent is taken from the main activity.
		Activity room = open(next(main));
		assertEquals(GroupMainActivity.class, room.getClass());
		TextView title = (TextView) room.findViewById(R.id.label_title);
		for (int i = 0; i < 100 && title.getText().length() == 0; i++) idle();
		// The room title loads from the server and must equal the tapped group's name.
		assertEquals(group.mGroupName, title.getText().toString());

		// Row 0's view is built through getView and clicked itself, not through performItemClick.
		list.getAdapter().getView(0, null, list).performClick();                   // the join requests row
		assertEquals(GroupApplyMemberListActivity.class, open(next(main)).getClass());

		((TextView) groups.findViewById(R.id.input)).setText(group.mGroupName.substring(0, 2));
		// The groups list's own search box must open the search result screen.
		groups.findViewById(R.id.button_search).performClick();
		Activity found = open(next(main));
		assertEquals(GroupsSearchListActivity.class, found.getClass());
		list = rows(found, 1);
		assertEquals(group.mGroupName, ((GroupAdapterBean) list.getItemAtPosition(list.getHeaderViewsCount())).mGroupName);
	}

	/** An operator's group from the groups page's index, as a new user sees it. */
	private static JSONObject aGroup(ApiClient api) throws Exception {
		// The index lists groups under official, and the first one is used, so the index must hold
		// at least one.
		Answer index = new Answer();
		api.requestGroupIndex(index);
		assertTrue(index.accepted());
		return index.data.getJSONObject("Result").getJSONArray("official").getJSONObject(0);
	}

	private static int aGroupId(ApiClient api) throws Exception {
		return aGroup(api).getInt("groupId");
	}

	/**
	 * A user who is not a member posts a topic. The server's refusal is shown as its ErrorCode
	 * message, and no topic is stored.
	 */
	@Test
	public void groupTopics_aNonMembersTopicIsRefusedWithTheServersReason() throws Exception {
		ApiClient api = signUp("发话题人");
		int groupId = aGroupId(api);
		Activity publish = open(new Intent(RuntimeEnvironment.getApplication(), PublishGroupTopicActivity.class).putExtra("extra_groupId", groupId));
		((EditText) publish.findViewById(R.id.text)).setText("求购二手数控机床一台，最好是近年出厂的");
		publish.findViewById(R.id.nav_right_text).performClick();
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) idle();
		// The toast must be the message ErrorCode gives for 1090002.
		assertEquals(ErrorCode.getMessage(1090002), ShadowToast.getTextOfLatestToast());
		Answer topics = new Answer();
		api.getGroupTopics(groupId, 1, 20, topics);
		assertTrue(topics.accepted());
		// The first page of up to 20 topics is empty.
		assertEquals(0, topics.data.getJSONObject("Result").getJSONArray("topicArray").length());
	}

	/** The owner, a VIP member, makes a group with a topic and a comment on it; its screen is opened. */
	private static Activity aTopicWithAComment(ApiClient owner) throws Exception {
		// Reaches AppTestSupport's private static server and its users map, keyed by uid, to
		// change a user's record in place.
		Map<Long, JSONObject> users = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppTestSupport.class, "server"), "users");
		users.get(owner.getProfile().uid).put("member", 1);                       // a VIP member may make a group
		Answer answer = new Answer();
		// Calls createGroup with type 2; the new id comes back under Result.groupId.
		owner.createGroup(2, "机床交流群", "机床交流", answer);
		assertTrue(answer.accepted());
		int groupId = answer.data.getJSONObject("Result").getInt("groupId");
		owner.publishGroupTopic(groupId, "求购二手数控机床一台", "", "", answer = new Answer());
		assertTrue(answer.accepted());
		int topicId = answer.data.getJSONObject("Result").getInt("topicId");
		// The owner comments on his own topic so the screen has a comment to reply to.
		owner.sendGroupTopicComment(topicId, "近年出厂的优先", answer = new Answer());
		assertTrue(answer.accepted());
		// Opens the topic screen on that group and topic.
		return open(new Intent(RuntimeEnvironment.getApplication(), GroupTopicDetailAndCommentListActivity.class)
				.putExtra("extra_groupId", groupId).putExtra("extra_groupTopicId", topicId));
	}

	/**
	 * After a comment is tapped to reply, the new-talk button must switch back to commenting on
	 * the topic, so two top-level comments are stored.
	 */
	@Test
	public void groupTopics_theCommentButtonAfterAReplyTapCommentsOnTheTopic() throws Exception {
		ApiClient owner = signUp("话题群主");
		Activity topic = aTopicWithAComment(owner);
		int topicId = topic.getIntent().getIntExtra("extra_groupTopicId", 0);
		Answer answer;
		ListView list = rows(topic, 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.global_layout).performClick();  // reply to it
		topic.findViewById(R.id.new_talk_button).performClick();                      // then a comment of my own
		((EditText) topic.findViewById(R.id.input_comment)).setText("我有一台2019年的");
		topic.findViewById(R.id.button_sent).performClick();
		// Waits at most 50 idles for the list to show the second comment.
		for (int i = 0; i < 50 && count(list) < 2; i++) idle();
		owner.getGroupTopicComments(topicId, 1, 20, answer = new Answer());
		assertTrue(answer.accepted());
		// Two comments are stored, not one comment with a reply.
		assertEquals(2, answer.data.getJSONObject("Result").getJSONArray("CommentArray").length());
	}

	/**
	 * A reply sent under a comment shows in its replies, and deleting it empties the stored reply
	 * list.
	 */
	@Test
	public void groupTopics_aSentReplyShowsUnderItsComment() throws Exception {
		ApiClient owner = signUp("回复群主");
		Activity topic = aTopicWithAComment(owner);
		int topicId = topic.getIntent().getIntExtra("extra_groupTopicId", 0);
		Answer answer;
		ListView list = rows(topic, 1);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.global_layout).performClick();
		EditText input = (EditText) topic.findViewById(R.id.input_comment);
		input.setText("我有一台2019年的");
		topic.findViewById(R.id.button_sent).performClick();
		for (int i = 0; i < 50 && input.length() > 0; i++) idle();            // sent: the input is emptied
		// The comment row is built again to see its replies after the send.
		View comment = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// texts gathers a view's text, and the whole row's text serves as the failure message.
		assertTrue(texts(comment), texts(comment.findViewById(R.id.replies_layout)).contains("我有一台2019年的"));
		((ViewGroup) comment.findViewById(R.id.replies_layout)).getChildAt(0).findViewById(R.id.text_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // and deleted again
		for (int i = 0; i < 10; i++) idle();
		owner.getGroupTopicComments(topicId, 1, 20, answer = new Answer());
		assertTrue(answer.accepted());
		// After the delete, the first comment's reply array is empty.
		assertEquals(0, answer.data.getJSONObject("Result").getJSONArray("CommentArray").getJSONObject(0).getJSONArray("reply").length());
	}

	/**
	 * The founder deletes a reply with delete-and-remove. The reply's author leaves the group,
	 * while the comment's author stays.
	 */
	@Test
	public void groupTopics_theFounderDeletesAReplyAndRemovesItsAuthorNotTheCommentsAuthor() throws Exception {
		ApiClient asker = signUp("问价成员"), replier = signUp("回复成员"), owner = signUp("话题群主");
		Map<Long, JSONObject> users = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppTestSupport.class, "server"), "users");
		// The owner is made a VIP member so that createGroup is accepted.
		users.get(owner.getProfile().uid).put("member", 1);
		Answer answer = new Answer();
		owner.createGroup(2, "机床交流群", "机床交流", answer);
		assertTrue(answer.accepted());
		int groupId = answer.data.getJSONObject("Result").getInt("groupId");
		// Both users are invited by uid and each accepts, so both are members before the topic is
		// posted.
		owner.inviteFriendsToGroup(groupId, "机床交流群", new JSONArray().put(asker.getProfile().uid).put(replier.getProfile().uid), answer = new Answer());
		assertTrue(answer.accepted());
		for (ApiClient member : new ApiClient[] { asker, replier }) {
			member.acceptGroupInvite(groupId, owner.getProfile().uid, 0, answer = new Answer());
			assertTrue(answer.accepted());
		}
		owner.publishGroupTopic(groupId, "出售二手数控机床", "", "", answer = new Answer());
		assertTrue(answer.accepted());
		int topicId = answer.data.getJSONObject("Result").getInt("topicId");
		asker.sendGroupTopicComment(topicId, "什么价格？", answer = new Answer());
		assertTrue(answer.accepted());
		// The replier answers the asker's comment, quoting its text and addressing the asker's
		// uid.
		replier.replyGroupTopicComment(answer.data.getJSONObject("Result").getLong("commentId"), 0, "什么价格？", "我也想问", asker.getProfile().uid, answer = new Answer());
		assertTrue(answer.accepted());

		// the founder, in the topic: the reply's delete control, "delete and remove the user"
		Activity topic = open(new Intent(RuntimeEnvironment.getApplication(), GroupTopicDetailAndCommentListActivity.class)
				.putExtra("extra_groupId", groupId).putExtra("extra_groupTopicId", topicId));
		ListView list = rows(topic, 1);
		View comment = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		((ViewGroup) comment.findViewById(R.id.replies_layout)).getChildAt(0).findViewById(R.id.text_delete).performClick();
		// The neutral button is the delete-and-remove choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		for (int i = 0; i < 10; i++) idle();
		owner.getGroupMembers(1, 20, groupId, answer = new Answer());
		assertTrue(answer.accepted());
		String members = answer.data.getJSONObject("Result").getJSONArray("members").toString();
		// The member list text must hold the asker's name and not the replier's; the list itself
		// is the failure message.
		assertTrue(members, members.contains("问价成员") && !members.contains("回复成员"));
	}

	/**
	 * A non-member fills the event name through its form. The value shows on the event screen, but
	 * the save control stays invisible.
	 */
	@Test
	public void groupEvents_aNonMemberFillsTheFormButGetsNoSaveControl() throws Exception {
		ApiClient api = signUp("办活动人");
		Activity event = open(new Intent(RuntimeEnvironment.getApplication(), GroupEventDetailActivity.class)
				.putExtra("extra_createGroupEventAtGroupId", aGroupId(api)));
		event.findViewById(R.id.text_name_layout).performClick();
		Activity form = open(next(event));
		assertEquals(PublishExtraInfoActivity.class, form.getClass());
		((EditText) form.findViewById(R.id.text)).setText("周末参观焊接设备工厂");
		form.findViewById(R.id.nav_right_text).performClick();
		// The form finishes on its right nav text, and one idle lets the text reach the event
		// screen.
		assertTrue(form.isFinishing());
		idle();
		assertEquals("周末参观焊接设备工厂", ((TextView) event.findViewById(R.id.text_name)).getText().toString());
		// only the group's founder or managers get the save control (the role the group room stored)
		assertEquals(View.INVISIBLE, event.findViewById(R.id.nav_right_layout).getVisibility());
	}

	/** Types a text into the event form's field through the form that its row opens. */
	private static void fill(Activity event, int row, String text) throws Exception {
		// Each row opens the shared text form, whose right nav text sends the typed text back; one
		// idle lets the event screen take it.
		event.findViewById(row).performClick();
		Activity form = open(next(event));
		((EditText) form.findViewById(R.id.text)).setText(text);
		form.findViewById(R.id.nav_right_text).performClick();
		idle();
	}

	/**
	 * The founder creates an event for his group, and the room's topics page then shows its name.
	 */
	@Test
	@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
	public void groupEvents_theFoundersEventShowsInTheGroupRoom() throws Exception {
		started();
		ApiClient owner = signUp("办活动群主");
		// a VIP member, as the operator marks a paid order (the pay stand-ins here never pay)
		Map<Long, JSONObject> users = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppTestSupport.class, "server"), "users");
		users.get(owner.getProfile().uid).put("member", 1);
		Answer created = new Answer();
		owner.createGroup(2, "焊接设备群", "焊接设备交流", created);
		assertTrue(created.accepted());
		int groupId = created.data.getJSONObject("Result").getInt("groupId");
		Intent roomIntent = new Intent(RuntimeEnvironment.getApplication(), GroupMainActivity.class).putExtra("extra_groupId", groupId);
		TextView title = (TextView) open(roomIntent).findViewById(R.id.label_title);         // the room stores my role: founder
		// Waiting for the title means the room has loaded before the event screen opens.
		for (int i = 0; i < 100 && title.getText().length() == 0; i++) idle();

		Activity event = open(new Intent(RuntimeEnvironment.getApplication(), GroupEventDetailActivity.class)
				.putExtra("extra_createGroupEventAtGroupId", groupId));
		// Name, description and address are filled before saving.
		fill(event, R.id.text_name_layout, "周末参观焊接设备工厂");
		fill(event, R.id.text_description_layout, "参观生产线并交流");
		fill(event, R.id.text_address_layout, "宁波市北仑区");
		event.findViewById(R.id.nav_right_text).performClick();
		// Waits up to 50 idles for the event screen to finish after the save.
		for (int i = 0; i < 50 && !event.isFinishing(); i++) idle();

		// the room shows the group's latest event above its topics
		ActivityGroup room = (ActivityGroup) open(roomIntent);
		TextView eventName = null;
		for (int i = 0; i < 100 && (eventName == null || eventName.getText().length() == 0); i++) {
			idle();
			// The topics page is a child activity kept under its class name. Its eventNameText
			// field is read by reflection and stays null until that page exists.
			Activity topics = room.getLocalActivityManager().getActivity(GroupInnerTopicListActivity.class.getName());
			eventName = topics == null ? null : ReflectionHelpers.getField(topics, "eventNameText");
		}
		assertEquals("周末参观焊接设备工厂", eventName.getText().toString());
	}

	/**
	 * A user who is not the group's owner fails to invite a friend. Inviting a phone contact not
	 * on the app is kept, and the row marks him as invited.
	 */
	@Test
	@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
	public void inviteToGroup_aNonOwnersInviteOfAFriendIsRefusedAndOfAPhoneContactIsKept() throws Exception {
		started();
		ApiClient friend = signUp("被邀人");
		ApiClient me = signUp("邀请人");
		Answer answer = new Answer();
		// The user asks for a card exchange. ApiClient.current is switched to the friend for his
		// accepting reply, then switched back.
		me.exchangeNameCardByUid(friend.getProfile().uid, "", 0, 0, answer);
		assertTrue(answer.accepted());
		ReflectionHelpers.setStaticField(ApiClient.class, "current", friend);
		friend.replyCardExchange(me.getProfile().uid, 1, answer = new Answer());
		assertTrue(answer.accepted());
		ReflectionHelpers.setStaticField(ApiClient.class, "current", me);
		// The friends database is synced, waiting up to 100 idles, so the friends tab has
		// something to list.
		MyFriendsSyncDb friendsDb = MyFriendsSyncDb.getInstance(RuntimeEnvironment.getApplication());
		friendsDb.startSync();                                      // as MainActivity's start does
		for (int i = 0; i < 100 && friendsDb.isSyncing(); i++) idle();

		JSONObject group = aGroup(me);
		Activity tips = open(new Intent(RuntimeEnvironment.getApplication(), MyGroupEmptyStatusActivity.class)
				.putExtra("extra_groupId", group.getInt("groupId")).putExtra("extra_groupName", group.getString("groupName")));
		// The empty-group screen's button must open the invite screen for that group.
		tips.findViewById(R.id.button).performClick();
		Activity invite = open(next(tips));
		assertEquals(InviteFriendsToMyGroupActivity.class, invite.getClass());
		// tab2 is the friends tab inside the invite activity group.
		invite.findViewById(R.id.tab2).performClick();
		idle();
		Activity friends = ((ActivityGroup) invite).getLocalActivityManager().getCurrentActivity();
		assertEquals(InnerInviteMyFriendsToMyGroupActivity.class, friends.getClass());
		ListView list = rows(friends, 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		friends.findViewById(R.id.invite_button).performClick();
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) idle();
		// Inviting the friend ends in the invite-failure toast.
		assertEquals(friends.getString(R.string.text_invite_failure), ShadowToast.getTextOfLatestToast());

		// the phone-book tab: a contact not on the app is invited by text; the invite is kept and counted
		Robolectric.setupContentProvider(PeopleJobsTest.PhoneBook.class, ContactsContract.AUTHORITY);
		PeopleJobsTest.PhoneBook.rows.addRow(new Object[] { "柳未注册", "13900000077" });
		invite.findViewById(R.id.tab1).performClick();
		idle();
		Activity contacts = ((ActivityGroup) invite).getLocalActivityManager().getCurrentActivity();
		list = rows(contacts, 1);
		// Scans every row, and row ends at the last ContactUserAdapterBean with that name.
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ContactUserAdapterBean && "柳未注册".equals(((ContactUserAdapterBean) item).mName)) row = i;
		}
		list.getAdapter().getView(row, null, list).findViewById(R.id.invite_button).performClick();
		// The toast counts one invited user.
		assertEquals(contacts.getString(R.string.tips_invited_user_to_my_group_end_message, 1), ShadowToast.getTextOfLatestToast());
		View invited = list.getAdapter().getView(row, null, list);
		// The row, built again, hides the invite button and shows the already-invited one.
		assertEquals(View.GONE, invited.findViewById(R.id.invite_button).getVisibility());
		assertEquals(View.VISIBLE, invited.findViewById(R.id.already_invited_button).getVisibility());
	}
}
