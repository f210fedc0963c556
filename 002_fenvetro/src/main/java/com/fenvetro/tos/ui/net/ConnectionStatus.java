/*
 * Lifecycle states of a connection, plus property keys for keeping the main status, a separate
 * client mux status and a Long connection time in a ContextDescriptor. Each check is true only for
 * CONNECTED; any other state, or no value at all, gives false.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyKey;

public enum ConnectionStatus {
    CONNECTING, CONNECTED, APPROVING, RECONNECTING, DISCONNECTED;

    public static final PropertyKey<ConnectionStatus> KEY = new PropertyKey<>(ConnectionStatus.class);
    public static final PropertyKey<ConnectionStatus> CLIENT_MUX_KEY = new PropertyKey<>(ConnectionStatus.class);
    public static final PropertyKey<Long> CONNECTION_TIME_KEY = new PropertyKey<>(Long.class);

    public static boolean isConnected(ContextDescriptor cd) {
        return KEY.getValue(cd) == CONNECTED;
    }

    public static boolean isClientMuxConnected(ContextDescriptor cd) {
        return CLIENT_MUX_KEY.getValue(cd) == CONNECTED;
    }
}
