package com.fenvetro.tos.ui.net.connector;

import com.fenvetro.logging.Logging;
import com.fenvetro.ssl.TosHttpsHandler;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.util.ConnectorUtil;
import com.tdameritrade.bootstrap.loadbalancer.balancing.Address;
import com.tdameritrade.bootstrap.loadbalancer.balancing.AddressRequest;
import com.tdameritrade.bootstrap.loadbalancer.balancing.HttpUrlBalancerClient;

import java.net.URLStreamHandler;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Discovers service node addresses from an HTTP load balancer on each connect attempt and tries
 * them in order. Failed background reconnects are rescheduled rather than abandoned.
 */
public class LoadBalancerQdRmiConnector extends RecoveringQdRmiConnector {
    private static final Logging log = Logging.getLogging(LoadBalancerQdRmiConnector.class);
    private static final String NO_ACTIVE_SERVICE_NODES = "There are no active service nodes";
    private final String loadBalancerUrl;
    private final String serviceName;
    private final String login;

    public LoadBalancerQdRmiConnector(String loadBalancerUrl, String serviceName, String login) {
        this(loadBalancerUrl, serviceName, login, false);
    }

    public LoadBalancerQdRmiConnector(String loadBalancerUrl, String serviceName, String login, boolean retry) {
        // returnToLastAddress is always true here, so if every discovered node fails the endpoint
        // goes back to the previous address.
        super(true, retry);
        this.loadBalancerUrl = loadBalancerUrl;
        this.serviceName = serviceName;
        this.login = login;
    }

    protected void onReconnectAttemptFailed(int reconnectId) {
        // Reschedules with the same id, so retries continue until a newer attempt bumps the
        // counter or the connector becomes inactive.
        this.scheduleReconnect(reconnectId, "Retry reconnect in %d ms.");
    }

    public List<String> getAddresses() throws ConnectionException {
        List<String> addresses = this.resolveServiceAddress();
        if (addresses.isEmpty()) {
            // Thrown as an InactiveConnectorException so callers can tell an empty node list from
            // a discovery failure.
            throw new InactiveConnectorException("There are no active service nodes");
        } else {
            return addresses;
        }
    }

    protected List<String> resolveServiceAddress() throws ConnectionException {
        try {
            // Only https URLs get the custom stream handler; other schemes pass null.
            URLStreamHandler handler = this.loadBalancerUrl.startsWith("https:") ? TosHttpsHandler.INSTANCE : null;
            HttpUrlBalancerClient balancerClient = new HttpUrlBalancerClient(this.loadBalancerUrl, handler);
            log.info("Discovery service '" + this.serviceName + "' from '" + this.loadBalancerUrl + "'");
            AddressRequest request = AddressRequest.builder().login(this.login).service(this.serviceName).build();
            // Each node address is converted with the current secured flag, so the flag must be
            // set before connecting.
            List<String> addresses = (List)balancerClient.getServiceNodes(request).stream().map((address) -> {
                return ConnectorUtil.resolveAddress(address, this.secured);
            }).collect(Collectors.toList());
            log.info("Discovery service result: " + addresses);
            return addresses;
        } catch (Exception e) {
            // Any discovery error, including a parse or network failure, surfaces as a
            // ConnectionException carrying the cause's message.
            throw new ConnectionException("Discovery service failed: " + e.getMessage(), e);
        }
    }

    protected String getConnectFailedMessage() {
        return "There are no active service nodes";
    }

    public String getServiceName() {
        return this.serviceName;
    }
}
