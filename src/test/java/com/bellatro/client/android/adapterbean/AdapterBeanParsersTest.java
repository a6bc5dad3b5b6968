/*
 * Runs under Robolectric with a plain Application, so parsers that take a Context get a real one.
 * Each test feeds one bean class a JSON sample written inline in lenient form, with unquoted keys
 * and single-quoted strings, which the org.json constructors accept. It then asserts how the JSON
 * keys map onto bean fields, including where the names differ (uid to mUID, inviteStatus to
 * _mInviteToGroupAgree, a reply's uName to userName). The tests share no state beyond the context.
 */
package com.bellatro.client.android.adapterbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bellatro.client.android.adapterbean.timeline.TimelineBannerAdapterBeanNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each list bean parses a sample answer into the fields its row shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterBeanParsersTest {

	/**
	 * One application context, shared by the parsers that need a Context.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bidListKeepsBidderPriceAndPictures() throws Exception {
		JSONArray bids = new JSONArray("[{id:7,purchaseId:3,productId:9,uid:42,UName:'王五',company:'甲厂',contactTel:'138',"
				+ "productName:'钢管',brand:'B',bidPrice:12.5,unit:'吨',city:'上海',description:'现货',supportType:1,"
				+ "picList:['http://s1.cdn.example/a.jpg','http://s1.cdn.example/b.jpg']}]");
		// Only the first parsed bean is read; the JSON keys id, purchaseId, uid and bidPrice are
		// expected in mId, mPurchaseId, mUID and mBidPrice.
		BidAdapterBean bid = BidAdapterBean.parseList(context, bids, 1).get(0);
		assertEquals(7, bid.mId);
		assertEquals(3, bid.mPurchaseId);
		assertEquals(42L, bid.mUID);
		assertEquals("王五", bid.mUName);
		assertEquals("钢管", bid.mProductName);
		// The price is a double, so it is compared within a delta of 0.001.
		assertEquals(12.5, bid.mBidPrice, 0.001);
		assertEquals("吨", bid.mUnit);
		assertEquals("138", bid.mContactTel);
		assertEquals(1, bid.mSupportType);
		// Both picture URLs are kept, giving a list of size 2.
		assertEquals(2, bid.mPicList.size());
	}

	@Test
	public void notifyListKeepsCommentsAndPraisesButNotMeetingInvites() throws Exception {
		// Of the three notices, the first (notifyType 1, typeOf 2) should become a comment entry
		// and the second (notifyType 2) a praise entry, while the third (notifyType 1, typeOf 1)
		// is expected to be dropped, giving 2 entries.
		JSONArray notices = new JSONArray("[{notifyType:1,data:{id:1,UID:5,UName:'甲',typeOf:2,content:'好'}},"
				+ "{notifyType:2,data:{id:2,UID:6,UName:'乙',type:1,castId:88,content:'话题',createTime:1000}},"
				+ "{notifyType:1,data:{id:3,UID:7,typeOf:1,content:'邀请'}}]");
		// Copying into an ArrayList gives indexed access whatever collection type createList
		// returns.
		List<CPSAdapterBean> list = new ArrayList<CPSAdapterBean>(CPSAdapterBean.createList(context, notices, true));
		assertEquals(2, list.size());
		assertEquals("好", list.get(0).mCommentAdapterBean.mComment);
		// A comment entry carries no praise bean.
		assertNull(list.get(0).mPraiseAdapterBean);
		PraiseAdapterBean praise = list.get(1).mPraiseAdapterBean;
		assertEquals("乙", praise.mUName);
		assertEquals(1, praise.type);
		assertEquals(88L, praise.castId);
	}

	@Test
	public void sysNoticeKeepsKindAndInvitationState() throws Exception {
		JSONArray notices = new JSONArray("[{sendTime:200,viewType:6,kind:'group',groupId:12,owner:9,sysTime:150,"
				+ "text:'邀请你加入',inviteStatus:0},{sendTime:100,kind:'user',uid:5,text:'新朋友'}]");
		// Entries keep their input order: the first is the group invitation with viewType 6, and
		// the second is the user notice with no viewType.
		List<SysNotifyMessageAdapterBean> list = SysNotifyMessageAdapterBean.fromJSONArray(context, notices);
		SysNotifyMessageAdapterBean invite = list.get(0);
		assertEquals(6, invite.mViewType);
		assertTrue(invite.mIsGroup);
		assertEquals(12, invite.mGroupId);
		assertEquals(9L, invite.mOwner);
		// The invitation's inviteStatus 0 lands in _mInviteToGroupAgree.
		assertEquals(0, invite._mInviteToGroupAgree);
		assertTrue(list.get(1).mIsUser);
		// kind 'user' sets mIsUser and leaves mIsGroup false; kind 'group' does the reverse.
		assertFalse(list.get(1).mIsGroup);
		assertEquals(5L, list.get(1).mUid);
	}

	@Test
	public void groupEventFillsCheckinSlotsAndDateFields() throws Exception {
		// 2026-03-05 is a Thursday.
		long time = new java.util.GregorianCalendar(2026, 2, 5, 18, 0).getTimeInMillis();
		// The calendar month argument is zero-based, so 2 is March, and the bean is expected to
		// keep the same zero-based 2 in mEventTimeMonth. The time is built in the default time
		// zone, so the date fields match the local calendar.
		GroupEventAdapterBean event = new GroupEventAdapterBean(new JSONObject("{id:4,groupId:2,name:'聚会',address:'路1号',"
				+ "eventTime:" + time + ",memberCount:2,memberList:'5,6',checkinList:[{uid:5,avatar:'a'},{uid:6}]}"));
		// The two check-ins fill slots 0 and 1 in list order, and the unused slot 2 holds -1.
		assertEquals(5L, event.mCheckinUid0);
		assertEquals(6L, event.mCheckinUid1);
		assertEquals(-1L, event.mCheckinUid2);
		assertEquals(2, event.mEventTimeMonth);
		assertEquals(5, event.mEventTimeDate);
		assertEquals(4, event.mEventTimeDay);
		// toUpdateJson writes back the id and the exact eventTime in milliseconds that were
		// parsed.
		JSONObject update = event.toUpdateJson();
		assertEquals(4, update.getInt("id"));
		assertEquals(time, update.getLong("eventTime"));
	}

	@Test
	public void topicCommentsKeepTheirReplies() throws Exception {
		JSONArray comments = new JSONArray("[{id:1,uid:5,uName:'甲',content:'顶',hasReply:1,"
				+ "reply:[{id:9,commentId:1,uid:6,uName:'乙',content:'同意'}]}]");
		// Replies come from the nested reply array, and a reply's uName is stored in userName, not
		// uName.
		GroupTopicCommentAdapterBean comment = GroupTopicCommentAdapterBean.fromJsonArray(comments).get(0);
		assertEquals("甲", comment.uName);
		assertEquals(1, comment.hasReply);
		assertEquals("乙", comment.mReplies.get(0).userName);
		assertEquals("同意", comment.mReplies.get(0).content);
	}

	@Test
	public void newsAndBannersKeepTheirLinks() throws Exception {
		IndustryNewsAdapterBean news = IndustryNewsAdapterBean.parseList(
				new JSONArray("[{id:3,webSitId:8,articleName:'行情',siteName:'网',publishTime:'03-05'}]")).get(0);
		assertEquals(3, news.id);
		assertEquals(8, news.webSitId);
		assertEquals("行情", news.articleName);
		// The sample has no viewType key, and the bean is expected to report 0.
		assertEquals(0, news.viewType);

		List<TimelineBannerAdapterBeanNew> banners = TimelineBannerAdapterBeanNew.parseList(new JSONArray(
				"[{position:1,width:640,height:200,items:[{imageUrl:'http://s1.cdn.example/b.jpg',linkUrl:'http://x.example/?a=1'}]}]"));
		assertEquals(1, banners.get(0).mPosition);
		assertEquals(640, banners.get(0).mWidth);
		// The link URL is only checked for presence, while the image URL is compared exactly.
		assertNotNull(banners.get(0).mItems.get(0).linkUrl);
		assertEquals("http://s1.cdn.example/b.jpg", banners.get(0).mItems.get(0).imageUrl);
	}
}
