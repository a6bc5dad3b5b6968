package com.quadavik.event;

/**
 * Asks the receiving page to finish; carries no state.
 */
public class PageFinishEvent extends Event {
}
