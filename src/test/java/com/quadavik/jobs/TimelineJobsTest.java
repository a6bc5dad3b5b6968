/*
 * Drives the contacts' timeline end to end under Robolectric. Each test first prepares users,
 * updates, comments and contact links directly through ApiClient calls, then opens the app's
 * screens, either by walking the start sequence into the dynamics tab or by explicit intents
 * carrying the extras the timeline itself uses. Because loading is asynchronous, the tests poll
 * with idle() until a row or header shows the awaited text. They then check both what the screens
 * draw and what the server returns when asked again. The helpers rows and row read list rows by
 * asking the adapter for fresh views, so nothing depends on the list being laid out on screen.
 */
package com.quadavik.jobs;

import static com.quadavik.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.api.ApiClient;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AppStartTest;
import com.quadavik.AppTestSupport;
import com.quadavik.FriendTrendsListActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MainActivity;
import com.quadavik.PraiseUserListActivity;
import com.quadavik.PublishDailyDynamicActivity;
import com.quadavik.TabView1Activity;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.ViewUserIconActivity;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.timeline.UserNameList;
import com.quadavik.R;
import com.quadavik.WelcomeActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;

import java.io.ByteArrayOutputStream;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The timeline of contacts' news: the feed, a daily update, comments and praise, images.
 * Native graphics: the timeline rows draw the VIP and birthday icons of RGB_565 bitmaps onto ARGB
 * canvases, which Robolectric's legacy bitmaps cannot do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStartTest.ShadowHostedActivity.class, AppStartTest.ShadowHostingActivityGroup.class })
public class TimelineJobsTest {

	// Runs before every test, so each test begins with AppTestSupport's noSdkSandbox setting
	// applied.
	@Before
	public void noSdkSandbox() {
		AppTestSupport.noSdkSandbox();
	}

	/** The texts of a list's rows as its adapter draws them, headers left out. */
	private static String rows(ListView list) {
		// With headers or footers added, the ListView's adapter counts them too, so the loop skips
		// the first getHeaderViewsCount positions and stops before the footers; e.g. 1 header, 20
		// updates and 1 footer give a count of 22 and i runs 1..20.
		ListAdapter adapter = list.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter inflate and bind a new view each time, so the
			// text reflects the current data; each row ends with a "----" line so row boundaries
			// stay visible in assertion messages.
			b.append(texts(adapter.getView(i, null, list))).append("----\n");
		}
		return b.toString();
	}

	/** B is A's contact (A accepted B's card); returns A's client, signed in again. */
	private static ApiClient contacts(ApiClient a, ApiClient b) throws Exception {
		Answer answer = new Answer();
		// B asks first; A then signs in again before replying, and that newer client is the one
		// returned, so callers keep it (as a = contacts(a, b) does).
		b.sendFriendRequest(a.getProfile().uid, "你好", 0, 0, answer);
		assertTrue(answer.accepted());
		a = signIn(a.getProfile().account);
		a.replyCardExchange(b.getProfile().uid, 1, answer = new Answer());
		assertTrue(answer.accepted());
		return a;
	}

	/** The app's start by the signed-in user: Welcome -> upgrade guide -> Main; its first tab, then that tab's dynamics tab. */
	private static ActivityGroup dynamicsTab() throws Exception {
		// Each next() reads the intent the previous screen started, so these steps must run in
		// this order: welcome, then the guide and its start button, then MainActivity.
		Activity guide = open(next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		guide.findViewById(R.id.reg_start_button).performClick();
		MainActivity main = (MainActivity) open(next(guide));
		main.findViewById(R.id.tabbar1).performClick();
		// The tabs are activities hosted through LocalActivityManager, so the tab group is fetched
		// as the manager's current activity rather than found as a view.
		ActivityGroup tab = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		tab.findViewById(R.id.tab3).performClick();
		return tab;
	}

	/** The dynamics feed once it shows that text. */
	private static FriendTimelineListActivity feedShowing(String text) throws Exception {
		// The feed is looked up by its class name, the id under which the tab group started it;
		// this only works after dynamicsTab() has clicked tab3.
		FriendTimelineListActivity feed = (FriendTimelineListActivity) dynamicsTab().getLocalActivityManager()
				.getActivity(FriendTimelineListActivity.class.getName());
		// At most 100 idle passes, with no assertion here: if the text never appears the feed is
		// still returned, and the caller's own checks report the failure with the rows shown.
		for (int i = 0; i < 100 && !rows(feed.getListView()).contains(text); i++) idle();
		return feed;
	}

	/** The row of a list that shows that text, as its adapter draws it. */
	private static View row(ListView list, String text) {
		// Uses the same header/footer bounds as rows() and returns the first matching row. The
		// view is detached, so its children's listeners fire on click, but an item click still
		// needs its position passed separately.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) return row;
		}
		// The message carries every row's text, so a failing lookup shows what the list held
		// instead.
		throw new AssertionError("no row shows " + text + ":\n" + rows(list));
	}

	/** Types into the comment box that the timeline's comment listener opened and sends it. */
	private static void sendInPopup(String text, String hint) throws Exception {
		// Only the most recent popup is read, so this must run right after the click that opened
		// the comment box.
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText input = (EditText) box.findViewById(R.id.input_comment);
		// The hint tells which box opened: the plain comment prompt for a new comment, or "回复"
		// plus a name when replying to a commenter.
		assertEquals(hint, input.getHint().toString());
		input.setText(text);
		box.findViewById(R.id.button_sent).performClick();
		// Ten idle passes with no wait condition; callers confirm the send by asking the server or
		// by polling the screen.
		for (int i = 0; i < 10; i++) idle();
	}

	@Test
	public void contactsUpdatesShowInTheFeedNewestFirstAPageAtATime() throws Exception {
		ApiClient a = signUp("王五");
		ApiClient b = signUp("李四");
		// Publishes 21 updates: index 0 is the oldest marked text, index 20 the newest, and the
		// numbered ones fill the middle.
		for (int i = 0; i <= 20; i++) {
			Answer answer = new Answer();
			b.publishDailyDynamic(i == 0 ? "上午去了展会" : i == 20 ? "下午签了新合同" : "第" + i + "条动态", null, answer);
			assertTrue(answer.accepted());
			// The 2 ms pause keeps any two updates from being published within the same
			// millisecond.
			Thread.sleep(2);
		}
		// The contact link is made after publishing, so the feed must still show updates that were
		// posted before the two became contacts.
		a = contacts(a, b);

		// the first page holds the 20 newest; the list's footer loads the next, older one
		ListView list = feedShowing("下午签了新合同").getListView();
		String shown = rows(list);
		// With 21 updates and 20 newest on a page, the first page holds indexes 1..20, so the
		// oldest (index 0) must be missing.
		assertTrue(shown, shown.contains("李四") && !shown.contains("上午去了展会"));
		// The adapter's last position is the footer; clicking its view asks for the next, older
		// page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		for (int i = 0; i < 100 && !(shown = rows(list)).contains("上午"); i++) idle();
		// The newest text must come before the oldest in the combined rows, which shows the order
		// is newest first across pages.
		assertTrue(shown, shown.indexOf("下午签了新合同") >= 0 && shown.indexOf("下午签了新合同") < shown.indexOf("上午去了展会"));
	}

	@Test
	public void aDailyUpdateIsPublishedFromTheDynamicsTabAndAnEmptyOneIsRefused() throws Exception {
		ApiClient b = signUp("李四");
		ActivityGroup tab = dynamicsTab();
		tab.findViewById(R.id.publish).performClick();
		Activity publish = open(next(tab));
		assertEquals(PublishDailyDynamicActivity.class, publish.getClass());
		TextView send = ((AbstractBaseActivity) publish).getNavigationBarHelper().navRightText;

		// An empty text is refused on the client: a toast appears and nothing is sent, which the
		// one-post count below confirms.
		send.performClick();
		idle();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) publish.findViewById(R.id.text)).setText("今天拜访了三位客户");
		send.performClick();
		// Polls until an AlertDialog, the success dialog, becomes the latest dialog; up to 100
		// idle passes.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("更新成功", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog is what finishes the publish screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(publish.isFinishing());

		Answer answer = new Answer();
		// Page 1 of B's own timeline from the server: exactly one post shows the refused empty
		// attempt stored nothing.
		b.getUserTimeline(b.getProfile().uid, 1, answer);
		assertTrue(answer.accepted());
		JSONArray posts = answer.data.getJSONObject("Result").getJSONArray("UserNewsArray");
		assertEquals(1, posts.length());
		assertTrue(posts.toString(), posts.toString().contains("今天拜访了三位客户"));
		// it was sent without a picture, so its row in the feed (refreshed) shows none
		FriendTimelineListActivity feed = (FriendTimelineListActivity) tab.getLocalActivityManager().getActivity(FriendTimelineListActivity.class.getName());
		feed.loadData(true);
		for (int i = 0; i < 100 && !rows(feed.getListView()).contains("今天拜访了三位客户"); i++) idle();
		// The image view is GONE because the post carried no picture (null was sent).
		assertEquals(View.GONE, row(feed.getListView(), "今天拜访了三位客户").findViewById(R.id.image_content).getVisibility());
	}

	@Test
	public void aContactCommentsAndPraisesFromTheFeedAndTheAuthorRepliesInTheDetail() throws Exception {
		ApiClient a = signUp("王五");
		ApiClient b = signUp("李四");
		Answer answer = new Answer();
		b.publishDailyDynamic("新品发布会圆满结束", null, answer);
		assertTrue(answer.accepted());
		// The post id from the publish answer is reused below to open the detail and to load the
		// stored comments.
		int postId = answer.data.getJSONObject("Result").getInt("id");
		String authorMobile = b.getProfile().account;
		a = contacts(a, b);

		// A, in the feed: the row's comment control opens the comment box; its praise control praises
		ListView list = feedShowing("新品发布会").getListView();
		// The row's tag is its view holder, which exposes the row's comment and praise controls.
		TimelineAdapter.ExtendedTimelineViewHolder holder = (TimelineAdapter.ExtendedTimelineViewHolder) row(list, "新品发布会").getTag();
		holder.commentLayout.performClick();
		sendInPopup("恭喜恭喜", "写评论…");
		holder.praiseLayout.performClick();
		// Praising has no visible wait condition; the praisers' list at the end confirms it
		// reached the server.
		for (int i = 0; i < 10; i++) idle();

		// B opens the update's detail as the timeline opens it: A's comment shows; tapping it opens a reply to A
		b = signIn(authorMobile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendCommentDetailActivity.class);
		intent.putExtra("extra_Id", postId);
		intent.putExtra("extra_UID", b.getProfile().uid);
		TrendCommentDetailActivity detail = (TrendCommentDetailActivity) open(intent);
		ListView comments = detail.getListView();
		// Position 0 is the header that renders the update with its comments; the same view is
		// re-read while polling, so it must refresh in place as comments load.
		View header = comments.getAdapter().getView(0, null, comments);
		for (int i = 0; i < 100 && !texts(header).contains("恭喜恭喜"); i++) idle();
		assertTrue(texts(header), texts(header).contains("王五"));
		TextView comment = null;
		// Keeps the last touchable TextView containing the comment; if none matches, comment stays
		// null and the click throws, failing the test.
		for (View v : header.getTouchables()) if (v instanceof TextView && texts(v).contains("恭喜恭喜")) comment = (TextView) v;
		comment.performClick();
		sendInPopup("谢谢捧场", "回复王五");

		// what the server stored, asked again: B's reply to A, then A's comment, newest first
		b.loadComments(1, 10, postId, "cast", answer = new Answer());
		assertTrue(answer.accepted());
		JSONArray stored = answer.data.getJSONObject("Result").getJSONArray("CommentArray");
		assertEquals(2, stored.length());
		assertEquals("谢谢捧场", stored.getJSONObject(0).getString("content"));
		// rName on the reply is the name of the user it answers.
		assertEquals("王五", stored.getJSONObject(0).getString("rName"));
		assertEquals("恭喜恭喜", stored.getJSONObject(1).getString("content"));

		// the praisers' list, as the praise count's listener opens it
		intent = new Intent(RuntimeEnvironment.getApplication(), PraiseUserListActivity.class);
		// The praisers' screen takes the id as a long under "extra_id", while the detail took an
		// int under "extra_Id".
		intent.putExtra("extra_id", (long) postId);
		intent.putExtra("extra_praiseType", 0);
		AbstractListActivity praisers = (AbstractListActivity) open(intent);
		String shown = "";
		for (int i = 0; i < 100 && !(shown = rows(praisers.getListView())).contains("王五"); i++) idle();
		assertTrue(shown, shown.contains("王五"));
	}

	@Test
	public void aPraisersLineShownShortThenInFullListsEveryName() throws Exception {
		JSONArray praisers = new JSONArray();
		// Thirty praisers with uids 1..30 and numbered names 0..29.
		for (int i = 0; i < 30; i++) praisers.put(new JSONObject().put("uid", i + 1).put("chineseName", "点赞人" + i));
		UserNameList names = new UserNameList(praisers, 30);
		FrameLayout cell = new FrameLayout(RuntimeEnvironment.getApplication());
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		cell.addView(text);
		// Laying the cell out 300 px wide gives the TextView a width, so formatNames has room to
		// measure against.
		cell.layout(0, 0, 300, 40);
		// The short form (false) ends with the total-count suffix for 30 people; the full form
		// (true) must reach the last name, index 29.
		assertTrue(names.formatNames(text, false).toString().endsWith("等30人"));
		assertTrue(text.getText().toString(), names.formatNames(text, true).toString().endsWith("点赞人29"));
	}

	@Test
	public void aLongCommentThreadLoadsItsNextPageInTheDetail() throws Exception {
		ApiClient b = signUp("李四");
		Answer answer = new Answer();
		b.publishDailyDynamic("展会第一天", null, answer);
		assertTrue(answer.accepted());
		int postId = answer.data.getJSONObject("Result").getInt("id");
		// Adds comments 10 through 20, eleven in all: the first page of ten holds 11..20, so 10
		// only arrives with the second page.
		for (int i = 10; i <= 20; i++) {
			b.sendComment(postId, "展会第一天", "第" + i + "条", 0, 0, answer = new Answer());
			assertTrue(answer.accepted());
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendCommentDetailActivity.class);
		intent.putExtra("extra_Id", postId);
		intent.putExtra("extra_UID", b.getProfile().uid);
		ListView comments = ((TrendCommentDetailActivity) open(intent)).getListView();
		View header = comments.getAdapter().getView(0, null, comments);
		for (int i = 0; i < 100 && !texts(header).contains("第11条"); i++) idle();
		// the first page holds the ten newest; the list's footer loads the oldest
		ListAdapter rows = comments.getAdapter();
		// The last adapter position is the footer; its click loads the older page, and the header
		// then shows comment 10.
		rows.getView(rows.getCount() - 1, null, comments).performClick();
		for (int i = 0; i < 100 && !texts(header).contains("第10条"); i++) idle();
		assertTrue(texts(header), texts(header).contains("第10条"));
	}

	/** A picture as a phone's camera would give it (JPEG). */
	private static byte[] jpeg(int width, int height) {
		// A solid blue ARGB image saved as JPEG at quality 90; only its size matters, so tests
		// tell pictures apart by width.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The picture an image view shows (the loader fades it in over the placeholder), or null. */
	private static Bitmap shown(ImageView image) {
		Drawable d = image.getDrawable();
		// While loading, the view holds a LayerDrawable whose top layer is the loaded picture;
		// anything that is not a BitmapDrawable yields null, which callers poll on.
		if (d instanceof LayerDrawable) d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void aContactsPictureAndAvatarOpenFullSizeFromTheFeed() throws Exception {
		ApiClient a = signUp("王五");
		ApiClient b = signUp("李四");
		Answer answer = new Answer();
		// The avatar is 60 px wide and the post picture 80 px, so each width check proves which
		// image was loaded.
		b.uploadUserPhoto(jpeg(60, 60), answer);
		assertTrue(answer.accepted());
		b.publishDailyDynamic("展台的照片", jpeg(80, 40), answer = new Answer());
		assertTrue(answer.accepted());
		a = contacts(a, b);

		// the update's picture opens the image viewer, which loads it from the image host
		FriendTimelineListActivity feed = feedShowing("展台的照片");
		ListView list = feed.getListView();
		View row = row(list, "展台的照片");
		row.findViewById(R.id.image_content).performClick();
		Intent intent = next(feed);
		assertEquals(LookImageActivity.class.getName(), intent.getComponent().getClassName());
		Activity viewer = open(intent);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		// The pager's child at the current index is the shown page; its tag_bitmap stays null
		// until the picture is loaded.
		View photo = pager.getChildAt(pager.getCurrentItem());
		for (int i = 0; i < 100 && photo.getTag(R.id.tag_bitmap) == null; i++) idle();
		assertEquals(80, ((Bitmap) photo.getTag(R.id.tag_bitmap)).getWidth());

		// a tap on the row opens the author's profile, whose avatar opens full-size
		int position = list.getHeaderViewsCount();
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Activity profile = open(next(feed));
		// Twenty idle passes, with no wait condition, give the profile time to load before its
		// avatar is tapped.
		for (int i = 0; i < 20; i++) idle();
		profile.findViewById(R.id.user_icon).performClick();
		intent = next(profile);
		assertEquals(ViewUserIconActivity.class.getName(), intent.getComponent().getClassName());
		Activity icon = open(intent);
		ImageView image = (ImageView) icon.findViewById(R.id.image);
		for (int i = 0; i < 100 && shown(image) == null; i++) idle();
		assertEquals("李四", ((AbstractBaseActivity) icon).getNavigationBarHelper().titleLabel.getText().toString().trim());
		// Width 60 is the uploaded avatar, not the 80-wide post picture.
		assertEquals(60, shown(image).getWidth());
	}

	@Test
	public void theOtherVersionsFeedsOpenByTheirIntentAndShowTheContactsUpdate() throws Exception {
		ApiClient a = signUp("王五");
		ApiClient b = signUp("李四");
		Answer answer = new Answer();
		b.publishDailyDynamic("老版本也能看到", null, answer);
		assertTrue(answer.accepted());
		// The returned client is not kept; the screens below are opened by intent after
		// dynamicsTab() has run the start sequence.
		contacts(a, b);
		dynamicsTab();

		for (Class<?> screen : new Class<?>[] { FriendTrendsListActivity.class, IndustryTimelineActivity.class }) {
			AbstractListActivity feed = (AbstractListActivity) open(new Intent(RuntimeEnvironment.getApplication(), screen));
			String shown = "";
			// Waits for the update's text, but the assertion then checks for the author's name,
			// and its message names the screen.
			for (int i = 0; i < 100 && !(shown = rows(feed.getListView())).contains("老版本也能看到"); i++) idle();
			assertTrue(screen.getSimpleName() + ":\n" + shown, shown.contains("李四"));
		}
		// TabView1Activity must open as itself when started by its intent.
		assertEquals(TabView1Activity.class, open(new Intent(RuntimeEnvironment.getApplication(), TabView1Activity.class)).getClass());
	}
}
