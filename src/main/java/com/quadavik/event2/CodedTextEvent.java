/*
 * Event from the event2 package extending the shared Event base, carrying an int code plus text
 * and note strings.
 */
package com.quadavik.event2;

import com.quadavik.event.Event;

public class CodedTextEvent extends Event {
    public final int code;
    public final String text;
    public final String note;

    public CodedTextEvent(int code, String text, String note) {
        this.code = code;
        this.text = text;
        this.note = note;
    }

}
