package com.quadavik.event.chat;

import com.quadavik.event.Event;

/**
 * The number of unread hot groups changed; carries no state.
 */
public class HotGroupCountChangedEvent extends Event {
}
