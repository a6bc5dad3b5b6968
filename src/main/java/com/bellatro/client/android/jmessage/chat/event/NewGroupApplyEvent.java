package com.bellatro.client.android.jmessage.chat.event;

/**
 * A new group join request arrived; carries no state.
 */
public class NewGroupApplyEvent {
}
