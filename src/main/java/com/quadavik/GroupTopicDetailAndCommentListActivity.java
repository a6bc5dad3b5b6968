/*
 * Shows one group topic as a list header above a paged list of its comments, and lets the viewer
 * praise, comment, reply, share or contact the author. onCreate reads the group and topic ids from
 * the intent and wires the header, the bottom bar (praise, comment, share) and the comment input.
 * loadData and loadComments then fetch a page, rebuild topicInfo, store the group role and post to
 * mHandler to fill the adapter and header. refreshGroupRole turns the stored role into
 * adapter.allowReply and canDelete, which gate praising, commenting and contacting. The comment
 * box's two view tags carry the reply target from the click listeners to sendClickListener, and
 * finish posts a TopicCommentEvent with the topic and its first comment.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.db.PraiseOrSpreadStore;
import com.quadavik.event.ClassEvent;
import com.quadavik.event.TopicCommentEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapter.GroupTopicCommentAdapter;
import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.api.CacheKeys;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.dialog.UserEditTopicDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.pojos.GroupIntroBean;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.pojos.GroupTopicInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群消息详情和相应的评论列表页面
 */
public class GroupTopicDetailAndCommentListActivity extends AbstractListActivity {

    /**
     * Group id from the intent extra, -1 when absent; after a load it takes topicInfo.groupId
     * unless that is -1, and it drives role lookup, name and icon lookup, and sharing.
     */
    private int groupId;
    /**
     * Topic id from the intent, -1 when absent; it is the key for loading comments and for
     * sendGroupTopicComment.
     */
    int topicId;
    /**
     * When true, the navigation bar shows a text button that opens GroupMainActivity for the
     * loaded topic's group.
     */
    private boolean showGroupsButton;
    /**
     * groupName and groupIconResId are filled from GroupConstant only when groupId is above zero,
     * both in onCreate and after a load.
     */
    private String groupName;
    private int groupIconResId;

    /**
     * Inflated once in onCreate and added as the list header; it stays GONE until bindHeaderView
     * has a topicInfo to show.
     */
    private View headView;
    /** 群主题的详情 */
    GroupTopicInfo topicInfo;
    private View zanButton;
    private TextView zanNumText;
    private View talkButton; // 输入评论
    private TextView talkNumText;
    private View shareButton; // 分享
    private View groupLayout;
    /**
     * inputEditLayout (the comment box) and groupLayout (the praise/comment/share bar) are
     * switched together by the handlers below, one VISIBLE and the other GONE.
     */
    private View inputEditLayout;
    /**
     * The R.id.tag_bean and R.id.tag_data tags on this field hold the comment and reply being
     * answered; both null means the next send is a new top-level comment.
     */
    EditText commentInput; // 输入评论
    private Button sendButton;
    /** 群动态评论列表的adapter */
    GroupTopicCommentAdapter adapter;

    /** 发送邮件，打电话 */
    private UserEditTopicDialog actionHelper;
    /** 分享的对话框 */
    private ShareGridDialog shareDialog;
    /** 当前加载是否为刷新 */
    private boolean refreshing;

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    /**
     * No empty view is wanted because the header with the topic itself is part of the list even
     * when there are no comments.
     */
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the superclass's onCreate runs with this
        // content view already in place.
        setContentView(R.layout.topic_trend_comment_detail);

        super.onCreate(savedInstanceState);

        mSsoHandler = new SsoHandler(this, getWeiboAuth());
        // The contact dialog is given actionHandler, whose message codes 0, 1 and 2 dial the
        // author, email the author or dismiss the dialog.
        actionHelper = new UserEditTopicDialog(getMainActivity(), actionHandler);
        groupLayout = findViewById(R.id.new_group);
        groupLayout.setVisibility(View.VISIBLE);
        inputEditLayout = findViewById(R.id.input_edit_layout);
        inputEditLayout.setVisibility(View.GONE);
        // Missing extras fall back to -1 for the ids and false for the groups button; a -1 groupId
        // skips the name and icon lookup below.
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        topicId = getIntent().getIntExtra("extra_groupTopicId", -1);
        showGroupsButton = getIntent().getBooleanExtra("extra_activity_name", false);
        if (groupId > 0) {
            groupName = GroupConstant.getGroupName(groupId);
            groupIconResId = GroupConstant.getGroupIconDrawableResouce(groupId);
        }

        commentInput = (EditText)findViewById(R.id.input_comment);
        sendButton = (Button)findViewById(R.id.button_sent);

        // The adapter starts with replying and deleting off; refreshGroupRole turns them on from
        // the stored role in onResume and after every successful load.
        adapter = new GroupTopicCommentAdapter(this, getListView());
        adapter.onAvatarClickListener = getActivityHelper().profileClickListener;
        adapter.onReplyClickListener = replyClickListener;
        adapter.allowReply = false;
        adapter.canDelete = false;
        // topicId here receives the group id and topicPosition the topic id; loadComments assigns
        // them the same way again once groupId may have changed.
        adapter.topicId = groupId;
        adapter.topicPosition = topicId;

        // The header is inflated and added once, and it is added before setListAdapter, which
        // older ListView versions require for header views.
        if (null == headView) {
            headView = getLayoutInflater().inflate(R.layout.group_topic_detail_head_view, null);
            headView.setVisibility(View.GONE);
            getListView().addHeaderView(headView);
        }
        setListAdapter(adapter);
        getListView().setDividerHeight(LayoutParams.WRAP_CONTENT);

        sendButton.setOnClickListener(sendClickListener);
        sendButton.setOnClickListener(sendClickListener);

        zanNumText = (TextView)findViewById(R.id.new_zan_num);
        talkNumText = (TextView)findViewById(R.id.new_talk_num);

        // 监听
        setOnScrollListener(new AbsListView.OnScrollListener() {

            // Any change of scroll state closes the share dialog and collapses the comment box
            // back to the bottom bar, hiding the keyboard.
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (null != shareDialog) {
                    shareDialog.dismiss();
                }
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideKeyboard(commentInput);
                inputEditLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            }
        });

        zanButton = findViewById(R.id.new_zan_button);
        zanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Non-members get a toast; for members a praise is sent only when a topic is
                // loaded and the local store has no praise recorded for this user and topic.
                if (adapter.allowReply) {
                    if ((null != topicInfo)
                        && !PraiseOrSpreadStore.isPraisedOrSpread(getCurrentUser().uid, topicInfo.id, PraiseOrSpreadStore.TYPE_GROUP_TOPIC_PRAISE)) {
                        // praiseGroupTopic gets no callback, so the count is raised locally and
                        // shown at once, for example 4 becomes "5", without waiting for the
                        // server.
                        getAppService().praiseGroupTopic(topicInfo.id, null);
                        topicInfo.praiseCount = topicInfo.praiseCount + 1;
                        zanNumText.setText(String.valueOf(topicInfo.praiseCount));
                    }
                } else {
                    Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT)
                        .show();
                }
            }
        });

        talkButton = findViewById(R.id.new_talk_button);
        talkButton.setOnClickListener(talkClickListener);

        shareButton = findViewById(R.id.new_share_button);
        shareButton.setOnClickListener(shareClickListener);

        // Tapping the topic header also collapses the comment box and hides the keyboard.
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideKeyboard(commentInput);
                inputEditLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);
            }
        });

        getNavigationBarHelper().titleLabel.setText(R.string.text_group_topic);
        // get back to the previous page
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The keyboard is hidden before finish, which in turn posts the TopicCommentEvent.
                getActivityHelper().hideKeyboard(commentInput);
                finish();
            }
        });

        // 我的群按钮
        if (showGroupsButton) {
            // Shows the text button instead of the right icon; its click does nothing until
            // topicInfo has loaded.
            getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRight.setVisibility(View.GONE);
            getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRightText.setText(R.string.text_groups);
            getNavigationBarHelper().navRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (topicInfo != null) {
                        final Intent intent = new Intent(GroupTopicDetailAndCommentListActivity.this,
                            GroupMainActivity.class);
                        intent.putExtra("extra_groupId", topicInfo.groupId);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the right-side space in the navigation bar layout.
            getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
        }

        // Pasting from the clipboard is blocked on the comment box.
        DialogButtonListeners.preventClipboardPaste(new EditText[]{
            commentInput
        });
        // topicInfo is null until a load result has set it, in which case the current user's uid
        // is passed instead of the author's.
        ShareHelper.shareUrl(getActivityHelper(), "group", "readMessage",
            (topicInfo != null) ? topicInfo.uid : getCurrentUser().uid, "group", null,
            mHandler);
    }

    /** 输入评论点击事件 */
    private final View.OnClickListener replyClickListener = new View.OnClickListener() {

        // Reads the comment and reply tags that the adapter puts on the clicked view: a reply sets
        // a "reply to" hint with the reply author's name and both tags; a comment alone sets its
        // author's name and clears tag_data; neither resets to a plain comment.
        @Override
        public void onClick(final View v) {
            final GroupTopicCommentAdapterBean comment = (GroupTopicCommentAdapterBean)v.getTag(R.id.tag_bean);
            final GroupTopicCommentAdapterBean.Reply reply = (GroupTopicCommentAdapterBean.Reply)v
                .getTag(R.id.tag_data);
            if (null != comment) {
                if (null != reply) { // 回复的回复
                    commentInput.setHint(new StringBuilder(getString(R.string.text_reply)).append(reply.userName)
                        .toString());
                    commentInput.setTag(R.id.tag_bean, comment);
                    commentInput.setTag(R.id.tag_data, reply);
                } else { // 回复评论
                    commentInput.setHint(new StringBuilder(getString(R.string.text_reply)).append(comment.uName)
                        .toString());
                    commentInput.setTag(R.id.tag_bean, comment);
                    commentInput.setTag(R.id.tag_data, null);
                }
            } else {
                commentInput.setHint(R.string.hint_a_comment);
                commentInput.setTag(R.id.tag_bean, null);
                commentInput.setTag(R.id.tag_data, null);
            }
            // Focus and keyboard are requested first; if the box was already open, the branch
            // below takes focusability away and hides the keyboard again, so a second tap closes
            // it.
            commentInput.requestFocus();
            getActivityHelper().showKeyboard(commentInput);

            if (inputEditLayout.getVisibility() == View.GONE) {
                actionHelper.dismiss();
                inputEditLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                // toggleSoftInput flips the soft keyboard's state, and here it is used to raise it
                // after the box is made visible and focusable.
                getActivityHelper().getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideKeyboard(commentInput);
                inputEditLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);
                actionHelper.dismiss();
            }
        }
    };

    /** 发送评论/回复 */
    private final View.OnClickListener sendClickListener = new View.OnClickListener() {

        // These fields belong to this listener instance and are shared by sendComment, sendReply
        // and their callbacks; onClick fills them for replies, and sendComment overwrites
        // targetComment with a locally built comment.
        GroupTopicCommentAdapterBean targetComment;
        GroupTopicCommentAdapterBean.Reply targetReply;

        // Builds a local comment bean for the current user, shows a sending status, and posts the
        // text under topicId; the callback decides from messageCode whether to insert the bean or
        // show a busy toast.
        void sendComment(final String text) {
            targetComment = GroupTopicCommentAdapterBean.buildLocalComment(getCurrentUser(), text);
            getActivityHelper().setStatusFromResId(R.string.text_sending_group_topic_comment);
            getAppService().sendGroupTopicComment(topicId, text, new DelegatingCallback() {

                int messageCode;

                public void handleResult(final JSONObject json, final LoadCallback.LoadState state)
                    throws Exception {
                    getActivityHelper().hideLoading();
                    // A response without Result gives an empty object, so commentId and
                    // messageCode both become -1 and the busy toast is shown.
                    final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    final int commentId = JSONUtils.getInt(result, "commentId", -1);
                    messageCode = JSONUtils.getInt(result, "messageCode", -1);

                    // 保存服务器返回的评论id
                    targetComment.id = commentId;

                    // messageCode 2 is the only value this branch treats as accepted.
                    if (messageCode == 2) {
                        // 保存本次发送的内容
                        WordUtils.GroupIdentical.saveLatestIdenticalGroupTopicCommentOrReply(getMainActivity(),
                            getCurrentUser(), text);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The new comment goes in at position 0 and the selection moves to
                                // the first row after the headers, so it scrolls into view;
                                // replyCount is raised and the header rebound to refresh the
                                // counter text.
                                adapter.insertItem(0, targetComment);
                                adapter.notifyDataSetChanged();
                                getListView().setSelection(getListView().getHeaderViewsCount());
                                commentInput.setText("");
                                topicInfo.replyCount++;
                                bindHeaderView();
                            }
                        });

                    } else {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(GroupTopicDetailAndCommentListActivity.this,
                                    R.string.tips_you_action_is_busy, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                @Override
                public void onError(final Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(final Object result, final LoadCallback.LoadState state) throws Exception {
                    handleResult((JSONObject)result, state);
                }
            });
        }

        // Expects targetComment to have been set by onClick; the new reply is attached to it
        // locally once the server answers.
        void sendReply(final String text) {
            getActivityHelper().setStatusFromResId(R.string.text_sending_group_topic_comment_reply);

            // The reply is shown as sent by the current user. Its id is -1 until the server
            // answers, and it is attached to the target comment through commentId.
            final GroupTopicCommentAdapterBean.Reply reply = new GroupTopicCommentAdapterBean.Reply();
            reply.content = text;
            reply.id = -1;
            reply.timeText = TimeUtil.formatTimeDifference(System.currentTimeMillis());
            reply.commentId = targetComment.id;
            reply.uid = getCurrentUser().uid;
            reply.userName = getCurrentUser().name;
            reply.avatar = getCurrentUser().avatar;

            // quoteText quotes the target reply's content when there is one, otherwise the target
            // comment's content, behind a fixed prefix string.
            final String quoteText = (null == targetReply) ? ("\u4f60\u7684\u8bc4\u8bba\uff1a" + targetComment.content)
                : ("\u4f60\u7684\u56de\u590d\uff1a" + targetReply.content);
            // The notified uid is the author of the reply being answered, or of the comment when
            // there is no reply; it becomes 0 when that author is the current user, so replying to
            // your own comment (uid 42, logged in as 42) sends 0.
            long targetUid = (null == targetReply) ? targetComment.uid : targetReply.uid;
            targetUid = (targetUid == getCurrentUser().uid) ? 0 : targetUid;
            // From here on targetReply holds the new local reply.
            targetReply = reply;

            // 隐藏键盘
            getActivityHelper().hideKeyboard(commentInput);

            // The reply is posted under the target comment's id, with 0 as the second argument,
            // the quote, the text and the uid worked out above.
            getAppService().replyGroupTopicComment(reply.commentId, 0, quoteText, text, targetUid,
                new DelegatingCallback() {

                    public void handleResult(final JSONObject json, final LoadCallback.LoadState state)
                        throws Exception {
                        final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        // back equal to 0 is the value treated as success here; a missing Result
                        // gives -1 and the busy toast.
                        final int back = JSONUtils.getInt(result, "back", -1);
                        getActivityHelper().hideLoading();
                        // 保存服务器返回的回复id
                        reply.id = JSONUtils.getInt(result, "commentId", -1);

                        if (back == 0) {
                            // 保存本次发送的内容
                            WordUtils.GroupIdentical.saveLatestIdenticalGroupTopicCommentOrReply(getMainActivity(),
                                getCurrentUser(), text);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The reply is put first in the comment's reply list and
                                    // hasReply is set to the new list size, for example 2 after
                                    // adding to a list of one.
                                    targetComment.mReplies.add(0, reply);
                                    targetComment.hasReply = targetComment.mReplies.size();
                                    adapter.notifyDataSetChanged();
                                    getListView().setSelection(getListView().getHeaderViewsCount());
                                    commentInput.setText("");
                                    topicInfo.replyCount++;
                                    bindHeaderView();
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(GroupTopicDetailAndCommentListActivity.this,
                                        R.string.tips_you_action_is_busy, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(final Exception e) {
                        getActivityHelper().handleError(e);
                    }

                    @Override
                    public void onFinish(final Object result, final LoadCallback.LoadState state) throws Exception {
                        handleResult((JSONObject)result, state);
                    }
                });
        }

        @Override
        public void onClick(final View v) {
            // Text is trimmed, and empty text does nothing at all.
            final String text = commentInput.getText().toString().trim();
            if (StringUtils.isNotEmpty(text)) {
                // 不允许留下联系方式
                if (WordUtils.groupTopicOrCommentHasContactValidate(text)) {
                    new AlertDialog.Builder(GroupTopicDetailAndCommentListActivity.this)
                        .setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_my_sdr)
                        .setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
                } else {
                    // 判断本地是否已经存在相同的内容
                    final int identicalState = WordUtils.GroupIdentical
                        .isLatestIdenticalGroupTopicCommentOrReply(getMainActivity(), getCurrentUser(), text);
                    // States 1 and 2 from the duplicate check show the busy dialog, 0 goes on to
                    // send, and any other value does nothing.
                    if ((identicalState == 1) || (identicalState == 2)) {
                        new AlertDialog.Builder(GroupTopicDetailAndCommentListActivity.this)
                            .setMessage(R.string.tips_you_action_is_busy)
                            .setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
                    } else if (identicalState == 0) {
                        // The tags left by replyClickListener or cleared by talkClickListener
                        // decide whether this is a new comment or a reply.
                        final GroupTopicCommentAdapterBean _comment = (GroupTopicCommentAdapterBean)commentInput
                            .getTag(R.id.tag_bean);
                        final GroupTopicCommentAdapterBean.Reply _reply = (GroupTopicCommentAdapterBean.Reply)commentInput
                            .getTag(R.id.tag_data);

                        // Records an analytics event for commenting on a group topic, with a fixed
                        // label string.
                        MobclickAgentUtils.onEvent(getMainActivity(), "SC_GroupDynamic_Comment_v1635",
                            "\u641c\u4eba\u8109_\u7fa4\u52a8\u6001_\u8bc4\u8bba\u4e86\u7fa4\u52a8\u6001");

                        // Both tags null means a new comment; otherwise the targets are copied
                        // into this listener's fields before sendReply reads them.
                        if ((null == _comment) && (null == _reply)) { // 发表评论
                            sendComment(text);
                        } else { // 回复评论
                            targetComment = _comment;
                            targetReply = _reply;
                            sendReply(text);
                        }
                    }
                }
            }
        }
    };

    /** 输入文字评论的点击事件 */
    private final View.OnClickListener talkClickListener = new View.OnClickListener() {

        // Besides talkButton, loadComments calls this directly after a load when the intent asks
        // to open the comment box quickly.
        @Override
        public void onClick(final View v) {
            // Only members, managers and founders (allowReply) can open the input. Others get a
            // toast. The hint is reset to the plain comment hint, and the reply tags on
            // commentInput are cleared.
            if (adapter.allowReply) {
                inputEditLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                commentInput.setHint(R.string.hint_a_comment);
                commentInput.setTag(R.id.tag_bean, null);
                commentInput.setTag(R.id.tag_data, null);
                getActivityHelper().getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT)
                    .show();
            }
        }
    };

    /**
     * Handled on the main thread for ClassEvents whose type is this activity's class, and shares
     * the loaded topic to LinkedIn, so it needs topicInfo to be set.
     */
    public void onEventMainThread(final ClassEvent event) {
        if ((null != event) && (event.type == getClass())) {
            this.getThirdPartShareTools().shareGroupTopicToLinkedIn("grouptopicdetail", topicInfo.subject,
                topicInfo.uName, topicInfo.uid);
        }
    }

    /**
     * 分享
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        // The share dialog is built once and reused; the order of the six items added to it fixes
        // the which values 0 to 5 handled in the switch.
        @Override
        public void onClick(final View v) {
            if (null == shareDialog) {
                final ShareGridDialog.ShareItem itemSinaweibo = new ShareGridDialog.ShareItem(R.drawable.snspanelweibo,
                    R.string.text_sinaweibo);
                final ShareGridDialog.ShareItem itemQq = new ShareGridDialog.ShareItem(R.drawable.snspanelqq,
                    R.string.text_tencent_qq);
                final ShareGridDialog.ShareItem itemWechatSession = new ShareGridDialog.ShareItem(
                    R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
                final ShareGridDialog.ShareItem itemWechatTimeline = new ShareGridDialog.ShareItem(
                    R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);
                final ShareGridDialog.ShareItem itemEmail = new ShareGridDialog.ShareItem(R.drawable.snspanelemail,
                    R.string.text_email);
                final ShareGridDialog.ShareItem itemInkedin = new ShareGridDialog.ShareItem(R.drawable.snspanellinkedin,
                    R.string.text_linkedin);

                shareDialog = new ShareGridDialog(getMainActivity());
                shareDialog.addItems(itemSinaweibo, itemQq, itemWechatSession, itemWechatTimeline, itemEmail,
                    itemInkedin);

                // 点击分享图标事件
                shareDialog.setItemListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Reads the current groupId and the loaded topicInfo at the moment an item
                        // is tapped, so a topic must have loaded.
                        final int groupId = GroupTopicDetailAndCommentListActivity.this.groupId;
                        final int topicId = topicInfo.id;
                        final String groupName = GroupConstant.getGroupName(groupId);
                        final String topicContent = topicInfo.subject;
                        final String topicUserName = topicInfo.uName;
                        final long topicUserId = topicInfo.uid;
                        final int groupIconDrawableId = GroupConstant.getGroupIconDrawableResouce(groupId);
                        switch (which) {
                            case 0: // 新浪微博
                                // For Weibo, a QR card image is rendered first, and the share runs
                                // in the callback using the saved image.
                                getThirdPartShareTools().renderQrcodeCardAndShare("grouptopicdetail", groupName,
                                    topicContent, topicUserName, topicUserId, groupIconDrawableId, new Runnable() {
                                        @Override
                                        public void run() {
                                            final Bitmap bitmap = getThirdPartShareTools().loadSharedImage();
                                            getThirdPartShareTools().shareGroupToWeibo("grouptopicdetail",
                                                groupName, bitmap, topicUserId, null);
                                        }
                                    });

                                break;
                            case 1: // QQ 好友
                                getThirdPartShareTools().shareGroupToQQ("grouptopicdetail", groupName,
                                    topicContent, topicUserName, topicUserId, null);
                                break;
                            case 2: // 微信朋友
                                // Both WeChat cases need WeChat to be installed and differ only in
                                // the last argument, true for a friend chat and false for the
                                // timeline.
                                if (getThirdPartShareTools().isWeixinInstalled()) {
                                    getThirdPartShareTools()
                                        .shareGroupToWeixinCard("grouptopicdetail", groupName, topicContent,
                                            topicUserName, groupId, topicId, groupIconDrawableId, topicUserId, true);
                                }
                                break;
                            case 3: // 微信朋友圈
                                if (getThirdPartShareTools().isWeixinInstalled()) {
                                    getThirdPartShareTools().shareGroupToWeixinCard("grouptopicdetail", groupName,
                                        topicContent, topicUserName, groupId, topicId, groupIconDrawableId,
                                        topicUserId, false);
                                }
                                break;
                            case 4: // 邮箱
                                getThirdPartShareTools().shareGroupTopicByEmail("grouptopicdetail", groupName,
                                    topicContent, topicUserName, topicUserId);
                                break;
                            case 5: // linkedin
                                // LinkedIn sharing is attempted here only when a valid LinkedIn
                                // token is present.
                                if (getThirdPartShareTools().isLinkedInTokenValid()) {
                                    getThirdPartShareTools().shareGroupTopicToLinkedIn("grouptopicdetail",
                                        topicInfo.subject, topicInfo.uName, topicInfo.uid);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Cancelling the share dialog collapses the comment box as well.
                shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        commentInput.setFocusable(false);
                        commentInput.setFocusableInTouchMode(false);
                        getActivityHelper().hideKeyboard(commentInput);
                        inputEditLayout.setVisibility(View.GONE);
                        groupLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Every tap on the share button shows the dialog and collapses the comment box.
            shareDialog.show();
            commentInput.setFocusable(false);
            commentInput.setFocusableInTouchMode(false);
            getActivityHelper().hideKeyboard(commentInput);
            inputEditLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void loadData(final boolean refresh) {
        // Records whether this load is a refresh before preparing the list and requesting
        // comments.
        refreshing = refresh;
        prepareForLaunchData(refreshing);
        loadComments(refreshing);
    }

    private void loadComments(final boolean refresh) {
        refreshing = refresh;
        // Requests 20 comments per page; getPage chooses the page from the refresh flag.
        getAppService().getGroupTopicComments(topicId, getPage(refreshing), 20, new DelegatingCallback() {

            /**
             * 评论列表回调结果
             */
            final ArrayList<GroupTopicCommentAdapterBean> comments = new ArrayList<GroupTopicCommentAdapterBean>();

            public void handleResult(final JSONObject json, final LoadCallback.LoadState state) throws Exception {
                final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final JSONArray commentsJson = JSONUtils.getJSONArray(result, "CommentArray",
                    JSONUtils.EMPTY_JSONARRAY);
                final JSONObject topicJson = JSONUtils.getJSONObject(result, "topicInfo", JSONUtils.EMPTY_JSONOBJECT);
                // A result without topicInfo either ends the screen, when messageCode is above
                // zero, with that code's message shown if ErrorCode has one, or completes the load
                // as empty.
                if (JSONUtils.isEmpty(topicJson)) { // 没有主题信息
                    final int messageCode = JSONUtils.getInt(result, "messageCode", -1);
                    if (messageCode > 0) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                final String message = ErrorCode.getMessage(messageCode);
                                if (StringUtils.isNotEmpty(message)) {
                                    Toast.makeText(GroupTopicDetailAndCommentListActivity.this, message,
                                        Toast.LENGTH_SHORT).show();
                                }
                                finish();
                            }
                        });
                    } else {
                        // comments is still empty at this point, so the load is reported with no
                        // data.
                        notifyLaunchDataCompleted(refreshing, comments.isEmpty());
                    }
                } else {
                    // 主题
                    topicInfo = new GroupTopicInfo(topicJson);

                    // A groupId of -1 in the topic keeps the id that came with the intent.
                    if (topicInfo.groupId != -1) {
                        groupId = topicInfo.groupId;
                        // 群名称和群图标
                        if (groupId > 0) {
                            groupName = GroupConstant.getGroupName(groupId);
                            groupIconResId = GroupConstant.getGroupIconDrawableResouce(groupId);
                        }
                    }

                    // The role from the response wins; without it the stored role is kept, and
                    // either way it is stored so refreshGroupRole below reads it.
                    final int gRole = JSONUtils.getInt(result, "groupRole", getGroupInterface().getGroupRole(groupId));
                    getGroupInterface().setGroupRole(groupId, gRole);
                    adapter.topicId = groupId;
                    adapter.topicPosition = topicId;
                    comments.clear();
                    comments.addAll(GroupTopicCommentAdapterBean.fromJsonArray(commentsJson));

                    // UI changes are posted to mHandler; a refresh clears the list and rebinds the
                    // header, while a later page only appends its comments.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // 刷新group权限
                            refreshGroupRole();
                            if (refreshing) {
                                adapter.clearItems();
                                bindHeaderView();
                            }
                            adapter.addItems(comments);
                            adapter.notifyDataSetChanged();

                            notifyLaunchDataCompleted(refreshing, comments.isEmpty());
                            // 快速打开输入评论
                            if (getIntent().getBooleanExtra("extra_quickOpenInputAComment", false)) {
                                talkClickListener.onClick(talkButton);
                            }
                        }
                    });

                    // When no group name is known locally, group info is fetched; it stores the
                    // role from that response, STRANGER when absent, and caches the raw response
                    // under the group page key.
                    if ((groupId > 0) && StringUtils.isEmpty(GroupConstant.getGroupName(groupId))) {
                        getAppService().getGroupInfo(groupId, new DelegatingCallback() {

                            public void handleResult(final JSONObject json, final LoadCallback.LoadState state)
                                throws Exception {
                                final JSONObject resultJson = JSONUtils.getJSONObject(json, "Result",
                                    JSONUtils.EMPTY_JSONOBJECT);
                                final JSONObject groupJson = JSONUtils.getJSONObject(resultJson, "groupInfo",
                                    JSONUtils.EMPTY_JSONOBJECT);
                                new GroupIntroBean(groupJson);
                                final int gRole = JSONUtils.getInt(resultJson, "groupRole",
                                    GroupRoleType.STRANGER.value);
                                // 保存群用户权限
                                getGroupInterface().setGroupRole(groupId, gRole);
                                getAppService().putCache(
                                    CacheKeys.groupPagePath(getCurrentUser().uid, groupId),
                                    state.data);
                            }

                            @Override
                            public void onFinish(final Object result, final LoadCallback.LoadState state)
                                throws Exception {
                                handleResult((JSONObject)result, state);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(final Object result, final LoadCallback.LoadState state) throws Exception {
                handleResult((JSONObject)result, state);
            }
        });
    }

    /**
     * Does nothing until topicInfo is set; otherwise it fills the header from it and makes the
     * header visible.
     */
    final void bindHeaderView() {
        if (null != topicInfo) {
            final ImageView userIconView = (ImageView)headView.findViewById(R.id.user_icon); // 头像
            final ImageView vipIcon = (ImageView)headView.findViewById(R.id.ic_vip);
            final ImageView memberVipIcon = (ImageView)headView.findViewById(R.id.ic_member_vip);
            final TextView nameText = (TextView)headView.findViewById(R.id.text_name);
            final TextView companyText = (TextView)headView.findViewById(R.id.text_company);
            final TextView jobText = (TextView)headView.findViewById(R.id.text_job);
            final TextView subjectText = (TextView)headView.findViewById(R.id.text_subject);
            final TextView timeText = (TextView)headView.findViewById(R.id.text_time);
            final ImageView marrowIconView = (ImageView)headView.findViewById(R.id.ic_marrow); // 精
            final ImageView topIconView = (ImageView)headView.findViewById(R.id.ic_top); // 置顶

            final View sendDateJoinButton = headView.findViewById(R.id.send_user_date_join_btn);
            // The contact button shows only when the author is someone else and
            // StringUtils.isEmpty(mobile, email) returns false.
            if ((topicInfo.uid != getCurrentUser().uid) && !StringUtils.isEmpty(topicInfo.mobile, topicInfo.email)) {
                sendDateJoinButton.setVisibility(View.VISIBLE);
            } else {
                sendDateJoinButton.setVisibility(View.GONE);
            }
            sendDateJoinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDirectContact",
                        "\u76f4\u63a5\u8054\u7cfb\u53d1\u5e16\u4eba\u6309\u94ae\u70b9\u51fb\u6570");
                    // Contacting the author is allowed only for users with replying rights; others
                    // get a toast.
                    if (adapter.allowReply) {
                        actionHelper.show();
                    } else {
                        Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions,
                            Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The avatar view is tagged with the author uid for the shared profile click listener.
            mUserIconImageLoader.showAvatarDefault(userIconView, topicInfo.uid, topicInfo.avatar);
            userIconView.setTag(R.id.tag_user_uid, topicInfo.uid);
            userIconView.setOnClickListener(getActivityHelper().profileClickListener);
            // vAuth equal to 1 shows the verified icon; member above zero shows the member icon,
            // and the member value also picks the name colour.
            vipIcon.setVisibility((topicInfo.vAuth == 1) ? View.VISIBLE : View.GONE);
            nameText.setText(topicInfo.uName);
            nameText.setTextColor(UserProfile.ProfileColors.colorForMember(topicInfo.member,
                UserProfile.ProfileColors.defaultColor));
            memberVipIcon.setVisibility((topicInfo.member > 0) ? View.VISIBLE : View.GONE);
            companyText.setText(topicInfo.company);
            jobText.setText(topicInfo.job);
            subjectText.setText(topicInfo.subject);
            timeText.setText(topicInfo.mShowCreateTimeText);

            // Counts of zero or less show a label instead of a number: praiseCount 0 shows the
            // praise label, 3 shows "3", and replyCount works the same way.
            if (topicInfo.praiseCount <= 0) {
                zanNumText.setText(R.string.text_praise);
            } else {
                zanNumText.setText(String.valueOf(topicInfo.praiseCount));
            }
            if (topicInfo.replyCount <= 0) {
                talkNumText.setText(R.string.text_comment);
            } else {
                talkNumText.setText(String.valueOf(topicInfo.replyCount));
            }

            // The featured and pinned icons show only when isJing and isTop are exactly 1.
            marrowIconView.setVisibility((topicInfo.isJing == 1) ? View.VISIBLE : View.GONE);
            topIconView.setVisibility((topicInfo.isTop == 1) ? View.VISIBLE : View.GONE);

            headView.setVisibility(View.VISIBLE);
        }
    }

    /** 发送邮件，打电话的处理 */
    @SuppressLint("HandlerLeak")
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // For dialing and emailing, the contact action on the author is recorded with the app
            // service before the phone or mail app is opened.
            switch (msg.what) {
                case 0: // 打电话
                    getAppService().recordContactAction(topicInfo.uid, "", -1, -1, null);
                    dialPhone(topicInfo.mobile);
                    break;
                case 1: // 发邮件
                    getAppService().recordContactAction(topicInfo.uid, "", -1, -1, null);
                    sendEmail(topicInfo.email);
                    break;
                case 2: // 取消
                    actionHelper.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 打电话
     */
    private void dialPhone(String number) {
        // Uses topicInfo.mobile; ACTION_DIAL opens the dialer with the number filled in without
        // placing the call, and a failure to start it shows a toast.
        if (StringUtils.isNotEmpty(topicInfo.mobile)) {
            final Uri uri = Uri.parse("tel:" + topicInfo.mobile);
            final Intent intent = new Intent(android.content.Intent.ACTION_DIAL, uri);
            try {
                getMainActivity().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getMainActivity(), R.string.text_can_not_open_dial, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Members, managers and founders may praise, comment and contact; only managers and founders
     * get canDelete.
     */
    public void refreshGroupRole() {
        int role = getGroupInterface().getGroupRole(groupId);
        adapter.allowReply = GroupRoleType.in(role, GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
        adapter.canDelete = GroupRoleType.in(role, GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
    }

    /**
     * 发送邮件
     */
    void sendEmail(final String email) {
        // Builds an HTML send intent addressed to the given email, with an empty CC list and a
        // fixed subject, and shows a chooser; a missing mail app gives a toast.
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
            email
        });
        intent.putExtra(android.content.Intent.EXTRA_CC, new String[]{
        });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_share_name_card));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_to_email)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getMainActivity(), getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        // Before closing, listeners get the current topicInfo, which is null if no topic loaded,
        // and the first comment, or null when the adapter is empty.
        EventBus.getDefault().post(new TopicCommentEvent(topicInfo, adapter.isEmpty() ? null : adapter.getComment(0)));
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The role is re-read on every resume, so role changes made on other screens apply when
        // returning here.
        refreshGroupRole();
    }

}
