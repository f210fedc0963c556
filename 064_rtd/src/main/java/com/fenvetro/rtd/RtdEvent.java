package com.fenvetro.rtd;

/**
 * Something a real-time data client asks of the server about one of its topics.
 */
public abstract class RtdEvent {
    private final int topicId;
    private final String[] values;

    protected RtdEvent(int topicId, String[] values) {
        this.topicId = topicId;
        this.values = values;
    }

    /**
     * The client's id of the topic.
     */
    public int getTopicId() {
        return topicId;
    }

    /**
     * The strings that name what the topic shows, or null for events that carry none.
     */
    public String[] getValues() {
        return values;
    }
}
