package com.quadavik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import com.quadavik.AbstractListActivity;
import com.quadavik.AbstractUserListActivity;
import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.GroupMainActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MeetingCheckinUserListActivity;
import com.quadavik.MessageListActivity;
import com.quadavik.MyFriendListActivity;
import com.quadavik.MyGroupEmptyStatusActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.R;
import com.quadavik.SearchDemandInnerListActivity;
import com.quadavik.SearchPeopleInnerListActivity;
import com.quadavik.SearchSupplyInnerListActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.SpreadProductUserListActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.bid.MySendBidDetailActivity;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.api.ApiHelper;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

/**
 * Holds shared click listeners for list and profile screens. The activity field is used to pick
 * analytics events and to load per-user preferences, so it must be set before any instance
 * listener fires.
 */
public final class DialogButtonListeners {

    Activity activity;

    /**
     * 关闭对话框
     */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // dismiss() closes the dialog without notifying any OnCancelListener.
            dialog.dismiss();
        }
    };

    /**
     * 取消对话框
     */
    public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel() notifies the dialog's OnCancelListener, if one is set, and then dismisses
            // it.
            dialog.cancel();
        }
    };

    public static boolean sharedFlag = false;

    public String[] items;

    private ApiHelper apiHelper;

    private InputMethodManager inputMethodManager;

    String cachedString = null;

    /**
     * 群组项目点击事件
     */
    public final AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The cast assumes the adapter only holds GroupAdapterBean items. A null item skips
            // all of the handling below.
            GroupAdapterBean itemData = (GroupAdapterBean) parent.getItemAtPosition(position);
            if (itemData != null) {

                // 状态为1转群详情，为0转空群状态
                if (itemData.mState == 1) {
                    Intent intent = new Intent(getContextActivity(), GroupMainActivity.class);
                    intent.putExtra("extra_groupId", itemData.mGroupId);
                    intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean",
                            itemData.mSearchListResultBackStatisticsBean);
                    // Both branches use request code 224, so the result handler cannot tell the
                    // detail screen from the empty-group screen by code alone.
                    launchActivityForResult(intent, 224);

                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "SC_Group_Detail_v1635", "搜人脉_群组_查看群详情");
                } else if (itemData.mState == 0) {
                    Intent intent = new Intent(getContextActivity(), MyGroupEmptyStatusActivity.class);
                    intent.putExtra("extra_groupId", itemData.mGroupId);
                    intent.putExtra("extra_groupName", itemData.mGroupName);
                    intent.putExtra("extra_groupUid", itemData.mUid);
                    intent.putExtra("extra_groupMemberCount", itemData.mMemberCount);

                    intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean",
                            itemData.mSearchListResultBackStatisticsBean);
                    launchActivityForResult(intent, 224);
                }

                // 清除未读信息
                if (getCompanyInfo().getType0Count(itemData.mGroupId) > 0) {
                    getCompanyInfo().setType0Count(itemData.mGroupId, 0);
                }
                // 清除未读消息,即列表显示的消息
                itemData.mMessageNumber = 0;

                // 查看之后刷新列表
                if (getContextActivity() instanceof AbstractListActivity) {

                    ((AbstractListActivity) getContextActivity()).getListView().invalidateViews();

                }

                // Preferences are loaded per user uid. They are saved again only in the fixed-id
                // branches below.
                UserSharedPrefferencesConstant usp = UserSharedPrefferencesConstant.getCurrentConstant(activity,
                        getCurrentUser().uid);

                // 系统群组被查看后不再标记为新
                if (itemData.mGroupId == 10031) {
                    // Each of the ids 10031 to 10036 has its own persisted flag. Any other id
                    // leaves mIsNew and the preferences untouched. A new id in this range needs a
                    // matching flag in UserSharedPrefferencesConstant.
                    itemData.mIsNew = false;
                    usp.__m_group_10031_is_showned = true;
                    usp.saveInstance(activity, getCurrentUser().uid);
                } else if (itemData.mGroupId == 10032) {
                    itemData.mIsNew = false;
                    usp.__m_group_10032_is_showned = true;
                    usp.saveInstance(activity, getCurrentUser().uid);
                } else if (itemData.mGroupId == 10033) {
                    itemData.mIsNew = false;
                    usp.__m_group_10033_is_showned = true;
                    usp.saveInstance(activity, getCurrentUser().uid);
                } else if (itemData.mGroupId == 10034) {
                    itemData.mIsNew = false;
                    usp.__m_group_10034_is_showned = true;
                    usp.saveInstance(activity, getCurrentUser().uid);
                } else if (itemData.mGroupId == 10035) {
                    itemData.mIsNew = false;
                    usp.__m_group_10035_is_showned = true;
                    usp.saveInstance(activity, getCurrentUser().uid);
                } else if (itemData.mGroupId == 10036) {
                    itemData.mIsNew = false;
                    usp.__m_group_10036_is_showned = true;
                    usp.saveInstance(activity, getCurrentUser().uid);
                }
            }

        }
    };

    /**
     * 私信按钮点击事件
     */
    public final View.OnClickListener privateMessageClickListener = new View.OnClickListener() {

        // Matches the exact class name of activity, so a subclass of a listed activity does not
        // match its parent's branch and falls through to the generic event.
        final void trackPrivateLetterClick() {

            String contextActivityClassName = activity.getClass().getName();

            if (AbstractUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "人脉列表中私信按钮点击数");
            } else if (AbstractListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "人脉列表中私信按钮点击数");
            } else if (UserProfileActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "人脉profile中私信按钮点击数");

                // vipLevel above 0 counts as a member. Both events are sent in addition to the
                // profile event above.
                if (getCurrentUser().vipLevel > 0) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberClickSuperMessage", "会员点击超级私信");
                } else {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "NonmemberClickSuperMessage", "非会员点击超级私信");
                }
            } else if (PotentialUserListChooseActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "Sell_PotentialBuyers_Message_v1635",
                        "我要卖_潜在买家_点击私信");
            } else if (MySendBidDetailActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "Buy_BidDetail_Message_v1635",
                        "我要买_竞标详情_点击私信");

                // Both branches send the same event id and differ only in the label text.
                if (getCurrentUser().vipLevel > 0) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "Sell_MyBidDetail_Message_v1635",
                            "我要卖_我的竞标详情_点击超级私信");
                } else {
                    MobclickAgentUtils.onEvent(getContextActivity(), "Sell_MyBidDetail_Message_v1635",
                            "我要卖_我的竞标详情_点击发送私信");
                }
            } else if (SpreadProductUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(),
                        "Sell_ExtensionMembers_Message_v1635", "我要卖_推广用户_点击私信");
            } else if (MyVisitorListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(),
                        "HP_Browsing_Message_v1635", "首页_谁看过我_点击私信");
            } else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "SC_Search_Message_v1635",
                        "搜人脉_人脉搜索_点击私信");
            } else if (MyFriendListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(),
                        "SC_MyContacts_Message_v1635", "搜人脉_我的人脉_点击私信");
            } else if (CityUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "SC_Nearby_Message_v1635",
                        "搜人脉_附近人脉_点击私信");
            } else if (IndustryUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "SC_TradeContacts_Message_v1635",
                        "搜人脉_行业人脉_点击私信");
            } else if (GroupInnerMemberListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "SC_GroupMember_Message_v1635",
                        "搜人脉_群成员_点击私信");
            } else {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "其他私信按钮点击数");
            }

        }

        @Override
        public void onClick(View v) {

            Object uidTag = v.getTag(R.id.tag_user_uid);
            // Defaults to -1 when the view has no uid tag or the tag cannot be read as a number.
            long uid = NumberUtils.getLong(uidTag, -1L);

            Object userNameTag = v.getTag(R.id.tag_uname);
            String unamestring = StringUtils.getString(userNameTag, null);

            Object isFriendTag = v.getTag(R.id.tag_isfriend);
            BooleanUtils.getBoolean(isFriendTag, getCurrentUser().isFriend(uid));

            Object fromTag = v.getTag(R.id.tag_from);
            StringUtils.getString(fromTag, null);

            Object purchaseIdTag = v.getTag(R.id.tag_purchase_id);
            NumberUtils.getInt(purchaseIdTag, -1);

            Object bidIdTag = v.getTag(R.id.tag_bid_id);
            NumberUtils.getInt(bidIdTag, -1);

            // 留痕
            trackPrivateLetterClick();

            // 私信推广商品留言模板消息body
            String jsonStringBrowseProductMsgBody = StringUtils.getString(v.getTag(R.id.tag_json_1), null);
            // Either body stays null when its tag is absent, and the chat screen then receives a
            // null extra.
            String jsonStringBrowseBidInterestMsgBody = StringUtils.getString(v.getTag(R.id.tag_json_2), null);

            // 打开私信聊天页面
            Intent intentPrivateLetter = new Intent(getContextActivity(), MessageActivityV2.class);
            intentPrivateLetter.putExtra("extra_uid", uid);
            intentPrivateLetter.putExtra("extra_uName", unamestring);
            intentPrivateLetter.putExtra("extra_jsonStringBrowseProductMsgBody",
                    jsonStringBrowseProductMsgBody);
            intentPrivateLetter.putExtra("extra_jsonStringBrowseBidInterestMsgBody",
                    jsonStringBrowseBidInterestMsgBody);
            launchActivity(intentPrivateLetter);
        }
    };

    public final View.OnClickListener dynamicItemClickListener = new CardExchangeClickListener(this);

    /**
     * 会员查看点击事件
     */
    public final View.OnClickListener memberCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same exact-name matching as the private message tracking, so subclasses send no
            // event here. MeetingCheckinUserListActivity is only handled in this listener.
            String contextActivityClassName = activity.getClass().getName();

            // 留痕
            if (IndustryUserListActivity.class.getName().equals(contextActivityClassName)) {
                if (getCurrentUser().vipLevel == 0) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberViewClick", "行业内非会员点击会员查看");
                } else {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberViewClick", "行业内会员点击会员查看");
                }
            } else if (CityUserListActivity.class.getName().equals(contextActivityClassName)) {
                if (getCurrentUser().vipLevel == 0) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberViewClick", "城市内非会员点击会员查看");
                } else {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberViewClick", "城市内会员点击会员查看");
                }
            } else if (MeetingCheckinUserListActivity.class.getName().equals(contextActivityClassName)) {
                if (getCurrentUser().vipLevel == 0) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberViewClick", "与会列表内非会员点击会员查看");
                } else {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "MemberViewClick", "与会列表内会员点击会员查看");
                }
            } else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(),
                        "SC_Search_VIPOnly_v1635", "搜人脉_人脉搜索_点击会员查看");
            }

            Object positionTag = v.getTag(R.id.tag_position);
            // Read before the membership check but only used in the member branch, where it is
            // passed on as the list position.
            int position = NumberUtils.getInt(positionTag, -1);

            // A vipLevel of 0 is treated as non-member. Any other value opens the profile
            // directly.
            if (getCurrentUser().vipLevel == 0) {
                AlertDialog showDialog = new AlertDialog.Builder(getContextActivity()).setMessage(R.string.tips_members_check_info)
                        .setPositiveButton(R.string.tips_members_check_info_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                openVipInfo();
                            }
                        }).setNegativeButton(R.string.tips_members_check_info_cancel, cancelListener).show();
                // These are applied after show(), so the dialog can only be closed by its two
                // buttons, not by the back key or a touch outside.
                showDialog.setCancelable(false);
                showDialog.setCanceledOnTouchOutside(false);
            } else {
                Object uidTag = v.getTag(R.id.tag_user_uid);
                long uid = NumberUtils.getLong(uidTag, -1L);
                // Without a uid tag a member's click does nothing.
                if (uid != -1L) {
                    Intent userProfileIntent = new Intent(getContextActivity(), UserProfileActivity.class);
                    userProfileIntent.putExtra("extra_position", position);
                    userProfileIntent.putExtra("extra_uid", uid);
                    // The server id is always -1 from this entry point, unlike
                    // profileClickListener, which passes the tagged value.
                    userProfileIntent.putExtra("extra_serverid", -1L);
                    // Request code 200 lets the caller match the returned result to the position
                    // passed above.
                    launchActivityForResult(userProfileIntent, 200);
                }
            }

        }
    };

    /**
     * 编辑名片点击事件
     */
    public final View.OnClickListener editCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getContextActivity(), BusinessCardEditActivity.class);

            startSlideUp(intent);
        }
    };

    /**
     * 头像点击事件，跳转profile页面
     */
    public final View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            long uid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1L);
            long serverId = NumberUtils.getLong(v.getTag(R.id.tag_user_serverid), -1L);

            // 自己的头像转向个人详情页面
            if (uid != -1L && uid != 0L && uid == getCurrentUser().uid) {
                Intent to = new Intent(getContextActivity(), MeProfileActivity.class);

                launchActivity(to);
            } else {
                // 留痕
                if (activity instanceof ProductDetailActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "Buy_ProductDetail_Userprofile_v1635", "我要买_商品详情_查看用户profile");
                } else if (activity instanceof MessageListActivity || activity instanceof MessageActivityV2) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "HP_MessageDetail_Userprofile_v1635", "首页_私信详情_查看用户profile");
                } else if (activity instanceof SearchDemandInnerListActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "HP_Search_Buyer_Userprofile_v1635", "首页_综合搜索_买家_查看用户profile");
                } else if (activity instanceof SearchSupplyInnerListActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "HP_Search_Seller_Userprofile_v1635", "首页_综合搜索_卖家_查看用户profile");
                } else if (activity instanceof SearchPeopleInnerListActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "HP_Search_Contacts_Userprofile_v1635", "首页_综合搜索_人脉_查看用户profile");
                }

                Intent to = new Intent(getContextActivity(), UserProfileActivity.class);
                // Both extras may be -1 when the view lacks the tags. The profile screen is opened
                // regardless.
                to.putExtra("extra_uid", uid);
                to.putExtra("extra_serverid", serverId);

                launchActivity(to);
            }

        }
    };

    /**
     * 采购私信点击事件
     */
    public final View.OnClickListener purchaseLetterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Object idTag = v.getTag(R.id.tag_id);
            int id = NumberUtils.getInt(idTag, -1);

            Object typeTag = v.getTag(R.id.tag_type);
            int type = NumberUtils.getInt(typeTag, -1);

            Object linkTag = v.getTag(R.id.tag_link);
            NumberUtils.getInt(linkTag, -1);

            Object messageTag = v.getTag(R.id.tag_message);
            int message_id = NumberUtils.getInt(messageTag, -1);

            Object send_timeTag = v.getTag(R.id.tag_data);
            long send_time = NumberUtils.getLong(send_timeTag, -1L);

            // Only type 4 is handled. Other types, including -1 from a missing tag, do nothing and
            // send no event.
            switch (type) {
            case 4: {

                // 留痕
                MobclickAgentUtils.onEvent(getContextActivity(),
                        "PurchaseLetterClick", "采购私信点击查看详情");

                Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
                // The id defaults to -1 when the tag is missing, and that value is passed on as
                // the purchase id.
                intent.putExtra("extra_purchaseId", id);
                // 标记为从消息进入采购详情
                intent.putExtra("extra_messagecomein", true);
                // 传入此条消息id
                intent.putExtra("extra_message_id", message_id);
                // send_time is -1 when the view has no data tag.
                intent.putExtra("extra_send_time", send_time);

                launchActivity(intent);
            }
                break;
            default:
                break;
            }

        }
    };

}
