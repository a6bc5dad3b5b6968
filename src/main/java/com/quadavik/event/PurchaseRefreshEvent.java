package com.quadavik.event;

/**
 * The purchase list should reload; carries no state.
 */
public class PurchaseRefreshEvent extends Event {
}
