/*
 * Event carrying a group id and the uids removed from it. The constructor stores the collection as
 * passed, without copying it.
 */
package com.bellatro.client.android.jmessage.chat.event;

import java.util.Collection;

/**
 * Members (removedUids) were removed from groupId.
 */
public class GroupMembersChangedEvent2 {
    public final long groupId;
    public final Collection<Long> removedUids;

    public GroupMembersChangedEvent2(long groupId, Collection<Long> removedUids) {
        this.groupId = groupId;
        this.removedUids = removedUids;
    }

}
