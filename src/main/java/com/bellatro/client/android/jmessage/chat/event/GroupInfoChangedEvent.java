package com.bellatro.client.android.jmessage.chat.event;

/**
 * The info of groupId changed.
 */
public class GroupInfoChangedEvent {
    public final long groupId;

    public GroupInfoChangedEvent(long groupId) {
        this.groupId = groupId;
    }

}
