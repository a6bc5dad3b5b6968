/*
 * Event pairing a GroupTopicInfo with a GroupTopicCommentAdapterBean in final fields; the
 * constructor's topicComment parameter is stored in the field named comment.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.pojos.GroupTopicInfo;

public class TopicCommentEvent extends Event {
    public final GroupTopicInfo topic;
    public final GroupTopicCommentAdapterBean comment;

    public TopicCommentEvent(GroupTopicInfo topic, GroupTopicCommentAdapterBean topicComment) {
        this.topic = topic;
        this.comment = topicComment;
    }

}
