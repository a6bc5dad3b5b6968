/*
 * Drives the app's messaging screens end to end under Robolectric. Each test signs users up on the
 * server through ApiClient, makes one of them the signed-in user with device(), and runs the
 * welcome screen with start(). It then builds screens, clicks their views, and checks what the
 * lists show or what reached JMessageClient and the server. A test that switches to another user's
 * device calls JMessageClient.reset() before device(), so the second user sees only what arrives
 * for them. The helpers tab(), commentPraiseSpreadRow() and startShows() reach into the nested
 * activity groups and the session rows.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.idle;
import static com.quadavik.AppTestSupport.next;
import static com.quadavik.AppTestSupport.open;
import static com.quadavik.AppTestSupport.signUp;
import static com.quadavik.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapter.MessageSessionCursorAdapter;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;
import com.bellatro.client.android.message.JMessageSessions;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.AppTestSupport.Answer;
import com.quadavik.CardExchangeReqeustMessageListActivity;
import com.quadavik.MainActivity;
import com.quadavik.MessageCentreService;
import com.quadavik.MyFriendListActivity;
import com.quadavik.R;
import com.quadavik.SysNotifyMessageListActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.app.me.MeEditorMyPhoneActivity;
import com.quadavik.app.msg.ChatActivityV2;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.msg.MessageActivityV2;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The messages tab, one-to-one and group chat, notices and push, against the server and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class MessagesJobsTest {

	@Before
	public void noSdkSandbox() {
		// Runs before every test, so each one starts from AppTestSupport's setting; what that
		// setting does lives in AppTestSupport.
		AppTestSupport.noSdkSandbox();
	}

	/** The IM stand-in, its bus and the app's local-database service are static: each test is a fresh device. */
	@After
	public void freshDevice() {
		// Clearing conversations and bus subscribers here keeps one test's messages and listeners
		// out of the next test's assertions.
		JMessageClient.reset();
		EventBus.resetForTests();
		// Nulling the singleton field by reflection means the next test cannot reach this test's
		// service, or the databases it opened, through the static field.
		ReflectionHelpers.setStaticField(NewsAppServiceImpl.class, "instance", null);
	}

	/** The app's start (WelcomeActivity prepares the local databases), up to the screen it opens next. */
	private static void start() throws Exception {
		// setup() drives the welcome screen through create, start and resume. next() returns the
		// intent that screen started, and the result is dropped because only the start's side
		// effects are needed.
		next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/**
	 * The app's process with that user signed in: on a device the stored profile and the application's
	 * one client are those of the user who signed in there, and RMTApplication hands it to the chat sessions.
	 */
	private static void device(ApiClient user) {
		// The profile is stored locally first, so screens that read the stored profile see this
		// user.
		user.getProfile().save();
		// Replacing the static field by reflection makes every later lookup of the current client
		// return this user. Calling device() again switches users within the same test.
		ReflectionHelpers.setStaticField(ApiClient.class, "current", user);
		// Binds the chat sessions to this user's client, so sent and received messages belong to
		// them.
		JMessageSessions.setAppSession(user);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Activity tab(Activity group) {
		// Throws ClassCastException unless the given activity is an ActivityGroup. The main screen
		// hosts tabs and the messages tab is itself a group, which is why tests call
		// tab(tab(main)) to reach the sessions list.
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void messageToAnotherUserIsStoredAndShowsInBothUsersConversations() throws Exception {
		// The receiver is signed up first and only the sender is signed in, so the sending side
		// never runs as the receiver.
		ApiClient receiver = signUp("王五");
		long to = receiver.getProfile().uid;
		ApiClient sender = signUp("张三");
		long from = sender.getProfile().uid;
		device(sender);
		start();

		// the sender opens the chat as a row of the messages tab opens it, types and sends
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
				.putExtra("extra_uid", to).putExtra("extra_uName", "王五");
		MessageActivityV2 chat = Robolectric.buildActivity(MessageActivityV2.class, intent).setup().get();
		idle();
		((EditText) chat.findViewById(R.id.input_message)).setText("明天见");
		chat.findViewById(R.id.button_sent).performClick();
		idle();
		// Single conversations are keyed by the decimal string of the other user's uid times
		// three. For example, uid 5 gives the key "15".
		Conversation conversation = JMessageClient.getSingleConversation(String.valueOf(to * 3));
		assertEquals("明天见", ((TextContent) conversation.getLatestMessage().getContent()).getText());
		// its list shows it as the last row (after the time row)
		assertEquals("明天见", chat.messageAdapter.getMessageBean(chat.messageAdapter.getCount() - 1).mMessageContentSpannableString.toString());

		// the receiver's device: signed in as the receiver, the message arrives and its messages tab lists it
		JMessageClient.reset();
		// After the reset the receiver's client holds no conversation, so the sessions row can
		// only come from the message received below.
		device(receiver);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// tabbar2 is the messages tab, and clicking it makes its group and the sessions list
		// current.
		main.findViewById(R.id.tabbar2).performClick();
		idle();
		// The sender is identified by the same key form: the sender's uid times three, as a
		// string.
		JMessageClient.receiveSingleMessage(String.valueOf(from * 3), new TextContent("明天见"));
		idle();
		Activity sessions = tab(tab(main));
		// The messages tab group shows the sessions list as its current activity when it opens.
		assertEquals(ChatActivityV2.class, sessions.getClass());
		// the session was rebuilt with the sender's profile, which the client fetched; the list's next refresh shows it
		idle();
		((ChatActivityV2) sessions).refresh();
		// Rows are cursor items. getSessionBean turns each into a bean and can return null, which
		// the null check skips.
		ListView list = ((ChatActivityV2) sessions).getListView();
		MessageSessionAdapterBean row = null;
		int position = -1;
		// If several rows belong to the sender, the loop keeps the last one, and position follows
		// the same row.
		for (int i = 0; i < list.getCount(); i++) {
			MessageSessionAdapterBean bean = MessageSessionCursorAdapter.getSessionBean(sessions, (Cursor) list.getItemAtPosition(i));
			if (bean != null && bean.mSendUid == from) {
				row = bean;
				position = i;
			}
		}
		assertNotNull(row);
		assertEquals("明天见", row.mContent);
		// One arrived message and nothing read yet gives an unread count of exactly 1.
		assertEquals(1, row.mCount);
		assertEquals("张三", row.mUName);
		// the row's unread badge
		TextView badge = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_num);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// a link on the secure scheme that arrives next: the chat warns of requests for the account and password below it
		JMessageClient.receiveSingleMessage(String.valueOf(from * 3), new TextContent("报价单在 https://s1.site.example/q"));
		idle();
		// This is the receiver's chat with the sender, opened the way a sessions row opens it,
		// with the sender's uid and name.
		MessageActivityV2 reply = Robolectric.buildActivity(MessageActivityV2.class, new Intent(app(), MessageActivityV2.class)
				.putExtra("extra_uid", from).putExtra("extra_uName", "张三")).setup().get();
		// The chat loads its rows asynchronously, so the test polls until at least one row exists.
		waitFor("rows in the chat", () -> reply.messageAdapter.getCount() > 0);
		// The warning must be the last row, placed after the row that carries the link text.
		assertEquals("请警惕任何向你获取或要求你输入账号及密码的行为，务必确认对方的身份",
				reply.messageAdapter.getMessageBean(reply.messageAdapter.getCount() - 1).mMessageContentSpannableString.toString());
	}

	@Test
	public void pushOfAnAcceptedFriendSendsTheGreetingAndCardAndATappedNoticeOpensTheMessagesTab() throws Exception {
		// Only the friend's uid is needed; the friend never signs in on this device.
		long friend = signUp("王五").getProfile().uid;
		ApiClient me = signUp("张三");
		device(me);
		start();
		// MainActivity is built but not kept. It is created so the app's push handling is in place
		// before the broadcast.
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		Application app = RuntimeEnvironment.getApplication();

		// JPush hands the app a custom message: the friend request that I auto-accept went through today
		JSONObject content = new JSONObject().put("type", 14).put("uid", friend).put("autoAcceptUid", me.getProfile().uid)
				.put("processTime", System.currentTimeMillis());
		// setPackage confines the broadcast to the app's own receivers. EXTRA_EXTRA carries a JSON
		// object whose "content" field is itself a JSON string, so the payload is encoded twice.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("content", content.toString()).toString()));
		// Fifteen idle passes give the chain of asynchronous steps started by the push time to
		// finish before the conversation is read.
		for (int i = 0; i < 15; i++) idle();
		// The conversation is keyed by the friend's uid times three, like other single chats.
		List<Message> sent = JMessageClient.getSingleConversation(String.valueOf(friend * 3)).getMessagesFromNewest(0, 10);
		// getMessagesFromNewest lists the newest message first. So index 0 is the card sent last
		// and index 1 is the greeting sent before it.
		assertEquals(2, sent.size());
		assertEquals("[人脉名片]", ((TextContent) sent.get(0).getContent()).getText());
		assertEquals("我和你已经成为好友，现在可以开始聊天了", ((TextContent) sent.get(1).getContent()).getText());

		// the user taps a type-13 notice: the main screen opens on its messages tab
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", 13).toString()));
		idle();
		// The started activity is recorded on the application, because the notice is opened from a
		// receiver and not from an activity.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// The default of 0 makes the assertion fail if the extra is missing, since the expected
		// tab index is 2.
		assertEquals(2, opened.getIntExtra("extra_tabbarIndex", 0));
	}

	@Test
	public void commentAndPraiseOnMyPostShowAsNotices() throws Exception {
		ApiClient author = signUp("张三");
		Answer answer = new Answer();
		author.publishDailyDynamic("新货到了", null, answer);
		assertTrue(answer.accepted());
		// The server answers a published update with its id under Result.
		long post = answer.data.getJSONObject("Result").getLong("id");
		ApiClient reader = signUp("王五");
		// The comment is addressed to the author's uid, with the update's text passed alongside
		// it.
		reader.sendComment(post, "新货到了", "什么价格？", author.getProfile().uid, 0, answer = new Answer());
		assertTrue(answer.accepted());
		// The update id is narrowed to int because praise takes an int post id.
		reader.praise(author.getProfile().uid, (int) post, 1, "", answer = new Answer());
		assertTrue(answer.accepted());

		// Signing in only after the server holds the comment and praise means the app must fetch
		// them at start.
		device(author);
		start();
		// the messages tab lists the comment/praise row before its screen was ever opened; tapping it opens that screen
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.tabbar2).performClick();
		idle();
		ChatActivityV2 sessions = (ChatActivityV2) tab(tab(main));
		ListView rows = sessions.getListView();
		// The comment/praise row must be present even though its list screen was never opened on
		// this device.
		int position = commentPraiseSpreadRow(sessions);
		assertTrue(position >= 0);
		assertEquals(main.getString(R.string.jmessage_chat_comment_praise_spread),
				((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.text_name)).getText().toString());
		shadowOf(rows).performItemClick(position);
		// The hosted sessions screen's start request is read from main, the outer activity, and
		// open() then builds the screen it names.
		Activity notices = open(next(main));
		assertEquals(CommentPraiseSpreadListActivity.class, notices.getClass());
		// The notices load asynchronously. Five idle passes let them arrive before the list is
		// read.
		for (int i = 0; i < 5; i++) idle();
		ListView list = ((CommentPraiseSpreadListActivity) notices).getListView();
		CPSAdapterBean comment = null, praise = null;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// The list also holds items that are not CPSAdapterBean, so those are skipped.
			if (!(item instanceof CPSAdapterBean)) continue;
			CPSAdapterBean bean = (CPSAdapterBean) item;
			// The last notice of each type is kept. A missing type leaves its variable null, and
			// the assertions below then fail with a NullPointerException.
			if (bean.mNotifyType == CPSAdapterBean.NOTIFY_COMMENT) comment = bean;
			if (bean.mNotifyType == CPSAdapterBean.NOTIFY_PRAISE) praise = bean;
		}
		assertEquals("什么价格？", comment.mCommentAdapterBean.mComment);
		assertEquals(reader.getProfile().uid, comment.mCommentAdapterBean.mUid);
		assertEquals(reader.getProfile().uid, praise.mPraiseAdapterBean.mUid);
	}

	@Test
	public void theContactsPageOfTheMessagesTabOpensTheCardExchangeRequests() throws Exception {
		device(signUp("张三"));
		start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.tabbar2).performClick();
		idle();
		// centre is the messages tab's own group, whose tab2 is the contacts page.
		Activity centre = tab(main);
		centre.findViewById(R.id.tab2).performClick();
		idle();
		Activity contacts = tab(centre);
		assertEquals(MyFriendListActivity.class, contacts.getClass());
		View requests = contacts.findViewById(R.id.item_head_view_at_my_friends_is_apply);
		// The entry to the card-exchange requests is expected to be visible even when no request
		// exists yet.
		assertEquals(View.VISIBLE, requests.getVisibility());
		requests.performClick();
		// Clicking it starts the request list from the contacts activity, where next() looks for
		// it.
		assertEquals(CardExchangeReqeustMessageListActivity.class.getName(), next(contacts).getComponent().getClassName());
	}

	/** 周九 and 吴十 comment (周九 praises too) on 郑强's update and ask him for his card: his start counts them until he opened the lists. */
	@Test
	public void theStartCountsCommentsPraisesAndCardRequestsUntilTheirListsWereOpened() throws Exception {
		ApiClient me = signUp("郑强"), zhou = signUp("周九"), wu = signUp("吴十");
		Answer answer = new Answer();
		me.publishDailyDynamic("新货到了", null, answer);
		assertTrue(answer.accepted());
		long post = answer.data.getJSONObject("Result").getLong("id");
		// Only one of the two others praises. The other gives a comment and a card request, like
		// the first.
		zhou.praise(me.getProfile().uid, (int) post, 1, "", answer = new Answer());
		assertTrue(answer.accepted());
		for (ApiClient other : new ApiClient[] { zhou, wu }) {
			other.sendComment(post, "新货到了", "什么价格？", me.getProfile().uid, 0, answer = new Answer());
			assertTrue(answer.accepted());
			other.exchangeNameCardByUid(me.getProfile().uid, "", 0, 0, answer = new Answer());
			assertTrue(answer.accepted());
		}
		// The first start counts two comments plus one praise, which gives "3", and two card
		// requests, which give "2". It then opens both lists.
		assertEquals("3/2", startShows(me, true));
		// After both lists were opened, a second start shows both numbers hidden, so only the
		// separator is left.
		assertEquals("/", startShows(me, false));
	}

	/** The position of the 评论、赞与推广 row in the messages tab's sessions, -1 when it isn't listed. */
	private static int commentPraiseSpreadRow(ChatActivityV2 sessions) {
		ListView rows = sessions.getListView();
		int position = -1;
		// If more than one row matches, the loop keeps the last match. The constant topic id marks
		// the comment/praise row among ordinary sessions.
		for (int i = 0; i < rows.getCount(); i++) {
			MessageSessionAdapterBean bean = MessageSessionCursorAdapter.getSessionBean(sessions, (Cursor) rows.getItemAtPosition(i));
			if (bean != null && bean.mTopicId == MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) position = i;
		}
		return position;
	}

	/** A start: the 评论、赞与推广 row's number on the messages tab / the contacts page's card-exchange number ("" when hidden); openLists taps both. */
	private static String startShows(ApiClient user, boolean openLists) throws Exception {
		// Each call signs the user in again and runs a full start. Nothing on the device is reset
		// between calls, so what the first call opened persists into the second.
		device(user);
		start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only a call that expects counts waits for the card-exchange count to become positive
		// before reading the tabs.
		if (openLists) waitFor("the start's counts", () -> ((AbstractBaseActivity) main).getMessageCentre().getCardExchangeRequestCount() > 0);
		for (int i = 0; i < 5; i++) idle();
		main.findViewById(R.id.tabbar2).performClick();
		idle();
		Activity centre = tab(main);
		ChatActivityV2 sessions = (ChatActivityV2) tab(centre);
		ListView rows = sessions.getListView();
		// Stays empty when the comment/praise row is absent, which is reported the same way as a
		// hidden number.
		String shown = "";
		int position = commentPraiseSpreadRow(sessions);
		if (position >= 0) {
			TextView number = (TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.text_num);
			// A hidden badge is reported as an empty string, so its stale text never counts.
			shown = number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
			// Tapping the row is what marks the comment/praise notices as seen for the next start.
			if (openLists) shadowOf(rows).performItemClick(position);
		}
		// Opening the started list screen, and not just clicking the row, is what runs the list.
		if (openLists) open(next(main));
		centre.findViewById(R.id.tab2).performClick();
		for (int i = 0; i < 3; i++) idle();
		Activity contacts = tab(centre);
		TextView exchange = (TextView) contacts.findViewById(R.id.exchange_number);
		// The "/" is always appended, so the result is at least "/". For example, "3/2" means
		// three on the messages tab and two card requests.
		shown += "/" + (exchange.getVisibility() == View.VISIBLE ? exchange.getText() : "");
		if (openLists) {
			// Opening the request list is what clears the card-exchange count for the next start.
			contacts.findViewById(R.id.item_head_view_at_my_friends_is_apply).performClick();
			open(next(contacts));
			for (int i = 0; i < 5; i++) idle();
		}
		return shown;
	}

	@Test
	public void anInvitationToCompleteMyProfileShowsAsASystemNotice() throws Exception {
		ApiClient me = signUp("张三");
		ApiClient other = signUp("王五");
		Answer answer = new Answer();
		other.inviteToCompleteProfile(me.getProfile().uid, answer);
		assertTrue(answer.accepted());

		device(me);
		start();
		// The notices screen is built directly, without going through the messages tab.
		SysNotifyMessageListActivity notices = Robolectric.buildActivity(SysNotifyMessageListActivity.class).setup().get();
		for (int i = 0; i < 5; i++) idle();
		ListView list = notices.getListView();
		SysNotifyMessageAdapterBean notice = null;
		// The last notice item in the list is kept. Other item types are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof SysNotifyMessageAdapterBean) notice = (SysNotifyMessageAdapterBean) list.getItemAtPosition(i);
		}
		assertEquals("邀请你完善资料", notice.mText);
		assertEquals(other.getProfile().uid, notice.mUid);
		// mIsUser is expected to be set because the invitation came from another user.
		assertTrue(notice.mIsUser);
	}

	@Test
	public void aNewUserFindsAHotGroupAndAppliesToJoinIt() throws Exception {
		ApiClient me = signUp("张三");
		// applying needs a company in the profile (without one the screen opens the profile editor)
		me.getProfile().company = "某某机械";
		Answer answer = new Answer();
		// Saving goes to the server, so the answer must be accepted before the app starts.
		me.saveUserProfile(false, answer);
		assertTrue(answer.accepted());
		device(me);
		start();

		HotGroupsListActivity hot = Robolectric.buildActivity(HotGroupsListActivity.class).setup().get();
		for (int i = 0; i < 5; i++) idle();
		ListView list = hot.getListView();
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ImGroupBean && "机械行业交流群".equals(((ImGroupBean) item).mGroupName)) row = i;
		}
		// The row is the last item named after the operator's first group. If none is found, row
		// stays -1.
		shadowOf(list).performItemClick(row);
		// The intro screen is started from the hot groups list, so the intent is read from that
		// activity.
		Intent intro = shadowOf((Activity) hot).getNextStartedActivity();
		assertEquals(GroupIntroInfoActivity.class.getName(), intro.getComponent().getClassName());
		Activity screen = open(intro);
		for (int i = 0; i < 3; i++) idle();
		// Apply is clicked after three idle passes, once the group's page has loaded its state.
		screen.findViewById(R.id.button_apply).performClick();
		for (int i = 0; i < 3; i++) idle();

		// the server keeps the application: the group's page, opened again, shows it as applied
		screen = open(intro);
		for (int i = 0; i < 3; i++) idle();
		// The reopened page reads its state again from the server, so the apply button shows the
		// already-applied text and is disabled.
		TextView apply = (TextView) screen.findViewById(R.id.button_apply);
		assertEquals(screen.getString(R.string.jmessage_chat_already_apply_join), apply.getText().toString());
		assertFalse(apply.isEnabled());
	}

	@Test
	public void groupChatSendsToTheGroupAndShowsAMembersMessage() throws Exception {
		long member = signUp("王五").getProfile().uid;
		ApiClient me = signUp("张三");
		device(me);
		start();

		// the chat of the operator's first group (data.json), as a joined group's row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.bellatro.client.android.jmessage.chat.app.MessageListActivity.class)
				.putExtra("extra_longGroupId", 1L).putExtra("extra_stringGroupName", "机械行业交流群");
		// The group chat is opened by group id 1, the first group of the operator's data.
		Activity chat = open(intent);
		idle();
		((EditText) chat.findViewById(R.id.input_message)).setText("大家好");
		chat.findViewById(R.id.button_sent).performClick();
		idle();
		// Sending goes to the group conversation of the same id, and its latest message is the
		// text just typed.
		assertEquals("大家好", ((TextContent) JMessageClient.getGroupConversation(1L).getLatestMessage().getContent()).getText());

		// another member's message arrives in the group and the open chat adds it
		ListView list = (ListView) chat.findViewById(R.id.list);
		// The row count before arrival is saved, so the assertion below only needs an increase.
		int rows = list.getAdapter().getCount();
		// The other member is identified by their uid times three, like a single chat's sender.
		JMessageClient.receiveGroupMessage(1L, String.valueOf(member * 3), new TextContent("欢迎"));
		idle();
		assertTrue(list.getAdapter().getCount() > rows);
		// The open chat appends the arrived message as its last row.
		ImMessageBean last = (ImMessageBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals("欢迎", last.mMessageContentSpannableString.toString());

		// the group's button opens its settings, whose member cell opens the member list
		((AbstractBaseActivity) chat).getNavigationBarHelper().navRight.performClick();
		// navRight starts the settings screen, and open() builds it from the started intent.
		Activity settings = open(shadowOf(chat).getNextStartedActivity());
		assertEquals(GroupSettingsPageActivity.class, settings.getClass());
		idle();
		// The member cell starts the member list from the settings activity.
		settings.findViewById(R.id.cell_group_member_id).performClick();
		assertEquals(GroupMemberListActivity.class, open(shadowOf(settings).getNextStartedActivity()).getClass());
	}

	/** The rows of an open chat, each text followed by '|'. */
	private static String shown(ListView list) {
		// Starting with '|' puts a bar on both sides of every text. Rows a, b and c give
		// "|a|b|c|", so a search for "|1|" cannot match inside "|10|".
		StringBuilder shown = new StringBuilder("|");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.append(((ImMessageBean) list.getAdapter().getItem(i)).mMessageContentSpannableString).append('|');
		return shown.toString();
	}

	@Test
	public void aGroupChatWith100UnreadShowsTheMutePromptAndItsOlderPageMissesNoMessage() throws Exception {
		long member = signUp("王五").getProfile().uid;
		device(signUp("张三"));
		start();
		// All 120 messages arrive before the chat opens, so more than 100 are unread when it first
		// loads.
		for (int i = 1; i <= 120; i++) JMessageClient.receiveGroupMessage(1L, String.valueOf(member * 3), new TextContent("第" + i + "条"));
		idle();
		Activity chat = open(new Intent(app(), com.bellatro.client.android.jmessage.chat.app.MessageListActivity.class)
				.putExtra("extra_longGroupId", 1L).putExtra("extra_stringGroupName", "机械行业交流群"));
		ListView list = (ListView) chat.findViewById(R.id.list);
		// the newest 20 and the prompt to mute the group; pulling down loads the 20 before them
		waitFor("the newest page", () -> shown(list).contains("|第120条|消息太频繁？点击设置免打扰|"));
		// The count before the pull is saved, so the wait below ends only once older rows were
		// added.
		int rows = list.getAdapter().getCount();
		((com.quadavik.AbstractListActivity) chat).refresh();
		waitFor("the older page", () -> list.getAdapter().getCount() > rows);
		String shown = shown(list);
		// The older page must run from 81 to 100, which meets the first page at 101, so no message
		// falls between the two pages.
		assertTrue(shown, shown.contains("|第81条|") && shown.contains("|第100条|"));
	}

	@Test
	public void aChatOpensForANameWithAnUnbalancedParenthesis() throws Exception {
		long to = signUp("王五").getProfile().uid;
		device(signUp("张三"));
		start();
		// a row of the chat list opens the chat with the row's title, here a nickname ending in a smiley
		Activity chat = open(new Intent(app(), com.bellatro.client.android.jmessage.chat.app.MessageListActivity.class)
				.putExtra("extra_longUid", to).putExtra("extra_stringUName", "Wang:)"));
		TextView title = ((AbstractBaseActivity) chat).getNavigationBarHelper().titleLabel;
		// The title is polled until the name fetched from the other user's profile replaces the
		// passed-in one.
		waitFor("the name from the profile", () -> "王五".equals(title.getText().toString()));
	}

	@Test
	public void chatExchangeButtonsSendPhoneWeChatAndCardRequests() throws Exception {
		ApiClient other = signUp("王五");
		long to = other.getProfile().uid;
		ApiClient me = signUp("张三");
		device(me);
		start();
		// No name extra is given, so the chat works from the uid alone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class).putExtra("extra_uid", to);
		MessageActivityV2 chat = Robolectric.buildActivity(MessageActivityV2.class, intent).setup().get();
		idle();
		Conversation conversation;

		// phone: I have not chosen a phone to show yet, so the phone editor opens (it posts back to send the request)
		chat.findViewById(R.id.phone_exchage_btn).performClick();
		// With no phone chosen, the phone button starts the phone editor instead of sending a
		// request.
		Intent editor = shadowOf((Activity) chat).getNextStartedActivity();
		assertEquals(MeEditorMyPhoneActivity.class.getName(), editor.getComponent().getClassName());
		// The flag asks the editor to post an event when its edit succeeds, which the chat answers
		// by sending the request.
		assertTrue(editor.getBooleanExtra("extra_booleanPostEventBusAtEditOk", false));

		// WeChat: I have no WeChat id yet; the dialog asks for it, the profile keeps it, the request goes out
		chat.findViewById(R.id.wechat_exchage_btn).performClick();
		// The button shows a dialog whose view is the text field for the missing id.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("zhangsan88");
		// Confirming saves the id to the profile and sends the request message, as the next checks
		// show.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		conversation = JMessageClient.getSingleConversation(String.valueOf(to * 3));
		assertEquals(chat.getString(R.string.text_i_want_to_exchange_wechat_with_you),
				((TextContent) conversation.getLatestMessage().getContent()).getText());
		Answer answer = new Answer();
		// Reading the profile through the other user's client shows that the server stored the id,
		// not just the local copy.
		other.getUserProfile(me.getProfile().uid, answer);
		assertTrue(answer.accepted());
		assertEquals("zhangsan88", answer.data.getJSONObject("Result").getJSONObject("Profile").optString("weChat"));

		// card: the greeting dialog's OK sends a friend request that the other user finds among theirs
		chat.findViewById(R.id.card_exchage_btn).performClick();
		// Card exchange asks for a greeting in a dialog, and its positive button sends the
		// request.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		other.loadCardExchangeRequests(0, 50, answer = new Answer());
		assertTrue(answer.accepted());
		// The first entry is checked; this test sends the other user only one request.
		JSONObject request = answer.data.getJSONObject("Result").getJSONArray("ContactsArray").getJSONObject(0);
		assertEquals(me.getProfile().uid, request.getLong("UID"));
	}

	@Test
	public void aChatMessageArrivingInTheBackgroundShowsTheUnreadNotification() throws Exception {
		long from = signUp("王五").getProfile().uid;
		ApiClient me = signUp("张三");
		device(me);
		start();
		// the service MainActivity starts for a signed-in user; then the user leaves the app
		RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(), null);
		// IMPORTANCE_CACHED makes the app's process look like it is in the background, so arriving
		// messages raise a notification.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		// setProcesses replaces the running processes the shadow reports with just this one.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
		// create() then startCommand() with start id 1 runs the service the way MainActivity
		// starts it.
		Robolectric.buildService(MessageCentreService.class).create().startCommand(0, 1);
		idle();

		JMessageClient.receiveSingleMessage(String.valueOf(from * 3), new TextContent("在吗"));
		idle();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The test expects the unread notification under id 5555. A null there fails the test.
		Notification notice = shadowOf(manager).getNotification(5555);
		assertNotNull(notice);
		// The text counts unread messages, so one message gives a count of 1.
		assertEquals("你有1个消息", shadowOf(notice).getContentText().toString());
	}

	@Test
	public void screensNothingOpensOpenByTheirIntents() throws Exception {
		long other = signUp("王五").getProfile().uid;
		ApiClient me = signUp("张三");
		device(me);
		start();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// chat and group are package prefixes, and the group screens live in the group subpackage.
		String chat = "com.bellatro.client.android.jmessage.chat.app.", group = chat + "group.";
		// These screens need a group id, passed as the extra_longGroupId extra.
		String[] byGroup = { group + "InviteGroupMemberListActivity", group + "InviteLocalContactsListActivity", group + "RemoveGroupMemberListActivity",
				group + "EditGroupDescActivity", group + "GroupQRCodeCardActivity" };
		String[] plain = { chat + "ChatListActivity", group + "ApplyUserListActivity", group + "HotGroupsList1Activity",
				group + "HotGroupsList2Activity", group + "HotGroupsList3Activity", group + "HotGroupsList4Activity",
				"com.quadavik.MessageSessionListActivity", "com.quadavik.TrendCommentNoticeActivity",
				"com.quadavik.app.msg.BrowserJMessageImageContentActivity" };
		// The test passes if every screen can be built from its intent without throwing.
		for (String screen : byGroup) open(new Intent().setClassName(app(), screen).putExtra("extra_longGroupId", 1L));
		for (String screen : plain) open(new Intent().setClassName(app(), screen));
		// The chat list screen takes the other user's uid as a long extra.
		open(new Intent().setClassName(app(), chat + "MessageListActivity").putExtra("extra_longUid", other));
		// This chat screen takes the uid under the older extra_uid key.
		open(new Intent().setClassName(app(), "com.quadavik.MessageListActivity").putExtra("extra_uid", other));
		idle();
	}

	@Test
	public void blockingAUserInChatSettingsClosesTheChatOnBothSides() throws Exception {
		ApiClient other = signUp("王五");
		ApiClient me = signUp("张三");
		device(me);
		start();
		// The intent is kept so the same chat can be opened again after blocking.
		Intent toOther = new Intent(app(), MessageActivityV2.class).putExtra("extra_uid", other.getProfile().uid);
		MessageActivityV2 chat = Robolectric.buildActivity(MessageActivityV2.class, toOther).setup().get();
		idle();
		// navRight in the chat starts its settings screen.
		chat.getNavigationBarHelper().navRight.performClick();
		Activity settings = open(shadowOf((Activity) chat).getNextStartedActivity());
		idle();
		// The switch blocks the other user, and the result must reach the server so the other side
		// can see it.
		settings.findViewById(R.id.shield_switch_btn).performClick();
		idle();

		// Reopening rebuilds the chat, which reads the block state again. Four idle passes let
		// that finish.
		chat = Robolectric.buildActivity(MessageActivityV2.class, toOther).setup().get();
		for (int i = 0; i < 4; i++) idle();
		EditText input = (EditText) chat.findViewById(R.id.input_message);
		assertEquals("你已经屏蔽了该用户", input.getHint().toString());
		// While the block holds, the input is disabled as well as hinted.
		assertFalse(input.isEnabled());

		// the blocked user's device: the chat with me is closed for them too
		JMessageClient.reset();
		// On the blocked user's device after the reset, only the server still holds the block.
		device(other);
		chat = Robolectric.buildActivity(MessageActivityV2.class,
				new Intent(app(), MessageActivityV2.class).putExtra("extra_uid", me.getProfile().uid)).setup().get();
		for (int i = 0; i < 4; i++) idle();
		// The blocked side gets the mirror hint, which says that the other user blocked them.
		assertEquals("该用户已经屏蔽了你", ((EditText) chat.findViewById(R.id.input_message)).getHint().toString());
	}
}
