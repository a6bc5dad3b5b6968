/*
 * Event carrying only the id of a group that was updated.
 */
package com.bellatro.client.android.jmessage.chat.event;

/**
 * groupId was updated.
 */
public class GroupUpdateEvent {
    public final long groupId;

    public GroupUpdateEvent(long groupId) {
        this.groupId = groupId;
    }

}
