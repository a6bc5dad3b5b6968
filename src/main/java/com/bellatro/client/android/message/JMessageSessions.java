/*
 * Mirrors JMessage single-chat conversations into a per-user session table in "mymessages.db" and
 * sends custom chat messages that carry a type number and a JSON body as message extras.
 * buildSession turns a conversation into a row keyed by mSendUid. refreshSession, clearUnread and
 * syncFriends all reach it, and syncFriends later fills in rows that still lack user info.
 * loadOrCreateSession keeps a single extra row, keyed by a special topic id, that only holds
 * summed counters. The send helpers create text messages, attach custom extras, add them to the
 * open chat screen and send them, then run checkUpgradeNotice, which caches peer app versions in a
 * static map. setAppSession must be called before any method that reaches getAppSession,
 * getCurrentUser or getSessionTableName, since the static client starts out null.
 */
package com.bellatro.client.android.message;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.quadavik.R;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.db.DatabaseHelper;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.db.TempUserInfoDb;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.JMessageAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脉聊会话辅助类
 */
public final class JMessageSessions {

    /**
     * Static client shared by every method here, assigned only through setAppSession; the current
     * user, the session table name and all server calls are read through it.
     */
    private static ApiClient appSession;

    /**
     * Helpers that keep a custom message kind in the "customMsgType" extra and its JSON payload in
     * the "customMsgBody" extra of ordinary text message content.
     */
    public static final class CustomMessageHelper {

        /**
         * Reads the type as a number extra first and falls back to a digit-only string extra; the
         * result is 0 when neither is present, e.g. a string extra "12" gives 12 and "12a" gives
         * 0.
         */
        public static final int getCustomMsgType(final MessageContent content) {
            int type = 0;
            Number customNumberType = content.getNumberExtra("customMsgType");
            if (customNumberType == null) {
                // 类型也可能以字符串形式存储
                String customStringType = content.getStringExtra("customMsgType");

                // TextUtils.isDigitsOnly returns true for an empty string, which Integer.valueOf
                // would reject, so the non-empty check must come first; a sign such as "-3" fails
                // the digit test and leaves the type 0.
                if (StringUtils.isNotEmpty(customStringType) && TextUtils.isDigitsOnly(customStringType)) {
                    type = Integer.valueOf(customStringType);
                }

            } else type = customNumberType.intValue();

            return type;
        }

        /**
         * Writes both extras onto the message content and onto the stored copy in the
         * conversation, then returns the same message object; a null message passes through
         * untouched, but for a non-null message customMsgBody must be non-null because toString is
         * called on it.
         */
        public static final Message attachCustomMsg(final Message message, final int customMsgType, final JSONObject customMsgBody) {

            if (message != null) {
                final String customMsgBodyString = customMsgBody.toString();

                message.getContent().setNumberExtra("customMsgType", customMsgType);
                message.getContent().setStringExtra("customMsgBody", customMsgBodyString);

                // 会话中已存在的消息也同步更新
                Conversation conversation = JMessageClient.getSingleConversation(message.getTargetID());
                if (conversation != null) {
                    conversation.updateMessageExtra(message, "customMsgType", customMsgType);
                    conversation.updateMessageExtra(message, "customMsgBody", customMsgBodyString);
                }
            }

            return message;
        }

        public static final JSONObject getCustomMsgBody(final MessageContent content) {
            // The body is kept as a string extra, so it is re-parsed on every call and callers get
            // a new object each time.
            return JSONUtils.newJSONObject(content.getStringExtra("customMsgBody"));
        }
    }

    /**
     * Builds the special counter-only row, which is keyed by topic id rather than by sender,
     * resets its display fields and recomputes mCount. With lastOneOnly true an existing row is
     * never rewritten: only a missing one is inserted, though the returned bean still carries the
     * fresh values. With false the row is inserted or updated. Being static synchronized, it
     * shares the class lock with every other synchronized method here, so the read-then-write
     * cannot interleave with them.
     */
    public static final synchronized MessageSessionAdapterBean loadOrCreateSession(final long sendTime, final boolean lastOneOnly) {
        MessageSessionAdapterBean session = DatabaseHelper.queryObjectWithTable("mymessages.db", getSessionTableName(), MessageSessionAdapterBean.class,
                null, "mTopicId = ?", new String[] { String.valueOf(MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) }, null, null, null);

        final boolean exists = session != null;
        if (!exists) session = new MessageSessionAdapterBean();

        session.mTopicId = MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE;

        session.mVAuth = 0;
        session.mMember = 0;
        session.mUName = "";
        session.mContent = "";
        // 只存储计数信息的特殊会话，时间不大于 0 时保留原值
        session.mSendTime = sendTime > 0 ? sendTime : session.mSendTime;
        session.mSendUid = -1;
        session.mAvatar = "";

        // mCount is the sum of the three counters on the current profile, e.g. 2 comments, 3
        // praises and 0 spreads give 5.
        session.mCount = getMessageCentre().getCommentCount() + getMessageCentre().getPraiseCount() + getMessageCentre().getSpreadCount();

        session.mLocalState = -1;
        session.mUnRead = -1;
        session.mTypeOf = 0;

        // Set to true and paired with mSendUid -1 so that getUnsyncedUserIds never picks this row
        // for a profile fetch.
        session._flag_jmessage_get_user_infoed = true;
        session.mUserCompany = "";
        session.mUserJob = "";

        if (lastOneOnly) {
            if (!exists) {
                DatabaseHelper.insertByTable("mymessages.db", getSessionTableName(), session.toContentValues());
            }
        } else {
            if (exists) {
                DatabaseHelper.updateByTable("mymessages.db", getSessionTableName(), session.toContentValues(), "mTopicId = ?", new String[] { String.valueOf(MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) });
            } else {
                DatabaseHelper.insertByTable("mymessages.db", getSessionTableName(), session.toContentValues());
            }
        }

        return session;
    }

    /**
     * Rebuilds one peer's session row from the conversation, overrides the summary text for some
     * message kinds, fills profile fields from the given or locally stored user info, and inserts
     * or updates the row by mSendUid. Returns the freshly built bean, not the row that was read
     * back.
     */
    public final static synchronized MessageSessionAdapterBean buildSession(final Context context, final Conversation conversation, final UserAdapterBean userInfo, final long currentUserId) {
        MessageSessionAdapterBean target;

        MessageSessionAdapterBean source = new MessageSessionAdapterBean();

        source.mTopicId = 0;

        source.mVAuth = 0;
        source.mMember = 0;
        source.mUName = conversation.getTitle();
        source.mContent = conversation.getLatestText();
        source.mSendTime = conversation.getLastMsgDate();
        // The JMessage target id is the uid multiplied by 3, so the uid is recovered by dividing,
        // e.g. target "15" gives 5; a non-numeric target id makes Long.valueOf throw
        // NumberFormatException.
        source.mSendUid = Long.valueOf(conversation.getTargetId()) / 3;
        source.mAvatar = "";

        // The row's count is the conversation's unread count, so clearUnread must reset that count
        // before the row is rebuilt.
        source.mCount = conversation.getUnReadMsgCnt();

        source.mLocalState = -1;
        source.mUnRead = -1;
        source.mTypeOf = 0;

        // Stays false unless user info is found below; rows stored with false are what
        // getUnsyncedUserIds returns for syncFriends to fetch.
        source._flag_jmessage_get_user_infoed = false;
        source._flag_latest_receive_voice_message_is_unread = false;
        source.mUserCompany = "";
        source.mUserJob = "";

        // 未传入用户资料时先从临时用户库取
        UserAdapterBean ui = userInfo == null ? TempUserInfoDb.queryTempUser(source.mSendUid) : userInfo;

        // 再从好友库取
        if (ui == null) ui = MyFriendsSyncDb.queryFriend(currentUserId, source.mSendUid);

        Message lastMessage = conversation.getLatestMessage();

        if (lastMessage != null) {

            if (lastMessage.getContentType() == ContentType.text) {
                int customMsgType = CustomMessageHelper.getCustomMsgType(lastMessage.getContent());

                // The summary text is only rewritten for messages this user sent whose type is
                // above JMSGCustomMsgType_None; received custom messages keep the conversation's
                // latest text.
                if (customMsgType > CustomMessageType.JMSGCustomMsgType_None.value && lastMessage.getDirect() == MessageDirect.send) {

                    if (customMsgType == CustomMessageType.JMSGCustomMsgType_PhoneExchangeRequest.value) {
                        source.mContent = context.getString(R.string.text_you_sent_phone_exchange_ok_please_wait_she_agree);

                    } else if (customMsgType == CustomMessageType.JMSGCustomMsgType_PhoneExchangeResponse.value) {
                        JSONObject customMsgBody = CustomMessageHelper.getCustomMsgBody(lastMessage.getContent());
                        // A missing "agree" key counts as a refusal, since the default is false.
                        boolean myAgree = JSONUtils.getBoolean(customMsgBody, "agree", false);

                        if (myAgree) {
                            String theirPhoneNumber = JSONUtils.getString(customMsgBody, "requestContact", "").trim();
                            // The peer's name comes from mChineseName when a profile was found,
                            // otherwise the fixed literal is used; "requestContact" defaults to an
                            // empty string.
                            source.mContent = context.getString(R.string.text_who_phone_number_is_n, (ui != null ? ui.mChineseName : "对方"), theirPhoneNumber);

                        } else source.mContent = context.getString(R.string.text_i_refused_to_exchange_contact_with_you);

                    } else if (customMsgType == CustomMessageType.JMSGCustomMsgType_WeiXinExchangeRequest.value) {
                        source.mContent = context.getString(R.string.text_you_sent_wechat_exchange_ok_please_wait_she_agree);

                    } else if (customMsgType == CustomMessageType.JMSGCustomMsgType_WeiXinExchangeResponse.value) {
                        JSONObject customMsgBody = CustomMessageHelper.getCustomMsgBody(lastMessage.getContent());
                        boolean myAgree = JSONUtils.getBoolean(customMsgBody, "agree", false);

                        if (myAgree) {
                            String theirPhoneNumber = JSONUtils.getString(customMsgBody, "requestContact", "").trim();
                            source.mContent = context.getString(R.string.text_who_wechat_number_is_n, (ui != null ? ui.mChineseName : "对方"), theirPhoneNumber);

                        } else source.mContent = context.getString(R.string.text_i_refused_to_exchange_wechat_with_you);
                    }
                }

            } else if (lastMessage.getContentType() == ContentType.image) {
                // Non-text kinds get fixed bracket labels; custom content keeps
                // conversation.getLatestText().
                source.mContent = "[图片]";

            } else if (lastMessage.getContentType() == ContentType.location) {
                source.mContent = "[位置]";

            } else if (lastMessage.getContentType() == ContentType.video) {
                source.mContent = "[视频]";

            } else if (lastMessage.getContentType() == ContentType.voice) {
                source.mContent = "[语音]";

            } else if (lastMessage.getContentType() == ContentType.custom) {
                // 自定义消息暂不处理
            }
        }

        // Found user info replaces the conversation title and marks the row as synced. Note that
        // the name stored here is mUserName, while the exchange texts above use mChineseName.
        if (ui != null) {
            source.mVAuth = ui.mVAuth;
            source.mMember = ui.mMember;
            source.mUName = ui.mUserName;
            source.mAvatar = ui.mAvatar;

            source._flag_jmessage_get_user_infoed = true;
            source.mUserCompany = ui.mCompany;
            // The company is stripped from the job text, e.g. job "Acme Engineer" with company
            // "Acme" becomes "Engineer".
            source.mUserJob = ui.mJob.replace(source.mUserCompany, "").trim();
        }

        Message latestMessage = conversation.getLatestMessage();
        if (latestMessage != null) {

            if (latestMessage.getDirect() == MessageDirect.receive && latestMessage.getContentType() == ContentType.voice) {
                Boolean voiceHisIsRead = latestMessage.getContent().getBooleanExtra("isRead");
                // The flag is raised only for a received voice message whose "isRead" extra is
                // missing or false.
                source._flag_latest_receive_voice_message_is_unread = (voiceHisIsRead == null || !voiceHisIsRead) ? true : false;
            }
        }

        String tableName = getSessionTableName();

        // At most one row per peer is expected: the lookup and the update both match on mSendUid,
        // and the whole row is overwritten with the rebuilt values.
        target = DatabaseHelper.queryObjectWithTable("mymessages.db", tableName, MessageSessionAdapterBean.class, null, "mSendUid = ?", new String[] { String.valueOf(source.mSendUid) }, null, null, null);

        // insert or update to session
        if (target == null) {
            DatabaseHelper.insertByTable("mymessages.db", tableName, source.toContentValues());
        } else {
            DatabaseHelper.updateByTable("mymessages.db", tableName, source.toContentValues(), "mSendUid = ?", new String[] { String.valueOf(source.mSendUid) });
        }

        return source;
    }

    /**
     * Rebuilds the stored row for a single conversation. It does nothing for a null conversation,
     * when the current profile's isModified() is false, or for group conversations. When the
     * rebuilt row still lacks user info, it asks the server for the peer's profile and rebuilds
     * once more after the request completes.
     */
    public final static synchronized void refreshSession(final Context context, final Conversation conversation) {
        if (conversation == null || !getCurrentUser().isModified()) {
            return;

        } else {
            if (conversation.getType() == ConversationType.single) {
                final MessageSessionAdapterBean newBuilt = buildSession(context, conversation, null, getCurrentUser().uid);
                // Already-synced rows return here without a network call.
                if (newBuilt == null || newBuilt._flag_jmessage_get_user_infoed) return;
                else {
                    // 用户资料尚未获取，拉取后重建会话
                    getAppSession().queryWithStatistics(newBuilt.mSendUid, new DelegatingCallback<JSONObject>() {
                        @Override
                        public void onComplete() {
                            // The second rebuild again passes null user info, so it only marks the
                            // row synced if the peer now appears in TempUserInfoDb or
                            // MyFriendsSyncDb; it runs before super.onComplete.
                            buildSession(context, conversation, null, getCurrentUser().uid);
                            super.onComplete();
                        }
                    }, null);
                }

            } else if (conversation.getType() == ConversationType.group) {
                // 暂时不需要
            }
        }
    }

    public final synchronized static void clearUnread(Context context, long otherId) {
        // The uid is turned into a target id by multiplying by 3, e.g. 5 gives "15".
        final String targetId = String.valueOf(otherId * 3L);

        Conversation conversation = JMessageClient.getSingleConversation(targetId);
        if (conversation != null) {
            // Resetting first matters because buildSession stores getUnReadMsgCnt as mCount; if
            // refreshSession returns early, the stored row keeps its old count.
            conversation.resetUnreadCount();
            // The conversation is fetched again after the reset, and that object is used for both
            // the rebuild and the posted refresh event.
            final Conversation c = conversation = JMessageClient.getSingleConversation(targetId);
            refreshSession(context, c);

            // 清除通知栏通知
            JPushInterface.clearAllNotifications(context);

            EventBus.getDefault().post(new ConversationRefreshEvent(c));
        }
    }

    /**
     * Pushes the profile's chineseName to the JMessage nickname only when both exist and they
     * differ; the null callback means the update result is ignored.
     */
    public final static void syncNickname(Context context) {
        UserInfo myInfo = JMessageClient.getMyInfo();

        if (myInfo != null && getCurrentUser().chineseName != null) {
            if (!getCurrentUser().chineseName.equals(myInfo.getNickname())) {
                myInfo.setNickname(getCurrentUser().chineseName);
                JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, null);
            }
        }
    }

    /**
     * 收到新的交换请求时，把之前收到的同类请求标记为已完成
     */
    public final static synchronized void markExchangeRequestsDone(Context context, Message message) {
        // Only received text messages are considered, and the conversation is looked up by the
        // sender's id. Phone and WeiXin requests are handled apart, so a new phone request never
        // closes an open WeiXin request.
        if (message != null && message.getDirect() == MessageDirect.receive && message.getContentType() == ContentType.text) {
            int customMsgType = CustomMessageHelper.getCustomMsgType(message.getContent());

            if (customMsgType == CustomMessageType.JMSGCustomMsgType_PhoneExchangeRequest.value) {
                Conversation conversation = JMessageClient.getSingleConversation(message.getFromID());

                if (conversation != null) {
                    List<Message> allMessage = conversation.getAllMessage();
                    for (Message m : allMessage) {
                        if (m != null && m.getDirect() == MessageDirect.receive && m.getContentType() == ContentType.text) {
                            // Comparing ids skips the new message itself, so only earlier requests
                            // of the same kind get "isDone" set to true.
                            if (m.getId() != message.getId() && CustomMessageHelper.getCustomMsgType(m.getContent()) == CustomMessageType.JMSGCustomMsgType_PhoneExchangeRequest.value) {
                                conversation.updateMessageExtra(m, "isDone", true);
                            }
                        }
                    }
                }

            } else if (customMsgType == CustomMessageType.JMSGCustomMsgType_WeiXinExchangeRequest.value) {
                Conversation conversation = JMessageClient.getSingleConversation(message.getFromID());

                if (conversation != null) {
                    List<Message> allMessage = conversation.getAllMessage();
                    for (Message m : allMessage) {
                        if (m != null && m.getDirect() == MessageDirect.receive && m.getContentType() == ContentType.text) {
                            if (m.getId() != message.getId() && CustomMessageHelper.getCustomMsgType(m.getContent()) == CustomMessageType.JMSGCustomMsgType_WeiXinExchangeRequest.value) {
                                conversation.updateMessageExtra(m, "isDone", true);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 拉取尚未获取到资料的会话用户信息，并刷新对应会话；有需要拉取的用户时返回 true
     */
    public final static synchronized boolean syncFriends(final Context context, LoadCallback<JSONObject> callbackForSync) {
        // Collects uids of rows still lacking user info and sends them as one JSON array. Each
        // profile in Result.FriendsArray is saved to TempUserInfoDb before its session is
        // refreshed, so the rebuild finds it there, marks the row synced, and the uid drops out of
        // the next call.
        final List<Long> idList = getUnsyncedUserIds();
        if (idList != null && !idList.isEmpty()) {
            JSONArray requestFriendIdsJA = JSONUtils.newJSONArray(idList);

            getAppSession().loadFromJson(requestFriendIdsJA, new DelegatingCallback() {

                public void onLoaded(final JSONObject result, final LoadCallback.LoadState loadState) throws Exception {
                    JSONObject resultJO = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    JSONArray friendArrayJa = JSONUtils.getJSONArray(resultJO, "FriendsArray", JSONUtils.EMPTY_JSONARRAY);

                    List<UserAdapterBean> friendsList = UserAdapterBean.createList(context, friendArrayJa, false);
                    for (UserAdapterBean ui : friendsList) {

                        TempUserInfoDb.saveTempUser(ui);

                        // Uids 0 and -1 are skipped, matching the filter in getUnsyncedUserIds.
                        if (ui != null && ui.mUid != 0L && ui.mUid != -1L) {
                            // The conversation is found from the uid times 3, the inverse of the
                            // division in buildSession.
                            Conversation conversation = JMessageClient.getSingleConversation(String.valueOf(ui.mUid * 3L));
                            if (conversation != null) refreshSession(context, conversation);
                        }
                    }

                    // The onFinish override below reroutes to onLoaded, so calling super.onFinish
                    // here is what still runs the base completion handling, including the callback
                    // set through setCallback.
                    super.onFinish(result, loadState);
                }

                @Override
                public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                    // The result is cast to JSONObject, so any other result type throws
                    // ClassCastException.
                    onLoaded((JSONObject) result, loadState);
                }

            }.setCallback(callbackForSync));

            // True only means a request was started; the sessions are refreshed later, when the
            // result arrives.
            return true;

        } else return false;
    }

    /**
     * 名片消息（自定义消息 Card）的消息体；构建失败时返回 null
     */
    public final static JSONObject buildNameCardBody(UserProfile otherUser) {

        JSONObject customMsgBody = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null name, company, job or
            // avatar leaves that key out of the body instead of storing null.
            customMsgBody.put("uid", otherUser.uid);
            customMsgBody.put("chineseName", otherUser.chineseName);
            customMsgBody.put("company", otherUser.company);
            customMsgBody.put("job", otherUser.job);
            customMsgBody.put("vAuth", otherUser.vAuth);
            customMsgBody.put("member", otherUser.member);
            customMsgBody.put("avatar", otherUser.avatar);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return customMsgBody;
    }

    /**
     * Sends otherUser's profile as a Card custom message to otherUserId, with "[人脉名片]" as the
     * plain text; nothing is sent if the body cannot be built.
     */
    public final static void sendNameCard(final MessageActivityV2 activity, UserProfile otherUser, long otherUserId) {

        JSONObject customMsgBody = buildNameCardBody(otherUser);
        if (customMsgBody == null) return;

        final String targetId = String.valueOf(otherUserId * 3L);
        final Message message = CustomMessageHelper.attachCustomMsg(JMessageClient.createSingleTextMessage(targetId, "[人脉名片]"),
                CustomMessageType.JMSGCustomMsgType_Card.value, customMsgBody);

        sendMessage(activity, message);
    }

    /**
     * Same pattern with the BrowseProduct type and a fixed link text; the body is used as given,
     * so it must be non-null.
     */
    public final static void sendProductLink(final MessageActivityV2 activity, JSONObject customMsgBody, long otherUserId) {

        final String targetId = String.valueOf(otherUserId * 3L);
        final Message message = CustomMessageHelper.attachCustomMsg(JMessageClient.createSingleTextMessage(targetId, "[链接]我正在浏览该商品"),
                CustomMessageType.JMSGCustomMsgType_BrowseProduct.value, customMsgBody);

        sendMessage(activity, message);
    }

    /**
     * Same pattern with the BidInterest type and its own fixed link text.
     */
    public final static void sendBidInterest(final MessageActivityV2 activity, JSONObject customMsgBody, long otherUserId) {

        final String targetId = String.valueOf(otherUserId * 3L);
        final Message message = CustomMessageHelper.attachCustomMsg(JMessageClient.createSingleTextMessage(targetId, "[链接]我对你报价的该商品感兴趣"),
                CustomMessageType.JMSGCustomMsgType_BidInterest.value, customMsgBody);

        sendMessage(activity, message);
    }

    /**
     * Builds a phone or WeiXin exchange request whose body holds only "contact". It installs its
     * own completion callback and calls JMessageClient.sendMessage directly, so unlike sendMessage
     * it does not add the message to the list beforehand, post a MessageEvent or send the mirrored
     * copy, but it does run checkUpgradeNotice.
     */
    private final static synchronized void sendExchangeRequest(final MessageActivityV2 activity, long otherUserId, final boolean phoneOrWetChat, final String requestContact) {

        final String targetId = String.valueOf(otherUserId * 3L);
        final Message message = JMessageClient.createSingleTextMessage(targetId, activity.getString(phoneOrWetChat ? R.string.text_i_want_to_exchange_contact_with_you
                : R.string.text_i_want_to_exchange_wechat_with_you));

        JSONObject customMsgBody = new JSONObject();

        try {
            // A null requestContact removes the key, so the request is still sent with an empty
            // body.
            customMsgBody.put("contact", requestContact);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CustomMessageHelper.attachCustomMsg(message, (phoneOrWetChat ? CustomMessageType.JMSGCustomMsgType_PhoneExchangeRequest.value : CustomMessageType.JMSGCustomMsgType_WeiXinExchangeRequest.value), customMsgBody);
        // The callback must be set before sending, because it carries the success and failure
        // handling.
        message.setOnSendCompleteCallback(new BasicCallback() {

            @Override
            public void gotResult(final int status, final String desc) {
                // The result is handed to activity.mHandler so adapter, toast and loading calls
                // run on that handler's thread.
                activity.mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Status 0 means success; any other status shows the server error and
                        // deletes the failed message from the local conversation. The loading
                        // indicator is hidden in both cases.
                        if (status == 0) {
                            activity.messageAdapter.refreshData();
                            activity.messageAdapter.scrollToLast();

                        } else {
                            ServerErrorToaster.showServerError(activity, status);

                            // 发送失败时删除该消息
                            Conversation conversation = JMessageClient.getSingleConversation(targetId);
                            if (conversation != null) conversation.deleteMessage(message.getId());
                        }

                        activity.getActivityHelper().hideLoading();
                    }
                });
            }

        });

        // The status text is shown before the send so it stays visible until the callback hides
        // it.
        activity.getActivityHelper().setStatusFromResId(R.string.text_request_sending);
        JMessageClient.sendMessage(message);

        checkUpgradeNotice(otherUserId);
    }

    public final static void sendPhoneExchangeRequest(final MessageActivityV2 activity, long otherUserId) {
        // The contact sent is the current user's defaultPhone.
        sendExchangeRequest(activity, otherUserId, true, activity.getCurrentUser().defaultPhone);
    }

    public final static void sendWeiXinExchangeRequest(final MessageActivityV2 activity, long otherUserId) {
        // The contact sent is the current user's weChat value.
        sendExchangeRequest(activity, otherUserId, false, activity.getCurrentUser().weChat);
    }

    public final static void sendFriendAcceptedMessage(final MessageActivityV2 activity, UserProfile otherUser, long otherUserId) {
        // 只发送一条固定的提示文本
        String text = "我和你已经成为好友，现在可以开始聊天了";
        final String targetId = String.valueOf(otherUserId * 3L);
        // A plain text message with no custom extras, sent through sendMessage so it gets the
        // default callback and appears in the list at once.
        final Message message = JMessageClient.createSingleTextMessage(targetId, text);

        sendMessage(activity, message);
    }

    /**
     * Sends one message and updates the open chat screen; a null message is ignored and a null
     * activity skips all UI work. The steps run in order: the mirrored API copy, a default
     * callback, the list insert, the JMessage send, the MessageEvent post, and the version check.
     */
    public final static void sendMessage(final MessageActivityV2 activity, Message message) {

        if (message != null) {
            // The peer uid is recovered from the target id, e.g. "15" gives 5.
            long sendUid = Long.valueOf(message.getTargetID()) / 3L;

            // 发给该特定用户的文本消息，同时通过接口再发送一份
            if (sendUid == 2228595L && message.getContentType() == ContentType.text) {
                String messageText = ((TextContent) message.getContent()).getText();
                getAppSession().sendMessage(sendUid, messageText, 0, false, -1, -1, null);
            }

            // 未设置发送回调时才设置默认回调
            if (!message.isSendCompleteCallbackExists()) {
                message.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(final int status, final String desc) {
                        if (activity != null) {
                            activity.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is refreshed after both success and failure, so the
                                    // message's final state is shown either way.
                                    if (status != 0) ServerErrorToaster.showServerError(activity, status);

                                    activity.messageAdapter.refreshData();
                                    activity.messageAdapter.scrollToLast();
                                }
                            });
                        }
                    }
                });
            }

            if (activity != null) {
                // The message is added to the adapter before sending so it appears at once;
                // refreshData in the callback later updates its state.
                activity.messageAdapter.addItem(new JMessageAdapterBean(activity, message, null));
                activity.messageAdapter.notifyDataSetChanged();
                activity.messageAdapter.scrollToLast();
            }

            JMessageClient.sendMessage(message);
            // The MessageEvent is posted locally so EventBus subscribers also see outgoing
            // messages.
            EventBus.getDefault().post(new MessageEvent(message));

            checkUpgradeNotice(sendUid);
        }
    }

    /**
     * Sends the pending product-link and bid-interest drafts stored on the activity, product
     * first. Each field is cleared before parsing, so a repeated call cannot resend it and an
     * unparsable or empty draft is simply dropped.
     */
    public final static synchronized void sendDraftMessages(final MessageActivityV2 activity, final long otherUserId) {
        if (activity != null) {

            if (StringUtils.isNotEmpty(activity.jsonBrowseProductMsgBody)) {
                final String customMsgBodyString = activity.jsonBrowseProductMsgBody;
                activity.jsonBrowseProductMsgBody = null;

                JSONObject customMsgBody = JSONUtils.newJSONObject(customMsgBodyString);
                if (JSONUtils.isNotEmpty(customMsgBody)) sendProductLink(activity, customMsgBody, otherUserId);
            }

            if (StringUtils.isNotEmpty(activity.jsonBrowseBidInterestMsgBody)) {
                final String customMsgBodyString = activity.jsonBrowseBidInterestMsgBody;
                activity.jsonBrowseBidInterestMsgBody = null;

                JSONObject customMsgBody = JSONUtils.newJSONObject(customMsgBodyString);
                if (JSONUtils.isNotEmpty(customMsgBody)) sendBidInterest(activity, customMsgBody, otherUserId);
            }
        }
    }

    public final static MessageSessionAdapterBean getSession(final long sendTime) {
        // Always takes the insert-or-update path of loadOrCreateSession.
        return loadOrCreateSession(sendTime, false);
    }

    /**
     * Returns the peer uids of rows whose user-info flag is stored as "false", leaving out 0 and
     * -1; the result is empty rather than null when nothing matches.
     */
    public final static List<Long> getUnsyncedUserIds() {
        ArrayList<Long> list = new ArrayList<Long>();

        List<MessageSessionAdapterBean> sessions = DatabaseHelper.queryListWithTable("mymessages.db", getSessionTableName(), MessageSessionAdapterBean.class, null, "_flag_jmessage_get_user_infoed = ?", new String[] { String.valueOf(false) }, null, null, null);

        for (MessageSessionAdapterBean msg : sessions) {
            if (msg != null && msg.mSendUid != 0L && msg.mSendUid != -1L) {
                list.add(msg.mSendUid);
            }
        }

        return list;
    }

    /**
     * Per-uid cache of peer app versions, filled by checkUpgradeNotice and emptied by clearCache;
     * it is static, so it survives across screens.
     */
    private static final android.util.LongSparseArray<Float> peerAppVersions = new android.util.LongSparseArray<Float>();

    public final static void clearCache() {
        // After clearing, the next check for each peer queries the server again.
        peerAppVersions.clear();
    }

    /**
     * Never runs for uid 2228595. A positive value from peerAppVersions decides without a query. A
     * value of 0 or less always leads to a new queryWithStatistics call.
     */
    public final static void checkUpgradeNotice(final long otherUserId) {

        if (otherUserId != 2228595L) {
            // A uid that is not cached reads as 0f.
            float appVersion = peerAppVersions.get(otherUserId, 0f);

            if (appVersion > 0) {
                // For example, a cached 1.5 sends an empty text through ApiClient, while 1.64 or
                // higher sends nothing.
                if (appVersion < 1.64f) {
                    getAppSession().sendMessage(otherUserId, "", 0, false, -1, -1, null);
                }

            } else {
                getAppSession().queryWithStatistics(otherUserId, new DelegatingCallback() {

                    public void onLoaded(final JSONObject result, final LoadCallback.LoadState loadState) throws Exception {
                        JSONObject resultJO = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        // A missing "version" reads as 0f, which is cached, sends the empty text
                        // because it is below 1.64, and keeps future checks on the query path.
                        float appVersion = JSONUtils.getFloat(resultJO, "version", 0f);

                        // The version is cached before the comparison, so later calls with a
                        // positive version skip the query.
                        peerAppVersions.put(otherUserId, appVersion);

                        if (appVersion < 1.64f) {
                            getAppSession().sendMessage(otherUserId, "", 0, false, -1, -1, null);
                        }
                    }

                    @Override
                    public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                        // Unlike in syncFriends, super.onFinish is not called here.
                        onLoaded((JSONObject) result, loadState);
                    }
                }, null);
            }
        }
    }

    // =========================================================================

    private final static ApiClient getAppSession() {
        // Returns null until setAppSession has been called.
        return appSession;
    }

    public static final void setAppSession(final ApiClient appSession) {
        // Replaces the client for every static method, which changes the current user and
        // therefore the session table name.
        JMessageSessions.appSession = appSession;
    }

    private final static UserProfile getCurrentUser() {
        // The current user is whatever profile the client holds at the moment of the call.
        return getAppSession().getProfile();
    }

    private final static MessageCounter getMessageCentre() {
        // The counters summed by loadOrCreateSession come from the current profile.
        return getCurrentUser().messageCounter;
    }

    public final static String getSessionTableName() {
        // The table name depends on the current uid, so each logged-in user reads and writes a
        // separate session table inside the same "mymessages.db".
        return DatabaseHelper.getTableNameWithId(MessageSessionAdapterBean.class, getCurrentUser().uid) + "_jmessage";
    }
}
