package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;

/**
 * A chat screen opened for uid (single chat) or groupId (group chat).
 */
public class ChatOpenedEvent {
    public final MessageListActivity activity;
    public final long uid;
    public final long groupId;

    public ChatOpenedEvent(MessageListActivity activity, long uid, long groupId) {
        this.activity = activity;
        this.uid = uid;
        this.groupId = groupId;
    }

}
