/*
 * Static helpers around JMessageClient for chats: logging the current user in, mapping uids to IM
 * user names, clearing unread counts, and creating and sending messages. Every peer is addressed
 * through getUserName, and a positive groupId switches message creation and conversation lookup
 * from single chat to group chat. Most sends go through sendMessage, which puts the message in the
 * activity's list first and redraws when the send callback returns. Exchange requests use their
 * own callback, which reloads the list and removes failed requests from the conversation.
 */
package com.bellatro.client.android.jmessage.chat.util;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.quadavik.R;
import com.quadavik.event.chat.ChatListRefreshEvent;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.InviteGroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.RemoveGroupMemberListActivity;
import com.bellatro.client.android.message.CustomMessageType;
import com.bellatro.client.android.message.JMessageSessions;
import com.bellatro.client.android.message.JMessageSessions.CustomMessageHelper;
import com.bellatro.client.android.message.ServerErrorToaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脉聊（单聊、群聊）的辅助方法：发送各类消息、会话已读、登录极光 IM、IM 用户名等。
 * <br/>IM 用户名是 uid 乘以 3（uid 1000 的用户名是 "3000"），密码是 uid，与 JMessageSessions 相同。
 */
public final class ChatHelper {

    private ChatHelper() {
    }

    // =========================================================================
    // 应用与应答的形式

    /** 本应用是主应用（人脉应用），不是合作方应用 */
    public static boolean isMainApp() {
        // The answer is fixed, so callers that branch on the app kind always take the main-app
        // branch.
        return true;
    }

    public static boolean isPartnerApp() {
        return false;
    }

    /** 群组接口的应答把 data 放在 Result 里（{"Result":{"data":…}}），不在最外层 */
    public static boolean isDataInResult() {
        // Fixed to true, so isResultWrappedResponse is true and isDataAtTopLevel and
        // isPlainDataResponse are false.
        return true;
    }

    public static boolean isDataAtTopLevel() {
        return false;
    }

    public static boolean isResultWrappedResponse() {
        return isDataInResult();
    }

    public static boolean isPlainDataResponse() {
        return isDataAtTopLevel();
    }

    // =========================================================================
    // 登录

    public static String getUserName(final long uid) {
        // Single-chat messages and conversation lookups here are all keyed by this name, so it has
        // to match the name the account was registered with in loginIfNeeded.
        return String.valueOf(uid * 3L);
    }

    /** 是否已登录极光 IM */
    public static boolean isLoggedIn() {
        // A non-null own user info from the client counts as logged in.
        return JMessageClient.getMyInfo() != null;
    }

    /**
     * 未登录极光 IM 时用当前用户登录（用户不存在时先注册），完成后回调 callback.onComplete()。
     *
     * @return 开始了登录时返回 true；已登录或当前用户还没有资料时返回 false
     */
    public static boolean loginIfNeeded(final ChatListActivity activity, final ApiCallback<JSONObject> callback) {
        final UserProfile profile = activity.getCurrentUser();
        // Nothing starts when the user is already logged in or has no uid yet, and callback is not
        // called in those cases.
        if (isLoggedIn() || profile.uid <= 0) {
            return false;
        }
        final String userName = getUserName(profile.uid);
        final String password = String.valueOf(profile.uid);
        // Login is tried first. On any non-zero status the account is registered and login is
        // tried once more. callback.onComplete runs at the end of every branch, even when
        // registration or the second login fails, so it only signals that the attempt ended, not
        // that it succeeded.
        JMessageClient.login(userName, password, new BasicCallback() {
            @Override
            public void gotResult(final int status, final String desc) {
                if (status == 0) {
                    complete(callback);
                } else {
                    JMessageClient.register(userName, password, new BasicCallback() {
                        @Override
                        public void gotResult(final int registerStatus, final String registerDesc) {
                            if (registerStatus == 0) {
                                JMessageClient.login(userName, password, new BasicCallback() {
                                    @Override
                                    public void gotResult(final int loginStatus, final String loginDesc) {
                                        complete(callback);
                                    }
                                });
                            } else {
                                complete(callback);
                            }
                        }
                    });
                }
            }
        });
        return true;
    }

    private static void complete(final ApiCallback<JSONObject> callback) {
        // callback may be null, and then completion is simply not reported.
        if (callback != null) {
            callback.onComplete();
        }
    }

    // =========================================================================
    // 会话

    /**
     * 打开群聊
     */
    public static void startGroupChat(final long groupId, final String groupName, final long myUid, final ChatListActivity activity) {
        // A null or empty groupName leaves the name extra out of the intent entirely.
        Intent intent = new Intent(activity, MessageListActivity.class);
        intent.putExtra("extra_longGroupId", groupId);
        if (StringUtils.isNotEmpty(groupName)) {
            intent.putExtra("extra_stringGroupName", groupName);
        }
        activity.startActivity(intent);
    }

    /**
     * 会话已读：清零单聊（uid）或群聊（groupId 大于 0）会话的未读数，更新未读计数，并让会话列表重新加载
     */
    public static void updateConversation(final Context context, final long uid, final long groupId) {
        // A positive groupId selects the group conversation; otherwise uid is mapped through
        // getUserName. A conversation that does not exist yet is skipped, but the counter refresh
        // and the list event still happen.
        Conversation conversation = groupId > 0 ? JMessageClient.getGroupConversation(groupId) : JMessageClient.getSingleConversation(getUserName(uid));
        if (conversation != null) {
            conversation.resetUnreadCount();
        }
        ApiClient.getInstance(context).getProfile().messageCounter.refreshUnreadCount();
        // Posted on the IM library's EventBus so the chat list reloads with the cleared count.
        EventBus.getDefault().post(new ChatListRefreshEvent());
    }

    /**
     * 聊天界面关闭
     */
    public static void onChatDestroyed() {
        JMessageClient.exitConversation();
    }

    // =========================================================================
    // 发送

    /**
     * 发送一条已创建的消息。界面不为空时先把消息加到列表里，发送结果回来后刷新列表；发送失败时提示错误。
     */
    public static void sendMessage(final MessageListActivity activity, final Message message) {
        if (message == null) {
            return;
        }

        // A callback the caller already set is kept. Otherwise one is installed that shows the
        // server error for a non-zero status and redraws the list on the activity's handler
        // thread.
        if (!message.isSendCompleteCallbackExists()) {
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(final int status, final String desc) {
                    if (activity != null) {
                        activity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (status != 0) {
                                    ServerErrorToaster.showServerError(activity, status);
                                }
                                activity.messageAdapter.notifyDataSetChanged();
                                activity.messageAdapter.scrollToBottom();
                            }
                        });
                    }
                }
            });
        }

        // The message is added to the list before sending, so it is visible while pending. With a
        // null activity the message is only sent, and no error is shown.
        if (activity != null) {
            activity.messageAdapter.addData(new ImMessageBean(activity, message, activity.getCurrentUser()));
            activity.messageAdapter.notifyDataSetChanged();
            activity.messageAdapter.scrollToBottom();
        }

        JMessageClient.sendMessage(message);
    }

    /**
     * 单聊（uid）或群聊（groupId 大于 0）的文字消息
     */
    public static Message createTextMessage(final long uid, final long groupId, final String text) {
        // groupId takes precedence over uid: with groupId 5 and uid 7, the message goes to group 5
        // and uid is ignored.
        return groupId > 0 ? JMessageClient.createGroupTextMessage(groupId, text) : JMessageClient.createSingleTextMessage(getUserName(uid), text);
    }

    /**
     * 发送名片（自定义消息 Card）
     */
    public static void sendNameCard(final MessageListActivity activity, final UserProfile profile, final long uid, final long groupId) {
        JSONObject customMsgBody = JMessageSessions.buildNameCardBody(profile);
        // No message is sent when the card body cannot be built from the profile.
        if (customMsgBody == null) {
            return;
        }
        sendMessage(activity, CustomMessageHelper.attachCustomMsg(createTextMessage(uid, groupId, "[人脉名片]"),
                CustomMessageType.JMSGCustomMsgType_Card.value, customMsgBody));
    }

    /**
     * 发送“我对你报价的该商品感兴趣”（自定义消息 BidInterest），消息体为空时不发送
     */
    public static void sendBidInterestMessage(final MessageListActivity activity, final JSONObject customMsgBody, final long uid, final long groupId) {
        // Null or empty bodies are dropped before any message is created.
        if (!JSONUtils.isNotEmpty(customMsgBody)) {
            return;
        }
        sendMessage(activity, CustomMessageHelper.attachCustomMsg(createTextMessage(uid, groupId, "[链接]我对你报价的该商品感兴趣"),
                CustomMessageType.JMSGCustomMsgType_BidInterest.value, customMsgBody));
    }

    /**
     * 邀请一个用户加入群组：给他发一条单聊消息，消息体（群组 id、名称、人数、头像）附在消息上
     */
    public static void sendGroupInviteMessage(final MessageListActivity activity, final JSONObject customMsgBody, final Long uid, final long groupId) {
        // A missing groupName gives an empty string, and a blank name leaves only the sentence
        // without the quoted name.
        String groupName = JSONUtils.getString(customMsgBody, "groupName", "").trim();
        // For a groupName of " Team ", the trimmed name is appended as 「Team」.
        String text = "我邀请你加入群组" + (StringUtils.isNotEmpty(groupName) ? "「" + groupName + "」" : "");
        sendMessage(activity, CustomMessageHelper.attachCustomMsg(createTextMessage(uid, groupId, text),
                CustomMessageType.JMSGCustomMsgType_None.value, customMsgBody));
    }

    public static void sendPhoneExchange(final MessageListActivity activity, final long uid) {
        // Sends the current user's defaultPhone as the contact in the request body.
        sendExchangeRequest(activity, uid, true, activity.getCurrentUser().defaultPhone);
    }

    public static void sendWechatExchange(final MessageListActivity activity, final long uid) {
        // Same request, with the current user's wechatNumber as the contact.
        sendExchangeRequest(activity, uid, false, activity.getCurrentUser().wechatNumber);
    }

    /**
     * 请求交换电话或微信：发送成功后刷新列表，失败时从会话中删除这条请求
     */
    private static void sendExchangeRequest(final MessageListActivity activity, final long uid, final boolean phoneOrWechat, final String requestContact) {
        final String targetId = getUserName(uid);
        // Exchange requests are always single-chat text messages to the mapped user name. When
        // phoneOrWechat is true, the phone text and type are used; when false, the wechat ones.
        final Message message = JMessageClient.createSingleTextMessage(targetId, activity.getString(phoneOrWechat ? R.string.text_i_want_to_exchange_contact_with_you
                : R.string.text_i_want_to_exchange_wechat_with_you));

        JSONObject customMsgBody = new JSONObject();
        try {
            customMsgBody.put("contact", requestContact);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
            // If the body cannot be built, nothing is sent and no callback is set.
            return;
        }
        CustomMessageHelper.attachCustomMsg(message, phoneOrWechat ? CustomMessageType.JMSGCustomMsgType_PhoneExchangeRequest.value
                : CustomMessageType.JMSGCustomMsgType_WeiXinExchangeRequest.value, customMsgBody);

        // This sets the send callback directly instead of going through sendMessage, so the
        // message is not added to the list up front. The list is reloaded from the conversation
        // instead.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(final int status, final String desc) {
                activity.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status != 0) {
                            ServerErrorToaster.showServerError(activity, status);
                            // A failed request is deleted from the single conversation so the
                            // reload below does not show it.
                            Conversation conversation = JMessageClient.getSingleConversation(targetId);
                            if (conversation != null) {
                                conversation.deleteMessage(message.getId());
                            }
                        }
                        // Resetting loadedCount before loadData(true) makes the list reload from
                        // the start after both success and failure. The menu's exchange state is
                        // also refreshed when a menu controller exists.
                        activity.messageAdapter.loadedCount = 0;
                        activity.loadData(true);
                        if (activity.menuController != null) {
                            activity.menuController.refreshExchangeState();
                        }
                    }
                });
            }
        });

        JMessageClient.sendMessage(message);
    }

    // =========================================================================
    // 导航栏

    public static void setupNavigationBar(final InviteGroupMemberListActivity activity, final NavBarHelper navBarHelper) {
        // Shows only the back button on the given bar.
        navBarHelper.showBackButton();
    }

    public static void bindNavigation(final RemoveGroupMemberListActivity activity, final NavBarHelper navBarHelper) {
        navBarHelper.showBackButton();
    }
}
