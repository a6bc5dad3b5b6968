package com.quadavik.event.chat;

import com.quadavik.event.Event;

/**
 * The chat list should reload; carries no state.
 */
public class ChatListRefreshEvent extends Event {
}
