package com.fenvetro.ddelink;

/**
 * A client's conversation with the server on a topic.
 */
public class ConnectionEvent {
    private final String topic;

    public ConnectionEvent(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }
}
