package com.quadavik.event;

/**
 * A purchase or bid was evaluated; carries no state.
 */
public class EvaluatePurchaseEvent extends Event {
}
