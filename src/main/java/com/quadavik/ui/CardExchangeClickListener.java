/*
 * Starts a card exchange when a tagged view is clicked, after checking the current user's profile
 * and the target's identifiers. onClick reads the target and its options from the view's tags and
 * logs analytics keyed by the host activity's class. It then builds a CardExchangeCallback that
 * holds this listener, runs the optional start runnable, and sends through the data manager by
 * uid, phone, server id or account. On an accepted result, CardExchangeResultRunnable calls
 * returnToParent, which feeds trackAddPeopleSource to record where the contact was added from.
 */
package com.quadavik.ui;

import android.view.View;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.IndustryProductAllActivity;
import com.quadavik.IndustryRecommendHomeListActivity;
import com.quadavik.IndustryRecommendUserListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.JoinCastListActivity;
import com.quadavik.MyLocalContactsListActivity;
import com.quadavik.MySearchLocalContactsListActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.MyVisitorProductUserListActivity;
import com.quadavik.MyVisitorSDRUserListActivity;
import com.quadavik.PeopleFromLinkedInListActivity;
import com.quadavik.PeopleFromWeiboListActivity;
import com.quadavik.R;
import com.quadavik.SDRPlazaActivity;
import com.quadavik.SearchPeopleInnerListActivity;
import com.quadavik.SearchProductListActivity;
import com.quadavik.SearchSDRListActivity;
import com.quadavik.SupplyBuyRecommendListActivity;
import com.quadavik.SupplyProductRecommendListActivity;
import com.quadavik.SupplySellRecommendListActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.UserTrendCardExchangeListActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.SpreadProductUserListActivity;
import com.quadavik.app.purchase.bid.MyReceiveBidDetailActivity;
import com.quadavik.app.purchase.bid.MySendBidDetailActivity;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ProfileCompletionDialog;

import org.json.JSONArray;

/**
 * “交换名片”的点击触发类
 */
class CardExchangeClickListener implements View.OnClickListener {

    /**
     * Supplies the context and host activities, current user, data manager and handler used here
     * and by the callback classes, which reach it through outer.
     */
    final DialogButtonListeners dialogListeners;

	CardExchangeClickListener(DialogButtonListeners dialogListeners) {
		super();
		this.dialogListeners = dialogListeners;
	}

	/**
	 * Chooses the class name reported as the source of the add. A list activity reports its own
	 * class. UserProfileActivity and every other activity report the parent class name carried in
	 * the launching intent's extra.
	 */
	final void returnToParent() {
		if (dialogListeners.getContextActivity() instanceof AbstractListActivity) {
			trackAddPeopleSource(dialogListeners.getContextActivity().getClass().getName());
		} else if (dialogListeners.getContextActivity() instanceof UserProfileActivity) {
			trackAddPeopleSource(dialogListeners.getContextActivity().getIntent()
					.getStringExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME));
		} else {
			trackAddPeopleSource(dialogListeners.getContextActivity().getIntent()
					.getStringExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME));
		}
	}

	/**
	 * Logs the add-contact analytics for a source class name. A null or empty name logs nothing.
	 */
	void trackAddPeopleSource(String parentActivityClassName) {
		if (!StringUtils.isEmpty(parentActivityClassName)) {
			// "AddPeopleInRecommendation" fires only when the source is one of the two
			// recommendation lists and the current activity is a list still on its first page. It
			// is logged in addition to the "AddPeople" event below.
			if ((parentActivityClassName.equals(IndustryRecommendHomeListActivity.class.getName()) || parentActivityClassName
					.equals(IndustryRecommendUserListActivity.class.getName()))
					&& (dialogListeners.getContextActivity() instanceof AbstractListActivity)
					&& ((AbstractListActivity) dialogListeners.getContextActivity()).isLoadFirstPage()) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeopleInRecommendation");
			}

			// For a non-empty name, exactly one "AddPeople" event is logged, labelled by the first
			// source that matches. Names that match nothing fall through to the final catch-all
			// label. For example, CityUserListActivity logs the nearby label and then stops.
			if (parentActivityClassName.equals(IndustryRecommendHomeListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "注册推荐人脉中添加人脉");
			} else if (parentActivityClassName.equals(CityUserListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "附近人脉中添加人脉");
			} else if (parentActivityClassName.equals(JoinCastListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "最新加入中添加人脉");
			} else if (parentActivityClassName.equals(IndustryUserListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "行业人脉中添加人脉");
			} else if (parentActivityClassName.equals(AdvancedPeopleSearchUserListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "人脉搜索结果中添加人脉");
			} else if (parentActivityClassName.equals(IndustryRecommendUserListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "首页推荐人脉中添加人脉");
			} else if (parentActivityClassName.equals(SupplyBuyRecommendListActivity.class.getName())
					|| parentActivityClassName.equals(SupplySellRecommendListActivity.class.getName())
					|| parentActivityClassName.equals(SupplyProductRecommendListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "供求回推中添加人脉");
			} else if (parentActivityClassName.equals(MyVisitorListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "最近来访中添加人脉");
			} else if (parentActivityClassName.equals(UserTrendCardExchangeListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "好友交换名片中添加人脉");
			} else if (parentActivityClassName.equals(SDRPlazaActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "供求信息中添加人脉");
			} else if (parentActivityClassName.equals(SearchSDRListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "供求搜索结果添加人脉");
			} else if (parentActivityClassName.equals(IndustryProductAllActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "产品黄页中添加人脉");
			} else if (parentActivityClassName.equals(SearchProductListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "产品搜索结果添加人脉");
			} else if (parentActivityClassName.equals(MyLocalContactsListActivity.class.getName())
					|| parentActivityClassName.equals(MySearchLocalContactsListActivity.class.getName())) {
				// The local contacts list and its search share one label.
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "通讯录添加人脉");
			} else if (parentActivityClassName.equals(PeopleFromWeiboListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "微博好友添加人脉");
			} else if (parentActivityClassName.equals(PeopleFromLinkedInListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "LinkedIn好友添加人脉");
			} else if (parentActivityClassName.equals(MyVisitorSDRUserListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "谁看过我的供求添加人脉");
			} else if (parentActivityClassName.equals(MyVisitorProductUserListActivity.class.getName())) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "谁看过我的产品添加人脉");
			} else {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "AddPeople", "其他添加人脉");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Logged on every click from the visitor list, before the profile check, so it also counts
		// clicks that the profile dialog stops.
		if (dialogListeners.getContextActivity() instanceof MyVisitorListActivity) {
			MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "Click_xiaoxi_kanguowo_tianjiarenmai", "消息内谁看过我添加人脉点击");
		}
		// Sending requires a mobile or an email, plus a company name and a job title. If any is
		// missing, the completion dialog is shown and nothing is sent. For example, an empty
		// mobile with an email, company and title all set still proceeds.
		if ((StringUtils.isEmpty(dialogListeners.getCurrentUser().mobile) && StringUtils
				.isEmpty(dialogListeners.getCurrentUser().email)) || StringUtils.isEmpty(dialogListeners.getCurrentUser().companyName)
				|| StringUtils.isEmpty(dialogListeners.getCurrentUser().jobTitle)) {
			ProfileCompletionDialog profileDialog = new ProfileCompletionDialog(dialogListeners.getContextActivity(),
					dialogListeners.getContextActivity().getString(R.string.text_perfect_person_info_can_namecard_card_exchange));
			profileDialog.show();
			return;
		}
		// -1 is the fallback passed to the tag readers and acts as the "no id" value for every
		// later check, including the uid-else-serverId choice.
		long uid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
		long serverId = NumberUtils.getLong(v.getTag(R.id.tag_user_serverid), -1);
		String account = StringUtils.getString(v.getTag(R.id.tag_user_account), null);
		String message = StringUtils.getString(v.getTag(R.id.tag_message), null);
		// Dialogs default to on. A false tag makes the exchange silent: no loading status, no
		// result dialogs, and server tips are shown instead.
		boolean showDialog = BooleanUtils.getBoolean(v.getTag(R.id.tag_notification), true);
		// Callback tags are cast directly to Runnable, so any other object stored under these ids
		// throws ClassCastException.
		Runnable callbackStart = v.getTag(R.id.tag_callback_start) != null ? (Runnable) v.getTag(R.id.tag_callback_start) : null;
		Runnable callbackSuccessful = v.getTag(R.id.tag_callback_successful) != null ? (Runnable) v.getTag(R.id.tag_callback_successful) : null;
		Runnable callbackFailure = v.getTag(R.id.tag_callback_failure) != null ? (Runnable) v.getTag(R.id.tag_callback_failure) : null;
		String mobilePhone = StringUtils.getString(v.getTag(R.id.tag_mobile_phone), null);
		// True when the card is not yet recorded as sent to the target (uid, or serverId when uid
		// is -1). Failure paths later use it to mark the card sent.
		boolean removeContact = !dialogListeners.getCurrentUser().isCardSent(uid != -1 ? uid : serverId);
		int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_purchase_id), -1);
		int bidId = NumberUtils.getInt(v.getTag(R.id.tag_bid_id), -1);

		boolean noEmpty = false;
		// The click is rejected only when uid, serverId and account are all missing. Any one of
		// them is enough to send.
		if (uid == -1 && serverId == -1 && !StringUtils.isNotEmpty(account)) {
			noEmpty = true;
		}

		if (noEmpty) {
			Toast.makeText(dialogListeners.getContextActivity(), dialogListeners.getContextActivity().getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Host analytics use dialogListeners.activity rather than the context activity. At
			// most one event is logged, and unlisted hosts log none.
			String hostClassName = dialogListeners.activity.getClass().getName();
			if (PotentialUserListChooseActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "Sell_PotentialBuyers_Add_v1635",
						"我要卖_潜在买家_点击加为人脉");
			} else if (MySendBidDetailActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "Sell_MyBidDetail_Add_v1635",
						"我要卖_我的竞标详情_点击加为人脉");
			} else if (SpreadProductUserListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "Sell_ExtensionMembers_Add_v1635",
						"我要卖_推广用户_点击加为人脉");
			} else if (MyReceiveBidDetailActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "Buy_BidDetail_Add_v1635",
						"我要买_竞标详情_点击加为人脉");
			} else if (SearchPeopleInnerListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "HP_Search_Contacts_Add_v1635",
						"首页_综合搜索_人脉_点击加为人脉");
			} else if (MyVisitorListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "HP_Browsing_Add_v1635",
						"首页_谁看过我_点击加为人脉");
			} else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "SC_Search_Add_v1635",
						"搜人脉_人脉搜索_点击加为人脉");
			} else if (CityUserListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "SC_Nearby_Add_v1635",
						"搜人脉_附近人脉_点击加为人脉");
			} else if (IndustryUserListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "SC_TradeContacts_Add_v1635",
						"搜人脉_行业人脉_点击加为人脉");
			} else if (GroupInnerMemberListActivity.class.getName().equals(hostClassName)) {
				MobclickAgentUtils.onEvent(dialogListeners.getContextActivity(), "SC_GroupMember_Add_v1635",
						"搜人脉_群成员_点击加为人脉");
			}

			// The callback gets the same ids and removeContact computed here, so the result
			// handling marks the same target.
			CardExchangeCallback callback = new CardExchangeCallback(CardExchangeClickListener.this, showDialog, removeContact, uid, serverId,
					callbackFailure, v, callbackSuccessful);

			// Runs synchronously before any request is issued.
			if (callbackStart != null) {
				callbackStart.run();
			}

			// Priority is uid first, then serverId, then account. For example, uid -1 with
			// serverId 42 and a mobile tag goes by phone, and the message, purchase id and bid id
			// are not sent.
			if (uid != -1) {
				dialogListeners.getDataManager().sendCardToUid(uid, message, purchaseId, bidId, callback);
			} else {
				if (serverId != -1) {
					if (StringUtils.isNotEmpty(mobilePhone)) {
						// The phone route sends a one-element array holding the target's mobile,
						// an empty second array, and the current user's own mobile.
						dialogListeners.getDataManager().sendCardByPhone(new JSONArray().put(mobilePhone), new JSONArray(), dialogListeners.getCurrentUser().mobile,
								callback);
					} else {
						dialogListeners.getDataManager().sendCardToServerId(serverId, message, purchaseId, bidId, callback);
					}
				} else {
					// This check always passes at this point, because a missing account with both
					// ids at -1 was already rejected by the noEmpty test.
					if (StringUtils.isNotEmpty(account)) {
						dialogListeners.getDataManager().sendCardToAccount(account, message, purchaseId, bidId, callback);
					}
				}
			}
		}
	}
}
