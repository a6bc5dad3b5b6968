package com.bellatro.client.android.jmessage.chat.event;

/**
 * groupId was removed (dissolved or left).
 */
public class GroupRemovedEvent {
    public final long groupId;

    public GroupRemovedEvent(long groupId) {
        this.groupId = groupId;
    }

}
