/*
 * Connector pinned to one address, always marked secured. When a background reconnect fails it
 * stops and notifies the listener instead of retrying.
 */
package com.fenvetro.tos.ui.net.connector;

import com.fenvetro.logging.Logging;

import java.util.Collections;
import java.util.List;

public class IpQdRmiConnector extends RecoveringQdRmiConnector {
    private static final Logging log = Logging.getLogging(IpQdRmiConnector.class);
    private final String address;
    private final Listener listener;

    public IpQdRmiConnector(String address, Listener listener) {
        // No fallback to a previous address and no scheduled connection check after connect.
        super(false, false);
        this.address = address;
        this.listener = listener;
        // Set after super so TLS is applied to every address this connector builds.
        this.setSecured(true);
    }

    protected void onReconnectAttemptFailed(int reconnectId) {
        log.info(String.format("Failed to connect to %s", this.address));
        // reset detaches the endpoint listener, so later disconnects no longer schedule
        // reconnects.
        this.reset();
        this.listener.failedToConnect(this.address);
    }

    protected List<String> getAddresses() {
        return Collections.singletonList(this.address);
    }

    protected String getConnectFailedMessage() {
        return String.format("Broken connection to %s", this.address);
    }

    public String getServiceName() {
        return this.address;
    }

    public interface Listener {
        void failedToConnect(String failedAddress);
    }
}
