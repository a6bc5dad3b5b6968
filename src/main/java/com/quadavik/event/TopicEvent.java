/*
 * Event wrapping a single GroupTopicAdapterBean reference in a final field, assigned directly from
 * the constructor argument.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;

public class TopicEvent extends Event {

    public final GroupTopicAdapterBean topic;

    public TopicEvent(GroupTopicAdapterBean topic) {
        this.topic = topic;
    }
}
