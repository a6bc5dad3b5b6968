package com.quadavik.event;

/**
 * The sign-in session changed; carries no state.
 */
public class SessionChangedEvent extends Event {
}
