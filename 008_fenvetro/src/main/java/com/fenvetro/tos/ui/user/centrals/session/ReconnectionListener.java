package com.fenvetro.tos.ui.user.centrals.session;

/**
 * Listener to notify that reconnection to new socket address required.
 *
 * @see SessionAgent#setReconnectionListener(ReconnectionListener)
 */
public interface ReconnectionListener {

    /**
     * Called when reconnection required.
     *
     * @param reconnectAddress address to which reconnect has to proceed
     */
    void reconnectRequired(String reconnectAddress);

}
