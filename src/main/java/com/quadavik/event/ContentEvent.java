/*
 * Event with final fields for title, summary and tag strings plus an int count, all set once.
 */
package com.quadavik.event;

public class ContentEvent extends Event {

    public final String title, summary, tag;
    public final int count;

    public ContentEvent(String title, String summary, String tag, int count) {
        this.title = title;
        this.summary = summary;
        this.tag = tag;
        this.count = count;
    }
}
