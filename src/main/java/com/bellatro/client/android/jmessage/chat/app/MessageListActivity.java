/*
 * Chat screen for one JMessage conversation: a one-to-one chat with a user uid, or a group chat
 * when the intent carries a positive group id. onCreate reads the intent extras and builds the
 * contact bar, input menu, optional group panel and message adapter. It then sets the title and
 * registers for SDK events. loadData pages history in from the SDK on a background thread and
 * merges it into the adapter on the handler thread. Live messages and user, friend, group and
 * network changes arrive through the onEventMainThread overloads. Outgoing images, name cards,
 * exchanges and interest links go out through ChatHelper, and the conversation is entered in
 * onResume and exited in onPause.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.demo.tools.BitmapLoader;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event.ContactsChangedEvent;
import com.quadavik.event.FriendChangedEvent;
import com.quadavik.event.SessionChangedEvent;
import com.quadavik.event.UserUpdatedEvent;
import com.quadavik.event.net.NetworkStatusEvent;
import com.quadavik.app.me.MeEditorMyPhoneActivity;
import com.quadavik.app.msg.MessageSettingsActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.util.DrawableHelper;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.adapter.ChatMessageAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.event.GroupMembersChangedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupRemovedEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatOpenedEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatUserUpdatedEvent;
import com.bellatro.client.android.jmessage.chat.controller.ChatMenuController;
import com.bellatro.client.android.jmessage.chat.controller.ContactBarController;
import com.bellatro.client.android.jmessage.chat.controller.GroupChatController;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.quadavik.db.TempUserInfoDb;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.bellatro.client.android.jmessage.chat.span.GroupMuteSpan;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest.RequestInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 消息列表界面
 *
 */
public class MessageListActivity extends AbstractListActivity {

    /** 目标用户UID */
    private long targetUserUid;

    /** 群组ID */
    private long groupId;

    /** 会话用户名 */
    private String conversationUserName;

    /** 姓名 */
    private String chineseName;

    /** 群组名 */
    private String groupName;

    /** 是否是群组聊天 */
    private boolean isGroupChat;

    /** 消息适配器 */
    public ChatMessageAdapter messageAdapter;

    /** 聊天菜单控制器 */
    public ChatMenuController menuController;

    /** 群组控制器 */
    public GroupChatController groupController;

    /** 联系人栏控制器 */
    public ContactBarController contactBarController;

    /** 浏览商品消息体 */
    public String browseProductMsgBody;

    /** 浏览兴趣点消息体 */
    public String browseBidInterestMsgBody;

    /** 询价消息体 */
    public String bidQuoteMsgBody;

    /** 报价消息体 */
    public String browseQuoteMsgBody;

    /** 最近一次加载是否请求了数据 */
    private boolean isLaunchDataRequested;

    /** 未读消息数量 */
    private int unreadMsgCount;

    /**
     * Bar offering to send the browsed interest-point link; refreshBidInterestLayout hides it in
     * the main app and sentLinkClick hides it after sending.
     */
    @ViewInject(R.id.bid_interest_layout)
    View bidInterestLayout;

    /**
     * Opens MessageSettingsActivity for the single-chat partner, passing a numbered digest of the
     * latest received messages. It is set as the right nav button only in the non-group branch of
     * onCreate, where conversationUserName names a real user.
     */
    private final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The digest stays empty when no conversation exists, but the settings screen still
            // opens with the uid.
            StringBuilder moreMessageContents = new StringBuilder();
            Conversation conversation = JMessageClient.getSingleConversation(conversationUserName);
            if (conversation != null) {
                int count = 1;
                // Scans at most the 100 newest messages, newest first, so entry 1 is the latest
                // received message.
                List<Message> messages = conversation.getMessagesFromNewest(0, 100);
                for (Message message : messages) {
                    // Messages sent by the local user are skipped and do not use up a number.
                    if (message.getDirect() == MessageDirect.receive) {
                        moreMessageContents.append(count).append(": ");
                        MessageContent messageContent = message.getContent();
                        if (messageContent instanceof TextContent) {
                            moreMessageContents.append(((TextContent)messageContent).getText());
                        } else if (messageContent instanceof ImageContent) {
                            // Images appear as a marker followed by their link, not the image
                            // itself.
                            moreMessageContents.append("[图片]").append("[").append(((ImageContent)messageContent).getImg_link()).append("]");
                        } else {
                            // Other content types get their enum name when it is known, followed
                            // by the full JSON of the content.
                            if (messageContent.getContentType() != null) {
                                moreMessageContents.append("["+messageContent.getContentType().name()+"]");
                            }
                            moreMessageContents.append("[").append(messageContent.toJson()).append("]");
                        }
                        moreMessageContents.append("\n");
                        count++;
                        // count is incremented after each entry, so it reaches 11 after the tenth
                        // entry and the loop stops; the digest holds at most 10 entries.
                        if (count > 10) {
                            break;
                        }
                    }
                }
            }

            // The digest travels as a plain newline-separated string extra alongside the partner
            // uid.
            Intent intent = new Intent(MessageListActivity.this, MessageSettingsActivity.class);
            intent.putExtra("extra_longTargetUserUid", targetUserUid);
            intent.putExtra("extra_stringMoreMessages", moreMessageContents.toString());
            startActivity(intent);
        }
    };

    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.jmessage_chat_message_list_detail);
        super.onCreate(savedInstanceState);

        // Missing extras default to 0, so a screen opened without a group id is treated as a
        // single chat with the given uid.
        targetUserUid = getIntent().getLongExtra("extra_longUid", 0);
        groupId = getIntent().getLongExtra("extra_longGroupId", 0);
        groupName = getIntent().getStringExtra("extra_stringGroupName");
        // Normalised to an empty string so groupName is never null before resolveGroupName runs.
        if (groupName == null) {
            groupName = "";
        }
        // Any positive group id selects group chat, and the uid is then forced to 0, so the
        // controllers and the adapter receive uid 0 together with the group id.
        isGroupChat = groupId > 0;

        if (isGroupChat) {
            targetUserUid = 0;
        }

        // In group chat this is derived from uid 0; each later use of it sits in a branch taken
        // only when isGroupChat is false.
        conversationUserName = ChatHelper.getUserName(targetUserUid);
        chineseName = getIntent().getStringExtra("extra_stringUName");
        browseProductMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseProductMsgBody");
        browseBidInterestMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseBidInterestMsgBody");
        bidQuoteMsgBody = getIntent().getStringExtra("extra_jsonStringBidQuoteMsgBody");
        browseQuoteMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseQuoteMsgBody");
        // In the main app the display name is cut down. If it contains a space, only the part
        // before the first space is kept, e.g. "Wang Lei" becomes "Wang". Otherwise only the
        // leading run of Latin letters, dots and spaces is kept.
        if (StringUtils.isNotEmpty(chineseName)) {
            if (ChatHelper.isMainApp() && StringUtils.isNotEmpty(chineseName)) {
                if (chineseName.indexOf(" ") != -1) {
                    chineseName = chineseName.substring(0, chineseName.indexOf(" ")).trim();
                } else {
                    // find() can match an empty run at index 0, so a name that starts with any
                    // other character, such as "张三", becomes empty here and is later looked up by
                    // resolveChineseName.
                    Pattern pattern = Pattern.compile("[a-zA-Z\\. ]*");
                    Matcher m = pattern.matcher(chineseName);
                    if (m.find()) {
                        String group = m.group();
                        // Replacing the whole string with the match simply makes the name equal to
                        // the matched prefix.
                        chineseName = chineseName.replace(chineseName, group);
                    }
                    chineseName = chineseName.trim();
                }
            }
            chineseName = chineseName.trim();
        }

        // 初始化控制器
        contactBarController = new ContactBarController(this, targetUserUid, groupId);
        // The contact bar is refreshed right away; UserUpdatedEvent and FriendChangedEvent refresh
        // it again later.
        contactBarController.refresh();
        menuController = new ChatMenuController(this, targetUserUid, groupId);

        // 初始化群组控制器
        if (isGroupChat) {
            groupController = new GroupChatController(this, groupId);
        }

        // 初始化消息适配器
        messageAdapter = new ChatMessageAdapter(this, getListView(), targetUserUid, groupId);
        // If the adapter did not find a conversation itself, it is fetched here. The unread count
        // is captured now, before onResume enters the conversation, and loadData uses it once for
        // the group mute prompt.
        if (messageAdapter.conversation == null) {
            messageAdapter.conversation = isGroupChat ? JMessageClient.getGroupConversation(groupId) : JMessageClient.getSingleConversation(conversationUserName);
            if (messageAdapter.conversation != null) {
                unreadMsgCount = messageAdapter.conversation.getUnReadMsgCnt();
            }
        }

        this.setListAdapter(messageAdapter);
        // The input handler needs the adapter, so it is bound only after the adapter exists.
        menuController.inputHandler.bind(this, messageAdapter, targetUserUid, groupId);
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch-down the input panels close and an expanded group panel collapses.
                // Transcript mode is also disabled so newly added rows no longer pull the list
                // down while the user is reading.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        menuController.hidePanels();
                        if (isGroupChat && groupController != null && !groupController.collapsed) {
                            groupController.collapsed = !groupController.collapsed;
                            groupController.refresh();
                        }
                        getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        break;
                }
                // Returning false leaves scrolling and item clicks to the list itself.
                return false;
            }
        });

        // Registers this activity for the SDK's event callbacks such as MessageEvent; onDestroy
        // unregisters it.
        JMessageClient.registerEventReceiver(this);

        // 更新标题栏信息
        getNavigationBarHelper().showBackButton();
        // Group chats show the group name or a generic fallback. The right button opens group info
        // using the group id stored as a view tag, so the tag is set before the listener is
        // attached.
        if (isGroupChat) {
            getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(groupName) ? groupName : getString(R.string.text_message));
            if (ChatHelper.isPartnerApp()) {
                getNavigationBarHelper().navRightText.setTag(R.id.tag_group_id, groupId);
                getNavigationBarHelper().setRightButton("", getActivityHelper().openGroupInfoListener);
                DrawableHelper.setIcon(getNavigationBarHelper().navRightText, R.drawable.jmessage_chat_icon_friend_info);
            }
            if (ChatHelper.isMainApp()) {
                getNavigationBarHelper().navRight.setTag(R.id.tag_group_id, groupId);
                getNavigationBarHelper().showRightButton(R.drawable.jmessage_chat_icon_friend_info_rmt_nav, getActivityHelper().openGroupInfoListener);
            }

            // 解析群组名
            resolveGroupName();
        } else {
            getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(chineseName) ? chineseName : getString(R.string.text_message));
            if (ChatHelper.isPartnerApp()) {
                getNavigationBarHelper().navRightText.setTag(R.id.tag_user_uid, targetUserUid);
                getNavigationBarHelper().setRightButton("", getActivityHelper().profileClickListener);
                DrawableHelper.setIcon(getNavigationBarHelper().navRightText, R.drawable.jmessage_chat_icon_friend_info);
            }
            if (ChatHelper.isMainApp()) {
                // In the main app a single chat gets the more button, wired to moreClickListener.
                getNavigationBarHelper().showRightButton(R.drawable.nav_control_more, moreClickListener);

                // 该账号不显示导航栏右侧控件
                if (targetUserUid == 2228595L) {
                    // For this one uid the right-hand nav controls are hidden; onResume also skips
                    // refreshInputState for the same uid.
                    getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
                }
            }

            // 解析姓名
            resolveChineseName();
        }

        refreshBidInterestLayout();
        postRefresh();

        // Announces this screen so any other open chat screen for the same uid or group finishes
        // itself, leaving one screen per chat; this instance ignores its own event.
        EventBus.getDefault().post(new ChatOpenedEvent(this, targetUserUid, groupId));

        // syncChatState runs on a separate thread so it does not hold up onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAppService().syncChatState(null);
            }
        }).start();
    }

    /**
     * Only the main app hides the interest bar here; otherwise its visibility is left as inflated.
     */
    private void refreshBidInterestLayout() {
        if (ChatHelper.isMainApp()) {
            bidInterestLayout.setVisibility(View.GONE);
        }

        ChatHelper.isPartnerApp();
    }

    /**
     * 解析姓名
     */
    private void resolveChineseName() {
        // 过滤姓名
        if (StringUtils.isNotEmpty(chineseName) && TextUtils.isDigitsOnly(chineseName)) {
            // A name made only of digits is discarded as not a real name.
            chineseName = "";
        }
        // A name that looks like a phone number or an email address is discarded as well.
        if (StringUtils.isNotEmpty(chineseName) && (WordUtils.isMobile(chineseName) || WordUtils.isEmail(chineseName))) {
            chineseName = "";
        }
        // A name that WordUtils rejects is also cleared; any of these cases falls through to the
        // lookups below.
        if (StringUtils.isNotEmpty(chineseName) && !WordUtils.checkChineseNameValidate(chineseName)) {
            chineseName = "";
        }

        if (StringUtils.isEmpty(chineseName)) {
            // The lookup order is the current user's synced friends, then the temporary user
            // cache, then the remote profile; the first hit wins.
            UserAdapterBean friendModel = MyFriendsSyncDb.queryFriend(getCurrentUser().uid, targetUserUid);
            if (friendModel == null) {
				friendModel = TempUserInfoDb.queryTempUser(targetUserUid);
            }
            if (friendModel != null) {
                chineseName = friendModel.mChineseName;
                // An empty friend name falls back to the stored phone number before the title is
                // set.
                if (StringUtils.isEmpty(chineseName)) {
                    chineseName = friendModel.mPhone;
                }
                getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(chineseName) ? chineseName : getString(R.string.jmessage_chat_text_message));
            } else {
                // The callback object is also the Runnable posted to mHandler. The response is
                // parsed where it arrives, and the title is updated on the handler thread.
                getAppService().getUserProfile(targetUserUid, new ApiCallback() {
                    public void handleResponse(JSONObject response, RequestInfo requestInfo) throws Exception {
                        // Missing Result or Profile objects become empty objects, so the name
                        // reads as "" and the title shows the fallback text.
                        JSONObject resultJsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        JSONObject jsonObject = JSONUtils.getJSONObject(resultJsonObject, "Profile", JSONUtils.EMPTY_JSONOBJECT);
                        chineseName = JSONUtils.getString(jsonObject, "chineseName", "").trim();
                        mHandler.post(this);
                    }

                    @Override
                    public void onFinish(Object responseObject, RequestInfo requestInfo) throws Exception {
                        handleResponse((JSONObject)responseObject, requestInfo);
                    }

                    @Override
                    public void run() {
                        getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(chineseName) ? chineseName : getString(R.string.jmessage_chat_text_message));
                    }
                }, null);
            }
        }
    }

    /** 解析群名 */
    private void resolveGroupName() {
        // A group cached by ImGroupDao is used directly; otherwise the group info is fetched.
        ImGroupBean groupBean = ImGroupDao.getGroup(groupId);
        if (groupBean != null) {
            groupName = groupBean.mGroupName;
            getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(groupName) ? groupName : getString(R.string.text_message));
        } else {
            getAppService().getGroupInfo(groupId, new ApiCallback() {
                public void handleResponse(ApiResponse response, RequestInfo requestInfo) throws Exception {
                    // Only a successful response with data replaces groupName; otherwise the name
                    // from the intent stays, possibly empty.
                    if (response.isSuccess() && JSONUtils.isNotEmpty(response.data)) {
                        ImGroupBean groupBean = new ImGroupBean(response.data);
                        groupName = groupBean.mGroupName;
                    }

                    // The title is reposted after every response, success or not, through the
                    // callback's own run().
                    mHandler.post(this);
                }

                @Override
                public void onFinish(Object responseObject, RequestInfo requestInfo) throws Exception {
                    handleResponse((ApiResponse)responseObject, requestInfo);
                }

                @Override
                public void run() {
                    getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(groupName) ? groupName : getString(R.string.text_message));
                }
            });
        }
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches registerEventReceiver in onCreate so the destroyed activity stops receiving SDK
        // events.
        JMessageClient.unRegisterEventReceiver(this);
        ChatHelper.onChatDestroyed();
    }

    @OnClick(R.id.feedback_to_me_button)
    public void feedbackToMeClick(final View view) {
        // A sending status is shown first; success hides the loading state and errors go to
        // handleError.
        getActivityHelper().setStatusFromResId(R.string.text_request_sending);
        getAppService().feedbackToMe(new ApiCallback() {
            public void handleResponse(JSONObject response, RequestInfo requestInfo) throws Exception {
                getActivityHelper().hideLoading();
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object responseObject, RequestInfo requestInfo) throws Exception {
                handleResponse((JSONObject)responseObject, requestInfo);
            }
        });
    }

    /**
     * Asks before dialing; the same string resource serves as both the dialog message and the
     * number that is dialed.
     */
    @OnClick(R.id.open_customer_service_hotline_button)
    public void openCustomerServiceHotlineClick(final View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("呼叫人工客服");
        dialog.setMessage(R.string.text_customer_service_phone_number);
        dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                getActivityHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
            }
        });
        dialog.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
        dialog.show();
    }

    @Override
    public void finish() {
        // Every exit, including one triggered by group removal or a duplicate chat screen, records
        // the conversation through updateConversation first.
        ChatHelper.updateConversation(getApplicationContext(), targetUserUid, groupId);

        // When getPACN() returns null, the chat list is started with FLAG_ACTIVITY_CLEAR_TOP, so
        // an existing list instance in the task is reused and the screens above it are cleared.
        if (getPACN() == null) {
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    // EventBus START
    public void onEventMainThread(final MessageEvent message) {
        // Events without a message are ignored.
        if (message == null || message.getMessage() == null) {
            return;
        }

        if (isGroupChat) {
            // In a group chat only group messages whose group id matches are shown; the target
            // info is cast to GroupInfo only after the type check.
            if (message.getMessage().getTargetType() == ConversationType.group) {
                GroupInfo groupInfo = (GroupInfo)message.getMessage().getTargetInfo();
                if (groupId == groupInfo.getGroupID()) {
                    // New rows are appended at the end and the list scrolls to show them.
                    messageAdapter.addData(new ImMessageBean(this, message.getMessage(), getCurrentUser()));
                    messageAdapter.notifyDataSetChanged();
                    messageAdapter.scrollToBottom();
                }
            }
        } else {
            // In a single chat a message is added only when its sender's user name equals the
            // partner's conversation user name.
            String userName = message.getMessage().getFromUser().getUserName();
            if (StringUtils.isNotEmpty(userName) && userName.equals(conversationUserName)) {
                messageAdapter.addData(new ImMessageBean(this, message.getMessage(), getCurrentUser()));
                messageAdapter.notifyDataSetChanged();
                messageAdapter.scrollToBottom();
            }
        }
    }

    /**
     * 状态为15或16时刷新单聊的消息菜单
     *
     * @param event
     */
    public void onEventMainThread(final NetworkStatusEvent event) {
        if (event == null) {
            return;
        }

        // Only statuses 15 and 16 trigger a refresh, and only in single chats.
        if (event.status == 15 || event.status == 16) {
            if (menuController != null && !isGroupChat) {
                menuController.refreshExchangeState();
            }
        }
    }

    /**
     * Filtered to the chat partner's uid before the contact bar is refreshed.
     */
    public void onEventMainThread(final UserUpdatedEvent event) {
        if (event != null && event.uid == targetUserUid) {
            if (contactBarController != null) {
                contactBarController.refresh();
            }
        }
    }

    /**
     * A friend change for the partner refreshes both the contact bar and the sender info shown in
     * message rows.
     */
    public void onEventMainThread(final FriendChangedEvent event) {
        if (event != null && event.uid == targetUserUid) {
            if (contactBarController != null) {
                contactBarController.refresh();
            }

            if (messageAdapter != null) {
                messageAdapter.refreshUserInfo();
            }
        }
    }

    /**
     * Sends the phone exchange to the partner on any session change once the current user has a
     * phone number.
     */
    public void onEventMainThread(final SessionChangedEvent event) {
        if (event != null && getCurrentUser().hasPhone()) {
            ChatHelper.sendPhoneExchange(this, targetUserUid);
        }
    }

    /**
     * Refreshes row user info for any contact change, with no uid filter.
     */
    public void onEventMainThread(final ContactsChangedEvent event) {
        if (event != null && messageAdapter != null) {
            messageAdapter.refreshUserInfo();
        }
    }

    public void onEventMainThread(final GroupMembersChangedEvent event) {
        if (event != null && event.groupId == groupId && isGroupChat && messageAdapter != null) {
            // Resetting loadedCount to 0 makes the next loadData an initial load, which clears the
            // rows again and reloads from the newest page.
            messageAdapter.loadedCount = 0;
            messageAdapter.clearData();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a group screen for the removed group closes; finish() still records the conversation
     * first.
     */
    public void onEventMainThread(final GroupRemovedEvent event) {
        if (event != null && event.groupId == groupId) {
            if (isGroupChat) {
                finish();
            }
        }
    }

    public void onEventMainThread(final ChatOpenedEvent event) {
        if (event != null && event.activity != null && event.activity != this) {
            // A group screen compares group ids and a single screen compares uids. The activity !=
            // this check keeps the sender from closing itself, so the older duplicate closes and
            // the newly opened screen stays.
            if (event.groupId != 0 && isGroupChat) {
                if (event.groupId == groupId) {
                    finish();
                }
            } else if (event.uid != 0 && !isGroupChat) {
                if (event.uid == targetUserUid) {
                    finish();
                }
            }
        }
    }

    public void onEventMainThread(final ChatUserUpdatedEvent event) {
        if (event != null && event.user != null && isGroupChat && messageAdapter != null) {
            // One refresh covers all rows, so the scan stops at the first message from the updated
            // user; nothing is refreshed if none of the loaded rows is theirs.
            for (ImMessageBean m : messageAdapter.getDataList()) {
                if (m.mUid == ((UserAdapterBean)event.user).mUid) {
                    messageAdapter.refreshUserInfo();
                    break;
                }
            }
        }
    }
    // EventBus END

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the enter call in onResume, so the SDK treats this conversation as entered
        // only while the screen is resumed.
        JMessageClient.exitConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ChatHelper.isMainApp()) {
            // In the main app only, the menu and group panel refresh runs 250 ms after resume; in
            // single chats the exchange state is refreshed before the input state.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 消息菜单
                    if (menuController != null) {
                        if (isGroupChat) {
                            menuController.refreshInputState();
                        } else {
                            menuController.refreshExchangeState();

                            // The uid whose nav controls are hidden in onCreate also skips the
                            // input refresh.
                            if (targetUserUid != 2228595L) {
                                menuController.refreshInputState();
                            }
                        }
                    }

                    if (groupController != null) {
                        groupController.refresh();
                    }
                }
            }, 250L);
        }

        // Group chats are entered by group id, single chats by the partner's user name.
        if (isGroupChat) {
            JMessageClient.enterGroupConversation(groupId);
        } else {
            JMessageClient.enterSingleConversation(conversationUserName);
        }
    }

    @Override
    public void processGalleryPhotos(int requestCode, ArrayList<String> images, ArrayList<Boolean> isOriginalImages) {
        // Each picked image is sent as its own message. images and isOriginalImages are parallel
        // lists read by the same index, so the flag list must be at least as long as the image
        // list.
        if (images != null && !images.isEmpty()) {
            // The conversation record is updated once before the batch is sent.
            ChatHelper.updateConversation(this, targetUserUid, groupId);

            for (int i = 0; i < images.size(); i++) {
                final String image = images.get(i);
                boolean isOriginal = isOriginalImages.get(i);

                try {
                    String saveImagePath = image;
                    Bitmap bitmap = null;
                    // Non-original images are scaled, written to a new local file, and the bitmap
                    // is recycled; original images are sent from their own path unchanged.
                    if (!isOriginal) {
                        // 加载图片
                        bitmap = BitmapUtils.getScaleScanCardPictureBitmap(saveImagePath);
                        saveImagePath = BitmapLoader.saveBitmapToLocal(this, bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                    // The SDK image message is built from a File, for a group or for the partner's
                    // user name.
                    final File file = new File(saveImagePath);
                    ChatHelper.sendMessage(MessageListActivity.this, isGroupChat ? JMessageClient.createGroupImageMessage(groupId, file) : JMessageClient.createSingleImageMessage(conversationUserName, file));
                    // Each sent image is also reported with the text "图片" and the target uid,
                    // which is 0 in group chats.
                    getAppService().reportChatMessage(targetUserUid, "图片", null);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                    Toast.makeText(this, "图片发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the picker with request code 197, the same code switchCameraClick uses, then closes
     * the input panels.
     */
    @OnClick(R.id.switch_gallery)
    public void switchGalleryClick(final View view) {
        getActivityHelper().pickPhotos(197, 9, true);
        menuController.hidePanels();
    }

    @Override
    public void processCropPhoto(int requestCode, Bitmap image) {
        if (image != null && !image.isRecycled()) {
            ChatHelper.updateConversation(this, targetUserUid, groupId);

            try {
                // The cropped bitmap is first written to a local file because the image message is
                // created from a File; the bitmap itself is not recycled here.
                String saveImagePath = BitmapLoader.saveBitmapToLocal(this, image);

                final File file = new File(saveImagePath);
                ChatHelper.sendMessage(MessageListActivity.this, isGroupChat ? JMessageClient.createGroupImageMessage(groupId, file) : JMessageClient.createSingleImageMessage(conversationUserName, file));
                getAppService().reportChatMessage(targetUserUid, "图片", null);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                Toast.makeText(this, "图片发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.switch_camera)
    public void switchCameraClick(final View view) {
        getActivityHelper().takePhoto(197, 0, 0);
        menuController.hidePanels();
    }

    @OnClick(R.id.switch_nane_card)
    public void switchNameCardClick(final View view) {
        // 发送名片
        ChatHelper.sendNameCard(this, getCurrentUser(), targetUserUid, groupId);
        menuController.hidePanels();
    }

    @OnClick(R.id.sent_link_button)
    public void sentLinkClick(final View view) {
        // 发送兴趣点消息
        ChatHelper.sendBidInterestMessage(this, JSONUtils.newJSONObject(browseBidInterestMsgBody), targetUserUid, groupId);

        // The body is cleared and the bar hidden after sending, so the same interest link is not
        // offered again on this screen.
        browseBidInterestMsgBody = null;
        bidInterestLayout.setVisibility(View.GONE);
    }

    @OnClick(parentId = R.id.chat_exchange_layout, value = R.id.phone_exchange_layout)
    public void phoneExchangeClick(final View view) {
        // With a phone number on file the exchange is sent at once. Otherwise the phone editor
        // opens with a flag asking it to post an event when editing succeeds.
        if (getCurrentUser().hasPhone()) {
            ChatHelper.sendPhoneExchange(this, targetUserUid);
        } else {
            Intent intent = new Intent(this, MeEditorMyPhoneActivity.class);
            intent.putExtra("extra_booleanPostEventBusAtEditOk", true);
            startActivity(intent);
        }
    }

    @OnClick(parentId = R.id.chat_exchange_layout, value = R.id.text_day)
    public void switchCardExchageClick(final View view) {
        if (ChatHelper.isMainApp()) {
            // Main app only: nothing happens when the partner is already a friend or a request is
            // still pending.
            if (getCurrentUser().isFriend(targetUserUid) || getCurrentUser().hasSentFriendRequest(targetUserUid)) {
                return;
            }
            final EditText input = new EditText(this);
            input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            input.setHintTextColor(Color.GRAY);
            input.setHint(R.string.text_i_please_add_you_to_my_friends);
            // The request text is limited to 20 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.text_send_friend_request);
            dialog.setView(input);
            dialog.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
            dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    String text = input.getText().toString().trim();
                    // An empty entry falls back to the hint text as the request message.
                    String requestMessage = StringUtils.isEmpty(text) ? getString(R.string.text_i_please_add_you_to_my_friends) : text;
                    getAppService().sendFriendRequest(targetUserUid, requestMessage, -1, -1, null);
                    // The add button is relabelled and disabled as soon as the request is issued,
                    // without waiting for a server reply, which also stops repeat requests from
                    // this button.
                    contactBarController.addContactButton.setText(R.string.text_already_sent_add_to_contact_request);
                    contactBarController.addContactButton.setCompoundDrawables(null, null, null, null);
                    contactBarController.addContactButton.setEnabled(false);
                }
            });
            dialog.show();
        }
        if (ChatHelper.isPartnerApp()) {
            getActivityHelper().showToast("待开发，请实现");
        }
    }

    @OnClick(parentId = R.id.chat_exchange_layout, value = R.id.wechat_exchange_layout)
    public void wechatExchangeClick(final View view) {
        // With no WeChat number stored, the user is asked for one first; an empty entry only shows
        // a toast and sends nothing.
        if (StringUtils.isEmpty(getCurrentUser().wechatNumber)) {
            final EditText input = new EditText(this);
            input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            input.setHintTextColor(Color.GRAY);
            input.setHint(R.string.text_please_input_your_wechat_number);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.text_please_input_your_wechat_number);
            dialog.setView(input);
            dialog.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
            dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();

                    String cvNum = input.getText().toString().trim();
                    if (StringUtils.isEmpty(cvNum)) {
                        Toast.makeText(MessageListActivity.this, R.string.text_please_input_your_wechat_number, Toast.LENGTH_SHORT).show();
                    } else {
                        // The number is set on the current user in memory and saved to the profile
                        // before the exchange is sent.
                        getCurrentUser().wechatNumber = cvNum;
                        // 保存到自己的信息表
                        getAppService().saveUserProfile(false, null);
                        ChatHelper.sendWechatExchange(MessageListActivity.this, targetUserUid);
                    }
                }
            });
            dialog.show();
        } else {
            ChatHelper.sendWechatExchange(this, targetUserUid);
        }
    }

    /**
     * Loads one page of history. SDK reads run on a background thread, and the adapter is changed
     * only inside the Runnable posted to mHandler. The fields of the anonymous Runnable carry the
     * results from one thread to the other.
     */
    @Override
    public void loadData(final boolean isLaunchDataRequested) {
        // Kept in a field so both the background step and the handler step read the flag of the
        // latest call.
        this.isLaunchDataRequested = isLaunchDataRequested;
        prepareForLaunchData(isLaunchDataRequested);
        getAppService().runOnBackstageThread(new Runnable() {
            boolean isInitialLoad = false;
            int firstVisiblePosition = 0;
            int newCount = 0;
            ArrayList<ImMessageBean> loadedBeans = null;
            int loadedMessageCount = 0;

            @Override
            public void run() {
                // 消息会话
                if (messageAdapter.conversation == null) {
                    // Fetched lazily in case no conversation existed when the screen opened.
                    messageAdapter.conversation = isGroupChat ? JMessageClient.getGroupConversation(groupId) : JMessageClient.getSingleConversation(conversationUserName);
                }

                // 是否是初始化加载
                isInitialLoad = messageAdapter.loadedCount == 0;
                // The current top row is captured before rows are inserted so the position can be
                // restored afterwards.
                firstVisiblePosition = getListView().getFirstVisiblePosition();

                // With no conversation or no requested load, loadedBeans stays null and only the
                // notify, completion and scroll steps run.
                if (messageAdapter.conversation != null && MessageListActivity.this.isLaunchDataRequested) {

                    // Offsets count from the newest message: with 40 already loaded, this asks for
                    // the 20 messages at offsets 40 to 59, newest first.
                    List<Message> messages = messageAdapter.conversation.getMessagesFromNewest(messageAdapter.loadedCount, 20);

                    // 反转为时间正序
                    Collections.reverse(messages);

                    ArrayList<ImMessageBean> messageBeans = ImMessageBean.fromMessages(MessageListActivity.this, messages, getCurrentUser());

                    // 如果是群组，则检测未读消息数量是否已经达到100，则需要添加一条提示
                    if (isGroupChat && unreadMsgCount > 0) {
                        // 验证是否设置了群免打扰
                        boolean isNoDisturb = true;
                        // isNoDisturb starts true, so the prompt is never added when the target
                        // info is not a GroupInfo.
                        Object targetInfo = messageAdapter.conversation.getTargetInfo();
                        if (targetInfo != null && targetInfo instanceof GroupInfo) {
                            GroupInfo groupInfo = (GroupInfo)targetInfo;
                            isNoDisturb = groupInfo.getNoDisturb() != 0;
                        }

                        // 如果未开启免打扰
                        if (!isNoDisturb) {
                            // 如果未读消息数量达到100，提示用户设置群免打扰
                            if (unreadMsgCount >= 100) {
                                ImMessageBean muteWarningMessageBean = new ImMessageBean("消息太频繁？点击设置免打扰");
                                // Attaches a GroupMuteSpan for this group to characters 6 to 9 of
                                // the prompt, the "点击设置" part.
                                muteWarningMessageBean.mMessageContentSpannableString.setSpan(new GroupMuteSpan(groupId, MessageListActivity.this), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The prompt is appended after the newest message of this page.
                                messageBeans.add(muteWarningMessageBean);
                            }
                        }

                        // Reset whether or not the prompt was added, so the prompt is considered
                        // only on the first load that sees unread messages.
                        unreadMsgCount = 0;
                    }

                    // newCount includes the prompt row; loadedCount only counts real messages.
                    newCount = messageBeans.size();
                    loadedBeans = messageBeans;
                    // loadedMessageCount excludes the prompt, so the next page offset stays
                    // aligned with SDK messages.
                    loadedMessageCount = messages.size();

                    // Keeps the previous top row in view: it moves down by newCount, and
                    // subtracting one shows a single older row above it. Example: top row 0 with
                    // 20 new rows gives selection 19; with 0 new rows it gives -1, which is
                    // clamped to 0.
                    firstVisiblePosition += newCount;
                    firstVisiblePosition -= 1;

                    if (firstVisiblePosition < 0) {
                        firstVisiblePosition = 0;
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedBeans != null) {
                            // 如果是初始化加载
                            if (isInitialLoad) {
                                // An initial load first clears the rows, including any live
                                // messages appended before the first page arrived.
                                messageAdapter.clearData();
                            }

                            // Each page is inserted at the top, since rows are kept in
                            // chronological order and pages get older.
                            messageAdapter.insertData(0, loadedBeans);
                            // loadedCount advances only when a page was actually read, so the next
                            // offset starts right after it.
                            messageAdapter.loadedCount += loadedMessageCount;
                        }
                        messageAdapter.notifyDataSetChanged();
                        // Reports completion with the flag from the latest loadData call.
                        notifyLaunchDataCompleted(MessageListActivity.this.isLaunchDataRequested, true);
                        // The first page jumps to the newest message; later pages restore the
                        // computed position.
                        if (isInitialLoad) {
                            messageAdapter.scrollToBottom();
                        } else {
                            getListView().setSelection(firstVisiblePosition);
                        }

                        // The first completed load never shows the toast. After that, any load
                        // that adds no rows shows it, including one that read nothing because no
                        // conversation exists.
                        if (isFirstLoad) {
                            isFirstLoad = !isFirstLoad;
                        } else {
                            if (newCount <= 0) {
                                // 已经是最后一条消息的时候，友好提醒用户
                                Toast toast = Toast.makeText(MessageListActivity.this, R.string.text_no_more_chat_messages, Toast.LENGTH_SHORT);
                                // The toast sits below the title bar at two title heights plus 10
                                // dp; e.g. a 48 px title at density 2 gives 96 + 20 = 116 px from
                                // the top.
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.app_title_height) * 2 + DisplayUtil.dip2px(10.0F, getResources().getDisplayMetrics().density));
                                toast.show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * No load-more footer is used; older pages are added at the top by loadData instead.
     */
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return true;
    }
}
