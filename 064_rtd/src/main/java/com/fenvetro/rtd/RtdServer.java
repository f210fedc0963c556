package com.fenvetro.rtd;

/**
 * A server that gives real-time data to spreadsheet programs: clients start and stop topics, and
 * the server sends them the topics' values as they change.
 */
public interface RtdServer {

    /**
     * Told of what clients ask.
     */
    interface EventListener {
        void proceedRtdEvent(RtdEvent event);
    }

    void start();

    void addEventListener(EventListener listener);

    /**
     * Sends the topic's new value to the client that started it.
     */
    void postUpdate(int topicId, Object data);
}
