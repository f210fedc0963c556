package com.fenvetro.rtd;

/**
 * The client no longer needs a topic.
 */
public class UnsubscriptionEvent extends RtdEvent {
    public UnsubscriptionEvent(int topicId) {
        super(topicId, null);
    }
}
