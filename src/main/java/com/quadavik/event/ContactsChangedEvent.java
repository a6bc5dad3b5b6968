package com.quadavik.event;

/**
 * The contacts changed; carries no state.
 */
public class ContactsChangedEvent extends Event {
}
