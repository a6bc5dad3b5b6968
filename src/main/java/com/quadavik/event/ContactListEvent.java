package com.quadavik.event;

/**
 * A contact list was loaded: its type and the raw answer.
 */
public class ContactListEvent extends Event {
    public final int type;
    public final String result;

    public ContactListEvent(int type, String result) {
        this.type = type;
        this.result = result;
    }

}
