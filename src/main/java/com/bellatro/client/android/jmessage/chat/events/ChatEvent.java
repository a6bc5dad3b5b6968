package com.bellatro.client.android.jmessage.chat.events;

/**
 * A chat changed; carries no state.
 */
public class ChatEvent {
}
