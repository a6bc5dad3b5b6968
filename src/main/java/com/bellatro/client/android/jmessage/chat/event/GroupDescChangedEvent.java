package com.bellatro.client.android.jmessage.chat.event;

/**
 * The description of groupId was changed to groupDesc.
 */
public class GroupDescChangedEvent {
    public final long groupId;
    public final String groupDesc;

    public GroupDescChangedEvent(long groupId, String groupDesc) {
        this.groupId = groupId;
        this.groupDesc = groupDesc;
    }

}
