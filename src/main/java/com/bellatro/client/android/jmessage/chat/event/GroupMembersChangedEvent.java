package com.bellatro.client.android.jmessage.chat.event;

/**
 * The members of groupId changed.
 */
public class GroupMembersChangedEvent {
    public final long groupId;

    public GroupMembersChangedEvent(long groupId) {
        this.groupId = groupId;
    }

}
