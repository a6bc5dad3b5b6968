package com.quadavik.event;

/**
 * The bid count of a purchase changed: purchaseId and its new bidSum.
 */
public class BidCountChangedEvent extends Event {
    public final int purchaseId;
    public final int bidSum;

    public BidCountChangedEvent(int purchaseId, int bidSum) {
        this.purchaseId = purchaseId;
        this.bidSum = bidSum;
    }

}
