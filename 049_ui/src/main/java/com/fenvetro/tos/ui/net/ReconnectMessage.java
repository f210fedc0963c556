/*
 * Serializable message asking the holder of a given service connection to reconnect, optionally to
 * a specific address. getTopic builds the routing key for such messages.
 */
package com.fenvetro.tos.ui.net;

import com.tdameritrade.bootstrap.loadbalancer.balancing.Address;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ReconnectMessage implements Serializable {
    public static final String PREFIX_RECONNECT = "reconnect.";
    /**
     * A null address means no target was given and the receiver chooses one.
     */
    public static final Address UNDEFINED_RECONNECT_ADDRESS = null;
    private static final long serialVersionUID = 4543434461705956227L;
    private final String serviceName;
    private final String connectionId;
    @Nullable
    private final Address reconnectAddress;

    public ReconnectMessage(String serviceName, String connectionId) {
        this(serviceName, connectionId, UNDEFINED_RECONNECT_ADDRESS);
    }

    public ReconnectMessage(String serviceName, String connectionId, @Nullable Address reconnectAddress) {
        this.serviceName = serviceName;
        this.connectionId = connectionId;
        this.reconnectAddress = reconnectAddress;
    }

    public boolean isAddressUndefined() {
        // Reference comparison against null, so this is true only when no address was passed.
        return UNDEFINED_RECONNECT_ADDRESS == this.reconnectAddress;
    }

    public String getConnectionId() {
        return this.connectionId;
    }

    @Nullable
    public Address getReconnectAddress() {
        return this.reconnectAddress;
    }

    public String toString() {
        return "ReconnectMessage{serviceName='" + this.serviceName + "', connectionId='" + this.connectionId + "', reconnectAddress=" + this.reconnectAddress + "}";
    }

    public static String getTopic(String serviceName, String connectionId) {
        // For example, service "quotes" and connection "42" give "reconnect.quotes.42".
        return "reconnect." + serviceName + "." + connectionId;
    }
}
