package com.quadavik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MeetingCheckinUserListActivity;
import com.quadavik.MessageListActivity;
import com.quadavik.MessageSessionListActivity;
import com.quadavik.MyFriendListActivity;
import com.quadavik.MyLocalContactsListActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.PeopleFromWeiboListActivity;
import com.quadavik.R;
import com.quadavik.SearchPeopleInnerListActivity;
import com.quadavik.SearchProductInnerListActivity;
import com.quadavik.SearchProductListActivity;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.UserFriendsListActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.msg.ChatActivityV2;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.SpreadProductUserListActivity;
import com.quadavik.app.timeline.UserTimelineListActivity;
import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;

/**
 * 列表项与按钮的通用点击监听器
 */
@SuppressWarnings("deprecation")
public final class DialogButtonListeners {

	/** 用户动态列表 */
	public final View.OnClickListener userTimelineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// -1 is the fallback passed in, so a view without a usable uid tag does nothing.
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			if (friendUid != -1) {
				Intent intent = new Intent(getContextActivity(), UserTimelineListActivity.class);
				
				// 对方uid
				intent.putExtra("extra_friendUid", friendUid);
				launchActivity(intent);
			}
		}
	};
	/** 无法查看提示 */
	public final View.OnClickListener cannotLookClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			new AlertDialog.Builder(getContextActivity())//
					.setMessage(R.string.text_can_not_look)//
					.setPositiveButton(R.string.text_ok, dismissListener)//
					.show()//
					.setCanceledOnTouchOutside(false);//
		}
	};
	/**
	 * dismiss() closes the dialog without firing any OnCancelListener.
	 */
	public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	/** 取消 */
	public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	
	/**
	 * This must be set before any listener that reads activity fires: the product, user, contact
	 * and message-session listeners all dereference it.
	 */
	Activity activity;
	 /** 用户人脉列表 */
	public final View.OnClickListener userFriendsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// -1 is the fallback passed in, so a view without a usable uid tag does nothing.
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			if (friendUid != -1) {
				Intent intent = new Intent(getContextActivity(), UserFriendsListActivity.class);
				
				// 对方uid
				intent.putExtra("extra_friendUid", friendUid);
				
				// 人脉标识
				intent.putExtra("extra_friends_flag", 1);
				// Flag 1 is sent along with the uid to UserFriendsListActivity.
				launchActivity(intent);
			}
		}
	};
	public final View.OnClickListener uriClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A missing tag falls back to "", and whitespace-only URIs are trimmed to empty.
			// Neither one launches anything.
			final String uriString = StringUtils.getString(v.getTag(R.id.tag_uri), "").trim();
			if (StringUtils.isNotEmpty(uriString)) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
				// Thrown when no installed app handles ACTION_VIEW for this URI. The click then
				// shows a toast instead of crashing.
				try {
					launchActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 有些手机可能上面没有安装android的地图程序
					Toast.makeText(getContextActivity(),
							getContextActivity().getString(R.string.text_can_not_open_map_with_no_program), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	public final View.OnClickListener meetingCheckinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int meetingId = NumberUtils.getInt(v.getTag(R.id.tag_meeting_id), -1);
			if (meetingId != -1) {
				final Intent intent = new Intent(getContextActivity(), MeetingCheckinUserListActivity.class);
				intent.putExtra("extra_meetingId", meetingId);
				launchActivity(intent);
			}
		}
	};

	public final View.OnClickListener meetingCommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int meetingId = NumberUtils.getInt(v.getTag(R.id.tag_meeting_id), -1);
			// This accepts ids above 0 only, while check-in accepts any id except -1. So a
			// meetingId of 0 opens the check-in list but not the comments.
			if (meetingId > 0) {
				final Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", meetingId);
				intent.putExtra("extra_isMeetingComments", true);
				launchActivity(intent);
			}
		}
	};
	
	public final AdapterView.OnItemClickListener productItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ProductAdapterBean adapterBean = (ProductAdapterBean) parent.getItemAtPosition(position);
			// This branch wins even on the favorites screen. The favorites branch below runs only
			// when mUid is -1, and it sends no friend uid but does send the create time.
			if (adapterBean != null && adapterBean.mId > 0 && adapterBean.mUid != -1) {
				// Matching uses the exact class name, so a subclass of these activities logs no
				// event.
				final String classNamePrefix = activity.getClass().getName();
				if(MyWantSaleActivity.class.getName().equals(classNamePrefix)) {
					MobclickAgentUtils.onEvent(getContextActivity(), "Sell_ProductDetailClick_v1635", "我要卖_查看我的商品详情");
				} else if(SearchProductListActivity.class.getName().equals(classNamePrefix)) {
					MobclickAgentUtils.onEvent(getContextActivity(), "Buy_Search_GoodsDetail_v1635", "我要买_商品搜索_查看商品详情");
				} else if(SearchProductInnerListActivity.class.getName().equals(classNamePrefix)) {
					MobclickAgentUtils.onEvent(getContextActivity(), "HP_Search_Goods_GoodDetail_v1635", "首页_综合搜索_商品_查看商品详情");
				}
				
				// Unlike the branch above, this omits extra_friendUid and adds
				// extra_productCreateTime.
				final Intent intent = new Intent();
				intent.setClass(getContextActivity(), ProductDetailActivity.class);
				
				// 对方uid
				intent.putExtra("extra_friendUid", adapterBean.mUid);
				
				// 产品id
				intent.putExtra("extra_productId", adapterBean.mId);
				
				
				// 产品所属行业联合code
				intent.putExtra("extra_industryUnionCode", adapterBean.mPersonIUCode);
				
				// Forwards the list's search statistics bean to the detail screen.
				intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", adapterBean.mSearchListResultBackStatisticsBean);
				
				// Both product branches use request code 215, so a result cannot tell them apart
				// by code.
				launchActivityForResult(intent, 215);
			} else if(activity.getClass().getName().equals(MyFavoritedProductListActivity.class.getName()) && adapterBean != null && adapterBean.mId > 0) {
				MobclickAgentUtils.onEvent(getContextActivity(), "Buy_MyCollection_GoodsDetail_v1635", "我要买_我的收藏_查看商品详情");
				final Intent intent = new Intent(getContextActivity(), ProductDetailActivity.class);
				
				// 产品id
				intent.putExtra("extra_productId", adapterBean.mId);
				
				// 产品所属行业联合code
				intent.putExtra("extra_industryUnionCode", adapterBean.mPersonIUCode);
				
				// 创建时间
				intent.putExtra("extra_productCreateTime", adapterBean.mCreateTime);
				
				intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", adapterBean.mSearchListResultBackStatisticsBean);
				
				launchActivityForResult(intent, 215);
			}
		}
	};
	
	public final AdapterView.OnItemLongClickListener itemLongClickListener = new UserItemLongClickListener(this);
	
	public final AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
		
		void trackUserProfileClick() {
			final String className = activity.getClass().getName();
			if(PotentialUserListChooseActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "Sell_PotentialBuyers_Userprofile_v1635", "我要卖_潜在买家_查看用户profile");
			} else if(SpreadProductUserListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "Sell_ExtensionMembers_Userprofie_v1635", "我要卖_推广用户_查看用户profile");
			} else if(MyVisitorListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_Browsing_Userprofile_v1635", "首页_谁看过我_查看用户profile");
			} else if(AdvancedPeopleSearchUserListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "SC_Search_Userprofile_v1635", "搜人脉_人脉搜索_查看用户profile");
			} else if(PeopleFromWeiboListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "SC_AddOthers_Werbo_v1635", "搜人脉_添加人脉_点击微博好友");
			} else if(MyFriendListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "SC_MyContacts_Userprofile_v1635", "搜人脉_我的人脉_查看用户profile");
			} else if(CityUserListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "SC_Nearby_Userprofile_v1635", "搜人脉_附近人脉_查看用户profile");
			} else if(IndustryUserListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "SC_TradeContacts_Userprofile_v1635", "搜人脉_行业人脉_查看用户profile");
			} else if(GroupInnerMemberListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "SC_GroupMember_Userprofile_v1635", "搜人脉_群成员_查看用户profile");
			} else if(SearchPeopleInnerListActivity.class.getName().equals(className)) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_Search_Contacts_Userprofile_v1635", "首页_综合搜索_人脉_查看用户profile");
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Object object = parent.getItemAtPosition(position);
			
			UserAdapterBean userAdapterBean = null;
			// A Cursor row is first turned into a bean. If that conversion throws, the exception
			// is logged and the click is ignored.
			if (object != null) {
				if (object instanceof UserAdapterBean) {
					userAdapterBean = (UserAdapterBean) object;
				} else if (object instanceof Cursor) {
					Cursor cursor = (Cursor) object;
					try {
						userAdapterBean = DatabaseHelper.newInstanceFromCursor(UserAdapterBean.class, cursor);
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
			
			if(userAdapterBean != null) {
				// A uid below -1 marks a row that carries a members_check view. If that view's
				// click listener handles the click, no profile opens; without a listener the click
				// falls through to the profile logic below.
				if(userAdapterBean.mUid < -1L) {
					final View membersCheck = view.findViewById(R.id.members_check);
					if(membersCheck != null) {
						if(membersCheck.performClick()) {
							return;
						}
					}
				}
				
				long uid = -1, serverId = -1;
				// The instanceof test always holds for a non-null bean. Only mViewType 0 rows
				// supply ids; any other row leaves both ids at -1 and nothing opens.
				if (userAdapterBean instanceof UserAdapterBean && userAdapterBean.mViewType == 0) {
					final UserAdapterBean myAdapterBean = (UserAdapterBean) userAdapterBean;
					uid = myAdapterBean.mUid;
					serverId = myAdapterBean.mServerId;
				}
				// An id of 0 is treated like a missing id. Either id alone is enough to open a
				// profile, for example uid 0 with serverId 57.
				if (uid == 0)
					uid = -1;
				if (serverId == 0)
					serverId = -1;
				if (uid != -1 || serverId != -1) {
					// Your own uid opens MeProfileActivity without a position or a request code.
					if (uid == getCurrentUser().uid) {
						launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
					} else {
						final Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
						// The adapter's long item id is narrowed to int for this extra.
						intent.putExtra("extra_position", (int) parent.getItemIdAtPosition(position));
						intent.putExtra("extra_uid", uid);
						intent.putExtra("extra_serverid", serverId);
						// Forwards the list's search statistics bean to the profile screen.
						intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", userAdapterBean.mSearchListResultBackStatisticsBean);
						launchActivityForResult(intent, 200);
					}
					// This runs after either launch, so the current user's own profile is also
					// counted.
					trackUserProfileClick();
				}
			}
		}
	};
	
	public final AdapterView.OnItemClickListener cardExchangeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final CardExchangeRequestMessageAdapterBean object = (CardExchangeRequestMessageAdapterBean) parent.getItemAtPosition(position);
			// Only mViewType 0 rows react, and your own card opens MeProfileActivity instead.
			if (object != null && object.mViewType == 0) {
				if (object.mUid == getCurrentUser().uid) {
					startSlide(new Intent(getContextActivity(), MeProfileActivity.class));
					return;
				}
				final Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
				intent.putExtra("extra_position", (int) parent.getItemIdAtPosition(position));
				intent.putExtra("extra_uid", object.mUid);
				
				// Only mTypeOf 0 asks for result 206 and flags a card exchange. Other types open
				// the profile without waiting for a result.
				if(object.mTypeOf == 0) {
					intent.putExtra("extra_cardExchange", true);
					launchActivityForResult(intent, 206);
				} else {
					startSlide(intent);
				}
			}
		}
	};
	
	public final AdapterView.OnItemClickListener contactItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ContactUserAdapterBean adapterBean = (ContactUserAdapterBean) parent.getItemAtPosition(position);
			// Plain address-book contacts, with neither flag set or a uid of 0 or less, are
			// ignored.
			if (adapterBean != null && (adapterBean.mIsRMTFriend || adapterBean.mIsRMTUser) && adapterBean.mUid > 0) {
				if (adapterBean.mUid == getCurrentUser().uid) {
					Intent intent = new Intent(getContextActivity(), MeProfileActivity.class);
					startSlide(intent);
					
					return;
				}
				
				if(MyLocalContactsListActivity.class.getName().equals(activity.getClass().getName())) {
					MobclickAgentUtils.onEvent(getContextActivity(), "SC_MailList_Userprofile_v1635", "搜人脉_通讯录_查看用户profile");
				}
				
				Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
				intent.putExtra("extra_position", (int) parent.getItemIdAtPosition(position));
				
				// 对方uid
				intent.putExtra("extra_uid", adapterBean.mUid);
				
				startSlide(intent);
			}
		}
	};
	
	public final AdapterView.OnItemClickListener messageSessionItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Object object = parent.getItemAtPosition(position);
			MessageSessionAdapterBean adapterBean = null;
			if (object != null) {
				if (object instanceof MessageSessionAdapterBean) {
					adapterBean = (MessageSessionAdapterBean) object;
				} else if (object instanceof Cursor) {
					// A Cursor row is converted the same way as in the user list. If conversion
					// fails, it is logged and nothing opens.
					Cursor cursor = (Cursor) object;
					try {
						adapterBean = DatabaseHelper.newInstanceFromCursor(MessageSessionAdapterBean.class, cursor);
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
			
			if (adapterBean != null) {
				if (activity instanceof MessageSessionListActivity) {
					MobclickAgentUtils.onEvent(getContextActivity(), "HP_Message_MessageDetail_v1635", "首页_私信_查看私信详情");
				}
				// Both list hosts log the same event, but the -54321 topic is left out on
				// ChatActivityV2.
				if (activity instanceof ChatActivityV2 && adapterBean.mTopicId != -54321) {
					MobclickAgentUtils.onEvent(getContextActivity(), "HP_Message_MessageDetail_v1635", "首页_私信_查看私信详情");
				}
				// Topic -54321 opens CommentPraiseSpreadListActivity with no extras, whatever the
				// host is. For other topics, a host that is neither list activity opens nothing.
				if (adapterBean.mTopicId == -54321) {
					final Intent intent = new Intent(getContextActivity(), CommentPraiseSpreadListActivity.class);
					launchActivity(intent);
				} else if (activity instanceof MessageSessionListActivity) {
					final Intent intent = new Intent(getContextActivity(), MessageListActivity.class);
					intent.putExtra("extra_topicId", adapterBean.mTopicId);
					intent.putExtra("extra_uid", adapterBean.mSendUid);
					intent.putExtra("extra_uName", adapterBean.mUName);
					
					launchActivity(intent);
				} else if (activity instanceof ChatActivityV2) {
					final Intent intent = new Intent(getContextActivity(), MessageActivityV2.class);
					intent.putExtra("extra_uid", adapterBean.mSendUid);
					intent.putExtra("extra_uName", adapterBean.mUName);
					
					launchActivity(intent);
				}
			}
		}
	};
	
	public final AdapterView.OnItemClickListener timelineItemClickListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final TimelineAdapterBean adapterBean = (TimelineAdapterBean) parent.getItemAtPosition(position);
			if (adapterBean != null) {
				// The two timeline listeners differ only in the boolean passed here.
				onTimelineItemClick(view, adapterBean, true);
			} 
		}
	};
	
	public final AdapterView.OnItemClickListener timelineItemSecondaryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final TimelineAdapterBean adapterBean = (TimelineAdapterBean) parent.getItemAtPosition(position);
			if (adapterBean != null) {
				// Same call as timelineItemClickListener2, but with false.
				onTimelineItemClick(view, adapterBean, false);
			} 
		}
	};
	
	public final View.OnClickListener finishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes whatever activity getContextActivity returns.
			getContextActivity().finish();
		}
	};
	
}
