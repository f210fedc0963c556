/*
 * Base for connectors that attach a shared RMIEndpoint to a server address and verify the link.
 * Callers set it up through init, or the individual setters, before connecting. connectAndCheck is
 * the shared step subclasses use: connect the endpoint, then run the connection checker with a
 * given retry count. Endpoint, checker and the secured flag are volatile because background
 * maintenance threads read them.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIEndpoint;
import com.tdameritrade.bootstrap.loadbalancer.balancing.Address;

public abstract class QdRmiConnector {
    protected final Logging log = Logging.getLogging(this.getClass());
    protected volatile boolean secured;
    protected volatile RMIEndpoint endpoint;
    protected volatile ConnectionChecker connectionChecker;

    public QdRmiConnector() {
        // Starts with the no-op checker so connectAndCheck works even if init is never called.
        this.connectionChecker = ConnectionChecker.VOID;
    }

    public void init(RMIEndpoint endpoint, MaintainExecutor maintainer, ConnectionChecker connectionChecker) {
        // Guards against attaching a second endpoint; setEndpoint itself has no such guard.
        if (this.endpoint != null) {
            throw new IllegalStateException("endpoint is already set");
        } else {
            this.setEndpoint(endpoint);
            this.setMaintainExecutor(maintainer);
            this.setConnectionChecker(connectionChecker);
        }
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setEndpoint(RMIEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public abstract void setMaintainExecutor(MaintainExecutor maintainer);

    public void setConnectionChecker(ConnectionChecker connectionChecker) {
        this.connectionChecker = connectionChecker;
    }

    public abstract void connect() throws ConnectionException;

    public abstract void connect(Address addressFromBalancer) throws ConnectionException;

    protected void connectAndCheck(int cnt, String address) throws ConnectionException {
        this.log.info("Trying connect to " + address);
        this.endpoint.connect(address);
        // cnt is passed as the number of extra retries, so 0 means a single check with no
        // reconnect.
        this.connectionChecker.checkWithTemporaryTimeout(this.endpoint, cnt, this.log);
        this.log.debug("is endpoint " + address + " connected: " + this.endpoint.isConnected());
    }

    public abstract String getServiceName();

    public abstract String getUrl();

    public abstract String getLastConnectedAddress();

    public abstract void reset();
}
