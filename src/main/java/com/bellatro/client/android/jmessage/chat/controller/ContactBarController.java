/*
 * Drives the contact bar above a single chat: it decides whether the bar shows at all, then shows
 * either the add-contact button or the phone and wechat exchange views, based on the friend state
 * cached on the current user. The first refresh also asks the service for the friend state. The
 * answer updates that cache and posts another refresh on the activity's handler, which redraws
 * without asking again.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 单聊顶部的联系人栏（R.id.chat_exchange_layout）：“加为联系人”按钮，以及是好友时的交换电话、交换微信。
 * 群聊里不显示。好友状态第一次刷新时向服务器确认一次。
 */
public final class ContactBarController {

    /**
     * ViewUtils.inject in the constructor fills this from the activity's view tree, and the three
     * views below are looked up inside this layout.
     */
    @ViewInject(R.id.chat_exchange_layout)
    public View contactBarLayout;

    /** 加为联系人 */
    @ViewInject(value = R.id.text_day, parentId = R.id.chat_exchange_layout)
    public TextView addContactButton;

    @ViewInject(value = R.id.phone_exchange_layout, parentId = R.id.chat_exchange_layout)
    public View phoneExchangeView;

    @ViewInject(value = R.id.wechat_exchange_layout, parentId = R.id.chat_exchange_layout)
    public View wechatExchangeView;

    private final MessageListActivity activity;

    private final long uid;

    private final long groupId;

    /** 好友状态只向服务器确认一次；出错后下次刷新再确认 */
    private boolean requestSent = false;

    public ContactBarController(final MessageListActivity activity, final long uid, final long groupId) {
        this.activity = activity;
        this.uid = uid;
        this.groupId = groupId;

        // Injection works on the activity's current views, so the controller has to be built after
        // the chat layout holding these ids is in place.
        ViewUtils.inject(this, activity);
    }

    /**
     * 刷新联系人栏
     */
    public void refresh() {
        // 群聊和客服账号不显示联系人栏
        if (groupId > 0 || uid <= 0 || uid == 2228595L) {
            // Any positive groupId hides the bar whatever uid is, and a uid of zero or less hides
            // it too. In both cases the friend check and the service request below are skipped.
            contactBarLayout.setVisibility(View.GONE);
            return;
        }
        contactBarLayout.setVisibility(View.VISIBLE);

        // The friend state comes from the current user's local cache, so until the service answers
        // the add button may still show for a friend.
        boolean isFriend = activity.getCurrentUser().isFriend(uid);
        addContactButton.setVisibility(isFriend ? View.GONE : View.VISIBLE);
        phoneExchangeView.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        wechatExchangeView.setVisibility(isFriend ? View.VISIBLE : View.GONE);

        // A non-friend gets one of two button states: a disabled button with no icon once a
        // request was sent, otherwise an enabled button with the add-friend icon.
        if (!isFriend) {
            if (activity.getCurrentUser().hasSentFriendRequest(uid)) {
                addContactButton.setText(R.string.text_already_sent_add_to_contact_request);
                addContactButton.setCompoundDrawables(null, null, null, null);
                addContactButton.setEnabled(false);
            } else {
                addContactButton.setText(R.string.text_add_to_contact);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.chat_head_add_friend_icon);
                // setCompoundDrawables draws nothing for a drawable without bounds, so its bounds
                // are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                addContactButton.setCompoundDrawables(drawable, null, null, null);
                addContactButton.setEnabled(true);
            }
        }

        if (!requestSent) {
            // The flag is set before the request starts, so any refresh that runs while it is
            // pending, including the one posted from the answer, does not ask again.
            requestSent = true;

            activity.getAppService().requestFriendState(uid, new DelegatingCallback() {

                public void parseResult(final JSONObject jsonObject, final LoadCallback.LoadState loadState) throws Exception {
                    // A missing Result or isFriend key counts as not a friend and clears the
                    // cached mark.
                    final JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    if (JSONUtils.getBoolean(result, "isFriend", false)) {
                        activity.getCurrentUser().markFriend(uid);
                    } else {
                        activity.getCurrentUser().unmarkFriend(uid);
                    }
                    // The callback itself is the Runnable posted here, and its run() calls
                    // refresh() on the handler's thread to redraw from the updated cache.
                    activity.mHandler.post(this);
                }

                @Override
                public void onError(final Exception e) {
                    // Clearing the flag lets the next refresh() ask the service again. Nothing is
                    // redrawn here.
                    requestSent = false;
                }

                @Override
                public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
                    // The finished result is expected to be the JSON answer and is passed
                    // unchanged to parseResult.
                    parseResult((JSONObject) result, loadState);
                }

                @Override
                public void run() {
                    refresh();
                }
            }, null);
        }
    }
}
