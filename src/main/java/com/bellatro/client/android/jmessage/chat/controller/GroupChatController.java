/*
 * Shows the group description above a group chat and reads it from the local group table on every
 * refresh. Tapping the header flips the collapsed flag and refreshes, switching between one line
 * and all lines. The flag lives in this controller, so it survives later refreshes.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 群聊顶部的群介绍（R.id.chat_group_header）：收起时只显示一行，点一下展开或收起；没有介绍时不显示。
 */
public final class GroupChatController {

    @ViewInject(R.id.chat_group_header)
    public View headerLayout;

    @ViewInject(value = R.id.chat_group_desc, parentId = R.id.chat_group_header)
    public TextView descView;

    /** 群介绍是否收起 */
    public boolean collapsed = true;

    private final long groupId;

    public GroupChatController(final MessageListActivity activity, final long groupId) {
        this.groupId = groupId;

        ViewUtils.inject(this, activity);

        // The header is hidden when there is no description, so this listener only fires while a
        // description is shown.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                collapsed = !collapsed;
                refresh();
            }
        });
    }

    /**
     * 按本地群组表里的群介绍刷新
     */
    public void refresh() {
        ImGroupBean group = ImGroupDao.getGroup(groupId);
        if (group == null || StringUtils.isEmpty(group.mGroupDesc)) {
            headerLayout.setVisibility(View.GONE);
            return;
        }
        headerLayout.setVisibility(View.VISIBLE);
        descView.setText(group.mGroupDesc);
        // Integer.MAX_VALUE lifts the line limit, so an expanded description shows in full.
        descView.setMaxLines(collapsed ? 1 : Integer.MAX_VALUE);
    }
}
