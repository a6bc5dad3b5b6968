package com.bellatro.client.android.jmessage.chat.event;

/**
 * The membership of uid changed; success tells whether the change went through.
 */
public class GroupMemberChangedEvent {
    public final long uid;
    public final boolean success;

    public GroupMemberChangedEvent(long uid, boolean success) {
        this.uid = uid;
        this.success = success;
    }

}
