package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;

/**
 * A group's info was updated; group is the updated group.
 */
public class GroupInfoUpdateEvent {
    public final ImGroupBean group;

    public GroupInfoUpdateEvent(ImGroupBean group) {
        this.group = group;
    }

}
