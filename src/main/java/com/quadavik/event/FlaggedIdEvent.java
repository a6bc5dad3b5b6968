/*
 * Event bundling a long timestamp, an int count and a boolean flag in final fields.
 */
package com.quadavik.event;

public class FlaggedIdEvent extends Event {
    public final long timestamp;
    public final int count;
    public final boolean flag;

    public FlaggedIdEvent(long timestamp, int count, boolean flag) {
        this.timestamp = timestamp;
        this.count = count;
        this.flag = flag;
    }
}
