/*
 * Shows the chat list. Each load runs on a background thread: it reads the stored conversations,
 * appends synthetic "special" entries built from message-centre counters, sorts them with
 * ChatListAdapter.CHAT_COMPARATOR, and posts the result to mHandler, where the adapter is refilled
 * on the main thread. Tapping an entry opens that special entry's screen (chosen by mSpecialId), a
 * group chat or a single chat. A long press can delete a real conversation and then posts
 * ChatListRefreshEvent. Chat SDK events, bus events and onResume all lead to a refresh. A banner
 * request started in onCreate fills a list header that stays hidden until a banner arrives.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractListActivity;
import com.quadavik.CardExchangeReqeustMessageListActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.event.chat.ChatListRefreshEvent;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.msg.purchase.NewBidMessageListActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.timeline.TimelineBannerAdapterBeanNew;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.jmessage.chat.adapter.ChatListAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.jmessage.chat.app.group.ApplyUserListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;
import com.bellatro.client.android.jmessage.chat.event.GroupInfoUpdateEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天列表
 */
public class ChatListActivity extends AbstractListActivity {

    // 适配器
    private ChatListAdapter chatListAdapter;
    /**
     * Copy of the flag last passed to loadData, so refreshRunnable reports completion to
     * notifyLaunchDataCompleted with the same value.
     */
    private boolean refreshing;
    /**
     * Loading indicator; loadData shows it only for a refresh while the adapter is empty, and
     * refreshRunnable always hides it again.
     */
    @ViewInject(R.id.loading_layout)
    private View loadingLayout;
    
    /*banner*/
    private View bannerView;

    /** List View的长按事件监听器 */
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Item from the most recent long press. The dialog is built once and its click handler
        // reads this field, so a reused dialog always acts on the item pressed last.
        private ImChatBean chatBean;
        private Dialog dialog;

        // Builds the dialog lazily, only once per activity; onItemLongClick sets the title again
        // on each press.
        void createDialog() {
            if (dialog == null) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                        ChatListActivity.this);
                String[] item = { getString(R.string.text_delete),
                        getString(R.string.text_cancel) };
                mBuilder.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into item: 0 is delete, 1 is cancel, and cancel
                        // matches no case, so it only dismisses.
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // Special entries never reach this point, because onItemLongClick
                                // returns false for them; real conversations are deleted by group
                                // id or by the user name derived from mUid.
                                if (!chatBean.mIsSpecialChat) {
                                    if (chatBean.mIsGroupChat) {
                                        JMessageClient.deleteGroupConversation(chatBean.mGroupId);
                                    } else {
                                        JMessageClient.deleteSingleConversation(ChatHelper.getUserName(chatBean.mUid));
                                    }
                                }
                                // This activity handles ChatListRefreshEvent in onEventMainThread
                                // by calling refresh(), so the list reloads without the deleted
                                // conversation.
                                EventBus.getDefault().post(new ChatListRefreshEvent());
                                break;
                        }
                    }
                });
                dialog = mBuilder.create();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表长按事件
            chatBean = (ImChatBean) parent.getItemAtPosition(position);
            // The list header (the banner) was added with null data, so getItemAtPosition returns
            // null for it. Returning false for null or special items leaves the press unhandled,
            // and no delete dialog appears for them.
            if (chatBean != null && !chatBean.mIsSpecialChat) {
                createDialog();
                dialog.setTitle(chatBean.mTitleName);
                dialog.show();
                return true;
            } else {
                return false;
            }
        }
    };
    /** List View的单击时间监听 */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表点击事件
            ImChatBean chatInfo = (ImChatBean) parent.getItemAtPosition(position);
            // Null again means the banner header was tapped, which does nothing.
            if (chatInfo != null) {
                if (chatInfo.mIsSpecialChat) {
                    // 如果是特殊单聊,跳转至特殊单聊对应界面
                    switch (chatInfo.mSpecialId) {
                        // Special ids match the mSpecialId values assigned in loadData: -2 hot
                        // groups, -3 group applications, -4 comments/praise/spreads, -5 card
                        // exchange requests, -6 purchase demands, -7 new bids. Any other id does
                        // nothing.
                        case -3:
                            Intent applyListIntent = new Intent(ChatListActivity.this,
                                    ApplyUserListActivity.class);
                            startActivity(applyListIntent);
                            break;
                        case -4:
                        	Intent commentPraiseIntent = new Intent(ChatListActivity.this, CommentPraiseSpreadListActivity.class);
        					startActivity(commentPraiseIntent);
                        	break;
                        case -2:
                        	Intent hotGroupsIntent = new Intent(ChatListActivity.this, HotGroupsListActivity.class);
        					startActivity(hotGroupsIntent);
        					break;
                        case -5: {
                            Intent applyCardRequest = new Intent(ChatListActivity.this, CardExchangeReqeustMessageListActivity.class);
                            startActivity(applyCardRequest);
                            break;
                        }
                        case -6:
                        	// The purchase-demand and new-bid entries also log their own analytics
                        	// event before opening their list.
                        	MobclickAgentUtils.onEvent(ChatListActivity.this, "Message_PurchaseList_v170", "\u6d88\u606f_\u91c7\u8d2d\u9700\u6c42");
                    		Intent purchaseList = new Intent(ChatListActivity.this, PurchaseDemandMessageListActivity.class);
                    		ChatListActivity.this.startActivity(purchaseList);
                            break;
                        case -7:
                        	MobclickAgentUtils.onEvent(ChatListActivity.this, "Message_MyPurchaseList_v170", "\u6d88\u606f_\u65b0\u62a5\u4ef7");
                    		Intent myPurchaseList = new Intent(ChatListActivity.this, NewBidMessageListActivity.class);
                    		ChatListActivity.this.startActivity(myPurchaseList);
                        	break;
                    }
                } else if (chatInfo.mIsGroupChat) {
                    // 如果是群聊,跳转至相应群聊
					view.setTag(R.id.tag_group_id, Long.valueOf(chatInfo.mGroupId)); // 保存到界面
                    // Before the group chat starts, the group id is saved on the row view as a
                    // tag, and the current user's uid is passed along.
                    ChatHelper.startGroupChat(chatInfo.mGroupId, null, getCurrentUser().uid, ChatListActivity.this);
                } else {
                    // 进入单聊
                    Intent chatMsg = new Intent(ChatListActivity.this, MessageListActivity.class);
                    // Single chats receive the peer uid and display name as intent extras under
                    // these keys.
                    chatMsg.putExtra("extra_longUid", chatInfo.mUid);
                    chatMsg.putExtra("extra_stringUName", chatInfo.mTitleName);
                    startActivity(chatMsg);
                }

                // Logged for every non-null tap, special entries included.
                MobclickAgentUtils.onEvent(ChatListActivity.this, "HP_Message_MessageDetail_v1635", "\u9996\u9875_\u79c1\u4fe1_\u67e5\u770b\u79c1\u4fe1\u8be6\u60c5");
            }
        }
    };

    /**
     * These three overrides turn off the pull-to-refresh header, load-more and the simple loading
     * dialog; loadingLayout serves as the loading indicator instead.
     */
    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
        return false;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.jmessage_chat_text_no_chat_list);
    }

    @Override
    protected View getDefaultEmptyView() {
        // The empty state is a centred tip image with a 40dp padding on each side, converted to
        // pixels with the screen density.
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        int padding = DisplayUtil.dip2px(40.0F, getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.sx_tip);
        return imageView;
    }

    @Override
    protected Activity getMainActivity() {
        // Walks up at most three parent levels. For this→A→B→C it returns C; if the chain ends
        // sooner, it returns the topmost activity found, including this one when there is no
        // parent.
        Activity activity = this;
        if (getParent() != null) {
            activity = getParent();
        }
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity.getParent() != null ? activity.getParent() : activity;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists when the base class setup
        // runs.
        super.setContentView(R.layout.jmessage_chat_chat_listview);
        
        super.onCreate(savedInstanceState);

        //初始化适配器
        chatListAdapter = new ChatListAdapter(this, getListView());
        // The adapter shares the activity's user-icon image loader rather than creating its own.
        chatListAdapter.imageLoader = mUserIconImageLoader;
                
        // The banner is wrapped in a LinearLayout header, so hiding bannerView collapses the
        // header. On older Android releases the header has to be added before setListAdapter
        // below.
        LinearLayout linearLayout = new LinearLayout(this);
        bannerView = getLayoutInflater().inflate(R.layout.banner, null);
        linearLayout.addView(bannerView);
        getListView().addHeaderView(linearLayout);
        
        bannerView.setVisibility(View.GONE);
        setListAdapter(chatListAdapter);
        getListView().setOnItemClickListener(itemClickListener);
        getListView().setOnItemLongClickListener(itemLongClickListener);
        
        // 注册接收消息事件
        JMessageClient.registerEventReceiver(this);
        // Loading starts after the event receiver is registered, so events arriving during the
        // first load still trigger a refresh.
        loadChatList();
        
        // The title is set only when the navigation bar provides a title label; the left
        // navigation button is hidden here.
        if (getNavigationBarHelper().titleLabel != null) {
            getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_message);
            getNavigationBarHelper().refresh();
            getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
        }
        
        // Chat and group state are synced with null callbacks, so any results are not handled on
        // this screen.
        getAppService().syncChatState(null);
        getAppService().syncGroupState(null);
        
        JMessageClient.getMyInfo();
        
        // The banner request is made only when logged in; its result is handled by bannerCallback.
        if (ChatHelper.isLoggedIn()) {
        	getAppService().getMessageBanner(getCurrentUser().bannerKey, bannerCallback);
        }
    }

    public void loadChatList() {
        // When loginIfNeeded returns true, prepareForLaunchData(true) runs at once; the callback's
        // onComplete calls postRefresh to reload the list.
        if (ChatHelper.loginIfNeeded(this, new ApiCallback<JSONObject>() {
            
            @Override
            public void onComplete() {
                super.onComplete();
                postRefresh();
            }
        })) {
            prepareForLaunchData(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SDK events reaching a destroyed activity; message-centre counters
        // are then saved under the current uid.
        JMessageClient.unRegisterEventReceiver(this);
        getMessageCentre().saveState(getCurrentUser().uid);
    }

    // 主线程
    public void onEventMainThread(ConversationRefreshEvent event) {
        // Conversation changes, new messages and explicit refresh requests all reload the whole
        // list; null events are ignored.
        if (event != null) {
            refresh();
        }
    }

    // 主线程
    public void onEventMainThread(MessageEvent event) {
        if (event != null) {
            refresh();
        }
    }

    // 主线程
    public void onEventMainThread(ChatListRefreshEvent event) {
        if (event != null) {
            refresh();
        }
    }

    // 主线程
    public void onEventMainThread(GroupUpdateEvent event) {
        // Group ids 0 and -1 are ignored. A refresh happens only if the group is in the current
        // list, and the loop returns after the first match.
        if (event == null || event.groupId == 0 || event.groupId == -1) {
            return;
        }

        if (chatListAdapter != null && !chatListAdapter.isEmpty()) {
            for (ImChatBean group : chatListAdapter.getItems()) {
                if (event.groupId == group.mGroupId) {
                    refresh();
                    return;
                }
            }
        }
    }
    
    // 主线程
    public void onEventMainThread(GroupInfoUpdateEvent event) {
        if (event == null || event.group == null) {
            return;
        }

        // Unlike GroupUpdateEvent, this loop does not stop at a match, so several entries with the
        // same group id call refresh() once each.
        if (chatListAdapter != null) {
            for (ImChatBean group : chatListAdapter.getItems()) {
                if (group.mGroupId == event.group.mGroupId) {
                    refresh();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a child screen reloads the list so the counters are current, unless a
        // load is already running.
        if (!isLoading()) {
            postRefresh();
        }
    }

    @Override
    public void loadData(boolean refresh) {
        this.refreshing = refresh;
        // Example: the first load with an empty adapter shows loadingLayout; later refreshes with
        // items keep the list visible and the indicator hidden.
        loadingLayout.setVisibility(refreshing && chatListAdapter != null && chatListAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        prepareForLaunchData(refreshing);
        // The list is built off the main thread. The chatList field of this Runnable hands the
        // data to refreshRunnable.
        getAppService().runOnBackstageThread(new Runnable() {

            // Written by run() on the background thread and read by refreshRunnable on the main
            // thread after mHandler.post.
            ArrayList<ImChatBean> chatList;

            @Override
            public void run() {
                // 查询会话列表
                chatList = ImChatBean.loadChatBeans(ChatListActivity.this, getCurrentUser());

                // 查看热门群组
                ImChatBean hotGroups = new ImChatBean();
                // The hot-groups entry is always added, whatever its unread count.
                hotGroups.mIsSpecialChat = true;
                hotGroups.mSpecialId = -2;
                hotGroups.mTitleName = getString(R.string.jmessage_chat_text_look_hot_groups);
                hotGroups.mUnReadNumber = getMessageCentre().getHotGroupsUnreadCount();
                hotGroups.mLastMsgContent = "";
                // These fixed times act as sort keys for CHAT_COMPARATOR: card exchange uses
                // Long.MAX_VALUE and hot groups uses 99 below it, so both compare greater than any
                // real timestamp.
                hotGroups.mLastMsgTime = Long.MAX_VALUE - 99;
                hotGroups.mLastMsgShowTime = "";
                chatList.add(hotGroups);
                
                // 群成员审批
                if (getMessageCentre().getGroupApplyCount() > 0 || getMessageCentre().getGroupApplyLastTime() > 0) {
                	ImChatBean groupApplyManage = new ImChatBean();
                	groupApplyManage.mIsSpecialChat = true;
                	groupApplyManage.mSpecialId = -3;
                	groupApplyManage.mTitleName = getString(R.string.jmessage_chat_text_group_apply_manage);
                	groupApplyManage.mUnReadNumber = getMessageCentre().getGroupApplyCount();
                	groupApplyManage.mLastMsgContent = getString(R.string.jmessage_chat_text_n_group_apply_undo, getMessageCentre().getGroupApplyCount());
                	groupApplyManage.mLastMsgTime = getMessageCentre().getGroupApplyLastTime();
                	groupApplyManage.mLastMsgShowTime = TimeUtil.formatTimeDifferenceAtJMessage(groupApplyManage.mLastMsgTime);
                	chatList.add(groupApplyManage);
                }
                
                // 评论、点赞，还有转发
                int unreadCount = getMessageCentre().getCommentCount() + getMessageCentre().getPraiseCount() + getMessageCentre().getSpreadCount();
                if (unreadCount > 0 || getMessageCentre().getCommentPraiseSpreadLastTime() > 0) {
                    ImChatBean spread = new ImChatBean();
                    spread.mIsSpecialChat = true;
                    spread.mSpecialId = -4;
                    spread.mTitleName = getString(R.string.jmessage_chat_comment_praise_spread);
                    spread.mUnReadNumber = unreadCount;
                    spread.mLastMsgContent = "";
                    spread.mLastMsgTime = getMessageCentre().getCommentPraiseSpreadLastTime();
                    spread.mLastMsgShowTime = TimeUtil.formatTimeDifferenceAtJMessage(spread.mLastMsgTime);
                    chatList.add(spread);
                }
                
                // 名片请求
                unreadCount = getMessageCentre().getCardExchangeRequestCount();
                // The card-exchange entry is always added, even with zero unread, and is formatted
                // from Long.MAX_VALUE.
                ImChatBean receivedCardExchangeRequest = new ImChatBean();
                receivedCardExchangeRequest.mIsSpecialChat = true;
                receivedCardExchangeRequest.mSpecialId = -5;
                receivedCardExchangeRequest.mTitleName = getString(R.string.jmessage_chat_text_card_exchange_request);
                receivedCardExchangeRequest.mUnReadNumber = unreadCount;
                receivedCardExchangeRequest.mLastMsgContent = "";
                receivedCardExchangeRequest.mLastMsgTime = Long.MAX_VALUE;
                receivedCardExchangeRequest.mLastMsgShowTime = TimeUtil.formatTimeDifferenceAtJMessage(receivedCardExchangeRequest.mLastMsgTime);
                chatList.add(receivedCardExchangeRequest);
                
                // 采购需求
                unreadCount = getMessageCentre().getPurchaseDemandCount();
                // Purchase demand and new bid read last-content and last-time from public
                // message-centre fields; each is added only if it has unread items or a recorded
                // time.
                if (unreadCount > 0 || getMessageCentre().purchaseDemandLastTime > 0) {
                	ImChatBean purchaseDemand = new ImChatBean();
                	purchaseDemand.mIsSpecialChat = true;
                	purchaseDemand.mSpecialId = -6;
                	purchaseDemand.mTitleName = getString(R.string.jmessage_chat_text_purchase_demand);
                	purchaseDemand.mUnReadNumber = unreadCount;
                	purchaseDemand.mLastMsgContent = getMessageCentre().purchaseDemandLastContent;
                	purchaseDemand.mLastMsgTime = getMessageCentre().purchaseDemandLastTime;
                	purchaseDemand.mLastMsgShowTime = TimeUtil.formatTimeDifferenceAtJMessage(purchaseDemand.mLastMsgTime);
                	chatList.add(purchaseDemand);
                }
                
                // 新报价
                unreadCount = getMessageCentre().getNewBidCount();
                if (unreadCount > 0 || getMessageCentre().newBidLastTime > 0) {
                	ImChatBean myPurchase = new ImChatBean();
                	myPurchase.mIsSpecialChat = true;
                	myPurchase.mSpecialId = -7;
                	myPurchase.mTitleName = getString(R.string.jmessage_chat_text_new_bid);
                	myPurchase.mUnReadNumber = unreadCount;
                	myPurchase.mLastMsgContent = getMessageCentre().newBidLastContent;
                	myPurchase.mLastMsgTime = getMessageCentre().newBidLastTime;
                	myPurchase.mLastMsgShowTime = TimeUtil.formatTimeDifferenceAtJMessage(myPurchase.mLastMsgTime);
                	chatList.add(myPurchase);
                }
                
                /** 将加载列表加载数据展示到界面中 */
                Collections.sort(chatList, ChatListAdapter.CHAT_COMPARATOR);
                // Adapter changes must run on the main thread, so the refresh is posted to
                // mHandler.
                mHandler.post(refreshRunnable);
            }

            final Runnable refreshRunnable = new Runnable() {

                @Override
                public void run() {
                    // The adapter is cleared first, so each load replaces the list instead of
                    // appending to it.
                    chatListAdapter.clearItems();
                    
                    // 将加载列表加载数据展示到界面中
                    if (chatList != null) {
                        if (!chatList.isEmpty()) {
                            // 添加到适配器中
                            chatListAdapter.addItems(chatList);
                        }
                        chatList.clear();
                    }
                    
                    chatListAdapter.notifyDataSetChanged();
                    // Completion is reported with the refresh flag that was current when loadData
                    // started this load.
                    notifyLaunchDataCompleted(refreshing, true);
                    
                    loadingLayout.setVisibility(View.GONE);
                }
            };

        });
    }
    
    @Override
    public void finish() {
    	// When the previous activity name is null, or is one of the three listed screens,
    	// MainActivity is brought forward on tab index 1 with CLEAR_TOP before this activity
    	// finishes.
    	String startActivityName = getPACN();
    	if (startActivityName == null
    			|| MessageListActivity.class.getName().equals(startActivityName)
    			|| TakeBusinessDetailActivity.class.getName().equals(startActivityName)
    			|| MyPurchaseDetailActivity.class.getName().equals(startActivityName)
    			) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("extra_tabbarIndex", 1);// 需要跳转指定TabIndex
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
    	}

        super.finish();
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
        // The finish animation slides out to the right.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
    
    /**
     * This object is both the API callback and a Runnable. onFinish parses the response, stores
     * bannerBean and posts itself to mHandler; run() then builds the gallery on the main thread.
     */
    private final ApiRequest<JSONObject> bannerCallback = new ApiCallback() {

        TimelineBannerAdapterBeanNew bannerBean;
        
        @Override
        public void onError(Exception e) {
            // A banner failure is reported through notifyLaunchDataFail.
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object response, ApiRequest.RequestInfo requestInfo)
                throws Exception {
            JSONObject responseObject = (JSONObject) response;
            // Missing keys fall back to empty JSON objects and arrays, so a response without
            // result or bannerInfo returns early without throwing.
            JSONObject resultObject = JSONUtils.getJSONObject(responseObject, "result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray bannerInfo = JSONUtils.getJSONArray(resultObject, "bannerInfo", JSONUtils.EMPTY_JSONARRAY);
            if (!JSONUtils.isNotEmpty(bannerInfo)) {
                return;
            }
            List<TimelineBannerAdapterBeanNew> list = TimelineBannerAdapterBeanNew.parseList(bannerInfo);
            if (list == null || list.size() <= 0) {
                return;
            }
            // Only banners with mPosition 1 are used, and if there are several, the last one wins.
            // With no match, bannerBean keeps its earlier value, possibly null.
            for (TimelineBannerAdapterBeanNew abean : list) {
                if (abean.mPosition == 1) {
                    bannerBean = abean;
                }
            }
            // Posted even when nothing matched; run() returns early on a null or empty bannerBean.
            mHandler.post(this);
        }

        @Override
        public void run() {
        	ViewGroup mGalleryLayout = 
                (ViewGroup) bannerView.findViewById(R.id.gallery);
        	
            List<String> imageUrls = new ArrayList<String>();
            List<String> linkUrls = new ArrayList<String>();
            if (bannerBean == null || bannerBean.mItems == null || bannerBean.mItems.size() <= 0) {
            	return;
            }
            for (TimelineBannerAdapterBeanNew.BannerItem value : bannerBean.mItems) {
                imageUrls.add(value.imageUrl);
                // Every link gets the same suffix; for example, a link ending in ?id=1 becomes
                // ?id=1&_SNID=@SNID&_ActF=@ACTF&_CU=@CU.
                linkUrls.add(value.linkUrl + "&_SNID=@SNID&_ActF=@ACTF&_CU=@CU");
            }
            // This local hides the header field; ChatListActivity.this.bannerView below is the
            // header. An existing gallery child is reused, so repeated callbacks never add a
            // second gallery.
            ImageGalleryViewPagerLayout bannerView = null;
            if (mGalleryLayout.getChildCount() > 0) {
                bannerView = (ImageGalleryViewPagerLayout) mGalleryLayout.getChildAt(0);
            } else {
                bannerView = new ImageGalleryViewPagerLayout(ChatListActivity.this).init(ChatListActivity.this);
                mGalleryLayout.addView(bannerView);
            }
            bannerView.setPlaceholderImage(R.drawable.cpp_bg2);
            bannerView.setWidthAndHeight(bannerBean.mWidth, bannerBean.mHeight);
            bannerView.setImageUrls(imageUrls, linkUrls);
            bannerView.setNeedIndicator(false);
            bannerView.mViewPager.startAutoScroll();
            
            // The header becomes visible only after the gallery has its sizes and URLs and
            // auto-scroll has started.
            ChatListActivity.this.bannerView.setVisibility(View.VISIBLE);
        }
    };
}
