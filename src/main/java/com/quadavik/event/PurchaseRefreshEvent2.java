package com.quadavik.event;

/**
 * A purchase (or bid) was published; its detail should reload. Carries no state.
 */
public class PurchaseRefreshEvent2 extends Event {
}
