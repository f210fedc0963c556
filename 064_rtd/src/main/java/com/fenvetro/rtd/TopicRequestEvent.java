package com.fenvetro.rtd;

/**
 * The client asks for the current value of a topic.
 */
public class TopicRequestEvent extends RtdEvent {
    public TopicRequestEvent(int topicId) {
        super(topicId, null);
    }
}
