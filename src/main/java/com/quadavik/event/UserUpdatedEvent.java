package com.quadavik.event;

/**
 * The profile of uid was updated.
 */
public class UserUpdatedEvent extends Event {
    public final long uid;

    public UserUpdatedEvent(long uid) {
        this.uid = uid;
    }

}
