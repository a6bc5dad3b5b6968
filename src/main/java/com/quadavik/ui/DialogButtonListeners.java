/*
 * Collects the view, item and dialog listeners, plus helper routines, that many screens share.
 * Most listeners read ids and names from view tags or from the clicked adapter item, log an
 * analytics event picked from the host activity's class, and open the matching screen. Two
 * activities are held: activity starts screens and receives their results, while contextActivity,
 * which falls back to activity, supplies the Context for intents, dialogs and toasts. User state
 * is read through getCurrentUser from the ApiClient singleton. Network callbacks reach the UI by
 * posting to mainHandler, which is also where the single progress dialog in dataManager is created
 * and dismissed.
 */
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
import com.quadavik.app.reg.ActiveEmailAcountActivity;
import com.quadavik.app.reg.Index2Activity;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;
import android.provider.MediaStore;
import android.view.WindowManager;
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
import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;
import com.quadavik.MessageSessionListActivity;
import com.quadavik.MyLocalContactsListActivity;
import com.quadavik.PeopleFromWeiboListActivity;
import com.quadavik.SearchProductInnerListActivity;
import com.quadavik.SearchProductListActivity;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.UserFriendsListActivity;
import com.quadavik.app.msg.ChatActivityV2;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.timeline.UserTimelineListActivity;
import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView.OnItemClickListener;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.CompanyProfileDetailActivity;
import com.quadavik.IndustryProductAllActivity;
import com.quadavik.InviteFriendsToMyGroupActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.RecommentMainActivity;
import com.quadavik.SDRPlazaActivity;
import com.quadavik.TabView2Activity;
import com.quadavik.TradeActivity;
import com.quadavik.UserProductsListActivity;
import com.quadavik.UserSignatureNewsListActivity;
import com.quadavik.ViewUserIconActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.purchase.PurchaseBatchListActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.PurchaseSearchResultListActivity;
import com.quadavik.app.timeline.IndustryPurchaseTimeLineActivity;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.entity.constant.AppH5Constant;
import com.quadavik.FeedbackActivity;
import com.quadavik.GroupEventDetailActivity;
import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.PraiseUserListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryQuotedPriceTimeLineActivity;
import com.quadavik.app.timeline.SiteNewsTimeLineActivity;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.core.ClientCore;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.pojos.GroupRoleType;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.bellatro.client.android.view.ScrollerNumberPicker;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import com.quadavik.AddContacts2Activity;
import com.quadavik.FriendTrendsListActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.MoreTrendMeetingListActivity;
import com.quadavik.RMTToolsActivity;
import com.quadavik.UserTrendCardExchangeListActivity;
import com.quadavik.VisitingCardListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.ProfileCompletionDialog;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONException;
import android.os.Bundle;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.mywantbuy.AbstractBaseFragmentActivity;
import com.bellatro.client.android.api.EventRoleMap;
import com.bellatro.client.android.dialog.SimpleProgressDialog;
import com.bellatro.client.android.dialog.VipOpenDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.message.JMessageSessions;
import com.bellatro.client.android.message.MessageCounter;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.quadavik.ui.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import com.bellatro.client.android.image.CacheFileNames;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Build one instance per screen. Every non-static listener field is an inner object bound to that
 * instance, so attaching one to a view routes the view's clicks through this instance's activity,
 * contextActivity and helpers. Static members, such as the dialog listeners and the bind* helpers,
 * need no instance.
 */
@SuppressWarnings("deprecation")
public final class DialogButtonListeners {
	
	/**
	 * Host screen that starts other screens and receives their results. Many listeners choose
	 * analytics labels by comparing activity.getClass().getName() with equals, so only the exact
	 * class matches. A subclass of a listed activity takes the fallback branch or none, unlike the
	 * instanceof checks used in some listeners.
	 */
	Activity activity;

    /**
     * 关闭对话框
     */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        // Shared static instance. dismiss() closes the dialog without notifying any
        // OnCancelListener, which is how it differs from cancelListener.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * 取消对话框
     */
    public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel() notifies the dialog's OnCancelListener, if one is set, before dismissing.
            // Screens that react to cancellation therefore see this button as a cancel.
            dialog.cancel();
        }
    };

    public static boolean sharedFlag = false;

    /**
     * Set by showUnitPicker from the unit string array and read by getItem, so getItem works only
     * after showUnitPicker has run. The dialog's which index and this array stay aligned because
     * both come from the same resource.
     */
    public String[] items;

    private ApiHelper apiHelper;

    /**
     * Fetched lazily from activity by getInputMethodManager and reused for the life of this
     * object.
     */
    private InputMethodManager inputMethodManager;

    String cachedString = null;

    /**
     * 群组项目点击事件
     */
    public final AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItemAtPosition accounts for list header rows, unlike indexing the adapter
            // directly. The cast requires the adapter to hold GroupAdapterBean items and throws
            // ClassCastException for anything else.
            GroupAdapterBean itemData = (GroupAdapterBean) parent.getItemAtPosition(position);
            if (itemData != null) {

                // 状态为1转群详情，为0转空群状态
                if (itemData.mState == 1) {
                    // Both states open their screen with request code 224, so the host gets the
                    // same result code either way. The search-list statistics bean is forwarded
                    // unchanged.
                    Intent intent = new Intent(getContextActivity(), GroupMainActivity.class);
                    intent.putExtra("extra_groupId", itemData.mGroupId);
                    intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN,
                            itemData.mSearchListResultBackStatisticsBean);
                    launchActivityForResult(intent, 224);

                    MobclickAgentUtils.onEvent(getContextActivity(),
                            "SC_Group_Detail_v1635", "搜人脉_群组_查看群详情");
                } else if (itemData.mState == 0) {
                    Intent intent = new Intent(getContextActivity(), MyGroupEmptyStatusActivity.class);
                    intent.putExtra("extra_groupId", itemData.mGroupId);
                    intent.putExtra("extra_groupName", itemData.mGroupName);
                    intent.putExtra("extra_groupUid", itemData.mUid);
                    intent.putExtra("extra_groupMemberCount", itemData.mMemberCount);

                    intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN,
                            itemData.mSearchListResultBackStatisticsBean);
                    launchActivityForResult(intent, 224);
                }

                // 清除未读信息
                if (getMessageCentre().getGroupMessageCount(itemData.mGroupId) > 0) {
                    getMessageCentre().setGroupMessageCount(itemData.mGroupId, 0);
                }
                // 清除未读消息,即列表显示的消息
                itemData.mMessageNumber = 0;

                // 查看之后刷新列表
                if (getContextActivity() instanceof AbstractListActivity) {

                    ((AbstractListActivity) getContextActivity()).getListView().invalidateViews();

                }

                // The preference object is loaded and saved under the current uid, so the shown
                // flags are kept per account.
                UserSharedPrefferencesConstant usp = UserSharedPrefferencesConstant.getCurrentConstant(activity,
                        getCurrentUser().uid);

                // 系统群组被查看后不再标记为新
                if (itemData.mGroupId == 10031) {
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

        // Logs exactly one base event for the host, chosen by exact class-name equality. Any
        // unlisted host, including subclasses, falls to the final PrivateLetter label. The
        // UserProfileActivity and MySendBidDetailActivity branches log a second event split on the
        // current user's vipLevel.
        final void trackPrivateLetterClick() {

            String contextActivityClassName = activity.getClass().getName();

            if (AbstractUserListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "人脉列表中私信按钮点击数");
            } else if (AbstractListActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "人脉列表中私信按钮点击数");
            } else if (UserProfileActivity.class.getName().equals(contextActivityClassName)) {
                MobclickAgentUtils.onEvent(getContextActivity(), "PrivateLetter", "人脉profile中私信按钮点击数");

                // A vipLevel above zero counts as a member. Zero or a negative level is logged
                // under the non-member label.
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

                // Member and non-member clicks share the event id here and differ only in the
                // label text.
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

            // Absent or unparseable tags fall back to -1 for the uid and null for the name. No
            // check follows, so the chat screen receives those values as they are.
            Object uidTag = v.getTag(R.id.tag_user_uid);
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
            // Both JSON bodies stay raw strings, or null when their tag is unset, and are
            // forwarded to the chat screen without parsing.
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

    /**
     * Handled by CardExchangeClickListener, which is constructed with this instance.
     */
    public final View.OnClickListener dynamicItemClickListener = new CardExchangeClickListener(this);

    /**
     * 会员查看点击事件
     */
    public final View.OnClickListener memberCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Labels depend on the exact host class and on whether vipLevel is zero. The
            // AdvancedPeopleSearchUserListActivity branch logs one event without that split, and
            // other hosts log nothing.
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

            // Defaults to -1 when the tag is missing. It is used only on the member path, as
            // extra_position.
            Object positionTag = v.getTag(R.id.tag_position);
            int position = NumberUtils.getInt(positionTag, -1);

            // A vipLevel of exactly zero gets the membership prompt. Any other value, negative
            // included, goes straight to the profile. The prompt's positive button opens the VIP
            // page and the negative one cancels.
            if (getCurrentUser().vipLevel == 0) {
                AlertDialog showDialog = new AlertDialog.Builder(getContextActivity()).setMessage(R.string.tips_members_check_info)
                        .setPositiveButton(R.string.tips_members_check_info_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                openVipInfo();
                            }
                        }).setNegativeButton(R.string.tips_members_check_info_cancel, cancelListener).show();
                // Called on the dialog returned by show(). Back and outside taps are ignored, so
                // only the two buttons close the prompt.
                showDialog.setCancelable(false);
                showDialog.setCanceledOnTouchOutside(false);
            } else {
                Object uidTag = v.getTag(R.id.tag_user_uid);
                long uid = NumberUtils.getLong(uidTag, -1L);
                // A missing uid tag makes the member path do nothing. serverid is passed as -1,
                // the same not-set value this class uses when a tag is missing.
                if (uid != -1L) {
                    Intent userProfileIntent = new Intent(getContextActivity(), UserProfileActivity.class);
                    userProfileIntent.putExtra("extra_position", position);
                    userProfileIntent.putExtra("extra_uid", uid);
                    userProfileIntent.putExtra("extra_serverid", -1L);
                    // Request code 200 is also used by userItemClickListener, so a host cannot
                    // tell the two launches apart by code.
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

            // startSlideUp acts only when activity extends AbstractBaseActivity or
            // AbstractBaseFragmentActivity. For any other host this click opens nothing.
            startSlideUp(intent);
        }
    };

    /**
     * 头像点击事件，跳转profile页面
     */
    public final View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both ids default to -1 when their tag is missing or unparseable. serverId is
            // forwarded only to the other-user profile.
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

            // Tag values default to -1. A type of -1, from a missing tag, falls to the default
            // branch like any other unhandled type.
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

            // Only type 4 does anything; every other type ignores the click.
            switch (type) {
            case 4: {

                // 留痕
                MobclickAgentUtils.onEvent(getContextActivity(),
                        "PurchaseLetterClick", "采购私信点击查看详情");

                Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", id);
                // 标记为从消息进入采购详情
                intent.putExtra("extra_messagecomein", true);
                // 传入此条消息id
                intent.putExtra("extra_message_id", message_id);
                // send_time is -1 when tag_data is missing or not a number.
                intent.putExtra("extra_send_time", send_time);

                launchActivity(intent);
            }
                break;
            default:
                break;
            }

        }
    };

	/** 用户动态列表 */
	public final View.OnClickListener userTimelineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only -1, the missing-tag default, is filtered out. A 0 or any other value still
			// opens the timeline screen.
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
			// setCanceledOnTouchOutside(false) applies to the dialog returned by show(), so
			// outside taps are ignored while Back still closes it.
			new AlertDialog.Builder(getContextActivity())//
					.setMessage(R.string.text_can_not_look)//
					.setPositiveButton(R.string.text_ok, dismissListener)//
					.show()//
					.setCanceledOnTouchOutside(false);//
		}
	};
	 /** 用户人脉列表 */
	public final View.OnClickListener userFriendsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			if (friendUid != -1) {
				// friendsListListener opens the same screen with extra_friends_flag set to 2
				// instead of 1.
				Intent intent = new Intent(getContextActivity(), UserFriendsListActivity.class);
				
				// 对方uid
				intent.putExtra("extra_friendUid", friendUid);
				
				// 人脉标识
				intent.putExtra("extra_friends_flag", 1);
				launchActivity(intent);
			}
		}
	};
	public final View.OnClickListener uriClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A missing tag becomes an empty string before trim(), so no null reaches it.
			// Whitespace-only tags trim to empty and are ignored.
			final String uriString = StringUtils.getString(v.getTag(R.id.tag_uri), "").trim();
			if (StringUtils.isNotEmpty(uriString)) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
				// startActivity throws ActivityNotFoundException when no installed app handles the
				// URI. The catch shows a toast instead of letting the click crash the screen.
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
			// Any id except -1 passes here, whereas meetingCommentClickListener below accepts only
			// positive ids.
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
			// Ignores 0 and every negative id, not just the -1 default.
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
			// The main branch requires a positive product id and an owner uid other than -1.
			final ProductAdapterBean adapterBean = (ProductAdapterBean) parent.getItemAtPosition(position);
			if (adapterBean != null && adapterBean.mId > 0 && adapterBean.mUid != -1) {
				// Despite its name, classNamePrefix holds the full class name, and the checks use
				// exact equality.
				final String classNamePrefix = activity.getClass().getName();
				if(MyWantSaleActivity.class.getName().equals(classNamePrefix)) {
					MobclickAgentUtils.onEvent(getContextActivity(), "Sell_ProductDetailClick_v1635", "我要卖_查看我的商品详情");
				} else if(SearchProductListActivity.class.getName().equals(classNamePrefix)) {
					MobclickAgentUtils.onEvent(getContextActivity(), "Buy_Search_GoodsDetail_v1635", "我要买_商品搜索_查看商品详情");
				} else if(SearchProductInnerListActivity.class.getName().equals(classNamePrefix)) {
					MobclickAgentUtils.onEvent(getContextActivity(), "HP_Search_Goods_GoodDetail_v1635", "首页_综合搜索_商品_查看商品详情");
				}
				
				final Intent intent = new Intent();
				intent.setClass(getContextActivity(), ProductDetailActivity.class);
				
				// 对方uid
				intent.putExtra("extra_friendUid", adapterBean.mUid);
				
				// 产品id
				intent.putExtra("extra_productId", adapterBean.mId);
				
				
				// 产品所属行业联合code
				intent.putExtra("extra_industryUnionCode", adapterBean.mPersonIUCode);
				
				intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, adapterBean.mSearchListResultBackStatisticsBean);
				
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
				
				intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, adapterBean.mSearchListResultBackStatisticsBean);
				
				launchActivityForResult(intent, 215);
			}
		}
	};
	
	/**
	 * Handled by UserItemLongClickListener, which is constructed with this instance.
	 */
	public final AdapterView.OnItemLongClickListener itemLongClickListener = new UserItemLongClickListener(this);
	
	public final AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
		
		// Maps the exact host class to one profile-view event; unlisted hosts log nothing.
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
			// Rows may be beans or cursor rows. DatabaseHelper rebuilds a cursor row into a
			// UserAdapterBean. If that throws, the error is only logged and the bean stays null,
			// so the click does nothing.
			final Object object = parent.getItemAtPosition(position);
			
			UserAdapterBean userAdapterBean = null;
			if (object != null) {
				if (object instanceof UserAdapterBean) {
					userAdapterBean = (UserAdapterBean) object;
				} else if (object instanceof Cursor) {
					Cursor cursor = (Cursor) object;
					try {
						userAdapterBean = (UserAdapterBean) DatabaseHelper.newInstanceFromCursor(UserAdapterBean.class, cursor);
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
			
			if(userAdapterBean != null) {
				// For a uid below -1, the row's members_check view, if present, takes the click.
				// performClick returns true only when a click listener ran, and then this handler
				// stops. If no listener is set, handling continues with that negative uid.
				if(userAdapterBean.mUid < -1L) {
					final View membersCheck = view.findViewById(R.id.members_check);
					if(membersCheck != null) {
						if(membersCheck.performClick()) {
							return;
						}
					}
				}
				
				long uid = -1, serverId = -1;
				// Only rows with mViewType 0 supply ids. Other view types keep both ids at -1 and
				// are ignored by the check below.
				if (userAdapterBean instanceof UserAdapterBean && userAdapterBean.mViewType == 0) {
					final UserAdapterBean myAdapterBean = (UserAdapterBean) userAdapterBean;
					uid = myAdapterBean.mUid;
					serverId = myAdapterBean.mServerId;
				}
				// Zero is folded into -1 so that one sentinel marks a missing id.
				if (uid == 0)
					uid = -1;
				if (serverId == 0)
					serverId = -1;
				// Either id is enough. For example, uid 0 with serverId 55 becomes uid -1 with
				// serverId 55 and still opens the profile, while uid 0 with serverId 0 does
				// nothing.
				if (uid != -1 || serverId != -1) {
					// A row for the signed-in user opens MeProfileActivity with a plain launch.
					// Other rows expect result 200.
					if (uid == getCurrentUser().uid) {
						launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
					} else {
						final Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
						// extra_position is the adapter's item id for that row cast to int, not
						// the position argument.
						intent.putExtra("extra_position", (int) parent.getItemIdAtPosition(position));
						intent.putExtra("extra_uid", uid);
						intent.putExtra("extra_serverid", serverId);
						intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, userAdapterBean.mSearchListResultBackStatisticsBean);
						launchActivityForResult(intent, 200);
					}
					// Logged after the launch, on both the self and other-user paths, and only
					// when some id was present.
					trackUserProfileClick();
				}
			}
		}
	};
	
	public final AdapterView.OnItemClickListener cardExchangeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows with mViewType 0 react; other rows and null items are ignored.
			final CardExchangeRequestMessageAdapterBean object = (CardExchangeRequestMessageAdapterBean) parent.getItemAtPosition(position);
			if (object != null && object.mViewType == 0) {
				if (object.mUid == getCurrentUser().uid) {
					// startSlide does nothing when activity extends neither base activity class,
					// so in such a host this click has no effect.
					startSlide(new Intent(getContextActivity(), MeProfileActivity.class));
					return;
				}
				final Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
				intent.putExtra("extra_position", (int) parent.getItemIdAtPosition(position));
				intent.putExtra("extra_uid", object.mUid);
				
				// mTypeOf 0 adds extra_cardExchange and waits for result 206. Any other value
				// opens the profile with a slide and no result.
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
			// Only rows with mIsRMTFriend or mIsRMTUser set and a positive uid react; other
			// contacts are ignored.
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
			// Same bean-or-cursor handling as userItemClickListener: a failed cursor conversion is
			// logged and the click is dropped.
			final Object object = parent.getItemAtPosition(position);
			MessageSessionAdapterBean adapterBean = null;
			if (object != null) {
				if (object instanceof MessageSessionAdapterBean) {
					adapterBean = (MessageSessionAdapterBean) object;
				} else if (object instanceof Cursor) {
					Cursor cursor = (Cursor) object;
					try {
						adapterBean = (MessageSessionAdapterBean) DatabaseHelper.newInstanceFromCursor(MessageSessionAdapterBean.class, cursor);
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
			
			if (adapterBean != null) {
				// Two checks can log the same event: any row in MessageSessionListActivity, and
				// rows other than the special topic in ChatActivityV2.
				if (activity instanceof MessageSessionListActivity) {
					MobclickAgentUtils.onEvent(getContextActivity(), "HP_Message_MessageDetail_v1635", "首页_私信_查看私信详情");
				}
				if (activity instanceof ChatActivityV2 && adapterBean.mTopicId != MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) {
					MobclickAgentUtils.onEvent(getContextActivity(), "HP_Message_MessageDetail_v1635", "首页_私信_查看私信详情");
				}
				// The special topic id is tested first, so that row opens
				// CommentPraiseSpreadListActivity from any host. Other rows open a screen chosen
				// by the host. A host that is neither listed activity opens nothing.
				if (adapterBean.mTopicId == MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) {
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
	
	public final AdapterView.OnItemClickListener timelineItemAvatarClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Avatar taps and body taps share onTimelineItemClick. This listener passes fromAvatar
			// true, which makes the tail of that method open a profile rather than the detail.
			final TimelineAdapterBean adapterBean = (TimelineAdapterBean) parent.getItemAtPosition(position);
			if (adapterBean != null) {
				onTimelineItemClick(view, adapterBean, true);
			} 
		}
	};
	
	public final AdapterView.OnItemClickListener timelineItemBodyClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final TimelineAdapterBean adapterBean = (TimelineAdapterBean) parent.getItemAtPosition(position);
			if (adapterBean != null) {
				// Same call as timelineItemAvatarClickListener, but with false.
				onTimelineItemClick(view, adapterBean, false);
			} 
		}
	};
	
	public final View.OnClickListener finishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishes the container, which differs from activity when the constructor was given a
			// separate contextActivity.
			getContextActivity().finish();
		}
	};

	// 通讯录---好友管理点击事件
	public final android.view.View.OnClickListener friendsListListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// 好友管理点击事件
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			if(friendUid != -1){//只拦截不合法的uid
				Intent intent = new Intent(getContextActivity(), UserFriendsListActivity.class);
				intent.putExtra("extra_friendUid", friendUid);
				// The only difference between this launch and the one in userFriendsClickListener
				// is the flag: 2 here, 1 there.
				intent.putExtra("extra_friends_flag", 2);
				launchActivity(intent);
			}
		}
	};
	// 通讯录---个性动态点击事件
	public final android.view.View.OnClickListener signatureNewsListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// 个性动态点击事件
			long userUId = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			if(userUId != -1){
				Intent intent = new Intent(getContextActivity(),UserSignatureNewsListActivity.class);
				intent.putExtra("extra_friendUid", userUId);
				launchActivity(intent);
			}
		}
	};
	// 发邮件监听
	public final android.view.View.OnClickListener emailListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String email = StringUtils.getString(v.getTag(R.id.tag_email),"").trim();
			
			// The tag is trimmed and checked first, so a missing or blank tag opens nothing and
			// logs nothing.
			if(StringUtils.isNotEmpty(email)){
				// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail.
				Uri uri = Uri.parse("mailto:"+email);
				Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
				// Any exception from the launch becomes a toast. The UserProfileActivity analytics
				// event below is still logged either way.
				try {
					launchActivity(intent);
				} catch(Exception e){
					Toast.makeText(getContextActivity(), R.string.text_can_not_open_email, Toast.LENGTH_SHORT).show();
				}
				//如果是他人档案中的统计
				if(getContextActivity().getClass().getName().equals(UserProfileActivity.class.getName()))
					MobclickAgentUtils.onEvent(getContextActivity(), "MailMember", "会员查看邮箱点击");
			}
			
			
		}
	};
	
	
	// 打电话监听
	public final android.view.View.OnClickListener callListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String tel = StringUtils.getString(v.getTag(R.id.tag_tel),"").trim();
			
			// dialPhone ignores an empty number, yet the UserProfileActivity event below is logged
			// even then.
			dialPhone(tel);
			
			//如果是他人档案中的统计
			if(getContextActivity().getClass().getName().equals(UserProfileActivity.class.getName()))
				MobclickAgentUtils.onEvent(getContextActivity(), "CallMember", "会员查看电话点击");
		}
	};
	
	//打开网络链接
	public final OnClickListener linkListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = StringUtils.getString(v.getTag(R.id.tag_link),"").trim();
			String stringPostData = StringUtils.getString(v.getTag(R.id.tag_data),null);
			boolean isShowBottomView = BooleanUtils.getBoolean(v.getTag(R.id.tag_boolean), false);//是否要显示底部视图
			
			// A missing or blank link opens nothing. The post data stays null when tag_data is
			// unset and is passed through unchanged.
			if(StringUtils.isNotEmpty(url)){
				//较验url是否合证
				if(url.startsWith("http://") == false && url.startsWith("https://") == false){
					url = "http://"+url;
				}
				
				Intent intent = new Intent(getContextActivity(), WebContentActivity.class);
				intent.putExtra("extra_url", url);
				
				intent.putExtra("extra_stringPostData", stringPostData);
				
				intent.putExtra("extra_botoom_view_show", isShowBottomView);  
				
				// Started on contextActivity directly, not through launchActivity, so the
				// container owns this launch.
				getContextActivity().startActivity(intent);
			}
		}
	};
	
	//查看图片
	public final OnClickListener imageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A missing tag is sent as an empty string; no emptiness check is made before the
			// viewer opens.
			String imageUrl = StringUtils.getString(v.getTag(R.id.tag_uri),"").trim();
			
			Intent intent = new Intent(getContextActivity(),LookImageActivity.class);
			intent.putExtra("extra_imageUrl",imageUrl);
			getContextActivity().startActivity(intent);
		}
	};
	
	// 查看他人的产品列表
	public final android.view.View.OnClickListener userProductsListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// The uid is -1 and the name empty when their tags are missing, and both are forwarded
			// without checks. Request code 221 is shared with myProductsListener.
			long uid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			String name = StringUtils.getString(v.getTag(R.id.tag_uname),"").trim();
			
			Intent intent = new Intent(getContextActivity(), UserProductsListActivity.class);
			intent.putExtra("extra_userUid", uid);
			intent.putExtra("extra_userName", name);
			
			launchActivityForResult(intent, 221);

			//如果是他人档案中的统计
			if(getContextActivity().getClass().getName().equals(UserProfileActivity.class.getName()))
				MobclickAgentUtils.onEvent(getContextActivity(), "otherShopProductClicks", "他人档案中他的店铺下产品列表的点击数");

		}
	};
		
	// 产品管理中某个具体产品
	public final android.view.View.OnClickListener productDetailListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			//点击中有下面几个跳入产品详情
			String tag = getContextActivity().getClass().getName();
			// The container's class name, held in tag, picks the analytics label. Below, it also
			// decides whether the product opens as a web page or in the native detail screen.
			if(tag.equals(MeProfileActivity.class.getName())){
				//我的档条中点击一个产品
				MobclickAgentUtils.onEvent(getContextActivity(), "ClickPublishProductMyDocument","我的档案中产品栏");
			}else
			if(tag.equals(TradeActivity.class.getName())){
				//交易子模块中点击的我的产品
				MobclickAgentUtils.onEvent(getContextActivity(), "DealSubClick","交易内点击我的产品");
			}
			
			int productId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			String industryUcode = StringUtils.getString(v.getTag(R.id.tag_industry_union_code), "");
			
			
			// Inside MessageActivityV2 the product opens in WebContentActivity, at the address
			// AppH5Constant builds from the product id, the current uid and 1. Any other host
			// opens ProductDetailActivity expecting result 215, as productItemClickListener does.
			if(tag.equals(MessageActivityV2.class.getName())){
				Intent intent = new Intent(getContextActivity(), WebContentActivity.class);
				intent.putExtra("extra_productId", productId);
				intent.putExtra("extra_friendUid", friendUid);
				intent.putExtra("extra_url",AppH5Constant.getDetailProductH5Url(productId, getCurrentUser().uid, 1));
				launchActivity(intent);
			}else{
				Intent intent = new Intent(getContextActivity(), ProductDetailActivity.class);
				intent.putExtra("extra_productId", productId);
				intent.putExtra("extra_friendUid", friendUid);
				intent.putExtra("extra_industryUnionCode", industryUcode);
				
				launchActivityForResult(intent, 215);
			}
			
		}
	};	
	//猜你感兴趣监听器
	public final OnClickListener recommendListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both tags must hold Integer values. An unset tag is null and throws
			// NullPointerException when unboxed.
			int type = (Integer)v.getTag(R.id.tag_type);
			int u_or_c_id = (Integer)v.getTag(R.id.tag_data);
			//做跳转
			Intent intent = new Intent(getContextActivity(), RecommentMainActivity.class);
			intent.putExtra("extra_type",type);
			intent.putExtra("extra_data",u_or_c_id);
			launchActivity(intent);
		}
	};
	
	//点击批量报价中的产品
	public final OnClickListener purchaseBatchListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag must be a String or null; null or empty ids are ignored.
			String batchId = (String)v.getTag(R.id.tag_data);
			
			if(StringUtils.isNotEmpty(batchId)){
				//跳入该批采购的详情
				Intent intent = new Intent(getContextActivity(), PurchaseBatchListActivity.class);
				intent.putExtra("extra_data", batchId);

				launchActivity(intent);
			}
		}
	};
			
	//我的产品列表按钮监听器
	public final OnClickListener myProductsListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// tag_boolean defaults to false and is forwarded as extra_quickToOpenAddProduct.
			boolean quickToOpenAddProduct = BooleanUtils.getBoolean(v.getTag(R.id.tag_boolean), false);
			Intent intent = new Intent(getContextActivity(), MyProductsListActivity.class);
			intent.putExtra("extra_quickToOpenAddProduct",quickToOpenAddProduct);
			launchActivityForResult(intent, 221);
			// Logged after the launch, and only from MeProfileActivity when the current user has
			// at least one product.
			if(getContextActivity().getClass().getName().equals(MeProfileActivity.class.getName())
					&& getCurrentUser().productCount > 0)
				MobclickAgentUtils.onEvent(getContextActivity(), "MyShopListClick", "会员我的档案中我的店铺产品列表点击数");
		}
	};
	// 查看企业信息
	public final android.view.View.OnClickListener companyProfileListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// 查看企业信息点击事件
			int companyId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
			// Only positive ids open the company page. The result, with code 214, goes to the
			// container rather than to activity.
			if(companyId > 0){			
				Intent intent = new Intent(getContextActivity(), CompanyProfileDetailActivity.class);
				intent.putExtra("extra_companyId", companyId);
	            getContextActivity().startActivityForResult(intent,214);
			}
		}
	};
	
	// 邀请好友进入栏目
	public final android.view.View.OnClickListener inviteFriendsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 邀请好友监听器
			int groupId  = NumberUtils.getInt(v.getTag(R.id.tag_id), 0);
			String groupName = StringUtils.getString(v.getTag(R.id.tag_name), "");
			int groupState = NumberUtils.getInt(v.getTag(R.id.tag_state), 0);
			// Both a positive group id and a non-empty name are required, and the state defaults
			// to 0. The result, with code 223, goes to the container.
			if (groupId > 0 && StringUtils.isNotEmpty(groupName)) {
				Intent intent = new Intent(getContextActivity(),
						InviteFriendsToMyGroupActivity.class);
				intent.putExtra("extra_groupId", groupId);
				intent.putExtra("extra_groupName", groupName);
				intent.putExtra("extra_groupState", groupState);

				// The first analytics check tests the container and the second tests activity.
				// When the two differ, a match on either logs its event.
				getContextActivity().startActivityForResult(intent, 223);
				
				//统计
				if(getContextActivity() instanceof MyGroupEmptyStatusActivity)
					MobclickAgentUtils.onEvent(getContextActivity(), "inviteFriendInGroup", "群内点击邀请好友数");
				else if (activity instanceof GroupInnerMemberListActivity) {
					MobclickAgentUtils.onEvent(getContextActivity(), "inviteFriendInGroup",	"群主成员列表中邀请好友点击");
				}
			}
		}
	};
	
	// 用户切换谈到的行业
	public final android.view.View.OnClickListener industryFilterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 跳转到你要跳转的界面	
			Intent intent = new Intent(getContextActivity(), CityAndIndustryFilterSearchActivity.class);
			// chooseType 2 is sent on every path; the flags below are added according to the exact
			// host class.
			intent.putExtra("extra_chooseType", 2);
			// 是否支持大行业
			String tag = activity.getClass().getName();

			// These hosts also get extra_industryType 1. ProductLineActivity is in this list and
			// receives the same value again below.
			if (tag.equals(ProductEditActivity.class.getName())
					|| tag.equals(TradeActivity.class.getName())
					|| tag.equals(ProductLineActivity.class.getName())
					|| tag.equals(IndustryProductAllActivity.class.getName())//行业全部产品列表
					|| tag.equals(SearchProductListActivity.class.getName())//搜索全部产品列表
					|| tag.equals(PurchasePlazaActivity.class.getName())
					|| tag.equals(SDRPlazaActivity.class.getName())
					|| tag.equals(PublishPurchaseActivity.class.getName())
					) {// 如果是产品,交易则选大行业分类
				intent.putExtra(
						"extra_industryType",
						1);
			}
		
			// The industry passed depends on the host. TradeActivity sends the trade industry
			// code, MeProfileActivity sends the profile's main industry code, and other hosts send
			// none.
			if(tag.equals(TradeActivity.class.getName())){
				//在做生意中点击的行业
				MobclickAgentUtils.onEvent(getContextActivity(), "ChangeMyIndustryClick", "做生意中修改我的行业点击");
				intent.putExtra("extra_industryUnionCode",getCurrentUser().tradeIndustryUnionCode);//只适用于做生意
			}else if(tag.equals(MeProfileActivity.class.getName())){
				//现在的主行业
				intent.putExtra("extra_industryUnionCode", getCurrentUser().industryUnionCode);//只适用于档案中的主行业，注意不是做生意中的
			}
			
			//产品编辑或者发布采购
			if(tag.equals(ProductEditActivity.class.getName()) 
					||tag.equals(PublishPurchaseActivity.class.getName()))
				intent.putExtra("extra_industryAtProductIsUseAll",true);
			
			//产品线选择时只选大编码
			if(tag.equals(ProductLineActivity.class.getName())){
				// ProductLineActivity additionally gets extra_optionIsUseAllIndustry.
				intent.putExtra(
						"extra_industryType",
						1);
				
				intent.putExtra("extra_optionIsUseAllIndustry",true);
			}
			
			
			
			// When the container has a parent that itself has a parent, the result is requested
			// from the container; otherwise it is requested from activity. The request code is 212
			// either way.
			if(getContextActivity().getParent()!=null && getContextActivity().getParent().getParent()!=null)
				getContextActivity().startActivityForResult(intent,
						212);
			else 
				launchActivityForResult(intent,
						212);
			// overridePendingTransition must follow the start call to take effect, which is why it
			// comes right after it. It is applied to the container in both branches.
			getContextActivity().overridePendingTransition(R.anim.in_from_bottom,
					R.anim.no_anim);
		}
	};
	//会员档案管理
	public final android.view.View.OnClickListener meProfileListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContextActivity(),MeProfileActivity.class);
			launchActivity(intent);
		}
	};
	
	//日历查看
	public final android.view.View.OnClickListener calendarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 加载到系统日历中
			try {
				// ACTION_INSERT with the calendar event item type asks a calendar app to open a
				// new-event form. If no such app exists, the start throws and the catch shows a
				// toast.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.android.cursor.item/event");
				getContextActivity().startActivity(intent);
				getContextActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			} catch (Exception e) {
				Toast.makeText(getContextActivity(),R.string.text_can_not_open_calendar_with_no_program, Toast.LENGTH_SHORT).show();				
			}			
		}
	};

	//长按复制到剪切板内
	public final OnLongClickListener copyTextLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			final String text = StringUtils.getString(v.getTag(R.id.tag_text), "").trim();
			// Blank or missing text shows no dialog. The method still returns true, consuming the
			// long press so that no ordinary click follows it.
			if(StringUtils.isNotEmpty(text)){
				new AlertDialog.Builder(getContextActivity()).setItems(new String[]{getContextActivity().getString(R.string.text_copy)}, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// The dialog has a single Copy entry, so index 0 is its only item.
						if(which == 0){
							copyToClipboard(text);
						}
					}
				}).show();
			}
			//表明该事件已经被消费啦
			return true;
		}
	};
	
	// 通讯录---添加好友点击事件
	public final android.view.View.OnClickListener addFriendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 在TabView2Activity中则切换标签，否则跳转到IndustryUserListActivity
			Activity activity = DialogButtonListeners.this.activity.getParent();
			// Inside TabView2Activity the parent switches to tab index 2 in place; otherwise
			// IndustryUserListActivity opens. Both paths log the same event id with different
			// labels.
			if (activity != null && activity instanceof TabView2Activity) {
				((TabView2Activity) activity).onTabChanged(2, false);
			
				//通讯录为空且是从发现后的添加点击即点击占位符
				MobclickAgentUtils.onEvent(getContextActivity(), "FirendNullAddClick", "发现人脉中好友列表为空点击添加好友按钮数");
			} else {
				//通讯录为空时的添加点击
				MobclickAgentUtils.onEvent(getContextActivity(), "FirendNullAddClick", "人脉中好友列表为空点击添加好友按钮数");
				
				Intent intent = new Intent(getContextActivity(),IndustryUserListActivity.class);
				launchActivity(intent);	
			}
		}
	};
		
	//查看用户头像
	public final OnClickListener recommendMetaListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			long userId = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			String userName = StringUtils.getString(v.getTag(R.id.tag_uname), null);
			String userAvater = StringUtils.getString(v.getTag(R.id.tag_avatar), null);
			
			Intent intent = new Intent(getContextActivity(), ViewUserIconActivity.class);
			intent.putExtra("extra_userId", userId);
			intent.putExtra("extra_userName", userName);
			intent.putExtra("extra_userAvater", userAvater);
			
			// startFade does nothing when activity extends neither base activity class.
			startFade(intent);
		}
	};
	
	//采购点击进入详情
	public final OnItemClickListener purchaseItemClickListener =  new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
			Object item = ad.getItemAtPosition(position);
			
			// Items that are not PurchaseAdapterBean, and ids of 0 or less, are ignored.
			if (item != null && item instanceof PurchaseAdapterBean) {
				PurchaseAdapterBean bean = (PurchaseAdapterBean)item;
				if(bean.mId>0){
					//采购列表项点击数统计
					if(PurchasePlazaActivity.class.getName().equals(activity.getClass().getName()))
						MobclickAgentUtils.onEvent(getContextActivity(), "Sell_BuyList_Detail_v1635", "我要卖_采购机会_查看采购详情");
					else if(PurchaseSearchResultListActivity.class.getName().equals(activity.getClass().getName()))
						MobclickAgentUtils.onEvent(getContextActivity(), "Sell_BuySearch_Detail_v1635", "我要卖_采购搜索_查看采购详情");
					else if(IndustryPurchaseTimeLineActivity.class.getName().equals(activity.getClass().getName()))
						MobclickAgentUtils.onEvent(getContextActivity(), "HP_BuyList_BuyDetail_v1635", "首页_采购机会_查看采购详情");
					
					//跳入采购详情
					Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
					intent.putExtra("extra_purchaseId", bean.mId);
					intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, bean.mSearchListResultBackStatisticsBean);
				
					launchActivity(intent);
				}
			}
		}
	};

    /**
     * 关闭对话框
     */
    public static final DialogInterface.OnClickListener dismissDialogClickListener = new DialogInterface.OnClickListener() {

        // Behaves the same as dismissListener, just as cancelDialogClickListener below behaves as
        // cancelListener; they are separate static instances.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * 取消对话框
     */
    public static final DialogInterface.OnClickListener cancelDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    private ClientCore clientCore;

    /**
     * isKnownAccount also treats input equal to this value as known. While the field is null that
     * comparison never matches, since equals(null) is false.
     */
    String lastInput = null;

    /**
     * 采购单项点击事件
     */
    public final View.OnClickListener purchaseDetailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
            if(purchaseId != -1) {
                Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", purchaseId);
                // tag_bean must hold a MessageAdapterBean or nothing. When a bean is present, its
                // message id and send time are forwarded with the message-entry flag.
                MessageAdapterBean messageBean = (MessageAdapterBean) v.getTag(R.id.tag_bean);
                if(messageBean != null) {
                    intent.putExtra("extra_messagecomein", true);
                    intent.putExtra("extra_message_id", messageBean.mId);
                    intent.putExtra("extra_send_time", messageBean.mSendTime);
                }
                launchActivity(intent);
            }
        }
    };

    /**
     * 我的产品点击事件
     */
    public final View.OnClickListener myProductsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Despite the local name, this reads tag_id and opens the product list in purchasing
            // mode with code 226. A -1 from a missing tag opens nothing.
            int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
            if(purchaseId != -1) {
                Intent intent = new Intent(getContextActivity(), MyProductsListActivity.class);
                intent.putExtra("extra_ispurchasing", true);
                intent.putExtra("extra_purchaseId", purchaseId);
                launchActivityForResult(intent, 226);
            }
        }
    };

    /**
     * 行业快讯项目点击
     */
    public final AdapterView.OnItemClickListener newsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            IndustryNewsAdapterBean industryNewsAdapterBean = (IndustryNewsAdapterBean) adapterView.getItemAtPosition(index);
            // Only viewType 0 rows open the article; other rows and null items are ignored.
            if(industryNewsAdapterBean != null && industryNewsAdapterBean.viewType == 0) {
                String className = activity.getClass().getName();
                if(className.equals(IndustryNewsTimeLineActivity.class.getName())) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "HP_NewsList_NewsDetail_v1635",
                            "首页_行业资讯_查看行业资讯详情");
                } else if(className.equals(IndustryQuotedPriceTimeLineActivity.class.getName())) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "HP_Quote_QuoteDetail_v1635",
                            "首页_今日报价_查看报价详情");
                }
                Intent intent = new Intent(getContextActivity(), WebNewsActivity.class);
                // The industry id is the class constant, not a field of the row, and the plate id
                // is fixed at 0.
                intent.putExtra(WebNewsActivity.EXTRA_INDUSTRY_ID, IndustryNewsAdapterBean.INDUSTRY_ID);
                intent.putExtra(WebNewsActivity.EXTRA_SITE_ID, industryNewsAdapterBean.webSitId);
                intent.putExtra(WebNewsActivity.EXTRA_PLATE_ID, 0);
                intent.putExtra(WebNewsActivity.EXTRA_NEWS_ID, industryNewsAdapterBean.id);
                launchActivity(intent);
            }
        }
    };

    /**
     * 点击 点击赞的人数字
     */
    public final View.OnClickListener praiseUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is read as a long, and -1 filters out a missing tag. The type defaults to 0.
            long id = NumberUtils.getLong(v.getTag(R.id.tag_id), -1L);
            int type = NumberUtils.getInt(v.getTag(R.id.tag_type), 0);
            if(id != -1L) {
                Intent intent = new Intent(getContextActivity(), PraiseUserListActivity.class);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_praiseType", type);
                launchActivity(intent);
            }
        }
    };

    /**
     * 发布采购事件
     */
    public final View.OnClickListener publishPurchaseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Analytics is logged for ProductLineActivity and MyPurchaseListActivity only.
            if(activity != null) {
                if(activity instanceof ProductLineActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "PostBuyClick", "发布采购点击");
                    MobclickAgentUtils.onEvent(getContextActivity(), "Buy_PurchaseClcik_v1635",
                            "我要买_点击发布采购");
                } else if(activity instanceof MyPurchaseListActivity) {
                    MobclickAgentUtils.onEvent(getContextActivity(), "Buy_MyPurchase_PublishBuyList_v1635",
                            "我要买_我的采购_点击发布采购");
                }
            }

            Intent intent = new Intent(getContextActivity(), PublishPurchaseActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing
            // PublishPurchaseActivity in the task rather than stacking another copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("extra_openWithSlideFromBottom", true);
            launchActivityForResult(intent, 225);
            // Applied to the container right after the start call so the bottom-slide animation
            // takes effect.
            getContextActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    };

    /**
     * 反馈意见
     */
    public final View.OnClickListener feedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            launchActivity(new Intent(getContextActivity(), FeedbackActivity.class));
        }
    };

    /**
     * CPS动态项点击
     */
    public final AdapterView.OnItemClickListener cpsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            // When an item carries both beans, praise wins; items with neither do nothing. The
            // delegates re-read the item at the same position, so they must accept CPSAdapterBean
            // items, which praiseItemClickListener does.
            CPSAdapterBean cpsAdapterBean = (CPSAdapterBean) adapterView.getItemAtPosition(index);
            if(cpsAdapterBean != null) {
                if(cpsAdapterBean.mPraiseAdapterBean != null) {
                    // praiseItemClickListener and commentItemClickListener are declared below this
                    // field. This works because they are read when a click happens, after the
                    // constructor has finished assigning every field.
                    praiseItemClickListener.onItemClick(adapterView, v, index, id);
                } else if(cpsAdapterBean.mCommentAdapterBean != null) {
                    commentItemClickListener.onItemClick(adapterView, v, index, id);
                }
            }
        }
    };

    /**
     * 评论项点击
     */
    public final AdapterView.OnItemClickListener commentItemClickListener = new CommentItemClickListener(this);

    /**
     * 赞项点击
     */
    public final AdapterView.OnItemClickListener praiseItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
            // Accepts a plain PraiseAdapterBean or a CPSAdapterBean wrapping one. A CPS item
            // without a praise bean, or any other item, does nothing.
            Object item = adapterView.getItemAtPosition(index);
            PraiseAdapterBean praiseAdapterBean = null;
            if(item instanceof PraiseAdapterBean) {
                praiseAdapterBean = (PraiseAdapterBean) item;
            } else if(item instanceof CPSAdapterBean) {
                praiseAdapterBean = ((CPSAdapterBean) item).mPraiseAdapterBean;
            }
            if(praiseAdapterBean != null) {
                // 首页_评论通知_查看赞的详情
                MobclickAgentUtils.onEvent(getContextActivity(), "HP_CommentNotification_PraiseDetail_v1635",
                        "首页_评论通知_查看赞的详情");
                // Type 1 opens the group topic by castId. Type 2 opens stranger comments with
                // extra_Id -1 and castId as the uid. Types 0 and 3 open the dynamic by mId. Any
                // other type opens nothing after the event is logged.
                switch (praiseAdapterBean.type) {
                    case 1:
                        Intent groupTopicIntent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
                        groupTopicIntent.putExtra("extra_groupTopicId", (int) praiseAdapterBean.castId);
                        groupTopicIntent.putExtra("extra_activity_name", false);
                        launchActivity(groupTopicIntent);
                    break;
                    case 2:
                        // 进入陌生人事件
                        Intent sdrIntent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                        sdrIntent.putExtra("extra_Id", -1);
                        sdrIntent.putExtra("extra_UID", praiseAdapterBean.castId);
                        sdrIntent.putExtra("extra_isSDRComments", true);
                        launchActivity(sdrIntent);
                    break;
                    case 0:
                    case 3:
                        Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                        intent.putExtra("extra_Id", praiseAdapterBean.mId);
                        launchActivity(intent);
                    break;
                    default:
                    break;
                }
            }
        }
    };

    /**
     * 扩散项点击
     */
    public final View.OnClickListener spreadDynamicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row bean comes from tag_bean, so the tag must hold a TimelineAdapterBean or
            // nothing.
            TimelineAdapterBean mTimelineListItemBean = (TimelineAdapterBean) v.getTag(R.id.tag_bean);
            if(mTimelineListItemBean != null) {
                Intent intent;
                // View types 30 and 36 share one path. A source id other than 0 and -1 opens that
                // source's comments; otherwise the spreading user's profile opens, or
                // MeProfileActivity for the current uid. Type 33 opens the article's site list,
                // and other types do nothing.
                switch (mTimelineListItemBean.mViewType) {
                    case 30:
                    case 36:
                        if(mTimelineListItemBean.spreadDynamic != null) {
                            if (mTimelineListItemBean.spreadDynamic.sourceId != -1 && mTimelineListItemBean.spreadDynamic.sourceId != 0) {
                                // 进入评论页面
                                intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.sourceId);
                                intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                launchActivity(intent);
                            } else {
                                if (mTimelineListItemBean.spreadDynamic.uid == getCurrentUser().uid) {
                                    // 进入我自己的个人名片
                                    intent = new Intent(getContextActivity(), MeProfileActivity.class);
                                    launchActivity(intent);
                                } else {
                                    // 进入好友的个人名片
                                    intent = new Intent(getContextActivity(), UserProfileActivity.class);
                                    intent.putExtra("extra_uid", mTimelineListItemBean.spreadDynamic.uid);
                                    launchActivity(intent);
                                }
                            }
                        }
                        break;
                    case 33:
                        if(mTimelineListItemBean.spreadArticle != null) {
                            intent = new Intent(getContextActivity(), SiteNewsTimeLineActivity.class);
                            intent.putExtra("extra_industryId", mTimelineListItemBean.spreadArticle.industryId);
                            intent.putExtra("extra_siteId", mTimelineListItemBean.spreadArticle.siteId);
                            intent.putExtra("extra_site_name", mTimelineListItemBean.spreadArticle.siteName);
                            launchActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 人脉动态项点击
     */
    public final View.OnClickListener timelineItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TimelineAdapterBean mTimelineListItemBean = (TimelineAdapterBean) v.getTag(R.id.tag_bean);

            if(mTimelineListItemBean != null) {
                Intent intent;
                // Dispatches on the row's view type. Each case checks its own payload for null,
                // and unlisted types do nothing. This listener handles 30 and 36 differently from
                // spreadDynamicClickListener.
                switch (mTimelineListItemBean.mViewType) {
                    case 10:
                        if (mTimelineListItemBean.releaseProductDynamic != null) {
                            // 进入产品信息页面
                            intent = new Intent(getContextActivity(), ProductDetailActivity.class);
                            intent.putExtra("extra_productId", mTimelineListItemBean.releaseProductDynamic.productId);
                            intent.putExtra("extra_friendUid", mTimelineListItemBean.releaseProductDynamic.uid);
                            launchActivity(intent);
                        }
                        break;
                    case 15:
                        if (mTimelineListItemBean.groupDynamic != null) {
                            // Anyone who is not founder, manager or member of the group opens the
                            // group screen at tab index 3. Members are routed by gType below.
                            if (!GroupRoleType.in(getCurrentUser().getGroupRoleManager().getRoleType(mTimelineListItemBean.groupDynamic.groupId), GroupRoleType.FOUNDER, GroupRoleType.MANAGER, GroupRoleType.MEMBER)) {
                                // 非群成员进入群
                                intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                intent.putExtra("extra_tabbarIndex", 3);
                                intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                launchActivity(intent);
                            } else {
                                // 进入群
                                switch (mTimelineListItemBean.groupDynamic.gType) {
                                    // gType 0 and 3 open the group, 2 opens the topic, and 1 and 4
                                    // open the event detail, each only with positive ids. Other
                                    // gType values do nothing.
                                    case 0:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0) {
                                            intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                            intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                            launchActivity(intent);
                                        }
                                        break;
                                    case 2:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0 && mTimelineListItemBean.groupDynamic.eventId > 0) {
                                            intent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
                                            intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                            intent.putExtra("extra_groupTopicId", mTimelineListItemBean.groupDynamic.eventId);
                                            intent.putExtra("extra_activity_name", true);
                                            launchActivity(intent);
                                        }
                                        break;
                                    case 1:
                                    case 4:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0 && mTimelineListItemBean.groupDynamic.eventId > 0) {
                                            intent = new Intent(getContextActivity(), GroupEventDetailActivity.class);
                                            intent.putExtra("extra_createGroupEventAtGroupId", mTimelineListItemBean.groupDynamic.groupId);
                                            intent.putExtra("extra_groupEventInfoBeanId", mTimelineListItemBean.groupDynamic.eventId);
                                            launchActivity(intent);
                                        }
                                        break;
                                    case 3:
                                        if (mTimelineListItemBean.groupDynamic.groupId > 0) {
                                            intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                            intent.putExtra("extra_groupId", mTimelineListItemBean.groupDynamic.groupId);
                                            launchActivity(intent);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 29:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // A spread uid of 0 or -1 opens the row's own comments, with extra_Id
                            // set to the row id. Any other uid goes through the upgrade check
                            // below.
                            if (mTimelineListItemBean.spreadDynamic.uid == 0L || mTimelineListItemBean.spreadDynamic.uid == -1L) {
                                intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                intent.putExtra("extra_Id", mTimelineListItemBean.mId);
                                intent.putExtra("extra_UID", mTimelineListItemBean.getDynamicInfo().uid);
                                launchActivity(intent);
                            } else {
                                // The check returns true when it showed an upgrade dialog; in that
                                // case the Runnable is handed over and nothing opens now. On
                                // false, the same stranger-comment screen opens immediately below.
                                boolean isDialogShow = UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        // 进入陌生人点评详情
                                        Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                        intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.sourceId);
                                        intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                        intent.putExtra("extra_isSDRComments", true);
                                        launchActivity(intent);
                                    }
                                });
                                if (!isDialogShow) {
                                    // 进入陌生人点评详情
                                    intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                    intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.sourceId);
                                    intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                    intent.putExtra("extra_isSDRComments", true);
                                    launchActivity(intent);
                                }
                            }
                        }
                        break;
                    case 31:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // Same rule as in spreadDynamicClickListener: a usable source id opens
                            // the comments, otherwise a profile opens.
                            if (mTimelineListItemBean.spreadDynamic.sourceId != -1 && mTimelineListItemBean.spreadDynamic.sourceId != 0) {
                                // 进入评论页面
                                intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
                                intent.putExtra("extra_Id", mTimelineListItemBean.spreadDynamic.sourceId);
                                intent.putExtra("extra_UID", mTimelineListItemBean.spreadDynamic.uid);
                                launchActivity(intent);

                            } else {

                                if (mTimelineListItemBean.spreadDynamic.uid == getCurrentUser().uid) {
                                    // 进入我自己的个人名片
                                    intent = new Intent(getContextActivity(), MeProfileActivity.class);
                                    launchActivity(intent);
                                } else {
                                    // 进入好友的个人名片
                                    intent = new Intent(getContextActivity(), UserProfileActivity.class);
                                    intent.putExtra("extra_uid", mTimelineListItemBean.spreadDynamic.uid);
                                    launchActivity(intent);
                                }
                            }
                        }
                        break;
                    // Unlike spreadDynamicClickListener, type 30 here opens the spread product
                    // with its owner and industry code.
                    case 30:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // 进入产品信息页面
                            intent = new Intent(getContextActivity(), ProductDetailActivity.class);
                            intent.putExtra("extra_productId", mTimelineListItemBean.spreadDynamic.productId);
                            intent.putExtra("extra_friendUid", mTimelineListItemBean.spreadDynamic.uid);
                            intent.putExtra("extra_industryUnionCode", mTimelineListItemBean.spreadDynamic.personIUCode);
                            launchActivity(intent);
                        }
                        break;
                    case 37:
                        // Type 37 opens the dynamic's url in WebContentActivity; no emptiness
                        // check is made on the url.
                        if (mTimelineListItemBean.getDynamicInfo() != null) {
                            // 进入网页内容页面
                            intent = new Intent(getContextActivity(), WebContentActivity.class);
                            intent.putExtra("extra_url", mTimelineListItemBean.getDynamicInfo().url);
                            launchActivity(intent);
                        }
                        break;
                    case 33:
                        if(mTimelineListItemBean.spreadArticle != null) {
                            // 首页_人脉动态_查看扩散的行业资讯详情
                            MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_SpreadingNewsDetail_v1635",
                                    "首页_人脉动态_查看扩散的行业资讯详情");
                            intent = new Intent(getContextActivity(), WebNewsActivity.class);
                            intent.putExtra(WebNewsActivity.EXTRA_INDUSTRY_ID, mTimelineListItemBean.spreadArticle.industryId);
                            intent.putExtra(WebNewsActivity.EXTRA_SITE_ID, mTimelineListItemBean.spreadArticle.siteId);
                            intent.putExtra(WebNewsActivity.EXTRA_PLATE_ID, mTimelineListItemBean.spreadArticle.plateId);
                            intent.putExtra(WebNewsActivity.EXTRA_NEWS_ID, mTimelineListItemBean.spreadArticle.newsId);
                            launchActivity(intent);
                        }
                        break;
                    case 36:
                        if (mTimelineListItemBean.spreadDynamic != null) {
                            // Same mapping as the group dynamic above, read from spreadDynamic: 0
                            // and 3 open the group, 1 and 4 the event, 2 the topic.
                            switch (mTimelineListItemBean.spreadDynamic.groupEventType) {
                                case 0:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0) {
                                        intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                        intent.putExtra("extra_groupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        launchActivity(intent);
                                    }
                                    break;
                                case 1:
                                case 4:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0 && mTimelineListItemBean.spreadDynamic.groupEventId > 0) {
                                        intent = new Intent(getContextActivity(), GroupEventDetailActivity.class);
                                        intent.putExtra("extra_createGroupEventAtGroupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        intent.putExtra("extra_groupEventInfoBeanId", mTimelineListItemBean.spreadDynamic.groupEventId);
                                        launchActivity(intent);
                                    }
                                    break;
                                case 2:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0 && mTimelineListItemBean.spreadDynamic.groupEventId > 0) {
                                        intent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
                                        intent.putExtra("extra_groupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        intent.putExtra("extra_groupTopicId", mTimelineListItemBean.spreadDynamic.groupEventId);
                                        intent.putExtra("extra_activity_name", true);
                                        launchActivity(intent);
                                    }
                                    break;
                                case 3:
                                    if (mTimelineListItemBean.spreadDynamic.groupId > 0) {
                                        intent = new Intent(getContextActivity(), GroupMainActivity.class);
                                        intent.putExtra("extra_groupId", mTimelineListItemBean.spreadDynamic.groupId);
                                        launchActivity(intent);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Container used as the Context for intents, dialogs and toasts. The constructor sets it to
     * activity when it is passed as null.
     */
    Activity contextActivity;
    /**
     * Bound to the Looper of the thread that ran the constructor. Posting to it is how background
     * callbacks reach the UI.
     */
    protected final Handler mainHandler;

    public DialogButtonListeners(Activity activity, Activity contextActivity) {
        this.activity = activity;
        this.contextActivity = contextActivity;
        // new Handler() binds to the current thread's Looper and throws on a thread without one.
        // This object therefore has to be constructed on the main thread or another Looper thread.
        mainHandler = new Handler();
        // 未指定容器时使用当前Activity
        if (this.contextActivity == null) {
            this.contextActivity = this.activity;
        }
    }

    public static final String intToString(int value) {
        return String.valueOf(value);
    }

    /**
     * 绑定搜索框与搜索按钮 <li>可提供自定义的搜索目前为空和有内容的逻辑
     *
     * @param editSearchKeyword   搜索关键词输入框
     * @param buttonSearch        搜索按钮
     * @param buttonOnClickEmpty  搜索按钮目前为空的点击处理逻辑
     * @param buttonOnClickNotNull 搜索按钮目前有内容的点击处理逻辑
     */
    public static final void bindSearchButton(final EditText editSearchKeyword, final Button buttonSearch, final View.OnClickListener buttonOnClickEmpty, final View.OnClickListener buttonOnClickNotNull) {

        // Null views make this a no-op. The two labels are read once here, and later state is
        // inferred by comparing the button's current text with them.
        if (editSearchKeyword != null && buttonSearch != null) {
            final String cancelText = buttonSearch.getContext().getResources().getString(R.string.text_cancel);
            final String searchText = buttonSearch.getContext().getResources().getString(R.string.text_search);
            editSearchKeyword.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Despite its name, isAlreadyAnimate is true when the label actually flips,
                    // for example when deleting the last character turns Search into Cancel. The
                    // fade plays only on such a flip, not on every keystroke.
                    boolean isAlreadyAnimate = false;
                    if (StringUtils.isEmpty(editSearchKeyword.getText())) {
                        isAlreadyAnimate = searchText.equals(buttonSearch.getText());
                        buttonSearch.setText(cancelText);
                        buttonSearch.setOnClickListener(buttonOnClickEmpty);
                    } else {
                        isAlreadyAnimate = cancelText.equals(buttonSearch.getText());
                        buttonSearch.setText(searchText);
                        buttonSearch.setOnClickListener(buttonOnClickNotNull);
                    }

                    if (isAlreadyAnimate) {
                        buttonSearch.startAnimation(AnimationUtils.loadAnimation(buttonSearch.getContext(),android.R.anim.fade_in));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // Sets the state once, without animation, for text already in the field at binding
            // time; the watcher fires only on later changes.
            if (StringUtils.isEmpty(editSearchKeyword.getText())) {
                buttonSearch.setText(cancelText);
                buttonSearch.setOnClickListener(buttonOnClickEmpty);
            } else {
                buttonSearch.setText(searchText);
                buttonSearch.setOnClickListener(buttonOnClickNotNull);
            }
        }
    }

    /**
     * 绑定密码明文显示切换按钮与密码输入框
     *
     * @param passwordEdit   密码输入框
     * @param passwordToggle 显示或隐藏密码按钮
     * @param hideDrawable   隐藏密码图片
     * @param showDrawable   明文显示图片
     */
    public static final void bindPasswordToggle(final EditText passwordEdit, final ImageView passwordToggle, final int hideDrawable, final int showDrawable) {
        // The visibility state lives in tag_show on the field, so the click handler needs no extra
        // field. Binding always starts in the hidden state.
        passwordEdit.setTag(R.id.tag_show, false);
        passwordToggle.setImageResource(hideDrawable);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Changing the input type can move the caret, so the caret is put back at the end of the
        // text after every switch.
        passwordEdit.setSelection(passwordEdit.getText().length());

        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing tag counts as hidden, so the first click shows the password.
                final boolean isShow = passwordEdit.getTag(R.id.tag_show) != null ? (Boolean)passwordEdit.getTag(R.id.tag_show) : false;

                if (isShow) {
                    passwordEdit.setTag(R.id.tag_show, false);
                    passwordToggle.setImageResource(hideDrawable);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordEdit.setTag(R.id.tag_show, true);
                    passwordToggle.setImageResource(showDrawable);
                    // 可见密码,输入内容以明文显示
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

    }

    /**
     * 绑定文本框与输入框状态，输入框在为空状态:未获得焦点、获得焦点、已输入内容，提供不同的背景图
     *
     * @param editInput     输入框
     * @param imageNoFocus  未获得焦点图片背景
     * @param imageOnFocus  获得焦点图片背景
     * @param imageNotEmpty 已输入内容图片背景
     */
    public static final void bindStateIcon(final EditText editInput, final ImageView imageView, final int imageNoFocus, final int imageOnFocus, final int imageNotEmpty) {

        // Priority is content, then focus, then idle. The initial icon is set here because the
        // focus listener fires only on later changes.
        if (editInput.getText().length() > 0) {
            imageView.setImageResource(imageNotEmpty);
        } else if (editInput.hasFocus()) {
            imageView.setImageResource(imageOnFocus);
        } else {
            imageView.setImageResource(imageNoFocus);
        }

        // 原有监听对象
        final View.OnFocusChangeListener listener = editInput.getOnFocusChangeListener();

        // Replaces the focus listener but calls the earlier one after updating the icon. This
        // binding can therefore be stacked with bindClearIcon on the same field without losing
        // either.
        editInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imageView.setImageResource(imageOnFocus);
                } else {
                    // On focus loss the icon reflects the content. While the field is focused, the
                    // focus icon wins even when text is present.
                    if (editInput.getText().length() > 0) {
                        imageView.setImageResource(imageNotEmpty);
                    } else {
                        imageView.setImageResource(imageNoFocus);
                    }
                }

                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * 绑定清除按钮与输入框
     *
     * @param editInput  输入框
     * @param imageClear 清除按钮
     * @param watcher    附加的输入监听器
     */
    public static final void bindClearIcon(final EditText editInput, final ImageView imageClear, final TextWatcher...watcher) {
        // Returns quietly when either view is null, binding nothing.
        if (editInput == null || imageClear == null) {
            return;
        }


        // 设置清除按钮监听器
        imageClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A disabled field is not cleared, and its icon does not change.
                if (editInput.isEnabled()) {
                    editInput.setText("");
                    imageClear.setVisibility(View.GONE);
                }
            }
        });

        // 输入框按键监听器
        editInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key events here come mostly from hardware keys; the TextWatcher below covers
                // other edits. Returning false lets the field still process the key.
                if (editInput.isEnabled()) {
                    if (editInput.getEditableText().length() > 0) {
                        imageClear.setVisibility(View.VISIBLE);
                    } else {
                        imageClear.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // 输入框内容变化监听器
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the field is enabled, the icon follows the content on every change,
                // including the setText from the clear button.
                if (editInput.isEnabled()) {
                    if (s.length() > 0) {
                        imageClear.setVisibility(View.VISIBLE);
                    } else {
                        imageClear.setVisibility(View.GONE);
                    }
                }
            }
        });

        // enable状态显示初始状态
        if (editInput.isEnabled()) {
            // Initial state for an enabled field. A disabled field keeps whatever visibility the
            // layout gave the icon.
            if (editInput.getText().length() > 0) {
                imageClear.setVisibility(View.VISIBLE);
            } else {
                imageClear.setVisibility(View.GONE);
            }
        }
        // 原有OnFocusChangeListener对象
        final View.OnFocusChangeListener listener = editInput.getOnFocusChangeListener();

        // 输入框焦点监听器
        editInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the icon; gaining focus shows it only when there is
                // text. The earlier listener captured above still runs afterwards.
                if (hasFocus) {
                    if (editInput.getText().toString().length() > 0) {
                        imageClear.setVisibility(View.VISIBLE);
                    } else {
                        imageClear.setVisibility(View.GONE);
                    }
                } else {
                    imageClear.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });

        // 设置附加输入监听器
        if (watcher != null && watcher.length > 0) {
            // Java passes an empty array when no watchers are given. The loop adds the non-null
            // extras in order, after the bindings above.
            for (TextWatcher textWatcher : watcher) {
                if (textWatcher != null) {
                    editInput.addTextChangedListener(textWatcher);
                }
            }
        }
    }

    /**
     * 更新"验证"按钮显示状态
     *
     * @param account    账号,Email或手机号码
     * @param validation 验证按钮
     */
    final void updateValidateButton(final String account, final Button validation) {
        // step 1 检查Email是否已经认证过
        boolean isValidate = StringUtils.isNotEmpty(account) && isKnownAccount(account);

        // "验证"按钮不显示
        validation.setVisibility(View.GONE);
        // An account the user already owns, per isKnownAccount, gets a disabled already-validated
        // label. Otherwise the validate button is enabled. It is visible when there is text and
        // INVISIBLE, still taking up its space, when the field is empty.
        if (isValidate) { // Email已经验证过
            validation.setVisibility(View.VISIBLE);
            validation.setEnabled(false);
            validation.setBackgroundResource(R.color.transparent);
            validation.setText(R.string.text_already_validate);
            validation.setTextColor(Color.GRAY);
        } else { // 显示未验证按钮(灰色)
            // Email已填写的情况下才显示"验证"按钮
            validation.setVisibility(StringUtils.isNotEmpty(account) ? View.VISIBLE : View.INVISIBLE);
            validation.setEnabled(true);
            validation.setBackgroundResource(R.drawable.silver_button_5_background);
            validation.setText(R.string.text_validate);
            validation.setTextColor(Color.BLACK);
        }


        // 需要重新计算padding,居中处理
        final int paddingLeftRight = DisplayUtil.dip2px(15.f, activity.getResources().getDisplayMetrics().density);
        validation.setPadding(paddingLeftRight, validation.getPaddingTop(), paddingLeftRight, validation.getPaddingBottom());
    }

    /**
     * 禁止粘贴,可支持多个对象
     */
    @SuppressLint("NewApi")
    public static final void preventClipboardPaste(final EditText...editText) {
        // Any exception while binding is logged, and the fields bound so far stay as they are.
        try {
            if (editText != null) {
                for (EditText edit : editText) {
                    if (edit != null) {
                        // Disabling long-click removes the long-press route to the paste menu.
                        edit.setLongClickable(false);
                    }
                }

                for (final EditText input : editText) {
                    if (input != null) {
                        input.addTextChangedListener(new TextWatcher() {
                            // The system service is cast to the older
                            // android.text.ClipboardManager, which the newer clipboard class
                            // extends, so the cast works on every API level.
                            ClipboardManager clipboardManager = (ClipboardManager)input.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                            @Override
                            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (clipboardManager == null || editable == null) {
                                    return;
                                }
                                String clipText = clipboardManager.getText() == null ? null : clipboardManager.getText().toString().trim();
                                String newText = editable.toString().trim();

                                // Both trimmed texts must be non-empty and at least 15 characters
                                // long, so short pastes and typing are left alone. A field equal
                                // to the clipboard is cleared. A field containing it has every
                                // occurrence removed: for example, with clipboard
                                // 'ABCDEFGHIJKLMNO', the field 'xyABCDEFGHIJKLMNOz' becomes 'xyz'.
                                if (StringUtils.isNotEmpty(clipText, newText) && newText.length() >= 15 && clipText.length() >= 15) {
                                    if (newText.equals(clipText)) {
                                        input.setText("");
                                    } else if (newText.contains(clipText)) {
                                        // setText re-enters this watcher, but the new text no
                                        // longer contains the clipboard text, so the second pass
                                        // changes nothing. The caret is then moved to the end.
                                        input.setText(newText.replace(clipText, ""));
                                        input.setSelection(input.getText().length());
                                    }
                                }
                            }
                        });
                    }
                }

                // ActionMode and setTextIsSelectable exist only above API 10, hence the version
                // check.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {

                    for (final EditText textView : editText) {
                        // 禁用弹出菜单
                        if (textView != null) {
                            // Returning false from onCreateActionMode stops the selection action
                            // mode, so no copy or paste bar appears.
                            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                                @Override
                                public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                                    return false;
                                }

                                @Override
                                public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode arg0) {

                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                                    return false;
                                }

                            });
                            textView.setTextIsSelectable(false);
                        }
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 所在Activity容器
     *
     * @return
     */
    public Activity getContextActivity() {
        // Equals activity when the constructor received null.
        return contextActivity;
    }

    /**
     * Shows the loader, fetches the product, then opens a chat with the owner that carries a
     * product card body. parseResult runs in the callback, stores the fields and posts the
     * callback itself to mainHandler, so run() builds the intent on the main thread. Errors go to
     * handleError, which hides the loader.
     */
    public void askProductPrice(final int productId, final long userId, final String productName) {
        // step 1 显示加载浮层
        showLoading();

        // step 2 api请求
        final int requestedProductId = productId;
        // The callback's productId and productName fields shadow the parameters of the same names.
        // That is why the requested id is copied to requestedProductId for use as the parse
        // fallback.
        DelegatingCallback callback = new DelegatingCallback() {

            // These fields carry the parsed values from parseResult on the callback thread to
            // run() on the main thread.
            double productPrice;
            long productUserId;
            int productId;
            String productName;
            String salesArea;
            JSONArray picList;
            JSONObject basicInfo;
            String productIUCode;
            String supportUnit;
            int isDelete;

            @Override
            public void onError(Exception e) {
                handleError(e);
            }

            public void parseResult(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
                // step 3 关闭加载浮层
                hideLoading();

                // step 4 :参数结果处理
                final JSONObject json = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // Each value falls back to what the caller passed, or to empty or zero, when the
                // response lacks it. For example, a missing id keeps requestedProductId.
                basicInfo = JSONUtils.getJSONObject(json, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
                productId = JSONUtils.getInt(basicInfo, "id", requestedProductId);
                productUserId = JSONUtils.getLong(basicInfo, "uid", userId);
                productName = JSONUtils.getString(basicInfo, "name", "").trim();
                salesArea = JSONUtils.getString(basicInfo, "salesArea", "").trim();
                productPrice = JSONUtils.getDouble(basicInfo, "price", 0.0);
                // isDelete values of 1 and -1 both block the chat in run(); 0, the default, allows
                // it.
                isDelete = JSONUtils.getInt(basicInfo,"isDelete", 0);
                picList = JSONUtils.getJSONArray(json, "picList", JSONUtils.EMPTY_JSONARRAY);
                productIUCode = JSONUtils.getString(basicInfo, "productIUCode", "").trim();
                supportUnit = JSONUtils.getString(basicInfo, "supportUnit", "").trim();
                // step 5 :通知主线程UI控件
                mainHandler.post(this);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                // onFinish hands the raw result to parseResult, which ends by posting this
                // callback to mainHandler.
                parseResult((JSONObject) result, loadState);
            }

            @Override
            public void run() {
                // Without basicInfo the not-found toast shows and no chat opens.
                if (StringUtils.isEmpty(basicInfo)) {
                    Toast.makeText(activity, "抱歉，未找到此商品相关信息", Toast.LENGTH_SHORT).show();
                } else {
                    if (isDelete == 1 || isDelete == -1) {
                        Toast.makeText(activity, R.string.text_tips_product_is_delete_can_not_be_ask_price, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("productId", productId);
                        data.put("productUserId", productUserId);
                        data.put("productName", productName);
                        data.put("productPrice", productPrice);
                        data.put("salesArea", salesArea);
                        // Only the first picture's url is used. If that entry is not an object,
                        // optJSONObject returns null and the exception is caught below; the fields
                        // after it are then left out of the body.
                        if (picList != null && picList.length() > 0) {
                            data.put("productImageUrl", picList.optJSONObject(0).optString("url"));
                        }
                        data.put("productIUCode", productIUCode);
                        data.put("supportUnit", supportUnit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Intent intent = new Intent(getContextActivity(), MessageActivityV2.class);
                    intent.putExtra("extra_uid", productUserId);
                    // The card body is attached only for a product id other than 0 and -1.
                    // Otherwise the chat still opens with just the owner's uid.
                    if (productId != 0 && productId != -1) {

                        intent.putExtra("extra_jsonStringBrowseProductMsgBody", data.toString());
                    }
                    // CLEAR_TOP removes the screens above an existing chat screen in the task
                    // instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchActivity(intent);
                }
            }
        };
        // The request starts here. The loader shown above stays until parseResult or handleError
        // hides it.
        getDataManager().getProductInfo(productName, productId, userId, callback, null);
    }

    /**
     * 单位选择器对话框
     *
     * @param retListener
     */

    public void showUnitPicker(DialogInterface.OnClickListener retListener) {
        // The array is kept in items so the caller can turn the which index from retListener into
        // a label with getItem. The first unit starts checked, and the dialog stays open after a
        // choice unless retListener closes it.
        items = getContextActivity().getResources().getStringArray(R.array.unit_string_array);
        AlertDialog.Builder dialogMenu = new AlertDialog.Builder(getContextActivity());
        dialogMenu.setTitle(null);
        dialogMenu.setSingleChoiceItems(items, 0, retListener);
        AlertDialog ad = dialogMenu.create();
        ad.show();
    }

    /**
     * Starts from activity, so results go to activity. A few listeners call startActivity on the
     * container directly instead.
     */
    public void launchActivity(Intent it) {
        activity.startActivity(it);
    }

    /**
     * Results return to activity's onActivityResult with requestCode.
     */
    public void launchActivityForResult(Intent it, int requestCode) {
        activity.startActivityForResult(it, requestCode);
    }

    public final void hideKeyboard(View view) {

        // Nothing happens unless the input method is active. Without a view, the window token
        // comes from activity's decor view.
        if (this.getInputMethodManager().isActive())
            if (view != null) {
                this.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                this.getInputMethodManager().hideSoftInputFromWindow(
                        this.activity.getWindow().peekDecorView().getWindowToken(), 0);
            }
    }

    public void showCityPicker(final View view, DialogInterface.OnClickListener retListener) {

        //地区
        final ArrayList<String> provinces = UserImproveCityConstant.getFirstCities(getContextActivity());
        // For the product sale-region field, a nationwide entry is inserted at index 0 of the
        // provinces, and an unrestricted entry at index 0 of each city list. This shifts the real
        // entries down by one.
        if (view.getId() == R.id.input_product_sale_region) {
            provinces.add(0, "全国");
        }
        final ScrollerPickerDialog picker = new ScrollerPickerDialog(getContextActivity());
        // The first column starts at index 1, and each selection reloads the second column for the
        // chosen province.
        picker.setFirstData(provinces, 1, new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void onSelected(int index, String province) {
                ArrayList<String> areas = UserImproveCityConstant.getSecondCities(getContextActivity(), province);
                if (view.getId() == R.id.input_product_sale_region) {
                    areas.add(0, "不限");
                }
                picker.setSecondData(areas, 0, null);
            }

            @Override
            public void onSelecting(int index, String text) {

            }
        });


        // Index 1 matches the initial selection of the first column, so both columns start
        // consistent. On the sale-region field, index 1 is the first real province after the
        // inserted entry.
        ArrayList<String> areas = UserImproveCityConstant.getSecondCities(getContextActivity(), provinces.get(1));
        if (view.getId() == R.id.input_product_sale_region) {
            areas.add(0, "不限");
        }
        picker.setSecondData(areas, 0, null);
        // retListener receives the confirm click; the picker's selection is not passed here.
        picker.setOnConfirmListener(retListener);
        picker.show();
    }

	/**
	 * Handled by ViewClickListener, which is built with this instance.
	 */
	public final View.OnClickListener viewClickListener = new ViewClickListener(this);

	/**
	 * 打开名片编辑
	 */
	public final View.OnClickListener editBusinessCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Plain launch of the card editor; editCardClickListener opens the same screen with
			// the slide-up transition.
			Intent intent = new Intent(DialogButtonListeners.this.getContextActivity(), BusinessCardEditActivity.class);
			DialogButtonListeners.this.launchActivity(intent);
		}
	};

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
		// Cases that end in return open their own screen or nothing. Cases that break (7, 8, 10,
		// 15, 29 to 31, 33 and 36) fall through to the shared tail at the end. The tail opens the
		// author's profile for avatar taps and the dynamic's detail for body taps. Unlisted types
		// do nothing.
		switch (bean.mViewType) {
		
		
		// Like cases 6, 12, 13, 24 and 28, this sends the current user to MeProfileActivity and
		// anyone else to their profile. It reads the uid from its own payload, which must not be
		// null.
		case 0: {
			if (bean.updatePersonalInfo.uid == getCurrentUser().uid) {
				this.launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}
			Intent intent = new Intent(this.getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.updatePersonalInfo.uid);
			this.launchActivity(intent);
			return;
		}
		// The current user goes to MeProfileActivity. Otherwise the card exchange list opens with
		// the other user's id, member value and name, the row's HTML text and the ids involved.
		case 1: {
			if (bean.buildRelationship.uid == getCurrentUser().uid) {
				this.launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				return;
			}

			Intent intent = new Intent(this.getContextActivity(), UserTrendCardExchangeListActivity.class);
			intent.putExtra(UserTrendCardExchangeListActivity.contactIdKey, bean.buildRelationship.uid);
			intent.putExtra(UserTrendCardExchangeListActivity.userMemberValueKey, bean.buildRelationship.member);
			intent.putExtra(UserTrendCardExchangeListActivity.userNameKey, bean.buildRelationship.userName);
			intent.putExtra(UserTrendCardExchangeListActivity.textLineInfoKey, bean.mHtmlTextInfo);
			intent.putExtra(UserTrendCardExchangeListActivity.idArrayKey, bean.buildRelationship.userIds);
			this.launchActivity(intent);
			return;
		}
		/**
		 * 已参与会议
		 */
		case 2: {
			// Cases 2 and 3 open the same meeting list. They differ only in extra_type, 0 here and
			// 1 there, and in which payload supplies the user and meeting ids.
			Intent intent = new Intent(getContextActivity(), MoreTrendMeetingListActivity.class);
			intent.putExtra("extra_type", 0);
			intent.putExtra("extra_uid", bean.mettingSignin.uid);
			intent.putExtra("extra_uName", bean.mettingSignin.userName);
			intent.putIntegerArrayListExtra("extra_ids", bean.mettingSignin.meetingIds);
			launchActivity(intent);
			return;
		}
		case 3: {
			Intent intent = new Intent(getContextActivity(), MoreTrendMeetingListActivity.class);
			intent.putExtra("extra_type", 1);
			intent.putExtra("extra_uid", bean.mettingCollect.uid);
			intent.putExtra("extra_uName", bean.mettingCollect.userName);
			intent.putIntegerArrayListExtra("extra_ids", bean.mettingCollect.meetingIds);
			launchActivity(intent);
			return;
		}
		// Opens the meeting profile with its comments requested open.
		case 5: {
			Intent intent = new Intent(getContextActivity(), MeetingProfileActivity.class);
			intent.putExtra("extra_meetingId", bean.mettingEvaluation.meetingId);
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
		// If the upgrade check shows a dialog, the Runnable holding the tail's logic is handed
		// over and nothing else happens now. Otherwise the body-tap event is logged and the switch
		// breaks to the tail, which does the same navigation directly.
		case 7: {

			// 需要升级时先弹出升级提示，之后再执行跳转
			if (UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(activity, new Runnable() {
				
				@Override
				public void run() {
					if (fromAvatar) //
					{
						if (bean.getDynamicInfo().uid == getCurrentUser().uid) {
							Intent intent = new Intent(getContextActivity(), MeProfileActivity.class);
							launchActivity(intent);
						} else {
							Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
							intent.putExtra("extra_uid", Long.valueOf(bean.getDynamicInfo().uid));
							launchActivity(intent);
						}
					} else {
						Intent intent = new Intent(activity, TrendCommentDetailActivity.class);
						intent.putExtra("extra_Id", bean.mId);
						intent.putExtra("extra_UID", bean.getDynamicInfo().uid);
						// This case is reached only with mViewType 7, so the detail uses mNewsId
						// as extra_Id, together with the stranger-comment flag.
						if (bean.mViewType == 7) {
							intent.putExtra("extra_Id", bean.mNewsId);
							intent.putExtra("extra_isSDRComments", true);
						}
						launchActivity(intent);
					}
				}
			})) {
				return;
			}
			// The mViewType test repeats the case label; the event is logged only for body taps.
			if (bean.mViewType == 7 && !fromAvatar) {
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
			// Without a payload nothing opens. gType 0 and 2 open the dynamic by event id, 1 opens
			// the meeting by the row id, 3 opens the group topic by the row id, and 4 opens
			// stranger comments with the payload's uid.
			if (bean.commentsDynamicTo == null) {
				return;
			}
			switch (bean.commentsDynamicTo.gType) {
			case 0: {
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", (int) bean.commentsDynamicTo.eventId);
				launchActivity(intent);
			}
				return;
			case 1: {
				Intent intent = new Intent(getContextActivity(), MeetingProfileActivity.class);
				intent.putExtra("extra_meetingId", bean.mId);
				intent.putExtra("extra_isQuickOpenComments", true);
				launchActivity(intent);
			}
				return;
			case 2: {
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", (int) bean.commentsDynamicTo.eventId);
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
				intent.putExtra("extra_Id", -1);
				intent.putExtra("extra_UID", bean.commentsDynamicTo.uid);
				intent.putExtra("extra_isSDRComments", true);
				launchActivity(intent);
			}
				return;
			default:
				return;
			}
		}
		case 10: {
			if (bean.mViewType == 10 && !fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_GoodsDetail_v1635","首页_人脉动态_查看商品动态详情");
			}
			break;
		}
		case 11: {

			// Opens the shared article with site and plate ids fixed at 0. Without a payload there
			// is no navigation.
			if (bean.shareArticle == null) {
				return;
			}
			Intent intent = new Intent(getContextActivity(), WebNewsActivity.class);

			intent.putExtra(WebNewsActivity.EXTRA_INDUSTRY_ID, bean.shareArticle.industryId);

			intent.putExtra(WebNewsActivity.EXTRA_SITE_ID, 0);

			intent.putExtra(WebNewsActivity.EXTRA_PLATE_ID, 0);

			intent.putExtra(WebNewsActivity.EXTRA_NEWS_ID, bean.shareArticle.newsId);

			launchActivity(intent);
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
		// Logs only for topic dynamics (gType 2) tapped on the body; the tail then opens the
		// profile or the detail.
		case 15: {
			if (bean.mViewType == 15 && bean.groupDynamic.gType == 2 && !fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_TopicDetail_v1635","首页_人脉动态_查看群话题动态详情");
			}
			break;
		}
		case 19: {
			boolean isFriendTrends = activity instanceof FriendTrendsListActivity;

			int tabIndex;
			// recommendType picks the tab: 0 goes to tab index 4, 1 to tab 2 and 2 to tab 3. Any
			// other value opens TabView2Activity with no tab extra. A missing recommendation
			// object counts as 0.
			if (bean != null && bean.mRecommendFriendsObject != null) {
				tabIndex = bean.mRecommendFriendsObject.recommendType;
			} else {
				tabIndex = 0;
			}

			Intent intent = new Intent(getContextActivity(), TabView2Activity.class);
			if (tabIndex == 0) {
				intent.putExtra("extra_tabbarIndex", 4);
				/**
				 * 人脉推荐
				 */
				if (isFriendTrends) {
					MobclickAgentUtils.onEvent(getContextActivity(), "ClickFeedPersonRecommend", "点击首页人脉推荐");
					// Only from FriendTrendsListActivity is the event logged and the loader's
					// cached first response forwarded. It is sent as a JSON string, or as the
					// empty object's string when that result is empty.
					JSONObject firstRecommendResponseJson = ((FriendTrendsListActivity) activity).recommendLoader.result;
					intent.putExtra("extra_firstRecommendResponseJson",JSONUtils.isNotEmpty(firstRecommendResponseJson)?firstRecommendResponseJson.toString():JSONUtils.EMPTY_JSONOBJECT.toString());
				}
			} else if (tabIndex == 1) {
				/**
				 * 同行推荐
				 */
				intent.putExtra("extra_tabbarIndex", 2);
				if (isFriendTrends) {
					MobclickAgentUtils.onEvent(getContextActivity(), "ClickFeedIndustryRecommend", "点击首页同行推荐");
					JSONObject firstIndustryResponseJson = ((FriendTrendsListActivity) activity).industryRecommendLoader.result;
					intent.putExtra("extra_firstIndustryResponseJson",JSONUtils.isNotEmpty(firstIndustryResponseJson)?firstIndustryResponseJson.toString():JSONUtils.EMPTY_JSONOBJECT.toString());
				}
			} else if (tabIndex == 2) {
				/**
				 * 同城推荐
				 */
				intent.putExtra("extra_tabbarIndex", 3);
				if (isFriendTrends) {
					MobclickAgentUtils.onEvent(getContextActivity(), "ClickFeedCityRecommend", "点击首页同城推荐");
					JSONObject firstCityResponseJson = ((FriendTrendsListActivity) activity).cityRecommendLoader.result;
					intent.putExtra("extra_firstCityResponseJson", JSONUtils.isNotEmpty(firstCityResponseJson)?firstCityResponseJson.toString():JSONUtils.EMPTY_JSONOBJECT.toString());
				}
			}
			// Started on the container directly, not through launchActivity.
			getContextActivity().startActivity(intent);
			return;
		}
		case 20: {
			
			MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_AddContactsDetail_v1635", "首页_人脉动态_查看交换名片动态详情");
			
			Intent intent = new Intent(getContextActivity(), VisitingCardListActivity.class);
			// The event id array is sent as its JSON text together with its length.
			intent.putExtra("extra_eventIDList", bean.exBusinessCards.eventIds.toString());
			intent.putExtra("extra_eventNUMList", bean.exBusinessCards.eventIds.length());
			
			launchActivity(intent);

			return;
		}
		case 21: {

			if (bean.praiseDynamic == null) {
				return;
			}

			// targetType 0 opens the liked dynamic, 1 the liked group topic, and 2 stranger
			// comments with targetId as the uid. Other values open nothing.
			switch (bean.praiseDynamic.targetType) {
			case 0: {// 用户点赞
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", (int) bean.praiseDynamic.targetId);
				launchActivity(intent);
				return;
			}
			case 1: { // 话题点赞
				Intent intent = new Intent(getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
				intent.putExtra("extra_groupTopicId", (int) bean.praiseDynamic.targetId);
				intent.putExtra("extra_activity_name", true);
				launchActivity(intent);
				return;
			}
			case 2: {// 供求点赞
				Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
				intent.putExtra("extra_Id", -1);
				intent.putExtra("extra_UID", bean.praiseDynamic.targetId);
				intent.putExtra("extra_isSDRComments", true);
				launchActivity(intent);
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

			Intent intent = new Intent(getContextActivity(), CompanyProfileDetailActivity.class);
			intent.putExtra("extra_companyId", bean.companyCertification.companyId);
			launchActivity(intent);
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
			MobclickAgentUtils.onEvent(getContextActivity(), "FinanceDynamicClick","金融贷款动态点击数");
			// The click event is logged before the checks, so rows without an href are counted
			// too.
			if (bean.promotionDynamic == null || !StringUtils.isNotEmpty(bean.promotionDynamic.href)) {
				return;
			}
			StringBuilder sb = new StringBuilder(bean.promotionDynamic.href);
			// A '?' after the first character means a query already exists, so parameters are
			// joined with '&'; otherwise '?' starts the query. For example, 'page?a=1' gains
			// '&_SNID=@SNID&_ActF=@ACTF&_CU=@CU&weChatOpenId=' followed by the user's id, and
			// 'page' gains the same after a '?'.
			int index = bean.promotionDynamic.href.lastIndexOf("?");
			if (index > 0) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			sb.append("_SNID=@SNID").append("&").append("_ActF=@ACTF").append("&").append("_CU=@CU").append("&").append("weChatOpenId="+getCurrentUser().weChatOpenId);
			String url = sb.toString().trim();
			
			Intent intent = new Intent(this.getContextActivity(), RMTToolsActivity.class);
			intent.putExtra("extra_url", url);
			intent.putExtra("extra_labelTitle", this.getContextActivity().getString(R.string.text_loading_t));
			this.launchActivity(intent);
			return;
		}
		case 26: {
			// Only sendMembers type 3 opens the add-contacts screen in send mode and logs the
			// event. Other types do nothing.
			if (bean.sendMembers.type == 3) {
				Intent intent = new Intent(this.getContextActivity(), AddContacts2Activity.class);
				intent.putExtra("type", "send");
				this.launchActivity(intent);
				MobclickAgentUtils.onEvent(getContextActivity(), "InviteafriendtogetmembersClick","邀请好友获得会员点击");
			}
			return;
		}
		
		case 27: {
			Intent intent = new Intent(getContextActivity(), TrendCommentDetailActivity.class);
			intent.putExtra("extra_Id", bean.mId);
			intent.putExtra("extra_UID", bean.inviteFriendDynamicTo.uid);
			launchActivity(intent);
			return;
		}
		// Rows whose bindWechat sources lack 5 do nothing. Otherwise the self-or-other profile
		// rule applies.
		case 28: {
			// 绑定微信
			if (!bean.bindWechat.sources.contains(Integer.valueOf(5))) {
				return;
			}
			if (bean.bindWechat.uid == getCurrentUser().uid) {
				Intent intent = new Intent(getContextActivity(), MeProfileActivity.class);
				launchActivity(intent);
				return;
			}
			Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
			intent.putExtra("extra_uid", bean.bindWechat.uid);
			launchActivity(intent);
			return;
		}
		case 29:
		case 30:
		case 31:
		case 36: {
			// For these spread types only the body-tap event is logged here; the navigation comes
			// from the tail.
			if (!fromAvatar) {
				MobclickAgentUtils.onEvent(getContextActivity(), "HP_DynamicList_DiffusionDetail_v1635","首页_人脉动态_查看扩散的动态");
			}
			break;
		}
		case 32: {
			Intent intent = new Intent(getContextActivity(), ProductDetailActivity.class);
			intent.putExtra("extra_productId", bean.shareProduct.articleId);
			intent.putExtra("extra_friendUid", bean.shareProduct.publisherUid);
			intent.putExtra("extra_industryUnionCode", bean.shareProduct.personIuCode);
			launchActivity(intent);
			return;
		}
		// Type 33 adds nothing and goes straight to the tail.
		case 33:
			break;
		case 34: {
				// Opens the purchase only when the row carries a purchase bean.
				if (bean.mPurchaseAdapterBean != null) {
					Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
					intent.putExtra("extra_purchaseId", bean.mPurchaseAdapterBean.mId);
					launchActivity(intent);

				}
			return;
		}
		case 35: {

			if (bean.releaseProductDynamic != null) {
				Intent intent = new Intent(getContextActivity(), ProductDetailActivity.class);
				intent.putExtra("extra_productId", bean.releaseProductDynamic.productId);
				intent.putExtra("extra_friendUid", bean.releaseProductDynamic.uid);
				this.launchActivity(intent);
			}

			return;
		}
	
	// Any view type not listed returns without navigating.
	default:
		return;
	}

		// 其余类型：点击头像打开用户资料，否则打开动态详情
		if (fromAvatar) {
			// Shared tail for the cases that break. An avatar tap opens MeProfileActivity for the
			// current user, or UserProfileActivity for the dynamic's author.
			if (bean.getDynamicInfo().uid == getCurrentUser().uid) {
				launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
			} else {
				Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
				intent.putExtra("extra_uid", Long.valueOf(bean.getDynamicInfo().uid));
				launchActivity(intent);
			}
		} else {
			// A body tap opens the dynamic's comments. Type 7 swaps extra_Id to mNewsId and adds
			// the stranger-comment flag, matching the Runnable in case 7.
			Intent intent = new Intent(activity, TrendCommentDetailActivity.class);
			intent.putExtra("extra_Id", bean.mId);
			intent.putExtra("extra_UID", bean.getDynamicInfo().uid);
			if (bean.mViewType == 7) {
				intent.putExtra("extra_Id", bean.mNewsId);
				intent.putExtra("extra_isSDRComments", true);
			}
			launchActivity(intent);
		}
	}
	
	/**
	 * Moves view into vg when isCanContact is true, and back to mainLayout when it is false. A
	 * view can have only one parent, so it is removed from its current parent before addView,
	 * which would otherwise throw IllegalStateException.
	 */
	public final void switchContainer(ViewGroup vg, ViewGroup mainLayout, View view, boolean isCanContact) {
		if (isCanContact) {
			// The view moves only while vg is empty. Pinning vg's minimum height to its current
			// height keeps vg from shrinking below that height as its content changes.
			if (vg.getChildCount() == 0) {
				vg.setMinimumHeight(vg.getHeight());
				mainLayout.removeView(view);
				vg.addView(view);
			}
			if (view.getVisibility() != View.VISIBLE)
				view.setVisibility(View.VISIBLE);
		} else {
			// The reverse move happens only while vg holds children, and the view must be among
			// them for removeView to detach it.
			if (vg.getChildCount() > 0) {
				vg.setMinimumHeight(vg.getHeight());
				vg.removeView(view);
				mainLayout.addView(view);
			}
		}
	}
	
	/**
     * 绑定email经自动完成
     * 
     * @param login
     */
    public final void setupEmailSuffixes(AutoCompleteTextView login) {
        try {
        	// Any failure while loading the suffix array or setting up is logged, and the field is
        	// left without suggestions.
        	final String[] suffixes = activity.getResources().getStringArray(R.array.email_suffixes);
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    R.layout.simple_dropdown_item_1line, suffixes);
            login.setAdapter(adapter);
            login.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                	
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final StringBuilder text = new StringBuilder(s.toString());
                    if (text.length() > 0) {
                    	final char lastChar = text.charAt(text.length() - 1);
                    	try {
	                        // Suggestions are rebuilt only when the last typed character is '@'.
	                        // Each suffix loses its first character before being appended, so a
	                        // suffix written as '@host' turns typed 'user@' into 'user@host'.
	                        if (lastChar == '@') {
	                            adapter.clear();
	                            for (final String suffix : suffixes) {
	                                adapter.add(text + suffix.substring(1, suffix.length()));
	                            }
	                            adapter.notifyDataSetChanged();
	                        }
                    	} catch (Exception e) {
                    	}
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
    
    /**
     * 初始化手机/邮箱输入框及其验证按钮
     * 
     * @param etInputContact
     * @param button
     * @param isPhone
     * @param isEmail
     */
    public final void bindContactInput(final EditText etInputContact, final Button button, final boolean isPhone, final boolean isEmail) {
    	// Null views make this a no-op. The field is filled from the profile before the watcher is
    	// attached, so that fill does not trigger it. The explicit update at the end sets the
    	// button for the filled value.
    	if (etInputContact != null && button != null) {
    		// 填入手机号或邮箱
        	fillContactFromProfile(etInputContact, isPhone, isEmail);
        	
        	etInputContact.addTextChangedListener(new TextWatcher() {
		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String inputMessage = s.toString().trim();
					updateValidateButton(inputMessage, button);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

        	// ValidateCodeClickListener receives this instance together with the field and the
        	// button.
        	button.setOnClickListener(new ValidateCodeClickListener(this, etInputContact, button));
        	
        	updateValidateButton(etInputContact.getText().toString().trim(), button);
    	}
    }
	
	/**
     * 初始化手机/邮箱
     * 
     * @param etInputContact
     * @param isPhone
     * @param isEmail
     */
    public final void fillContactFromProfile(EditText etInputContact, boolean isPhone, boolean isEmail) {
    	// Takes the first candidate that passes. The login name comes first when it is a valid
    	// mobile number. Then come the main phone and the three other phones, each only if it is a
    	// valid mobile number and its privacy bit (3 to 6) is set. Nothing is written when none
    	// qualifies.
    	if (isPhone) {
    		// (flags >> n) % 2 == 1 tests bit n. For example, flags 16 sets only bit 4, so
    		// otherPhone1st can be used but mobilePhone cannot. A negative flags value gives
    		// remainders of 0 or -1, so no bit test passes.
    		if (WordUtils.isMobile(getCurrentUser().loginName)) {
    			etInputContact.setText(getCurrentUser().loginName);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && WordUtils.isMobile(getCurrentUser().mobilePhone)
    				&& ((getCurrentUser().privacyFlags >> 3) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().mobilePhone);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st) && WordUtils.isMobile(getCurrentUser().otherPhone1st)
    				&& ((getCurrentUser().privacyFlags >> 4) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().otherPhone1st);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd) && WordUtils.isMobile(getCurrentUser().otherPhone2nd)
    				&& ((getCurrentUser().privacyFlags >> 5) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().otherPhone2nd);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd) && WordUtils.isMobile(getCurrentUser().otherPhone3rd)
    				&& ((getCurrentUser().privacyFlags >> 6) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().otherPhone3rd);
    		}
    	} else if (isEmail) {
    		// The email branch follows the same order, using bits 0 to 2 for the main, second and
    		// third address.
    		if (WordUtils.isEmail(getCurrentUser().loginName)) {
    			etInputContact.setText(getCurrentUser().loginName);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().emailAddress) && WordUtils.isEmail(getCurrentUser().emailAddress)
    				&& ((getCurrentUser().privacyFlags >> 0) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().emailAddress);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().email2nd) && WordUtils.isEmail(getCurrentUser().email2nd)
    				&& ((getCurrentUser().privacyFlags >> 1) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().email2nd);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().email3rd) && WordUtils.isEmail(getCurrentUser().email3rd)
    				&& ((getCurrentUser().privacyFlags >> 2) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().email3rd);
    		}
    	}
    }
	
	/**
     * 处理异常
     * 
     * @param e
     */
    public final synchronized void handleError(final Exception e) {
    	// Hides the loader first, even for a null exception. Only a status code of -1 produces a
    	// toast, which covers FileNotFoundException and an HttpStatusException reporting -1. Other
    	// HTTP codes, JSON errors and other exceptions end after logging.
    	hideLoading();

        if (e != null) {
        	LogUtils.printStackTrace(e);
        	if (e instanceof HttpStatusException || e instanceof FileNotFoundException) {
        		// HTTP错误
        		final int statusCode = e instanceof HttpStatusException ? ((HttpStatusException) e).getStatusCode() : -1;
        		// The toast is posted because this method may run on a network callback thread.
        		if (statusCode == -1) {
        			mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContextActivity(), new StringBuilder(getContextActivity().getString(R.string.error_message_http)).append("").toString(), Toast.LENGTH_SHORT).show();
						}
					});
        		}
            } else if (e instanceof JSONException) {
            	
            } 
        }
    }
    
    /**
     * 设置状态
     * 
     * @param resId
     */
    public final synchronized void setStatusFromResId(int resId) {
    	// Resolves the text on the calling thread and hands it to showProgress, which does the UI
    	// work on mainHandler.
    	String status = getContextActivity().getString(resId);
    	showProgress(status);
    }
	
	public final ApiClient getDataManager() {
		// ApiClient is obtained with the application context, so it does not hold this screen.
		// getCurrentUser and the other helpers reach the profile through it.
		return ApiClient.getInstance(getContextActivity().getApplicationContext());
    }
	
	/**
     * 获取用户微博信息
     */
    public final void fetchWeiboInfo(final Runnable callback) {
    	// Runs only with a valid stored Weibo session, and only when the profile lacks an industry
    	// or a photo. The listener is given this instance and the callback.
    	if (WeiboConnect.isSessionValid(getContextActivity(), getCurrentUser().uid) && (!StringUtils.isNotEmpty(getCurrentUser().industry)
    			|| !StringUtils.isNotEmpty(getCurrentUser().photoUrl))) {
            WeiboConnect.getMyWeiboInfo(getContextActivity(), new WeiboAuthListener(this, callback));
        }
    }
    
    /**
     * 分享到微博
     * 
     * @param content
     * @param url
     */
    public final void shareToWeibo(String content, String url) {
    	// Always asks for confirmation first; calling shareToWeiboWithConfirm with false skips the
    	// dialog.
    	shareToWeiboWithConfirm(true, content, url);
    }
    
    public final synchronized void showTips(JSONObject jsonResult) throws JSONException {
    	// A missing or blank Tips field shows nothing. The dialog is built on mainHandler and
    	// skipped if the container is gone or finishing.
    	final String tips = JSONUtils.getString(jsonResult, "Tips", "").trim();
        if (StringUtils.isNotEmpty(tips)) {
        	mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (getContextActivity() != null && !getContextActivity().isFinishing()) {
		        		AlertDialog.Builder builder = new AlertDialog.Builder(getContextActivity());
	 	    			builder.setMessage(tips);
	 	    			// Tips that mention both 开通 and 会员 get a button that opens the VIP page,
	 	    			// plus a cancel button. Any other tip gets a single OK.
	 	    			if (StringUtils.isNotEmpty(tips) && tips.contains("开通") && tips.contains("会员")) {
			        		builder.setPositiveButton(R.string.text_open_vip_member_now, new DialogInterface.OnClickListener() {
			        			
			        			@Override
			        			public void onClick(DialogInterface dialog, int which) {
			        				openVipInfo();
			        			}
			        		});

			        		builder.setNegativeButton(R.string.text_cancel, dismissListener);
	 	    			} else {
	 	    				builder.setPositiveButton(R.string.text_ok, dismissListener);
	 	    			}
		        		
		        		// Neither Back nor an outside tap closes the tip; a button has to be
		        		// pressed.
		        		builder.setCancelable(false);
		        		AlertDialog alert = builder.show();
		        		alert.setCanceledOnTouchOutside(false);
                	}
				}
			});
        }
    }
    
    /**
	 * 绑定LinkedIn帐号
	 * 
	 * @param isBindedAccout
	 */
	public final void bindLinkedInAccount(final boolean isBindedAccout) {
		// The pending flag is cleared before the request, so it stays cleared even if the request
		// fails.
		getCurrentUser().linkedInPending = false;
		
		// user holds the profile read now; the callback fills its blank fields.
		final UserProfile user = getCurrentUser();
		
		LinkedInConnect.getInstance().getPersonInfo(getContextActivity(), LinkedInConnect.getInstance().mAccessToken, new DelegatingCallback() {
			
			@Override
			public void onFinish(Object result, LoadState loadState) throws Exception {
				parseResult((JSONObject) result, loadState);
			}
			
			@Override
			public void onError(Exception e) {
				handleError(e);
				// handleError already tells of a FileNotFoundException
				if (!(e instanceof FileNotFoundException)) {
					showToast(R.string.text_bind_failure);
				}
			}
			
			void parseResult(JSONObject jsonResult, LoadState loadState) throws Exception {
				final String id = JSONUtils.getString(jsonResult, "id", "");
				final String industry = JSONUtils.getString(jsonResult, "industry", "");
				final String emailAddress = JSONUtils.getString(jsonResult, "emailAddress", "");
				final String pictureUrl = JSONUtils.getString(jsonResult, "pictureUrl", "");
				final JSONObject dateOfBirthJson = JSONUtils.getJSONObject(jsonResult, "dateOfBirth", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject educationsJson = JSONUtils.getJSONObject(jsonResult, "educations", JSONUtils.EMPTY_JSONOBJECT);
				final JSONArray educationJsonArray = JSONUtils.getJSONArray(educationsJson, "values", JSONUtils.EMPTY_JSONARRAY);
				
				// If the same LinkedIn id is already bound, the screen ends with RESULT_OK and
				// nothing is copied.
				if (getCurrentUser().linkedInId.equals(id)) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					// Profile fields are filled only where they are blank or non-positive, so
					// existing values win over LinkedIn data. The birth date is taken part by
					// part.
					if (StringUtils.isEmpty(user.industry)) {
						user.industry = industry;
					}
					if (JSONUtils.isNotEmpty(dateOfBirthJson)) {
						final int birthDay = JSONUtils.getInt(dateOfBirthJson, "day", 0);
						final int birthMonth = JSONUtils.getInt(dateOfBirthJson, "month", 0);
						final int birthYear = JSONUtils.getInt(dateOfBirthJson, "year", 0);
						if (user.birthDay <= 0) {
							user.birthDay = birthDay;
						}
						if (user.birthMonth <= 0) {
							user.birthMonth = birthMonth;
						}
						if (user.birthYear <= 0) {
							user.birthYear = birthYear;
						}
					}
					if (StringUtils.isNotEmpty(emailAddress)) {
						if (StringUtils.isEmpty(user.email)) {
							user.email = emailAddress;
						}
					}
					// The profile update is sent before the education and photo steps. Its
					// callback is null, so its outcome is not observed here.
					getDataManager().updateUserProfile(false, null);
					
					if (educationJsonArray.length() > 0) {
						// 设置教育信息
						JSONArray feJsonArray = new JSONArray();
						for (int i = 0; i < educationJsonArray.length(); i++) {
							JSONObject eeJsonObject = educationJsonArray.getJSONObject(i);
							try {
								final String schoolName = JSONUtils.getString(eeJsonObject, "schoolName", "");
								final String degree = JSONUtils.getString(eeJsonObject, "degree", "");
								final String startDate = JSONUtils.getString(eeJsonObject, "startDate", "");
								final String endDate = JSONUtils.getString(eeJsonObject, "endDate", "");
								// An education entry is kept only if it has a school, degree,
								// start date and end date. Its school must also be absent from the
								// user's events, which hasSchool compares trimmed and ignoring
								// case.
								if (!hasSchool(schoolName) && StringUtils.isNotEmpty(schoolName)
										&& StringUtils.isNotEmpty(degree) && StringUtils.isNotEmpty(startDate)
										&& StringUtils.isNotEmpty(endDate)) {
									JSONObject fJsonObject = new JSONObject();
									fJsonObject.put("id", 0);
									fJsonObject.put("schoolName", schoolName);
									fJsonObject.put("degree", degree);
									fJsonObject.put("startYear", StringUtils.isNotEmpty(startDate) ? startDate : 0);
									fJsonObject.put("endYear", StringUtils.isNotEmpty(endDate) ? endDate : 0);
									feJsonArray.put(fJsonObject);
								}
							} catch (JSONException e) {
								LogUtils.printStackTrace(e);
							}
						}
						
						// The update runs only when at least one new entry survived.
						if (JSONUtils.isNotEmpty(feJsonArray)) {
							getDataManager().updateEducation(feJsonArray, JSONUtils.EMPTY_JSONARRAY, JSONUtils.EMPTY_JSONARRAY, null);
						}
					}
					// 保存照片
					if (StringUtils.isNotEmpty(pictureUrl) && StringUtils.isEmpty(user.photoUrl)) {
						// The picture is downloaded and uploaded only when the profile has no
						// photo; an empty download is skipped.
						byte[] imageBytes = IOUtils.getByteArrayData(pictureUrl);
						if (imageBytes != null && imageBytes.length > 0) {
							getDataManager().uploadUserImage(imageBytes, null);
						}
					}
					
					// Without isBindedAccout the method ends here and the screen is not finished.
					// With it, the bind call below finishes the screen after its toast.
					if (isBindedAccout) {
						// 绑定LinkedIn帐号
						getDataManager().bindLinkedIn(id, new DelegatingCallback() {
							int backResult = -1;
							
							@Override
							public void onFinish(Object result, LoadState loadState) throws Exception {
								parseResult((JSONObject) result, loadState);
							}
							
							@Override
							public void onError(Exception e) {
								handleError(e);
							}
							
							void parseResult(JSONObject jsonResult, LoadState loadState) throws Exception {
								final JSONObject resultJson = JSONUtils.getJSONObject(jsonResult, "Result", JSONUtils.EMPTY_JSONOBJECT);
								// back keeps -1 when missing. A value of 1 records the id on the
								// profile, -2 shows the already-bound message, and anything else
								// shows the generic failure.
								backResult = JSONUtils.getInt(resultJson, "back", backResult);
								
								if (backResult == 1) {
									getCurrentUser().linkedInId = id;
								}
								
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
							    		
							    		if (backResult == 1) {
							    			Toast.makeText(getContextActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
							    		} else {
							    			Toast.makeText(getContextActivity(), backResult == -2 ? R.string.error_linkedin_account_is_binded : R.string.text_bind_failure, Toast.LENGTH_SHORT).show();
							    		}
										// The screen finishes with RESULT_OK whatever the outcome,
										// after the toast is shown.
										activity.setResult(Activity.RESULT_OK);
										activity.finish();
									}
								});
							}
						});
					}
				}
			}
		});
	}
    
    /**
     * Shares to Sina Weibo, optionally after a dialog box asking the user
     * whether to share the application.
     */
    public final void shareToWeiboWithConfirm(boolean needConfirm, final String content, final String url) {
    	// With needConfirm the share waits for OK in a dialog. Both paths hand ShareHelper this
    	// instance, the content, the url, the current uid and the sinaweibo channel, then post the
    	// returned text through shareTextToWeibo.
    	if (needConfirm) {
	    	final AlertDialog msgAlert = new AlertDialog.Builder(getContextActivity())
					.setMessage(R.string.text_share_this_app)
					.setNegativeButton(R.string.text_cancel, cancelListener)
					.setPositiveButton(R.string.text_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ShareHelper.shareUrl(DialogButtonListeners.this, content, url, getCurrentUser().uid, "sinaweibo",
											new ShareHelper.ShareCallback() {
												@Override
												public void geted(String resultString) {
													// 调用分享到新浪微博
												    shareTextToWeibo(resultString);
												}
											}, mainHandler);
								}
							}).show();
			// Outside taps do not close the confirmation; Back still cancels it.
			msgAlert.setCanceledOnTouchOutside(false);
    	} else {
    		ShareHelper.shareUrl(DialogButtonListeners.this, content, url, getCurrentUser().uid, "sinaweibo",
    				new ShareHelper.ShareCallback() {
						@Override
						public void geted(String resultString) {
							// 调用分享到新浪微博
						    shareTextToWeibo(resultString);
						}
					}, mainHandler);
    	}
    }

	/**
	 * 是否用户曾经用过的帐号
	 * 
	 * @param input
	 * @return
	 */
	public final boolean isKnownAccount(String input) {
		// The login name and lastInput count as known outright. Each phone and email counts only
		// when its privacy bit is set, using the same bit numbers as fillContactFromProfile. A
		// value that method can fill is therefore also treated as known here.
		boolean isKnowAccount = input.equals(getCurrentUser().loginName) || input.equals(lastInput);
		if (!isKnowAccount) {
			if ((input.equals(getCurrentUser().mobilePhone) && ((getCurrentUser().privacyFlags >> 3) % 2) == 1)
					|| (input.equals(getCurrentUser().otherPhone1st) && ((getCurrentUser().privacyFlags >> 4) % 2) == 1)
					|| (input.equals(getCurrentUser().otherPhone2nd) && ((getCurrentUser().privacyFlags >> 5) % 2) == 1)
					|| (input.equals(getCurrentUser().otherPhone3rd) && ((getCurrentUser().privacyFlags >> 6) % 2) == 1)) {
				isKnowAccount = true;
			}
		}
		
		if (!isKnowAccount) {
			// For example, input equal to email2nd is known with privacyFlags 2 (bit 1 set), but
			// not with flags 0.
			isKnowAccount = (input.equals(getCurrentUser().emailAddress) && ((getCurrentUser().privacyFlags >> 0) % 2) == 1)
					|| (input.equals(getCurrentUser().email2nd) && ((getCurrentUser().privacyFlags >> 1) % 2) == 1)
					|| (input.equals(getCurrentUser().email3rd) && ((getCurrentUser().privacyFlags >> 2) % 2) == 1);
		}
		return isKnowAccount;
	}
	
	/**
	 * 显示对话框提示老用户完善个人信息
	 * 
	 * @param title
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public final boolean showDelayedDialog(final String title, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
		// Completion is needed when both department and job are empty, or when company or company
		// address is empty. The dialog is posted 250 ms later, while the method returns the result
		// at once.
		final boolean needProfileCompletion = (StringUtils.isEmpty(getCurrentUser().department) && StringUtils.isEmpty(getCurrentUser().job))
				|| StringUtils.isEmpty(getCurrentUser().company)
				|| StringUtils.isEmpty(getCurrentUser().companyAddress);
		if (needProfileCompletion) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 老用户要完善个人信息
					new ProfileCompletionDialog(getContextActivity(), title).show().setOkListener(okListener).setCancelListener(cancelListener);
				}
			}, 250);
		}
		return needProfileCompletion;
	}
	
	/**
	 * 加载并缩放图片
	 * 
	 * @param imageUri
	 * @return
	 */
	public final byte[] loadScaledImageBytes(Uri imageUri, boolean isSaveOriginalBitmap) throws FileNotFoundException, IOException {
		// Decodes once for bounds only, then with a sample size chosen from the longest side,
		// retrying smaller on OutOfMemoryError. The result is rescaled so its longest side is at
		// most 1280, compressed to JPEG at quality 90, and optionally written over the source
		// file.
		Bitmap originalBitmap = null, scaledBitmap = null;
		byte[] imageBytes = null;
		if (imageUri != null) {
			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// inJustDecodeBounds fills outWidth and outHeight without allocating pixels;
				// decodeUri returns null on this pass.
				o.inJustDecodeBounds = true;
				decodeUri(getContextActivity(), imageUri, o);
		
				int maxLen = Math.max(o.outHeight, o.outWidth);
				
				// The new size we want to scale to
				o.inJustDecodeBounds = false;
				// The sample size is the longest side divided by 1280, truncated. A 4000 px side
				// gives 3, which the decoder rounds down to a power of two, 2, yielding 2000 px.
				// Sides under 1280 give 0, which decodes at full size.
				o.inSampleSize = (int) (maxLen / 1280f);
				try {
					originalBitmap = decodeUri(getContextActivity(), imageUri, o);
				} catch (OutOfMemoryError e) {
					// Each OutOfMemoryError retries with a larger divisor, first 640, then 320.
					// For a 4000 px side that is 6, decoded as 4, then 12, decoded as 8. An error
					// on the last try reaches the outer catch.
					try {
						// If there is no enough memory
						o.inSampleSize = (int) (maxLen / 640f);
						originalBitmap = decodeUri(getContextActivity(), imageUri, o);
					} catch (OutOfMemoryError e1) {
						// If there is no enough memory
						o.inSampleSize = (int) (maxLen / 320f);
						originalBitmap = decodeUri(getContextActivity(), imageUri, o);
					}
				}
				
				// A failed decode returns null; the finally block still runs.
				if (originalBitmap == null) {
					return imageBytes;
				}
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int width = originalBitmap.getWidth();
				int height = originalBitmap.getHeight();
	            
				// set the new scale
				float scale = 1;
				
				// calculate the scale
				int maxSize = Math.max(width, height);
				// A decoded side over 1280 is scaled to fit. For example, 2000x1500 gives a scale
				// of 0.64 and a 1280x960 result. Square images are scaled too.
				if (maxSize > 1280) {
					// The longer side sets the scale, so the result fits within 1280 on both
					// sides.
					if (width > height) {
						scale = 1280f / width;
					} else {
						scale = 1280f / height;
					}
				}
				// Matrix for scaling. And rotate the bitmap if needed
				Matrix matrix = new Matrix();

				if (height > width && isSaveOriginalBitmap) {
					 // + 90 : Rotating clockwise, -90:Rotating conter clockwise
		        	matrix.postRotate(-90);
				}
				
				// set Matrix scale
				matrix.postScale(scale, scale);
				
				// rebuild bitmap
				scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (width * scale), (int) (height * scale), false);
				
				// When the scale stays 1, createScaledBitmap returns originalBitmap itself; the
				// isRecycled checks in the finally block then skip the second recycle.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				imageBytes = bos.toByteArray();
	            
				try {
					// The compressed bytes replace the file at imageUri.getPath(), so this write
					// targets only URIs whose path is a real file.
					if (isSaveOriginalBitmap) {
						FileOutputStream fos = new FileOutputStream(new File(imageUri.getPath()), false);
						fos.write(imageBytes);
						fos.close();
					}
					bos.close();
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				// Both bitmaps are recycled on every exit path to free their pixel memory at once.
				if (originalBitmap != null) {
					if (!originalBitmap.isRecycled()) {
						originalBitmap.recycle();
					}
				}
				if (scaledBitmap != null) {
					if (!scaledBitmap.isRecycled()) {
						scaledBitmap.recycle();
					}
				}
			}
		}
		return imageBytes;
	}

	/** Decodes the picture at that uri with those options, closing its stream. */
	public static Bitmap decodeUri(Context context, Uri imageUri, BitmapFactory.Options o) throws IOException {
		// openInputStream throws FileNotFoundException, an IOException, for an unreadable uri. The
		// stream is closed in finally, and a close failure is only logged.
		InputStream in = context.getContentResolver().openInputStream(imageUri);
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}
			}
		}
	}
	
    /**
     * Despite its name, this holds the single progress dialog. showProgress and hideLoading create
     * and dismiss it only inside runnables posted to mainHandler.
     */
    private SimpleProgressDialog dataManager;
    
    public String getItem(int position) {
        // Needs items from showUnitPicker; an empty array yields an empty string.
        return items.length > 0 ? items[position] : "";
    }
    
    public void startSlide(final Intent intent) {
        // startSlide, startSlideUp and startFade call the matching transition method of either
        // base activity type, and do nothing for any other host.
        if(activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
            mActivity.startSlideActivity(intent);
        } else if(activity instanceof AbstractBaseFragmentActivity) {
            final AbstractBaseFragmentActivity mActivity = (AbstractBaseFragmentActivity) activity;
            mActivity.startActivityFromRight(intent);
        }
    }
    
    public void startSlideUp(final Intent intent) {
        if(activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
            mActivity.startSlideUpActivity(intent);
        } else if(activity instanceof AbstractBaseFragmentActivity) {
            final AbstractBaseFragmentActivity mActivity = (AbstractBaseFragmentActivity) activity;
            mActivity.startActivityFromBottom(intent);
        }
    }
    
    public void startFade(final Intent intent) {
        if(activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
            mActivity.startFadeActivity(intent);
        } else if(activity instanceof AbstractBaseFragmentActivity) {
            final AbstractBaseFragmentActivity mActivity = (AbstractBaseFragmentActivity) activity;
            mActivity.startActivityWithFade(intent);
        }
    }
    
    /**
	 * 复制文本到剪贴板
	 */
	public final void copyToClipboard(String text) {
		if(!StringUtils.isEmpty(text)) {
			try {
				// The system service is cast to the older text ClipboardManager, which the newer
				// one extends. Failures are printed, and no toast appears.
				ClipboardManager clipboard = (ClipboardManager) getContextActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
				Toast.makeText(getContextActivity(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
	 * 打开邮箱网址
	 */
	public final void openEmailWebsite(String email) {
		try {
			String url, mailPrefix;
			int atmarkIndex = email.lastIndexOf('@');
			mailPrefix = "http://mail.";
			url = mailPrefix + email.substring(atmarkIndex + 1);
			if (email.endsWith("@gmail.com")) {
				url = "http://mail.google.com";
			}
			if (email.endsWith("@hotmail.com")) {
				url = "http://www.hotmail.com";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			launchActivity(intent);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * 拨号打电话
	 * 
	 * @param phoneNumber
	 */
	public final void dialPhone(String phoneNumber) {
		if(StringUtils.isNotEmpty(phoneNumber)) {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			// ACTION_DIAL only fills in the dialer and the user must press call, so no call
			// permission is needed.
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			try {
				launchActivity(it);
			} catch (Exception e) {
				Toast.makeText(getContextActivity(), R.string.text_can_not_open_dial, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public final void showVipPrompt() {
		// The dialog's OK opens the VIP page; displaying the dialog is left to
		// VipOpenDialog.reshow.
		VipOpenDialog dialog = new VipOpenDialog(getContextActivity());
		dialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				openVipInfo();
			}
		});
		dialog.reshow();
	}
	
	/**
	 * 打开VIP会员页面
	 */
	public final void openVipInfo() {
		launchActivity(new Intent(getContextActivity(), VipInfoActivity.class));
	}
	
	/**
	 * 分享图片到微博
	 * 
	 * @param statusContent
	 */
	public final void shareToWeibo(final String statusContent) {
		//先分享新形象图到微博
		File file = createShareImage();
		// A null image, from any failure in createShareImage, cancels the share silently.
		if(file != null) {
			//友盟统计分析
			MobclickAgentUtils.onEvent(getContextActivity(), "ShareBizbook", "分享人脉通到微博");
			
			WeiboParameters params = new WeiboParameters(WeiboConnect.WEIBO_KEY);
			params.put("pic", file.getPath());
			// The posted status is the app's share text followed by statusContent, with the image
			// path as pic.
			params.put("status", new StringBuilder(activity.getString(R.string.text_share_to_sina_weibo_text_v2)).append(statusContent).toString());
			
			RequestListener weiboRequestListener = new RequestListener() {
				
				@Override
				public void onComplete(String response) {
					LogUtils.println("Share App To Sina Weibo, Response: " + response);
					
					long statusId = 0;
					try {
						JSONObject messageObj = new JSONObject(response);
						// A response id above 0 counts as shared. A missing id or an unparsable
						// reply shows the failure toast.
						statusId = JSONUtils.getLong(messageObj, "id", 0);
					} catch (JSONException e) {
						LogUtils.printStackTrace(e);
					}
					showToast(statusId > 0 ? activity.getString(R.string.text_share_successfully) : activity.getString(R.string.text_share_failure));
				}
				
				@Override
				public void onWeiboException(WeiboException exception) {
					showToast(activity.getString(R.string.text_share_failure));
					
					try {
						JSONObject messageObj = new JSONObject(exception.getMessage());
						int errorCode = JSONUtils.getInt(messageObj, "error_code", 0);
						// Error codes 21314 through 21327 clear the stored Weibo session for the
						// current user.
						if(errorCode >= 21314 && errorCode <= 21327) {
							WeiboConnect.clear(getContextActivity(), getCurrentUser().uid);
						}
					} catch (JSONException e) {
						// An unparsable error message causes the original exception to be logged.
						LogUtils.printStackTrace(exception);
					}
				}
				
				void showToast(final String message) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			};
			
			// Without a valid session, SSO authorization runs first, and the post happens inside
			// its success callback. A host that is neither base type, or that lacks the handler or
			// the auth object, gets no share.
			if(!WeiboConnect.isSessionValid(getContextActivity(), getCurrentUser().uid)) {
				SsoHandler weiboSsoHander;
				WeiboAuth weiboAuth;
				
				if(activity instanceof AbstractBaseActivity) {
					final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
					weiboSsoHander = mActivity.mSsoHandler;
					weiboAuth = mActivity.getWeiboAuth();
				}else if(activity instanceof AbstractBaseFragmentActivity){
					weiboSsoHander = ((AbstractBaseFragmentActivity)activity).ssoHandler;
					weiboAuth = ((AbstractBaseFragmentActivity)activity).getWeiboAuth();
				}else {
					weiboSsoHander = null;
					weiboAuth = null;
				}
				
				// The host's handler serves only as a presence check. A fresh SsoHandler is built
				// from the host's WeiboAuth and used for this authorization.
				if(weiboSsoHander != null && weiboAuth != null) {
					weiboSsoHander = new SsoHandler(activity, weiboAuth);
					weiboSsoHander.authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {
						@Override
						public void onComplete(Bundle values) {
							String token = values.containsKey("access_token") ? values.getString("access_token") : null;
							String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
							// A missing uid falls back to "0", which fails the uid > 0 test below,
							// so nothing is posted.
							String uidString = values.containsKey("uid") ? values.getString("uid") : "0";
							long uid = Long.valueOf(uidString);
							
							WeiboConnect.mAccessToken = token;
							WeiboConnect.mWeiboUid = uid;
							WeiboConnect.setExpiresIn(expires_in);
							
							// Only a non-empty token with a positive uid saves the token for this
							// account and posts the status. When the Weibo uid has changed, the
							// new uid is also stored and the user is reloaded by it.
							if(StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
								// 保存 Token 到 SharedPreferences
								WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);
								WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
								
								if(getCurrentUser().weiboUid != uid) {
									getCurrentUser().weiboUid = uid;
					        		getDataManager().loadUser(getCurrentUser().weiboUid, null);
								}
							}
						}
						
						@Override
						public void onCancel() {
						}
						
						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(getContextActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
							LogUtils.printStackTrace(e);
						}
					});
				}
			} else {
				WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
			}
		}
	}
	
	/**
	 * 分享文本到微博
	 * 
	 * @param statusContent
	 */
	public final void shareTextToWeibo(final String statusContent) {
		// Text-only variant of shareToWeibo, with the same session handling and error codes but no
		// image and no analytics.
		WeiboParameters params = new WeiboParameters(WeiboConnect.WEIBO_KEY);
		params.put("status", statusContent);
		
		RequestListener weiboRequestListener = new RequestListener() {

			@Override
			public void onComplete(String response) {
				try {
					JSONObject messageObj = new JSONObject(response);
					// A missing id defaults to -1. An unparsable reply is only logged and shows no
					// toast, unlike in shareToWeibo.
					long statusId = JSONUtils.getLong(messageObj, "id", -1);
					if(statusId > 0) {
						showToast(activity.getString(R.string.text_share_successfully));
					}else {
						showToast(activity.getString(R.string.text_share_failure));
					}
				} catch (JSONException e) {
					LogUtils.printStackTrace(e);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				showToast(activity.getString(R.string.text_share_failure));
				
				try {
					JSONObject messageObj = new JSONObject(e.getMessage());
					int errorCode = JSONUtils.getInt(messageObj, "error_code", 0);
					if(errorCode >= 21314 && errorCode <= 21327) {
						WeiboConnect.clear(getContextActivity(), getCurrentUser().uid);
					}
				} catch (JSONException e1) {
					LogUtils.printStackTrace(e);
				}
			}
			
			void showToast(final String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		};
		
		if(!WeiboConnect.isSessionValid(activity, getCurrentUser().uid)) {
			SsoHandler weiboSsoHander;
			WeiboAuth weiboAuth;
			
			if(activity instanceof AbstractBaseActivity) {
				final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
				weiboSsoHander = mActivity.mSsoHandler;
				weiboAuth = mActivity.getWeiboAuth();
			}else if(activity instanceof AbstractBaseFragmentActivity){
				weiboSsoHander = ((AbstractBaseFragmentActivity)activity).ssoHandler;
				weiboAuth = ((AbstractBaseFragmentActivity)activity).getWeiboAuth();
			}else {
				weiboSsoHander = null;
				weiboAuth = null;
			}
			
			if(weiboSsoHander != null && weiboAuth != null) {
				weiboSsoHander = new SsoHandler(activity, weiboAuth);
				weiboSsoHander.authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						String token = values.containsKey("access_token") ? values.getString("access_token") : null;
						String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
						String uidString = values.containsKey("uid") ? values.getString("uid") : "0";
						long uid = Long.valueOf(uidString);
						
						WeiboConnect.mAccessToken = token;
						WeiboConnect.mWeiboUid = uid;
						WeiboConnect.setExpiresIn(expires_in);
						
						if(StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
							// 保存 Token 到 SharedPreferences
							WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);
							WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
							
							if(getCurrentUser().weiboUid != uid) {
								getCurrentUser().weiboUid = uid;
				        		getDataManager().loadUser(getCurrentUser().weiboUid, null);
							}
						}
					}
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onWeiboException(WeiboException e) {
						Toast.makeText(getContextActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
						LogUtils.printStackTrace(e);
					}
				});
			}
		} else {
			WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
		}
	}

	/**
	 * Calls the three-argument form with the message as the title and no listeners.
	 */
	public final boolean showDelayedDialog(String message) {
		return showDelayedDialog(message, null, null);
	}
	
	final boolean hasSchool(String schoolName) throws JSONException{
		// Scans every event without stopping early; a match on the trimmed school name, ignoring
		// case, sets the result.
		boolean has = false;
		JSONArray array = getCurrentUser().getEventsJsonArray();
		final int length = array.length();
		for(int i = 0; i < length; i++) {
			JSONObject jsonObj = array.getJSONObject(i);
			String currEventSchoolName = JSONUtils.getString(jsonObj, "schoolName", "").trim();
			if(currEventSchoolName.equalsIgnoreCase(schoolName)){
				has = true;
			}
		}
		return has;
	}
	
	/**
	 * Posts to mainHandler so it can be called from any thread. The dialog is skipped when
	 * activity is finishing or when ErrorCode has no message for the code.
	 */
	public final synchronized void showErrorDialogIfActive(int errorCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = ErrorCode.getMessage(errorCode);
				if(!activity.isFinishing() && StringUtils.isNotEmpty(message)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContextActivity()).setMessage(message);
					alertDialogBuilder.setPositiveButton(R.string.text_ok, dismissListener);
					AlertDialog alertDialog = alertDialogBuilder.show();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
				}
			}
		});
	}
	
	/**
	 * Same as showErrorDialogIfActive but without the finishing check, and Back can still close
	 * the dialog.
	 */
	public final synchronized void showErrorDialog(final int errorCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = ErrorCode.getMessage(errorCode);
				if(StringUtils.isNotEmpty(message)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContextActivity()).setMessage(message);
					alertDialogBuilder.setPositiveButton(R.string.text_ok, dismissListener);
					alertDialogBuilder.show().setCanceledOnTouchOutside(false);
				}
			}
		});
	}
	
	public final void showKeyboard(View view) {
		view.requestFocus();
		// requestFocus comes first so the keyboard attaches to this view. SHOW_FORCED keeps the
		// keyboard open until it is hidden explicitly.
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public final void toggleKeyboard(View view) {
		// Toggles the keyboard globally, showing it if hidden and hiding it if shown, with
		// HIDE_NOT_ALWAYS.
		getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public final synchronized void showLoading() {
		// Shows the progress dialog with the loading text; hideLoading closes it.
		setStatusFromResId(R.string.text_loading);
	}
	
	public final synchronized void hideLoading() {
		// Posted, so a showProgress queued earlier runs first and is then dismissed, which keeps
		// show and hide in call order.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(dataManager != null && dataManager.isShowing()) {
					dataManager.dismiss();
				}
				dataManager = null;
			}
		});
	}
	
	public final synchronized void showProgress(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Any dialog still showing is dismissed first, so at most one exists. The new
				// dialog can be cancelled with Back but not by an outside tap, and it is skipped
				// if the container is finishing.
				if(dataManager != null && dataManager.isShowing()) {
					dataManager.dismiss();
				}
				dataManager = null;

				if(getContextActivity() != null && !getContextActivity().isFinishing()) {
					dataManager = SimpleProgressDialog.create(getContextActivity());
					if(StringUtils.isNotEmpty(message)) {
						dataManager.setMessage(message);
					}
					dataManager.setCancelable(true);
					dataManager.setCanceledOnTouchOutside(false);
					
					// Only an AbstractBaseActivity host supplies a cancel message.
					if(activity != null && activity instanceof AbstractBaseActivity) {
						dataManager.setCancelMessage(((AbstractBaseActivity) activity).getSimpleLoadDialogCancelMessage());
					}
					
					if(!getContextActivity().isFinishing() && !dataManager.isShowing()) {
						dataManager.show();
					}
				}
			}
		});
	}
	
	public final UserProfile getCurrentUser() {
		// Read afresh from ApiClient on each call, so callers see the current profile object.
		return getDataManager().getProfile();
	}
	
	public final EventRoleMap getUserProfile() {
		// Returns the current user's event role map; GroupJoinClickListener uses it to read and
		// record group roles.
		return getCurrentUser().getEventRoles();
	}
	
	public final MessageCounter getMessageCentre() {
		// The unread counter object held by the current profile.
		return getCurrentUser().messageCounter;
	}
	
	/**
	 * Static, so one in-flight flag is shared by every instance and blocks overlapping login
	 * attempts from different screens.
	 */
	public static boolean loginInProgress = false;
	
	/**
	 * 登录JMessage
	 */
	public final void loginJMessage(final boolean showFeedback) {
		//极光推送正常接收推送消息
		if(!JPushInterface.isPushStopped(activity.getApplicationContext())) {
			// Logs in only when push is not stopped, the profile reports isModified, no JMessage
			// user is signed in and no login is running.
			if(getCurrentUser().isModified()) {
				//登录极光IM
				if(JMessageClient.getMyInfo() == null && !loginInProgress) {
					// The credentials derive from the uid: uid 100 gives username "300" and
					// password "100".
					final String username = String.valueOf(getCurrentUser().uid * 3L);
					final String password = String.valueOf(getCurrentUser().uid);
					
					// Set before the async call, so a second call made during it does nothing.
					loginInProgress = true;
					
					if(showFeedback) {
						setStatusFromResId(R.string.text_logining);
					}
					JMessageClient.login(username, password, new BasicCallback() {
						@Override
						public void gotResult(final int status, String desc) {
							if(showFeedback) {
								hideLoading();
								Toast.makeText(activity, (status == 0 ? R.string.text_login_success : R.string.text_login_fail), Toast.LENGTH_SHORT).show();
							}
							
							// Every attempt's status and description are written to a private
							// preferences file.
							activity.getSharedPreferences("___temp_login_jmessage_test", Context.MODE_PRIVATE).edit().putInt("status", status).putString("desc", desc).commit();
							// On success, the flag clears only in the user-info callback, and the
							// nickname syncs when that info arrives. On failure, the account is
							// registered with the same credentials.
							if(status == 0) {
								JMessageClient.getUserInfo(username, new GetUserInfoCallback() {
									@Override
									public void gotResult(int status, String desc, UserInfo userInfo) {
										loginInProgress = false;
										if(status == 0 && userInfo != null) {
											JMessageSessions.syncNickname(activity.getApplicationContext());
										}
									}
								});
							} else {
								JMessageClient.register(username, password, new BasicCallback() {
									@Override
									public void gotResult(int status, String desc) {
										// The flag clears before the retry so the recursive login
										// can pass its guard. A failed registration ends without
										// retrying.
										loginInProgress = false;
										if(status == 0) {
											loginJMessage(showFeedback);
										}
									}
								});
							}
						}
					});
				}
			}
		}
	}

	public final void reportBindingEvents() {
		// Logs one registration-binding event per linked account found on the profile; several can
		// fire at once.
		if (getCurrentUser().weiboUid > 0) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "微博注册绑定");
		}

		if (StringUtils.isNotEmpty(getCurrentUser().qqOpenId)) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "QQ注册绑定");
		}

		if (StringUtils.isNotEmpty(getCurrentUser().linkedinToken)) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "LinkedIn注册绑定");
		}

		if (StringUtils.isNotEmpty(getCurrentUser().wechatOpenId)) {
			MobclickAgentUtils.onEvent(activity, "RegisteredBinding", "WeChat注册绑定");
		}
	}

	public final void bindAccounts() {
		// Each pending credential is sent to the server and cleared in its parseResult. Only
		// onFinish calls parseResult, so a request that ends in onError leaves the value in place.
		if (getCurrentUser().weiboUid > 0) {
			getDataManager().loadUser(getCurrentUser().weiboUid, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					final JSONObject data = JSONUtils.getJSONObject(jsonObject, "Result",
							JSONUtils.EMPTY_JSONOBJECT);
					// back 1 with a modified profile triggers fetchWeiboInfo. Whatever back says,
					// weiboUid is reset to 0 afterwards.
					int badgeLevel = JSONUtils.getInt(data, "back", -99);
					if (badgeLevel == 1) {
						try {
							if (getCurrentUser().isModified()) {
								fetchWeiboInfo(null);
							}
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}
					getCurrentUser().weiboUid = 0;
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

		if (StringUtils.isNotEmpty(getCurrentUser().qqOpenId)) {
			getDataManager().bindQq(getCurrentUser().qqOpenId, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					getCurrentUser().qqOpenId = "";
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

		if (StringUtils.isNotEmpty(getCurrentUser().linkedinToken)) {
			getDataManager().bindLinkedIn(getCurrentUser().linkedinToken, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					final JSONObject data = JSONUtils.getJSONObject(jsonObject, "Result",
							JSONUtils.EMPTY_JSONOBJECT);
					int badgeLevel = JSONUtils.getInt(data, "back", -99);
					if (badgeLevel == 1) {
						// Only back 1 marks the LinkedIn account as bound, but the token is
						// cleared for any reply.
						getCurrentUser().linkedinBound = true;
					}
					getCurrentUser().linkedinToken = "";
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

		if (StringUtils.isNotEmpty(getCurrentUser().wechatOpenId)) {
			getDataManager().bindWechat(getCurrentUser().wechatOpenId, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
					getCurrentUser().wechatOpenId = "";
				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}
			});
		}

	}

	public final boolean isProfileIncomplete() {
		// The profile is incomplete when both names are empty, or when company or job is empty.
		return ((StringUtils.isEmpty(getCurrentUser().chineseName) && StringUtils
				.isEmpty(getCurrentUser().englishName)) || StringUtils.isEmpty(getCurrentUser().company))
				|| StringUtils.isEmpty(getCurrentUser().job);
	}

	public final InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}

	/**
	 * 生成分享用的名片图片
	 * 
	 * @return 生成的图片文件，失败时为 null
	 */
	public final File createShareImage() {
		// The card is drawn over a copy of the bundled template and written to a cache file of the
		// same name, which is overwritten on each call. Any exception or OutOfMemoryError makes
		// the method return null.
		File file = getDataManager().getCacheFile("weibo_fx.jpg");

		boolean success;
		Bitmap outBitmap = null;
		Bitmap iconBitmap = null;
		Bitmap mergedUserIcon = null;
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.LEFT);

			paint.setAlpha(255);
			Rect rect = new Rect();

			TextPaint textPaint = new TextPaint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTextSize(20);
			textPaint.setAlpha(255);
			textPaint.setAntiAlias(true);

			paint.setTextAlign(Align.LEFT);
			AssetManager assets = activity.getResources().getAssets();
			InputStream inputStream = assets.open("weibo_fx.jpg");
			try {
				// Decoded bitmaps are immutable and Canvas needs a mutable one, so the template is
				// copied as ARGB_8888.
				outBitmap = BitmapFactory.decodeStream(inputStream).copy(Bitmap.Config.ARGB_8888, true);
			} finally {
				inputStream.close();
			}

			String iconFilePath = CacheFileNames.shardedIconPath(getCurrentUser().uid);
			File iconFile = getDataManager().getCacheFile(iconFilePath);
			// The user's cached icon is used when it exists, is non-empty and is readable.
			// Otherwise, or if decoding fails, the default photo drawable stands in.
			if (iconFile.exists() && iconFile.length() > 0 && iconFile.canRead()) {
				try {
					FileInputStream iconStream = new FileInputStream(iconFile);
					try {
						iconBitmap = BitmapFactory.decodeStream(iconStream).copy(
								Bitmap.Config.ARGB_8888, true);
					} finally {
						iconStream.close();
					}
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}

			}
			if (iconBitmap == null) {
				iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_photo).copy(
						Bitmap.Config.ARGB_8888, true);
			}
			final int out_width = 92;
			// Scaled to a 92 px square. The source is recycled unless createScaledBitmap returned
			// it unchanged.
			mergedUserIcon = Bitmap.createScaledBitmap(iconBitmap, out_width, out_width, true);
			if (iconBitmap != null && !iconBitmap.isRecycled() && iconBitmap != mergedUserIcon) {
				iconBitmap.recycle();
			}
			Canvas canvas = new Canvas(outBitmap);

			paint.setColor(Color.WHITE);
			// 左上 x，左上 y，右下 x，右下 y
			rect.set(25, 25, 125, 125);
			// A 100 px white square at (25,25), with the 92 px icon at (29,29), leaves a 4 px
			// white border, since 29 + 92 = 121 and 125 - 121 = 4.
			canvas.drawRect(rect, paint);
			canvas.drawBitmap(mergedUserIcon, 29, 29, paint);

			textPaint.setTextSize(22);
			final int width = 320;

			String name = getCurrentUser().chineseName.trim();

			// 如果存在英文名
			if (StringUtils.isNotEmpty(getCurrentUser().englishName)) {
				final String englishName = getCurrentUser().englishName.trim();
				name += " " + englishName;
			}

			// Text wraps at 320 px. When an English name exists, it is appended trimmed, after a
			// space.
			StaticLayout layout = new StaticLayout(name, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

			// Text starts at x 145, y 20, beside the icon. Each later block moves down by the
			// height of the previous layout, so a wrapped name pushes the rest down.
			canvas.translate(145, 20);
			layout.draw(canvas);

			String company = "";
			// 如果存在公司名
			if (StringUtils.isNotEmpty(getCurrentUser().company)) {
				company += getCurrentUser().company.trim();
			}

			canvas.translate(0, layout.getHeight());
			textPaint.setTextSize(20);
			layout = new StaticLayout(company, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);

			String job = "";
			if (StringUtils.isNotEmpty(getCurrentUser().department)) {
				job += getCurrentUser().department.trim() + " ";
			}
			if (StringUtils.isNotEmpty(getCurrentUser().job)) {
				job += getCurrentUser().job.trim();
			}

			canvas.translate(0, layout.getHeight());
			textPaint.setTextSize(20);
			layout = new StaticLayout(job, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);

			// The id line shows the uid times three, the same value used as the JMessage username;
			// for example, uid 100 shows 300.
			final String title = activity.getString(R.string.text_profile_uid) + ": " + (getCurrentUser().uid * 3L);

			canvas.translate(0, layout.getHeight());
			textPaint.setTextSize(21);
			layout = new StaticLayout(title, textPaint, width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);

			canvas.save();

			ByteArrayOutputStream output = new ByteArrayOutputStream();

			// Written at JPEG quality 90, replacing any earlier file.
			outBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
			FileOutputStream fos = new FileOutputStream(file, false);

			fos.write(output.toByteArray());
			fos.close();
			output.close();
			mergedUserIcon.recycle();
			outBitmap.recycle();
			success = true;
		} catch (final Exception e) {
			LogUtils.printStackTrace(e);
			success = false;
		} catch (final OutOfMemoryError e) {
			LogUtils.printStackTrace(e);
			success = false;
		}

		// null signals failure, and shareToWeibo then skips sharing.
		return (success ? file : null);
	}

	/**
	 * 打开资讯APP，未安装时打开下载页
	 */
	public final void openNewsApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName("com.bellatro.client.android.news",
					"com.bellatro.client.android.news.WelcomeActivity");
			intent.setComponent(componentName);
			// NEW_TASK starts the other app in its own task. If the app is missing,
			// ActivityNotFoundException is thrown and the download page opens in a browser
			// instead.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchActivity(intent);
		} catch (ActivityNotFoundException e) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri parse = Uri.parse("http://downloads.example/sqt_down.jsp");
			intent.setData(parse);
			launchActivity(intent);
		}
	}

	/**
	 * 打开便签APP，未安装时打开下载页
	 */
	public final void openNoteApp() {
		try {
			// Same launch-or-download fallback as openNewsApp, for the note app.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName("com.bellatro.bnote", "com.bellatro.bnote.WelcomeActivity");
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchActivity(intent);
		} catch (ActivityNotFoundException e) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri parse = Uri.parse("http://downloads.example/note_down.jsp");
			intent.setData(parse);
			launchActivity(intent);
		}
	}

	/**
	 * 标注行业动态需要变动
	 */
	public void markIndustryChanged() {
		// The flags live in a preferences file named per uid, so each account keeps its own. Four
		// screen-named flags are set to true and committed synchronously.
		SharedPreferences.Editor editor = getContextActivity().getSharedPreferences(
				"com_industry_android_" + getCurrentUser().uid, Context.MODE_PRIVATE).edit();

		editor.putBoolean("mywantbuyactivity_is_industry_change", true);
		editor.putBoolean("industrypurchasetimelineactivity_is_industry_change", true);

		editor.putBoolean("purchaseplazaactivity_is_industry_change", true);
		editor.putBoolean("industryuserlistactivity_is_industry_change", true);

		editor.commit();
	}

	/**
	 * 无操作
	 */
	public final void noOp() {
	}

	public final void cancelLoading() {
		// Only starts a silent JMessage login; it closes no dialog.
		loginJMessage(false);
	}

	/**
	 * 延迟5秒后检查与固定账号的单聊会话是否存在
	 */
	public final void checkDefaultConversation() {
		// Skipped unless the profile reports isModified. The worker sleeps 5 s, checks isModified
		// again, and asks the server to create the default conversation when JMessage has no
		// single conversation with the fixed account id.
		if (getCurrentUser().isModified()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(5000L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (getCurrentUser().isModified()
							&& JMessageClient.getSingleConversation(String.valueOf(6685785)) == null) {
						getDataManager().createDefaultConversation(null);
					}
				}
			}).start();
		}
	}

	/**
	 * 点击加入群
	 */
	public final class GroupJoinClickListener implements View.OnClickListener {

		/**
		 * The view to hide once the join starts, the button, and the group to join.
		 */
		private View view;
		private Button button;
		private int groupId;

		public GroupJoinClickListener(View view, Button button, int groupId) {
			this.view = view;
			this.button = button;
			this.groupId = groupId;
		}

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getContextActivity(), "SC_GroupDetail_Join_v1635", "搜人脉_群详情_点击加入群组");

			// Despite its name, perfect is true when company or job is empty; in that case a
			// completion prompt shows and the join stops.
			boolean perfect = StringUtils.isEmpty(getCurrentUser().company)
					|| StringUtils.isEmpty(getCurrentUser().job);
			if (perfect) {
				showDelayedDialog(activity.getString(R.string.text_perfect_person_info_can_join_group));
				return;
			}

			// The view is hidden before the request, and the failure path does not restore it.
			view.setVisibility(View.GONE);

			// Only the stranger role sends an application; any other role just leaves the view
			// hidden.
			if (getUserProfile().getRole(groupId) == GroupRoleType.STRANGER.value) {
				getDataManager().applyToGroup(groupId, new DelegatingCallback() {

					public void parseResult(JSONObject jsonObject, LoadState loadState) throws Exception {
						final JSONObject data = JSONUtils.getJSONObject(jsonObject, "Result",
								JSONUtils.EMPTY_JSONOBJECT);

						final int messageCode = JSONUtils.getInt(data, "messageCode", -1);

						switch (messageCode) {
						case 2: {// 申请成功
							// A successful application records the REQUEST role locally before the
							// confirmation dialog is posted.
							getUserProfile().put(groupId, GroupRoleType.REQUEST.value);

							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									if (getContextActivity() != null && !getContextActivity().isFinishing()) {
										AlertDialog.Builder builder = new AlertDialog.Builder(getContextActivity());
										builder.setMessage(R.string.text__apply_group_member_success);
										builder.setPositiveButton(R.string.text_ok, dismissListener);
										builder.show();
									}
								}
							});
						}
							break;

						default:
							// Any other code, including -1 for a missing messageCode, shows
							// ErrorCode's message for it, if there is one.
							showErrorDialog(messageCode);
							break;
						}
					}

					@Override
					public void onFinish(Object result, LoadState loadState) throws Exception {
						parseResult((JSONObject) result, loadState);
					}
				});
			}
		}
	}

	/**
	 * 供需条目点击，跳转发布者的资料页
	 */
	public final AdapterView.OnItemClickListener sdrItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the author's profile with the statistics bean, or MeProfileActivity for the
			// current user.
			SDRUserAdapterBean adapterBean = (SDRUserAdapterBean) parent.getItemAtPosition(position);
			if (adapterBean != null) {
				if (adapterBean.getDynamicInfo().uid == getCurrentUser().uid) {
					// 跳转到我的资料页
					launchActivity(new Intent(getContextActivity(), MeProfileActivity.class));
				} else {
					// 跳转到用户资料页
					Intent intent = new Intent(getContextActivity(), UserProfileActivity.class);
					intent.putExtra("extra_uid", adapterBean.getDynamicInfo().uid);
					intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, adapterBean.mSearchListResultBackStatisticsBean);
					launchActivity(intent);
				}
			}
		}
	};

	/**
	 * 提示文字，可在任意线程调用
	 */
	public final void showToast(final String message) {
		// Posting lets this method run from any thread; the toast uses the container.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContextActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public final void showToast(int resId) {
		showToast(getContextActivity().getString(resId));
	}

	/**
	 * 显示服务器返回的提示，没有时显示默认文字
	 */
	public final void showResponseMessage(ApiResponse response, int defaultResId) {
		// The server message wins when non-empty; otherwise the default resource text is shown.
		if (response != null && StringUtils.isNotEmpty(response.message)) {
			showToast(response.message);
		} else {
			showToast(defaultResId);
		}
	}

	/**
	 * 显示消息发送成功提示
	 */
	public final void sendBroadcastForSendSuccess() {
		// Shows a toast only, as does sendBroadcastForSendFailed.
		showToast(R.string.text_sent_ok);
	}

	/**
	 * 显示消息发送失败提示
	 */
	public final void sendBroadcastForSendFailed() {
		showToast(R.string.text_sent_failure);
	}

	/**
	 * 关闭登录页
	 */
	public final void finishLoginActivities() {
		// Finishes the cached login screen unless it is the host itself; finishRegisterActivities
		// follows the same pattern.
		if (Index2Activity.instance != null && Index2Activity.instance != activity) {
			Index2Activity.instance.finish();
		}
	}

	/**
	 * 关闭注册流程中的页面
	 */
	public final void finishRegisterActivities() {
		if (ActiveEmailAcountActivity.instance != null && ActiveEmailAcountActivity.instance != activity) {
			ActiveEmailAcountActivity.instance.finish();
		}
	}

	/**
	 * 从相册选择图片（最多maxCount张），选中的图片路径在requestCode的结果中以gallery_list返回。
	 * 这里的选图页面只返回图片路径，不区分原图，allowOriginal 不影响结果。
	 */
	public final void pickPhotos(int requestCode, int maxCount, boolean allowOriginal) {
		// maxCount is forwarded as max_count.
		Intent intent = new Intent(getContextActivity(), com.likebamboo.imagechooser.ui.MainActivity.class);
		intent.putExtra("max_count", maxCount);
		launchActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照，结果在requestCode中返回；宽高大于0时一并传入
	 */
	public final void takePhoto(int requestCode, int width, int height) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The size extras are added only when both values are positive.
		if (width > 0 && height > 0) {
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
		}
		try {
			// A missing camera app is only logged.
			launchActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * 从服务器重新读取当前用户
	 */
	public final void syncCurrentUser(final boolean showFeedback) {
		if (showFeedback) {
			showLoading();
		}
		getDataManager().loadCurrentUser(new DelegatingCallback() {

			@Override
			public void onFinish(Object result, LoadState loadState) throws Exception {
				// mNeedSync clears on success regardless of showFeedback. Errors stay silent
				// unless showFeedback is set.
				getCurrentUser().mNeedSync = false;
				if (showFeedback) {
					hideLoading();
				}
			}

			@Override
			public void onError(Exception e) {
				if (showFeedback) {
					handleError(e);
				}
			}
		});
	}

	/**
	 * 全屏显示窗口
	 */
	public final void initWindow() {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 采购发布后的审核提示
	 */
	public final AlertDialog createNoticeDialog(final View.OnClickListener okListener) {
		// Returned unshown, so the caller must show it. OK dismisses the dialog first, then calls
		// okListener with a null view.
		return new AlertDialog.Builder(getContextActivity())
				.setMessage(R.string.text_purchasing_detail_audit)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (okListener != null) {
							okListener.onClick(null);
						}
					}
				}).create();
	}

	/**
	 * 群聊资料按钮，打开群设置页面
	 */
	public final View.OnClickListener openGroupInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The group id is read as a long; a value of 0 or less opens nothing.
			long groupId = NumberUtils.getLong(v.getTag(R.id.tag_group_id), 0);
			if (groupId > 0) {
				Intent intent = new Intent(getContextActivity(), GroupSettingsPageActivity.class);
				intent.putExtra("extra_longGroupId", groupId);
				launchActivity(intent);
			}
		}
	};

	/**
	 * 提交自定义属性：作为页面结果返回给打开它的页面
	 */
	public final void submit(JSONArray attrs) {
		Intent data = new Intent();
		data.putExtra("extra_customAttrs", attrs.toString());
		// Sets the result but does not finish; the result reaches the opener when the screen later
		// finishes.
		activity.setResult(Activity.RESULT_OK, data);
	}

}
