package com.fenvetro.ddelink;

/**
 * A client's request for the data of an item of a topic, or for a link to it; the handler sets
 * the data to answer with.
 */
public class DataEvent {
    private final String topic;
    private final String item;
    private final boolean executeEvent;
    private String data;

    /**
     * @param executeEvent whether the client asks to run a command rather than for data
     */
    public DataEvent(String topic, String item, boolean executeEvent) {
        this.topic = topic;
        this.item = item;
        this.executeEvent = executeEvent;
    }

    public String getTopic() {
        return topic;
    }

    public String getItem() {
        return item;
    }

    public boolean isExecuteEvent() {
        return executeEvent;
    }

    /**
     * The data to answer with, as text; null answers with nothing.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
