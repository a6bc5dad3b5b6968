/*
 * Event pairing an int code with a long time, both final and set in the constructor.
 */
package com.quadavik.event2;

import com.quadavik.event.Event;

public class IdTimeEvent extends Event {
    public final int code;
    public final long time;

    public IdTimeEvent(int code, long time) {
        this.code = code;
        this.time = time;
    }
}
