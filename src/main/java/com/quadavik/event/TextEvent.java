/*
 * Event carrying one final String, set in the constructor.
 */
package com.quadavik.event;

public class TextEvent extends Event {

    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
