package com.bellatro.client.android.message;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 各类未读消息的计数（评论、点赞、转发、公告、好友请求、名片请求、群组、采购、报价……）。
 * <br/>聊天的未读数直接取自极光会话（getUnReadMsgCnt 之和），私信的未读数取自本地私信会话表（reloadMessageCount），
 * 其余计数按名字存放，saveState(uid) 写入 SharedPreferences，切换到另一个 uid 时读回该用户的计数。
 * <br/>同一个计数在调用处有多个名字，例如 getPraiseCount / getNewPraiseCount / getUnreadPraiseCount。
 * 按 id 区分的计数（群组、采购、报价、议价）以 "名字:id" 存放，不带 id 的读取返回它们的合计。
 */
public final class MessageCounter {

    private static final String PREFERENCES_NAME = "message_counter";

    static final String NOTICE = "notice";
    static final String COMMENT = "comment";
    static final String PRAISE = "praise";
    static final String PRAISE_NOTICE = "praiseNotice";
    static final String SPREAD = "spread";
    static final String MESSAGE = "message";
    static final String CARD_EXCHANGE_REQUEST = "cardExchangeRequest";
    static final String NEW_FRIEND = "newFriend";
    static final String NEW_VISITOR = "newVisitor";
    static final String HOT_GROUP = "hotGroup";
    static final String GROUP_APPLY = "groupApply";
    static final String GROUP_MESSAGE = "groupMessage";
    static final String PURCHASE_MESSAGE = "type2";
    static final String NEW_BID = "newBid";
    static final String BID_UPDATE = "bidUpdate";
    static final String BARGAIN = "bargain";
    static final String NEW_PURCHASE = "newPurchase";
    static final String NEW_PURCHASE_TIP = "newPurchaseTip";
    static final String UNREAD_PURCHASE = "unreadPurchase";
    static final String PURCHASE_DEMAND = "purchaseDemand";
    static final String NEW_TENDER = "newTender";
    static final String NEW_OPPORTUNITY = "newOpportunity";
    static final String NEW_PROPOSAL = "newProposal";
    static final String NEW_BID_REQUEST = "newBidRequest";
    static final String NEW_PURCHASE_REQUEST = "newPurchaseRequest";
    static final String TAKE_BUSINESS = "takeBusiness";
    static final String RED_POINT = "redPoint";
    static final String GROUP_APPLY_LAST_TIME = "groupApplyLastTime";
    static final String COMMENT_PRAISE_SPREAD_LAST_TIME = "commentPraiseSpreadLastTime";

    private final Context mContext;

    /** 计数：名字（或 "名字:id"）→ 数量/时间 */
    private JSONObject counts = new JSONObject();

    /** 已读回计数的用户 uid，-1 表示尚未读回 */
    private long loadedUid = -1;

    private final MessageDispatcher dispatcher;

    private final SocketClient socketClient;

    private final List<Object> notificationStore = new ArrayList<Object>();

    /** 最近一条新报价的内容和时间 */
    public String newBidLastContent = "";
    public long newBidLastTime;

    /** 最近一条采购需求的内容和时间 */
    public String purchaseDemandLastContent = "";
    public long purchaseDemandLastTime;

    public MessageCounter(final Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        dispatcher = new MessageDispatcher(this);
        socketClient = new SocketClient(this);
    }

    // =========================================================================
    // 聊天（极光会话）

    /**
     * 单聊会话的未读消息数之和
     */
    public int getSingleUnreadCount() {
        return countConversations(true);
    }

    /**
     * 全部聊天会话（单聊和群聊）的未读消息数之和
     */
    public int getChatCount() {
        return countConversations(false);
    }

    public int getUnreadChatCount() {
        return getChatCount();
    }

    public int getChatUnreadCount() {
        return getChatCount();
    }

    private int countConversations(final boolean singleOnly) {
        int sum = 0;
        List<Conversation> conversations = JMessageClient.getConversationList();
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                if (conversation != null && (!singleOnly || conversation.getType() == ConversationType.single)) {
                    sum += conversation.getUnReadMsgCnt();
                }
            }
        }
        return sum;
    }

    /**
     * 聊天未读数有变化时（读过一个会话之后）通知监听者
     */
    public void refreshUnreadCount() {
        dispatcher.notifyMessageCallbacks(null);
    }

    // 极光会话有新消息或有变化时通知监听者
    public void onEventMainThread(final MessageEvent event) {
        dispatcher.notifyMessageCallbacks(event);
    }

    public void onEventMainThread(final ConversationRefreshEvent event) {
        dispatcher.notifyMessageCallbacks(event);
    }

    // =========================================================================
    // 私信（本地私信会话表）

    public int getMessageCount() {
        return get(MESSAGE);
    }

    public int getUnreadMessageCount() {
        return get(MESSAGE);
    }

    public void setUnreadMessageCount(final int count) {
        set(MESSAGE, count);
    }

    public void setUnreadCount(final int count) {
        set(MESSAGE, count);
    }

    /**
     * 从本地私信会话表重新统计私信未读数：各会话 mCount 之和（只存计数的特殊会话 mTopicId -54321 不计入）
     */
    public void reloadMessageCount() {
        long uid = currentUid();
        if (uid <= 0) {
            return;
        }
        int sum = 0;
        try {
            String tableName = DatabaseHelper.getTableNameWithId(MessageSessionAdapterBean.class, uid);
            List<?> sessions = DatabaseHelper.queryListWithTable("mymessages.db", tableName, MessageSessionAdapterBean.class, null,
                    "mTopicId <> ?", new String[] { String.valueOf(MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) }, null, null, null);
            if (sessions != null) {
                for (Object session : sessions) {
                    if (session instanceof MessageSessionAdapterBean && ((MessageSessionAdapterBean) session).mCount > 0) {
                        sum += ((MessageSessionAdapterBean) session).mCount;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        set(MESSAGE, sum);
    }

    // =========================================================================
    // 公告（系统通知）

    public int getApplyCount() {
        return get(NOTICE);
    }

    public int getNoticeCount() {
        return get(NOTICE);
    }

    public int getNewNoticeCount() {
        return get(NOTICE);
    }

    public int getUnreadNoticeCount() {
        return get(NOTICE);
    }

    public int getNoticeUnreadCount() {
        return get(NOTICE);
    }

    public void setUnreadNoticeCount(final int count) {
        set(NOTICE, count);
    }

    public void setSysNotifyMessageCount(final int count) {
        set(NOTICE, count);
    }

    public List<Object> getNotificationStore() {
        return notificationStore;
    }

    // =========================================================================
    // 评论、点赞、转发

    public int getCommentCount() {
        return get(COMMENT);
    }

    public int getNewCommentCount() {
        return get(COMMENT);
    }

    public void setCommentUnreadCount(final int count) {
        set(COMMENT, count);
    }

    public void setNewCommentCount(final int count) {
        set(COMMENT, count);
    }

    public int getPraiseCount() {
        return get(PRAISE);
    }

    public int getNewPraiseCount() {
        return get(PRAISE);
    }

    public int getPraiseUnreadCount() {
        return get(PRAISE);
    }

    public int getUnreadPraiseCount() {
        return get(PRAISE);
    }

    public void setPraiseUnreadCount(final int count) {
        set(PRAISE, count);
    }

    public void setUnreadPraiseCount(final int count) {
        set(PRAISE, count);
    }

    public int getUnreadPraiseNoticeCount() {
        return get(PRAISE_NOTICE);
    }

    public void setUnreadPraiseNoticeCount(final int count) {
        set(PRAISE_NOTICE, count);
    }

    public int getSpreadCount() {
        return get(SPREAD);
    }

    public int getSpreadUnreadCount() {
        return get(SPREAD);
    }

    public void setSpreadUnreadCount(final int count) {
        set(SPREAD, count);
    }

    public long getCommentPraiseSpreadLastTime() {
        return getLong(COMMENT_PRAISE_SPREAD_LAST_TIME);
    }

    public void setCommentPraiseSpreadLastTime(final long time) {
        set(COMMENT_PRAISE_SPREAD_LAST_TIME, time);
    }

    // =========================================================================
    // 好友、名片、访客

    public int getCardExchangeRequestCount() {
        return get(CARD_EXCHANGE_REQUEST);
    }

    public void updateCardExchangeRequestCount(final int count) {
        set(CARD_EXCHANGE_REQUEST, count);
    }

    public int getNewFriendCount() {
        return get(NEW_FRIEND);
    }

    public int getFriendRequestUnreadCount() {
        return get(NEW_FRIEND);
    }

    public int getNewRequestCount() {
        return get(NEW_FRIEND);
    }

    public void updateNewPeopleCount(final int count) {
        set(NEW_FRIEND, count);
    }

    public int getNewVisitorCount() {
        return get(NEW_VISITOR);
    }

    // =========================================================================
    // 群组

    public int getHotGroupsUnreadCount() {
        return get(HOT_GROUP);
    }

    public int getNewHotGroupCount() {
        return get(HOT_GROUP);
    }

    public void setNewHotGroupCount(final int count) {
        set(HOT_GROUP, count);
    }

    public int getGroupApplyCount() {
        return get(GROUP_APPLY);
    }

    public void setGroupApplyCount(final int count) {
        set(GROUP_APPLY, Math.max(count, 0));
    }

    public long getGroupApplyLastTime() {
        return getLong(GROUP_APPLY_LAST_TIME);
    }

    public int getGroupMessageCount(final int groupId) {
        return get(GROUP_MESSAGE + ":" + groupId);
    }

    public void setGroupMessageCount(final int groupId, final int count) {
        set(GROUP_MESSAGE + ":" + groupId, count);
    }

    // =========================================================================
    // 采购、报价、议价

    public int getPurchaseMessageCount(final int id) {
        return get(PURCHASE_MESSAGE + ":" + id);
    }

    public int getPurchaseMessageCount() {
        return sum(PURCHASE_MESSAGE);
    }

    public int getNewBidCount() {
        return sum(NEW_BID);
    }

    public int getNewBidCount(final int purchaseId) {
        return get(NEW_BID + ":" + purchaseId);
    }

    public int getPurchaseBidCount(final int purchaseId) {
        return getNewBidCount(purchaseId);
    }

    public void setNewBidCount(final int purchaseId, final int count) {
        set(NEW_BID + ":" + purchaseId, count);
    }

    public int getBidUpdateCount(final int bidId) {
        return get(BID_UPDATE + ":" + bidId);
    }

    public void setMessageRead(final int bidId, final int count) {
        set(BID_UPDATE + ":" + bidId, count);
    }

    public int getBargainUnreadCount() {
        return sum(BARGAIN);
    }

    public int getBargainUnreadCount(final int bargainId) {
        return get(BARGAIN + ":" + bargainId);
    }

    public void setBargainUnreadCount(final int bargainId, final int count) {
        set(BARGAIN + ":" + bargainId, count);
    }

    public void setNewPurchaseCount(final int count) {
        set(NEW_PURCHASE, count);
    }

    public void setNewPurchaseTipCount(final int count) {
        set(NEW_PURCHASE_TIP, count);
    }

    public void setUnreadPurchaseCount(final int count) {
        set(UNREAD_PURCHASE, count);
    }

    public int getPurchaseDemandCount() {
        return get(PURCHASE_DEMAND);
    }

    public int getNewTenderCount() {
        return get(NEW_TENDER);
    }

    public int getNewOpportunityCount() {
        return get(NEW_OPPORTUNITY);
    }

    public int getNewProposalCount() {
        return get(NEW_PROPOSAL);
    }

    public int getNewBidRequestCount() {
        return get(NEW_BID_REQUEST);
    }

    public int getNewPurchaseRequestCount() {
        return get(NEW_PURCHASE_REQUEST);
    }

    public int getTakeBusinessCount() {
        return get(TAKE_BUSINESS);
    }

    public int getRedPointCount() {
        return get(RED_POINT);
    }

    // =========================================================================

    public MessageDispatcher getDispatcher() {
        return dispatcher;
    }

    public SocketClient getSocketClient() {
        return socketClient;
    }

    /**
     * 把计数写入 SharedPreferences（每个用户一份，键 "u" + uid）
     */
    public synchronized void saveState(final long uid) {
        if (mContext == null || uid <= 0) {
            return;
        }
        ensureLoaded();
        getPreferences().edit().putString("u" + uid, counts.toString()).apply();
    }

    // =========================================================================

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    long currentUid() {
        if (mContext == null) {
            return -1;
        }
        return ApiClient.getInstance(mContext).getProfile().uid;
    }

    /**
     * 当前用户换了以后读回该用户保存过的计数
     */
    private synchronized void ensureLoaded() {
        long uid = currentUid();
        if (uid == loadedUid) {
            return;
        }
        loadedUid = uid;
        counts = new JSONObject();
        if (uid > 0) {
            String saved = getPreferences().getString("u" + uid, null);
            if (saved != null) {
                try {
                    counts = new JSONObject(saved);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    }

    synchronized int get(final String key) {
        ensureLoaded();
        return counts.optInt(key, 0);
    }

    synchronized long getLong(final String key) {
        ensureLoaded();
        return counts.optLong(key, 0L);
    }

    synchronized void set(final String key, final long value) {
        ensureLoaded();
        try {
            counts.put(key, value);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 某个按 id 区分的计数的合计
     */
    synchronized int sum(final String name) {
        ensureLoaded();
        int total = 0;
        String prefix = name + ":";
        Iterator<String> keys = counts.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith(prefix)) {
                total += counts.optInt(key, 0);
            }
        }
        return total;
    }

    /**
     * 推送连接：连接后接收极光会话的事件，计数有变化时由 MessageDispatcher 通知监听者
     */
    public static final class SocketClient {

        private final MessageCounter counter;

        private boolean connected;

        SocketClient(final MessageCounter counter) {
            this.counter = counter;
        }

        public synchronized boolean isConnected() {
            return connected;
        }

        public synchronized void connect() {
            if (!connected) {
                JMessageClient.registerEventReceiver(counter);
                connected = true;
            }
        }

        public synchronized void disconnect() {
            if (connected) {
                JMessageClient.unRegisterEventReceiver(counter);
                connected = false;
            }
        }
    }
}
