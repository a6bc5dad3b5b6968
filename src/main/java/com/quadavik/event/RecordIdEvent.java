/*
 * Event holding a single long id in a final field set at construction.
 */
package com.quadavik.event;

public class RecordIdEvent extends Event {
    public final long id;

    public RecordIdEvent(long id) {
        this.id = id;
    }
}
