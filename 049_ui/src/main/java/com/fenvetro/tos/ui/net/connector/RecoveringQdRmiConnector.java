/*
 * Adds automatic recovery to a connector that gets its candidate addresses from a subclass.
 * connect tries each address in turn under reconnectLock and remembers the one that worked. An
 * endpoint listener schedules a ReconnectTask when the connection drops. With retry enabled,
 * connect also schedules a connection check. Tasks carry the attempt number from the moment they
 * were scheduled and run only while it is still current. Every new attempt therefore cancels older
 * pending tasks in effect.
 */
package com.fenvetro.tos.ui.net.connector;

import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.RMIEndpointListener;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.MaintainExecutor;
import com.fenvetro.tos.ui.net.QdRmiConnector;
import com.fenvetro.tos.ui.util.ConnectorUtil;
import com.tdameritrade.bootstrap.loadbalancer.balancing.Address;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.jcip.annotations.GuardedBy;

public abstract class RecoveringQdRmiConnector extends QdRmiConnector {
    public static final int CONNECTION_CHECK_DELAY = 30;
    public static final int RECONNECT_DELAY = 10;
    /**
     * Generation counter: each connect, disconnect or check bumps it, and a task whose id no
     * longer matches does nothing.
     */
    private final AtomicInteger reconnectAttempt = new AtomicInteger(0);
    private final Object reconnectLock = new Object();
    private final RMIEndpointListener endpointListener;
    private final boolean returnToLastAddress;
    private final boolean retry;
    /**
     * Cleared by reset, so pending tasks stop reconnecting after the connector is deactivated.
     */
    private volatile boolean isActive;
    private volatile String currentAddress;
    private volatile MaintainExecutor maintainer;

    protected RecoveringQdRmiConnector(boolean returnToLastAddress, boolean retry) {
        this.returnToLastAddress = returnToLastAddress;
        this.retry = retry;
        this.maintainer = new MaintainExecutor();
        // Kept in one field so reset can remove the same listener instance that setEndpoint added.
        this.endpointListener = this::stateChanged;
    }

    public void setEndpoint(RMIEndpoint endpoint) {
        this.endpoint = endpoint;
        // A disconnect seen by this listener is what triggers automatic reconnection.
        this.endpoint.addEndpointListener(this.endpointListener);
    }

    public void setMaintainExecutor(MaintainExecutor maintainer) {
        this.maintainer = maintainer;
    }

    public void reset() {
        this.isActive = false;
        // Also detaches from the endpoint, so later disconnects schedule nothing.
        this.endpoint.removeEndpointListener(this.endpointListener);
    }

    public String getLastConnectedAddress() {
        return this.currentAddress != null ? this.currentAddress : "";
    }

    public String getUrl() {
        return null;
    }

    public void connect(Address address) throws ConnectionException {
        this.isActive = true;
        // The lock keeps manual connects and background reconnects from switching the endpoint at
        // the same time.
        synchronized(this.reconnectLock) {
            if (this.retry) {
                this.scheduleConnectionCheck(this.reconnectAttempt.incrementAndGet());
            }

            String addressWithTLS = ConnectorUtil.createAddressWithTLS(address, this.secured);
            // The explicit address is tried once with no fallback. On failure currentAddress keeps
            // its old value.
            this.connectAndCheck(0, addressWithTLS);
            this.currentAddress = addressWithTLS;
        }
    }

    public void connect() throws ConnectionException {
        this.isActive = true;
        synchronized(this.reconnectLock) {
            if (this.retry) {
                this.scheduleConnectionCheck(this.reconnectAttempt.incrementAndGet());
            }

            this.connectImpl();
        }
    }

    @GuardedBy("reconnectLock")
    private String connectImpl() throws ConnectionException {
        List<String> addresses = this.getAddresses();

        for(int i = 0; i < addresses.size(); ++i) {
            String address = this.getUpdatedAddress(addresses.get(i));

            try {
                this.connectAndCheck(0, address);
                this.currentAddress = address;
                return address;
            } catch (Exception exc) {
                // A failed candidate is logged and skipped so the next one can be tried.
                this.log.error("Can't connect to " + address + ". Error happened " + this.getClass().getSimpleName(), exc);
            }
        }

        if (this.returnToLastAddress && this.currentAddress != null) {
            // The endpoint is pointed back at the old address but the method still throws, so
            // callers see the failure.
            this.endpoint.connect(this.currentAddress);
        }

        throw new ConnectionException(this.getConnectFailedMessage());
    }

    protected String getUpdatedAddress(String address) {
        return ConnectorUtil.addTLSPrefix(this.secured, address);
    }

    protected abstract List<String> getAddresses() throws ConnectionException;

    protected abstract void onReconnectAttemptFailed(int reconnectId);

    protected abstract String getConnectFailedMessage();

    private void stateChanged(RMIEndpoint endpoint) {
        // Only disconnects schedule anything. The increment invalidates any earlier pending task,
        // including a scheduled connection check.
        if (!endpoint.isConnected()) {
            this.scheduleReconnect(this.reconnectAttempt.incrementAndGet(), "Connection is broken, attempt to change address in next %d ms.");
        }

    }

    protected void scheduleReconnect(int reconnectId, String loggingMsg) {
        // 10 + 3 × random lies in [10, 13) and the cast truncates it, giving 10000, 11000 or 12000
        // ms. The jitter spreads out clients that reconnect together.
        long delay = TimeUnit.SECONDS.toMillis((long)(10.0D + 3.0D * Math.random()));
        this.log.error(String.format(loggingMsg, delay));
        // Runs on the maintainer, which setMaintainExecutor may replace with a shared one.
        this.maintainer.schedule(this.new ReconnectTask(reconnectId), delay, TimeUnit.MILLISECONDS);
    }

    protected void scheduleConnectionCheck(int reconnectId) {
        // Fixed 30 s; if still connected and active, the task only logs that it skipped.
        long delay = TimeUnit.SECONDS.toMillis(30L);
        this.log.info(String.format("Schedule connection checking and possible reconnect in next  %d ms.", delay));
        this.maintainer.schedule(this.new ReconnectTask(reconnectId), delay, TimeUnit.MILLISECONDS);
    }

    private class ReconnectTask implements Runnable {
        private final int reconnectId;

        private ReconnectTask(int reconnectId) {
            this.reconnectId = reconnectId;
        }

        public void run() {
            // Checked before taking the lock so stale tasks return without waiting on a connect in
            // progress.
            if (this.reconnectId != RecoveringQdRmiConnector.this.reconnectAttempt.get()) {
                RecoveringQdRmiConnector.this.log.info("ReconnectTask skipped: reconnectId");
            } else {
                synchronized(RecoveringQdRmiConnector.this.reconnectLock) {
                    // Rechecked under the lock because the state may have changed while waiting
                    // for it.
                    if (!RecoveringQdRmiConnector.this.endpoint.isConnected() && RecoveringQdRmiConnector.this.isActive) {
                        this.reconnectImpl();
                    } else {
                        RecoveringQdRmiConnector.this.log.info("ReconnectTask skipped: state");
                    }

                }
            }
        }

        @GuardedBy("reconnectLock")
        private void reconnectImpl() {
            RecoveringQdRmiConnector.this.log.info("Retrying reconnect...");

            try {
                RecoveringQdRmiConnector.this.connectImpl();
                RecoveringQdRmiConnector.this.log.info("Reconnected to " + RecoveringQdRmiConnector.this.currentAddress);
            } catch (Throwable e) {
                RecoveringQdRmiConnector.this.log.error("Error happened on " + this.getClass().getSimpleName(), e);
                RecoveringQdRmiConnector.this.onReconnectAttemptFailed(this.reconnectId);
            }

        }
    }
}
