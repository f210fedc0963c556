package com.fenvetro.rtd;

/**
 * The client starts a topic, named by its values (such as a field and a symbol).
 */
public class SubscriptionEvent extends RtdEvent {
    public SubscriptionEvent(int topicId, String[] values) {
        super(topicId, values);
    }
}
