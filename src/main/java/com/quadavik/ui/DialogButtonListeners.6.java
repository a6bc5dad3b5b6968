package com.quadavik.ui;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.quadavik.AddContacts2Activity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.CompanyProfileDetailActivity;
import com.quadavik.FriendTrendsListActivity;
import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.MoreTrendMeetingListActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.TabView2Activity;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.UserTrendCardExchangeListActivity;
import com.quadavik.VisitingCardListActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.news.WebNewsActivity;
import org.json.JSONObject;

/**
 * 通用对话框按钮监听器
 */
public final class DialogButtonListeners {

	/**
	 * 点击，取消对话框
	 */
	public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		// dismiss() closes the dialog without calling its OnCancelListener.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 点击，取消
	 */
	public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		// cancel() also calls the dialog's OnCancelListener, if one is set.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	public final View.OnClickListener viewClickListener = new ViewClickListener(this);

	/**
	 * 打开名片编辑
	 */
	public final View.OnClickListener editBusinessCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(DialogButtonListeners.this.getContextActivity(), BusinessCardEditActivity.class);
			DialogButtonListeners.this.openActivity(intent);
		}
	};

	/**
	 * 当前Activity
	 */
	Activity activity;

	/**
	 * 时间线条目点击
	 * 
	 * @param view
	 * @param bean 被点击的条目
	 * @param fromAvatar 是否点击的头像
	 * @see #launchActivity(Intent)
	 * @see #getContextActivity()
	 */
	public final void onTimelineItemClick(View view, final TimelineAdapterBean bean, final boolean fromAvatar) {
		// Cases that end in break fall through to the common tail after the switch, which opens
		// the user's profile for avatar taps or the trend detail otherwise; cases that return
		// handle the click themselves, and unlisted view types (4, 14, 16–18, 23) do nothing.
		switch (bean.mViewType) {
		
		
		case 0: {
			// Tapping one's own entry opens the own profile screen instead of the public user
			// profile.
			if (bean.updatePersonalInfo.uid == getCurrentUser().uid) {
				this.launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}
			Intent intent = new Intent(this.getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.updatePersonalInfo.uid);
			this.launchActivity(intent);
			return;
		}
		case 1: {
			if (bean.buildRelationship.uid == getCurrentUser().uid) {
				this.launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}

			Intent intent = new Intent(this.getContextActivity(), UserTrendCardExchangeListActivity.class);
			intent.putExtra(UserTrendCardExchangeListActivity.contactIdKey, bean.buildRelationship.uid);
			intent.putExtra(UserTrendCardExchangeListActivity.userMemberValueKey, bean.buildRelationship.memberValue);
			intent.putExtra(UserTrendCardExchangeListActivity.userNameKey, bean.buildRelationship.name);
			intent.putExtra(UserTrendCardExchangeListActivity.textLineInfoKey, bean.mHtmlTextInfo);
			intent.putExtra(UserTrendCardExchangeListActivity.idArrayKey, bean.buildRelationship.ids);
			this.launchActivity(intent);
			return;
		}
		/**
		 * 已参与会议
		 */
		case 2: {
			Intent intent = new Intent(getContextActivity(), MoreTrendMeetingListActivity.class);
			// Type 0 lists meetings the user signed in to; case 3 passes 1 for collected meetings.
			intent.putExtra("extra_type", 0);
			intent.putExtra("extra_uid", bean.mettingSignin.uid);
			intent.putExtra("extra_uName", bean.mettingSignin.name);
			intent.putIntegerArrayListExtra("extra_ids", bean.mettingSignin.ids);
			launchActivity(intent);
			return;
		}
		case 3: {
			Intent intent = new Intent(getContextActivity(), MoreTrendMeetingListActivity.class);
			intent.putExtra("extra_type", 1);
			intent.putExtra("extra_uid", bean.mettingCollect.uid);
			intent.putExtra("extra_uName", bean.mettingCollect.name);
			intent.putIntegerArrayListExtra("extra_ids", bean.mettingCollect.ids);
			launchActivity(intent);
			return;
		}
		case 5: {
			Intent intent = new Intent(getContextActivity(), MeetingProfileActivity.class);
			intent.putExtra("extra_meetingId", bean.mettingEvaluation.meetingId);
			// Opens the meeting with its comment list shown first.
			intent.putExtra("extra_isQuickOpenComments", true);
			launchActivity(intent);
			return;
		}
		case 6: {
			if (bean.bindWeibo.uid == getCurrentUser().uid) {
				launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}
			Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.bindWeibo.uid);
			launchActivity(intent);
			return;
		}
		case 7: {

			// 需要升级时先弹出升级提示，之后再执行跳转
			if (UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(activity, new Runnable() {
				
				@Override
				public void run() {
					if (fromAvatar) //
					{
						if (bean.getUser().uid == getCurrentUser().uid) {
							Intent intent = new Intent(getContextActivity(), MeProfileActivity.class);
							launchActivity(intent);
						} else {
							Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
							intent.putExtra("extra_uid", Long.valueOf(bean.getUser().uid));
							launchActivity(intent);
						}
					} else {
						Intent intent = new Intent(activity, TrendCommentDetailActivity.class);
						intent.putExtra("extra_Id", bean.mId);
						intent.putExtra("extra_UID", bean.getUser().uid);
						// Within case 7 this holds, so extra_Id is written twice and mNewsId
						// replaces mId.
						if (bean.mViewType == 7) {
							intent.putExtra("extra_Id", bean.mNewsId);
							intent.putExtra("extra_isSDRComments", true);
						}
						launchActivity(intent);
					}
				}
			})) {
				// A true result means the upgrade prompt was shown and the Runnable carries the
				// navigation, so returning here keeps it from opening twice; on false, the break
				// reaches the common tail, which does the same navigation.
				return;
			}
			if (bean.mViewType == 7 && !fromAvatar) {
				// Logged only when no upgrade prompt was shown, and only for taps on the item
				// body, never on the avatar.
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_DealDetail_v1635","首页_人脉动态_查看买卖聘动态详情");
			}
			break;
		}
		case 8: {
			if (bean.mViewType == 8 && !fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_DynamicDetail_v1635","首页_人脉动态_查看每日动态详情");
			}
			break;
		}
		case 9: {
			if (bean.commentsDynamicTo == null) {
				return;
			}
			switch (bean.commentsDynamicTo.commentType) {
			case 0: {
				// Comment types 0 and 2 open the same trend detail by dynamicId.
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", bean.commentsDynamicTo.dynamicId);
				launchActivity(intent);
			}
				return;
			case 1: {
				Intent intent = new Intent(getContextActivity(), MeetingProfileActivity.class);
				// Meeting comments use the item's own mId as the meeting id, not
				// commentsDynamicTo.dynamicId.
				intent.putExtra("extra_meetingId", bean.mId);
				intent.putExtra("extra_isQuickOpenComments", true);
				launchActivity(intent);
			}
				return;
			case 2: {
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", bean.commentsDynamicTo.dynamicId);
				launchActivity(intent);
			}
				return;
			case 3: {
				Intent intent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
				intent.putExtra("extra_groupTopicId", bean.mId);
				intent.putExtra("extra_activity_name", true);
				launchActivity(intent);
			}
				return;
			case 4: {
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				// -1 stands in for the trend id; the detail screen gets the UID and the SDR flag
				// instead.
				intent.putExtra("extra_Id", -1);
				intent.putExtra("extra_UID", bean.commentsDynamicTo.dynamicUid);
				intent.putExtra("extra_isSDRComments", true);
				launchActivity(intent);
			}
				return;
			default:
				return;
			}
		}
		case 10: {
			// The event is skipped for avatar taps; navigation still goes through the common tail.
			if (bean.mViewType == 10 && !fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_GoodsDetail_v1635","首页_人脉动态_查看商品动态详情");
			}
			break;
		}
		case 11: {

			if (bean.shareArticle == null) {
				return;
			}
			Intent intent6 = new Intent(getContextActivity(), WebNewsActivity.class);

			intent6.putExtra("extra_industyId", bean.shareArticle.industryId);

			// The site and plate ids are always 0 for shared articles.
			intent6.putExtra("extra_siteId", 0);

			intent6.putExtra("extra_plateId", 0);

			intent6.putExtra("extra_newsId", bean.shareArticle.newsId);

			launchActivity(intent6);
			return;
		}
		case 12: {
			if (bean.bindQQ.uid == getCurrentUser().uid) {
				launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}
			Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.bindQQ.uid);
			launchActivity(intent);
			return;
		}
		case 13: {
			if (bean.certified.uid == getCurrentUser().uid) {
				launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}
			Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.certified.uid);
			launchActivity(intent);
			return;
		}
		case 15: {
			// Counted only for group trends of dynamicType 2 tapped on the body; the common tail
			// still runs for every group trend.
			if (bean.mViewType == 15 && bean.groupDynamic.dynamicType == 2 && !fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_TopicDetail_v1635","首页_人脉动态_查看商品动态详情");
			}
			break;
		}
		case 19: {
			boolean isFriendTrends = activity instanceof FriendTrendsListActivity;

			int tabIndex;
			// With no recommend object, the person recommendation tab (0) is used.
			if (bean != null && bean.mRecommendFriendsObject != null) {
				tabIndex = bean.mRecommendFriendsObject.recommendType;
			} else {
				tabIndex = 0;
			}

			Intent intent7 = new Intent(getContextActivity(), TabView2Activity.class);
			// recommendType 0, 1 and 2 select tabs 4, 2 and 3; any other value starts
			// TabView2Activity with no extra_tabbarIndex.
			if (tabIndex == 0) {
				intent7.putExtra("extra_tabbarIndex", 4);
				/**
				 * 人脉推荐
				 */
				if (isFriendTrends) {
					MobclickAgentUtils.onEvent(getContextActivity(), "ClickFeedPersonRecommend", "点击首页人脉推荐");
					// The cast holds only because isFriendTrends was checked. The loader's first
					// response is passed as text, or an empty JSON object's text when it has none,
					// so the receiver always gets parseable JSON.
					JSONObject firstRecommendResponseJson = ((FriendTrendsListActivity) activity).recommendLoader.responseJson;
					intent7.putExtra("extra_firstRecommendResponseJson",JSONUtils.isNotEmpty(firstRecommendResponseJson)?firstRecommendResponseJson.toString():JSONUtils.EMPTY_JSONOBJECT.toString());
				}
			} else if (tabIndex == 1) {
				/**
				 * 同行推荐
				 */
				intent7.putExtra("extra_tabbarIndex", 2);
				if (isFriendTrends) {
					MobclickAgentUtils.onEvent(getContextActivity(), "ClickFeedIndustryRecommend", "点击首页同行推荐");
					JSONObject firstIndustryResponseJson = ((FriendTrendsListActivity) activity).industryRecommendLoader.responseJson;
					intent7.putExtra("extra_firstIndustryResponseJson",JSONUtils.isNotEmpty(firstIndustryResponseJson)?firstIndustryResponseJson.toString():JSONUtils.EMPTY_JSONOBJECT.toString());
				}
			} else if (tabIndex == 2) {
				/**
				 * 同城推荐
				 */
				intent7.putExtra("extra_tabbarIndex", 3);
				if (isFriendTrends) {
					MobclickAgentUtils.onEvent(getContextActivity(), "ClickFeedCityRecommend", "点击首页同城推荐");
					JSONObject firstCityResponseJson = ((FriendTrendsListActivity) activity).cityRecommendLoader.responseJson;
					intent7.putExtra("extra_firstCityResponseJson", JSONUtils.isNotEmpty(firstCityResponseJson)?firstCityResponseJson.toString():JSONUtils.EMPTY_JSONOBJECT.toString());
				}
			}
			// Started directly on the context activity, not through launchActivity like the other
			// cases.
			getContextActivity().startActivity(intent7);
			return;
		}
		case 20: {
			
			MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_AddContactsDetail_v1635", "首页_人脉动态_查看交换名片动态详情");
			
			Intent intentStore = new Intent(getContextActivity(), VisitingCardListActivity.class);
			// The id list is passed as its toString() text, and the count comes from events, not
			// eventIds.
			intentStore.putExtra("extra_eventIDList", bean.exBusinessCards.eventIds.toString());
			intentStore.putExtra("extra_eventNUMList", bean.exBusinessCards.events.size());
			
			launchActivity(intentStore);

			return;
		}
		case 21: {

			if (bean.praiseDynamic == null) {
				return;
			}

			switch (bean.praiseDynamic.praiseType) {
			case 0: {// 用户点赞
				Intent intent8 = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				// praisedId is narrowed to int here and for topics, but passed unconverted as
				// extra_UID for supply and demand praise.
				intent8.putExtra("extra_Id", (int) bean.praiseDynamic.praisedId);
				launchActivity(intent8);
				return;
			}
			case 1: { // 话题点赞
				Intent intent9 = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
				intent9.putExtra("extra_groupTopicId", (int) bean.praiseDynamic.praisedId);
				intent9.putExtra("extra_activity_name", true);
				launchActivity(intent9);
				return;
			}
			case 2: {// 供求点赞
				Intent intent10 = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent10.putExtra("extra_Id", -1);
				intent10.putExtra("extra_UID", bean.praiseDynamic.praisedId);
				intent10.putExtra("extra_isSDRComments", true);
				launchActivity(intent10);
				return;
			}
			default:
				return;
			}
		}
		
		case 22: {

			if (bean.companyCertification == null) {
				return;
			}

			Intent intent10 = new Intent(getContextActivity(), CompanyProfileDetailActivity.class);
			intent10.putExtra("extra_companyId", bean.companyCertification.companyId);
			launchActivity(intent10);
			return;
		}
		
		case 24: {
			if (bean.seniorMember.uid == getCurrentUser().uid) {
				launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}
			Intent intent = new Intent(this.getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.seniorMember.uid);
			this.launchActivity(intent);
			return;
		}
		
		case 25: {
			// Recorded before the URL check, so taps on items without a URL are still counted.
			MobclickAgentUtils.onEvent(getContextActivity(), "FinanceDynamicClick","金融贷款动态点击数");
			if (bean.promotionDynamic == null || !StringUtils.isNotEmpty(bean.promotionDynamic.url)) {
				return;
			}
			StringBuilder sb = new StringBuilder(bean.promotionDynamic.url);
			int index = bean.promotionDynamic.url.lastIndexOf("?");
			if (index > 0) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			// The @SNID, @ACTF and @CU markers are appended literally; the open id is concatenated
			// unencoded, and a null id becomes the text "null".
			sb.append("_SNID=@SNID").append("&").append("_ActF=@ACTF").append("&").append("_CU=@CU").append("&").append("weChatOpenId="+getCurrentUser().weChatOpenId);
			String url = sb.toString().trim();
			
			Intent intent11 = new Intent(this.getContextActivity(), RMTToolsActivity.class);
			intent11.putExtra("extra_url", url);
			intent11.putExtra("extra_labelTitle", this.getContextActivity().getString(R.string.text_loading_t));
			this.launchActivity(intent11);
			return;
		}
		case 26: {
			// Only sendType 3 opens the invite screen; other send types consume the click without
			// navigating.
			if (bean.sendMembers.sendType == 3) {
				Intent intent11 = new Intent(this.getContextActivity(), AddContacts2Activity.class);
				intent11.putExtra("type", "send");
				this.launchActivity(intent11);
				MobclickAgentUtils.onEvent(getContextActivity(), "InviteafriendtogetmembersClick","邀请好友获得会员点击");
			}
			return;
		}
		
		case 27: {
			Intent intentMyCollectTraffic = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
			intentMyCollectTraffic.putExtra("extra_Id", bean.mId);
			intentMyCollectTraffic.putExtra("extra_UID", bean.inviteFriendDynamicTo.uid);
			launchActivity(intentMyCollectTraffic);
			return;
		}
		case 28: {
			// 绑定微信
			if (!bean.bindWechat.ids.contains(Integer.valueOf(5))) {
				return;
			}
			if (bean.bindWechat.uid == getCurrentUser().uid) {
				Intent intent6 = new Intent(getContextActivity(), MeProfileActivity.class);
				launchActivity(intent6);
				return;
			}
			Intent intent6 = new Intent(getContextActivity(), UserProfileActivity.class);
			intent6.putExtra("extra_uid", bean.bindWechat.uid);
			launchActivity(intent6);
			return;
		}
		case 29:
		case 30:
		case 31:
		case 36: {
			if (!fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_DiffusionDetail_v1635","首页_人脉动态_查看扩散的动态");
			}
			break;
		}
		case 32: {
			Intent intent6 = new Intent(getContextActivity(), ProductDetailActivity.class);
			intent6.putExtra("extra_productId", bean.shareProduct.productId);
			intent6.putExtra("extra_friendUid", bean.shareProduct.friendUid);
			intent6.putExtra("extra_industryUnionCode", bean.shareProduct.industryUnionCode);
			launchActivity(intent6);
			return;
		}
		case 33:
			// No event is logged; the common tail handles navigation.
			break;
		case 34: {
				// A null purchase bean makes the click do nothing.
				if (bean.mPurchaseAdapterBean != null) {
					Intent intent7 = new Intent(getContextActivity(), PurchaseDetailActivity.class);
					intent7.putExtra("extra_purchaseId", bean.mPurchaseAdapterBean.mId);
					launchActivity(intent7);

				}
			return;
		}
		case 35: {

			if (bean.releaseProductDynamic != null) {
				Intent intent7 = new Intent(getContextActivity(), ProductDetailActivity.class);
				intent7.putExtra("extra_productId", bean.releaseProductDynamic.productId);
				intent7.putExtra("extra_friendUid", bean.releaseProductDynamic.uid);
				this.launchActivity(intent7);
			}

			return;
		}
	
	// Unknown view types ignore the click and never reach the common tail.
	default:
		return;
	}

		// 其余类型：点击头像打开用户资料，否则打开动态详情
		if (fromAvatar) {
			// Same own-profile rule as the per-type cases.
			if (bean.getUser().uid == getCurrentUser().uid) {
				launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
			} else {
				Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
				intent.putExtra("extra_uid", Long.valueOf(bean.getUser().uid));
				launchActivity(intent);
			}
		} else {
			Intent intent = new Intent(activity, TrendCommentDetailActivity.class);
			intent.putExtra("extra_Id", bean.mId);
			intent.putExtra("extra_UID", bean.getUser().uid);
			// Mirrors the case 7 Runnable, so both paths open the same SDR comment detail.
			if (bean.mViewType == 7) {
				intent.putExtra("extra_Id", bean.mNewsId);
				intent.putExtra("extra_isSDRComments", true);
			}
			launchActivity(intent);
		}
	}
	}
