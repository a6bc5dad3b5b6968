/*
 * Group settings page that shows the member count, name, description, a no-disturb switch and a
 * member grid, with entries that open the QR card and member list, clear the chat history or quit
 * the group. onCreate takes the group from the local ImGroupDao store and draws it right away
 * through refreshViews, then loadGroup fetches it from the server, saves it back to the store and
 * posts refreshViews again through mHandler. refreshViews also asks JMessageClient for the group's
 * GroupInfo, whose no-disturb value drives the switch and must be present before
 * switchNoDisturbClick will toggle it. EventBus handlers refetch, re-read from the store or close
 * the page when the group changes or is removed.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.jmessage.chat.adapter.GroupMembersAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupDescChangedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupInfoChangedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupMembersChangedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupRemovedEvent;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.view.NoScrollGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Acts as a click listener only for the description cell, and only when refreshViews wires it up;
 * the other cells use OnClick annotations.
 */
public class GroupSettingsPageActivity extends AbstractBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.gridview)
    private NoScrollGridView membersGridView;

    @ViewInject(R.id.text_group_member_count)
    private TextView memberCountText;

    @ViewInject(R.id.text_group_name)
    private TextView groupNameText;

    @ViewInject(R.id.text_group_desc)
    private TextView groupDescText;

    @ViewInject(R.id.text_group_desc_layout)
    private LinearLayout groupDescLayout;

    @ViewInject(R.id.cell_group_name_arrow_right)
    private View groupNameArrow;

    @ViewInject(R.id.cell_group_name)
    private View groupNameCell;

    @ViewInject(R.id.cell_group_desc)
    private View groupDescCell;

    @ViewInject(R.id.cell_group_desc_arrow_right)
    private View groupDescArrow;

    /**免打扰(开、关) 的开关**/
    @ViewInject(R.id.image_nodisturb_switcher)
    private ImageView noDisturbSwitcher;

    /**退出该群聊的cell*/
    @ViewInject(R.id.cell_logout_parent)
    private View logoutCell;

    /**
     * Created on the first refreshViews that has a group and reused on later refreshes, which only
     * notify it.
     */
    private GroupMembersAdapter membersAdapter;

    private long groupId;

    /**
     * Null until the store or the server supplies the group; while it is null, refreshViews only
     * hides the switch.
     */
    private ImGroupBean groupBean;

    /**
     * Set asynchronously by the GroupInfo callback in refreshViews and may stay null;
     * switchNoDisturbClick does nothing while it is null.
     */
    private GroupInfo groupInfo;


    /** 刷新当前页面上的UI **/
    private final void refreshViews() {

        // The switch is hidden at the start of every refresh and shown again only when the SDK
        // reports a state of 0 or 1, so taps are ignored until that state is known.
        noDisturbSwitcher.setVisibility(View.GONE);

        if (groupBean != null) {
            if (groupBean.mMemberCount > 0) {
                // For a count of 12 this shows the label followed by " (12)"; a count of 0 or less
                // shows the bare label.
                memberCountText.setText(new StringBuilder(getString(R.string.jmessage_chat_text_see_all_group_members)).append(" (")
                        .append(groupBean.mMemberCount).append(")").toString());
            } else {
                memberCountText.setText(R.string.jmessage_chat_text_see_all_group_members);
            }
            groupNameText.setText(groupBean.mGroupName);
            groupDescText.setText(groupBean.mGroupDesc);
            // A description is stacked vertically under its label; an empty one keeps a horizontal
            // row and shows the "not set" text instead.
            groupDescLayout.setOrientation(StringUtils.isNotEmpty(groupBean.mGroupDesc) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if (StringUtils.isEmpty(groupBean.mGroupDesc)) {
                groupDescText.setText(R.string.jmessage_chat_text_un_set);
            }

            // The owner never sees the quit cell, and is treated like an admin for editing the
            // description.
            logoutCell.setVisibility(groupBean.isOwner(getCurrentUser().uid) ? View.GONE : View.VISIBLE);
            if (groupBean.isOwner(getCurrentUser().uid) || groupBean.isAdmin(getCurrentUser().uid)) {
                groupDescArrow.setVisibility(View.VISIBLE);
                groupDescCell.setOnClickListener(this);
            } else {
                groupDescArrow.setVisibility(View.GONE);
                groupDescCell.setOnClickListener(null);
                // Clearing the listener alone leaves the cell clickable, so clickability is
                // switched off explicitly for non-admins.
                groupDescCell.setClickable(false);
            }

            //免打扰
            JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage, GroupInfo info) {
                    groupInfo = info;
                    if (groupInfo != null ) {
                        if (groupInfo.getNoDisturb() == 0) {// 关闭
                            noDisturbSwitcher.setVisibility(View.VISIBLE);
                            noDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_close);
                        } else if (groupInfo.getNoDisturb() == 1) {//打开
                            noDisturbSwitcher.setVisibility(View.VISIBLE);
                            noDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_open);
                        } else {
                            noDisturbSwitcher.setVisibility(View.GONE);
                        }
                    }
                }
            });


            // The name cell is always shown as read-only on this page.
            groupNameArrow.setVisibility(View.GONE);
            groupNameCell.setOnClickListener(null);
            groupNameCell.setClickable(false);

            // The adapter receives the group id once, at creation; a later change of groupId would
            // not reach it.
            if (membersAdapter == null) {
                membersAdapter = new GroupMembersAdapter(GroupSettingsPageActivity.this, membersGridView, groupId);
                membersGridView.setAdapter(membersAdapter);
            }

            membersAdapter.notifyDataSetChanged();
        }
    }

    private void loadGroup() {
        // The spinner appears only when there is no group to show yet, so a page drawn from the
        // store refreshes in the background without one.
        if (groupBean == null) {
            getActivityHelper().showLoading();
        }
        getAppService().getGroupInfo(groupId, new ApiCallback() {

            @Override
            public void run() {
                refreshViews();
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object responseObj, ApiRequest.RequestInfo requestInfo) throws Exception {
                onResponse((ApiResponse) responseObj, requestInfo);
            }

            public void onResponse(ApiResponse response, ApiRequest.RequestInfo requestInfo) throws Exception {
                getActivityHelper().hideLoading();
                if (response.isSuccess()) {
                    // Saving to ImGroupDao keeps the store current for screens that read it, such
                    // as the QR card; a failed response neither saves nor redraws.
                    groupBean = new ImGroupBean(response.resultJson);
                    ImGroupDao.saveGroup(groupBean);
                    // Posting the callback runs refreshViews through mHandler.
                    mHandler.post(this);
                }
            }
        });
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void onClick(View v) {
        // Only the description cell is routed here; it opens the editor with the group id under
        // the same extra key the other group screens read.
        switch (v.getId()) {
            case R.id.cell_group_desc: {
                Intent intent = new Intent(GroupSettingsPageActivity.this, EditGroupDescActivity.class);
                intent.putExtra("extra_longGroupId", groupId);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.jmessage_chat_group_settings_page);

        super.onCreate(savedInstanceState);

        groupId = getIntent().getLongExtra("extra_longGroupId", 0);
        groupBean = ImGroupDao.getGroup(groupId);

        getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_group_message_settings);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        // The first draw uses the stored group, which may be null, before the network load
        // replaces it.
        refreshViews();
        loadGroup();
    }

    public void onEventMainThread(GroupInfoChangedEvent event) {
        if (event != null && event.groupId == groupId) {
            // Clearing the group makes loadGroup show its spinner, since the stored copy is
            // treated as stale.
            groupBean = null;
            loadGroup();
        }
    }

    public void onEventMainThread(GroupDescChangedEvent event) {
        if (event != null && event.groupId == groupId) {
            // Re-reads only the local store, without a request, so it relies on the new
            // description having been saved there already.
            groupBean = ImGroupDao.getGroup(groupId);
            refreshViews();
        }
    }

    public void onEventMainThread(GroupRemovedEvent event) {
        if (event != null && event.groupId == groupId) {
            finish();
        }
    }

    /**
     * 群二维码名片
     */
    @OnClick(R.id.cell_qr_code_id)
    public void switchCellQRCodeClick(View view) {
        Intent intent = new Intent(GroupSettingsPageActivity.this, GroupQRCodeCardActivity.class);
        intent.putExtra("extra_longGroupId", groupId);
        startActivity(intent);
    }

    /**
     *清空群聊的消息记录
     */
    @OnClick(R.id.cell_clean_id)
    public void switchCleanClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.jmessage_chat_text_clean_group_chat_record);
        builder.setMessage(R.string.jmessage_chat_confirm_clean_group_chat_record);
        builder.setNegativeButton(R.string.jmessage_chat_text_cancel, DialogButtonListeners.dismissListener);
        builder.setPositiveButton(R.string.jmessage_chat_text_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With no local conversation for the group, nothing is deleted and no toast or
                // event follows.
                Conversation mGroupConv = JMessageClient.getGroupConversation(groupId);
                if (mGroupConv != null) {
                    mGroupConv.deleteAllMessage();

                    getActivityHelper().showToast(R.string.jmessage_chat_text_clear_success);

                    // After the history is cleared, a members-changed event for this group is
                    // posted to the default EventBus.
                    EventBus.getDefault().post(new GroupMembersChangedEvent(groupId));
                }
            }
        });
        builder.show();
    }

    /**
     * 点击群成员
     */
    @OnClick(R.id.cell_group_member_id)
    public void switchGroupMembersClick(View view) {
        Intent intent = new Intent(GroupSettingsPageActivity.this, GroupMemberListActivity.class);
        intent.putExtra("extra_longGroupId", groupId);
        startActivity(intent);
    }

    /**
     *退出群聊
     */
    @OnClick(R.id.cell_logout_id)
    public void switchLogoutClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.jmessage_chat_text_logout_group_chat);
        builder.setMessage(R.string.jmessage_chat_confirm_logout_group_chat);
        builder.setNegativeButton(R.string.jmessage_chat_text_cancel, DialogButtonListeners.dismissListener);
        builder.setPositiveButton(R.string.jmessage_chat_text_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The status set here is cleared by hideLoading in onResponse.
                getActivityHelper().setStatusFromResId(R.string.jmessage_chat_text_logouting);
                getAppService().quitGroup(groupId, new ApiCallback() {

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleError(e);
                    }

                    @Override
                    public void onFinish(Object responseObj, ApiRequest.RequestInfo requestInfo) throws Exception {
                        onResponse((ApiResponse) responseObj, requestInfo);
                    }

                    public void onResponse(ApiResponse response, ApiRequest.RequestInfo requestInfo) throws Exception {
                        getActivityHelper().hideLoading();
                        // The response's own message is shown when present, with success or
                        // failure text as the fallback.
                        if (response.isSuccess()) {
                            getActivityHelper().showResponseMessage(response, R.string.jmessage_chat_text_logout_success);
                        } else {
                            getActivityHelper().showResponseMessage(response, R.string.jmessage_chat_text_logout_failure);
                        }
                    }
                });
            }
        });
        builder.show();
    }


    /**
     * 消息免打扰开关
     */
    @OnClick(R.id.cell_message_id)
    public void switchNoDisturbClick(View view) {
        // Needs the SDK state and a visible switch; the switch is visible only after a 0 or 1
        // state has been received.
        if (groupInfo != null && noDisturbSwitcher.getVisibility()==View.VISIBLE ) {
            getActivityHelper().setStatusFromResId(R.string.text_setting_ing);
            // Toggles 1 to 0; every other value, 0 included, requests 1.
            int value = groupInfo.getNoDisturb() == 1 ? 0 : 1;
            groupInfo.setNoDisturb(value, new BasicCallback() {
                @Override
                public void gotResult(int status, String desc) {
                    getActivityHelper().hideLoading();
                    if (status == 0) {
                        getActivityHelper().showToast(R.string.text_setting_ok);
                    } else {
                        // An empty server description falls back to the generic failure text;
                        // otherwise the server text is shown.
                        getActivityHelper().showToast(!StringUtils.isNotEmpty(desc) ? getString(R.string.text_setting_fail) : desc );
                    }

                    // The switch is redrawn from groupInfo's current value after the call, whether
                    // it succeeded or not.
                    if (groupInfo.getNoDisturb() == 0) {// 关闭
                        noDisturbSwitcher.setVisibility(View.VISIBLE);
                        noDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_close);
                    } else if (groupInfo.getNoDisturb() == 1) {//打开
                        noDisturbSwitcher.setVisibility(View.VISIBLE);
                        noDisturbSwitcher.setImageResource(R.drawable.jmessage_chat_icon_switch_open);
                    } else {
                        noDisturbSwitcher.setVisibility(View.GONE);
                    }
                }
            });

        }
    }
}
