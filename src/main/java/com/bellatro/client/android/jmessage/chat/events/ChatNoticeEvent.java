package com.bellatro.client.android.jmessage.chat.events;

/**
 * A chat notice arrived; carries no state.
 */
public class ChatNoticeEvent {
}
