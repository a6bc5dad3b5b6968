/*
 * Member-less subclass of the shared Event base, carrying no data.
 */
package com.quadavik.event2;

import com.quadavik.event.Event;

public class DefaultEvent extends Event {
}
