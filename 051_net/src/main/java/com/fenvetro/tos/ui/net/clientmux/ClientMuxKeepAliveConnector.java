/*
 * Keeps a client mux connection alive on a schedule. connect starts two fixed-rate tasks on a
 * single-thread scheduler: one requests user data from the server every 10 minutes, and the other
 * pings the mux every 30 s. Each user-data reply arrives in requestCompleted, which connects the
 * mux if it is not connected and otherwise refreshes its credentials. disconnect stops the
 * scheduler and the connection, and a later connect builds a new scheduler. The stopped flag is
 * only read or changed inside synchronized methods.
 */
package com.fenvetro.tos.ui.net.clientmux;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RMIExceptionType;
import com.fenvetro.rmi.RuntimeRMIException;
import com.fenvetro.tos.feed.clientmux.ClientMuxUserData;
import com.fenvetro.tos.invoker.beans.ClientMuxControlDescriptor;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.TradingTime;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ClientMuxKeepAliveConnector implements RequestListener<Request> {
    private final Logging log = Logging.getLogging(getClass());

    private static final long REFRESH_TIMEOUT = 600_000;
    private static final long PING_TIMEOUT = 30_000;

    private final ContextDescriptor cd;
    private final ClientMuxConnection cmConnection;
    private ScheduledExecutorService qdAuthExecutor = Executors.newSingleThreadScheduledExecutor(
        new NamedThreadFactory("qd_auth_conn"));

    /**
     * Starts true, so nothing runs until connect, and user data that arrives after disconnect is
     * ignored.
     */
    private boolean stopped = true;
    private volatile long lastPing;

    public ClientMuxKeepAliveConnector(ContextDescriptor cd, ClientMuxConnection cmConnection) {
        this.cd = cd;
        this.cmConnection = cmConnection;
    }

    @Override
    public void requestCompleted(Request request) {
        // in case for the error
        if (request.checkError()) {
            // A failed request is not retried here; the next 10-minute refresh asks again.
            log.error("Can't request ClientMuxUserData: ", request.getError());
            return;
        }
        // user data received from the server: connect or refresh with it
        if (request.getMethod() == ClientMuxControlDescriptor.GET_USER_DATA) {
            ClientMuxUserData data = (ClientMuxUserData) request.getResult();
            connectImpl(data);
        }
    }

    /**
     * Synchronized with connect and disconnect, so a stop cannot interleave with the connect or
     * refresh call.
     */
    private synchronized void connectImpl(ClientMuxUserData data) {
        if (stopped) return;
        try {
            if (!cmConnection.isConnected()) {
                cmConnection.connect(data);
            } else {
                cmConnection.refresh(data);
            }
        } catch (ConnectionException ce) {
            log.error("Can't establish client mux connection", ce);
        }
    }

    private void start() {
        // trying to do re-auth
        qdAuthExecutor.scheduleAtFixedRate(this::sendAuthRequest,
                0, REFRESH_TIMEOUT, TimeUnit.MILLISECONDS
        );
        // control connection
        qdAuthExecutor.scheduleAtFixedRate(() -> {
            try {
                // Fixed-rate scheduling can run late tasks back to back; this check drops those
                // catch-up runs.
                if (TradingTime.getMillis() - lastPing < PING_TIMEOUT) {
                    return;
                }
                // Set before the ping, so a failing ping still counts toward the 30 s gap.
                lastPing = TradingTime.getMillis();
                cmConnection.ping();
            } catch (RuntimeRMIException re) {
                log.error("Can't ping due to clientmux problem", re);
                // try to refresh
                if (re.getCause() != null) {
                    RMIException cause = re.getCause();
                    // Only a security violation requests fresh user data; any other RMI error is
                    // just logged.
                    if (cause.getType() == RMIExceptionType.SECURITY_VIOLATION) {
                        log.info("Authorization issue trying to get new token");
                        sendAuthRequest();
                    }
                }
            } catch (Exception e) {
                log.error("Can't ping due to lost of connection", e);
            }
        }, 0, PING_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    private void sendAuthRequest() {
        try {
            // The listener is this object, so the reply comes back through requestCompleted.
            new Request(this, cd, ClientMuxControlDescriptor.GET_USER_DATA)
                .setListener(this)
                .send();
        } catch (Exception e) {
            log.error("Can't retrieve clientmux data from server", e);
        }
    }

    /**
     * Stops the periodic tasks and disconnects from the client mux.
     */
    public synchronized void disconnect() {
        if (stopped) return;
        // Ends both periodic tasks; a shut-down executor accepts no new work, so connect must
        // replace it.
        qdAuthExecutor.shutdownNow();
        cmConnection.disconnect();
        stopped = true;
    }

    /**
     * Starts periodic re-authentication and pinging of the client mux.
     */
    public synchronized void connect() {
        if (!stopped) return;
        stopped = false;
        if (qdAuthExecutor.isShutdown()) {
            qdAuthExecutor = Executors.newSingleThreadScheduledExecutor(
                new NamedThreadFactory("qd_auth_conn"));
        }
        this.start();
    }

    public ClientMuxConnection getConnection() {
        return cmConnection;
    }

    public String getAddress() {
        return cmConnection.getAddress();
    }
}
