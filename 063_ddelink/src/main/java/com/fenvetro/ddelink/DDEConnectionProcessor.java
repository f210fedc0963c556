package com.fenvetro.ddelink;

/**
 * Decides on and hears about the conversations clients open with a server.
 */
public interface DDEConnectionProcessor {
    /**
     * Whether a client may open a conversation on the topic.
     */
    boolean onConnect(ConnectionEvent event);

    /**
     * A conversation was opened.
     */
    void onConnectConfirm(ConnectionEvent event);

    /**
     * A conversation was closed.
     */
    void onDisconnect(ConnectionEvent event);
}
