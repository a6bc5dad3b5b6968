package com.bellatro.client.android.jmessage.chat.event;

/**
 * A chat member's profile was updated; user is the updated user bean.
 */
public class ChatUserUpdatedEvent {
    public final Object user;

    public ChatUserUpdatedEvent(Object user) {
        this.user = user;
    }

}
