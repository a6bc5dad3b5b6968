/*
 * Base for the numbered hot group list activities. It keeps the parent's list and adds two event
 * handlers that each request a refresh.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import com.bellatro.client.android.jmessage.chat.events.ChatEvent;
import com.bellatro.client.android.jmessage.chat.events.ChatNoticeEvent;

/**
 * 热门群聊列表的父类：HotGroupsList1Activity..HotGroupsList4Activity 各自给出 getListType()。
 * 列表内容同 HotGroupsListActivity（推荐群 + 我的群）；聊天或群通知有变化时刷新列表。
 */
public class HotGroupsList0Activity extends HotGroupsListActivity {

    public HotGroupsList0Activity() {
        super();
    }

    /**
     * 列表类型，由子类给出
     */
    public int getListType() {
        // 0 unless a subclass overrides it.
        return 0;
    }

    /**
     * 聊天有变化时刷新列表
     */
    public void onEventMainThread(ChatEvent event) {
        // A null event is ignored; any other ChatEvent triggers postRefresh.
        if (event != null) {
            postRefresh();
        }
    }

    /**
     * 收到群通知时刷新列表
     */
    public void onEventMainThread(ChatNoticeEvent event) {
        // The same for group notices.
        if (event != null) {
            postRefresh();
        }
    }
}
