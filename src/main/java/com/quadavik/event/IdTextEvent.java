/*
 * Event pairing an int id with a String name, both final.
 */
package com.quadavik.event;

public class IdTextEvent extends Event {

    public final int id;
    public final String name;

    public IdTextEvent(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
