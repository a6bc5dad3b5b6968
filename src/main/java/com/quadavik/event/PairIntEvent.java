/*
 * Event holding two final ints, from and to, set once.
 */
package com.quadavik.event;

public class PairIntEvent extends Event {
    public final int from;
    public final int to;

    public PairIntEvent(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
