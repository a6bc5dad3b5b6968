/*
 * Event carrying one long id in a final field set at construction.
 */
package com.quadavik.event;

public class IdEvent extends Event {
    public final long id;

    public IdEvent(long id) {
        this.id = id;
    }

}
