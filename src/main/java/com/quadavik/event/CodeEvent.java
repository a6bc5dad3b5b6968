/*
 * Event carrying a single int code, fixed in the constructor.
 */
package com.quadavik.event;

public class CodeEvent extends Event {
    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
