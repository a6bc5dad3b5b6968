package com.quadavik.event;

/**
 * The friend relation with uid changed.
 */
public class FriendChangedEvent extends Event {
    public final long uid;

    public FriendChangedEvent(long uid) {
        this.uid = uid;
    }

}
