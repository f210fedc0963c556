/*
 * Keeps an RMI client endpoint to one client mux address and authenticates the user over it. The
 * constructor builds the endpoint, attaches an adapter factory that feeds the given ticker, stream
 * and history, registers this object as the endpoint listener, and obtains the auth service proxy.
 * connect only opens the endpoint; each time the endpoint reports it is connected, stateChanged
 * queues an AuthTask on a single-thread executor, and that task stores the session token that ping
 * and quote-speed calls then run under. The credentials, the token, the attempt counter and the
 * last-success time are shared between caller threads and the executor thread, and status changes
 * are posted to the invoker thread.
 */
package com.fenvetro.tos.ui.net.clientmux;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.qtp.AddressSyntaxException;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.RMIEndpointListener;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RMIExceptionType;
import com.fenvetro.rmi.RuntimeRMIException;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.security.auth.AuthException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.clientmux.ClientMuxAuthService;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.feed.clientmux.ClientMuxUserData;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.tos.ui.net.qdrmi.DistributionAdapterFactory;
import com.fenvetro.tos.ui.net.qdrmi.QDRMIStats;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.ValidationUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientMuxConnection implements RMIEndpointListener {
    /**
     * After a successful authentication, AuthTask skips any further attempt for 60,000 ms, as
     * measured by TradingTime.
     */
    private static final long SUCCESS_TIMEOUT = 60_000;

    private final Logging log = Logging.getLogging(getClass());

    private final ContextDescriptor cd;
    private final RMIEndpoint endpoint;
    private final ClientMuxAuthService cmAuthService;
    private final String address;

    private final DistributionAdapterFactory endpointFactory;
    /**
     * One worker thread runs auth and quote-speed tasks strictly in order, so only one task reads
     * or replaces the token at a time.
     */
    private final ExecutorService qdAuthExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("qd_auth"));

    protected final QDRMIStats stats;

    /**
     * Set by connect and refresh, and read by AuthTask on the executor thread; volatile so that
     * thread sees the latest value.
     */
    private volatile ClientMuxUserData credentials;
    /**
     * Null until the first successful authentication and again after disconnect; doAs skips every
     * call while it is null.
     */
    private volatile TOSSessionToken token;

    /**
     * Each authenticateQD call increments this counter, and only the task holding the newest value
     * runs. For example, tasks 1 and 2 queued back to back: task 1 sees 2 and returns.
     */
    private final AtomicInteger reconnectAttempt = new AtomicInteger();
    /**
     * Starts at 0, so the first AuthTask is not skipped by the 60 s check unless the clock reads
     * below 60,000.
     */
    private volatile long lastSuccess;

    public ClientMuxConnection(ContextDescriptor cd, QDTicker ticker,
                               QDStream stream, QDHistory history, String address) {
        this.cd = cd;
        this.address = address;
        // Only touches cd through an invoker-thread task, so it can be called before the endpoint
        // is built.
        reportStatusChange(ConnectionStatus.CONNECTING);

        this.endpoint = RMIEndpoint.createEndpoint(RMIEndpoint.Side.CLIENT);
        final RMIClient client = endpoint.getClient();
        // Both limits are unbounded here; connect later lowers the sending limit to 10 s.
        client.setRequestRunningTimeout(Long.MAX_VALUE);
        client.setRequestSendingTimeout(Long.MAX_VALUE);
        this.endpointFactory = new DistributionAdapterFactory(ticker, stream, history, null);
        endpoint.setAttachedMessageAdapterFactory(endpointFactory);
        endpoint.addEndpointListener(this);
        cmAuthService = client.getProxy(ClientMuxAuthService.class);

        stats = new QDRMIStats(cd, endpoint, StreamStatistics.DATA_RECEIVED, StreamStatistics.DATA_SENT);
    }

    /**
     * Returns full address (like host:port) of attached endpoint
     * @return full address
     */
    protected String getAddress() {
        return address;
    }

    /**
     * Connecting to remote server using provided credentials
     * @param credentials    valid data of {@code ClientMuxUserData} type
     * @throws ConnectionException in case when it failed to set connection
     */
    public void connect(ClientMuxUserData credentials) throws ConnectionException {
        this.credentials = credentials;
        log.info("User " + ValidationUtils.mask(credentials) + " is trying to connect to the server " + getAddress());
        try {
            // Authentication does not start here; it starts in stateChanged once the endpoint
            // reports it is connected. A bad address is only logged, so the method returns
            // normally and no status change is reported.
            endpoint.connect(address);
            // request sending timeout is set after the connection attempt
            endpoint.setRequestSendingTimeout(10_000);
        } catch (AddressSyntaxException e) {
            log.error("Incorrect address", e);
        }
    }

    public void refresh(ClientMuxUserData credentials) throws ConnectionException {
        this.credentials = credentials;
        // Queues a new AuthTask, which sends the current token's session id together with the new
        // credentials.
        authenticate();
    }

    private void authenticate() throws ConnectionException {
        try {
            // This runtime exception is not an AuthException, so it is not caught below and leaves
            // the method unchanged.
            if (credentials == null)
                throw new RuntimeRMIException(new RMIException(RMIExceptionType.SECURITY_VIOLATION, new IllegalStateException("No token for authorization")));
            authenticateQD();
        } catch (AuthException e) {
            // authentication failed: drop the connection
            endpoint.disconnect();
            // An invalid-credentials cause is rethrown on its own; any other auth failure is
            // wrapped in ConnectionException.
            if (e.getCause() instanceof InvalidCredentialsException) {
                throw (InvalidCredentialsException) e.getCause();
            } else {
                throw new ConnectionException(e);
            }
        }
    }

    public void setUserQuoteSpeed(int quoteSpeed) {
        // Runs on the auth executor after any pending AuthTask, so it uses whatever token that
        // task left behind.
        qdAuthExecutor.execute(new QDSetSpeedTask(quoteSpeed));
    }

    boolean isConnected() {
        return endpoint.isConnected();
    }

    /**
     * Ping server
      */
    void ping() {
        // Does nothing until a token exists, that is, before the first successful authentication
        // or after disconnect.
        doAs(token, new Runnable() {
            @Override
            public void run() {
                cmAuthService.ping();
            }
        });
    }

    /**
     * Sync disconnect
     */
    public void disconnect() {
        // Stops queued tasks before clearing the token, so no waiting AuthTask runs afterwards and
        // stores a new token.
        qdAuthExecutor.shutdownNow();
        token = null;
        endpoint.disconnect();
        reportStatusChange(ConnectionStatus.DISCONNECTED);
    }

    @Override
    public void stateChanged(RMIEndpoint endpoint) {
        // Status stays CONNECTING after this call; it only becomes CONNECTED when an AuthTask
        // succeeds and calls reportConnect.
        if (endpoint.isConnected()) {
            try {
                authenticate();
            } catch (ConnectionException e) {
                this.disconnect();
            }
            reportStatusChange(ConnectionStatus.CONNECTING);
        } else
            reportStatusChange(ConnectionStatus.RECONNECTING);
    }

    /**
     * Report about connect on invoker thread
     */
    protected void reportConnect() {
        // Both steps run in one invoker task, so the current adapter learns of the authentication
        // before the status reads CONNECTED.
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                endpointFactory.getCurrentAdapter().onAuthentication();
                reportStatusChange(ConnectionStatus.CONNECTED);
            }
        });
    }

    protected void reportStatusChange(final ConnectionStatus status) {
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                ConnectionStatus.CLIENT_MUX_KEY.setValue(cd, status);
            }
        });
    }

    private void authenticateQD() {
        // Once disconnect has shut the executor down, no new tasks are queued, and this also ends
        // AuthTask's retry loop.
        if (!qdAuthExecutor.isShutdown()) {
            qdAuthExecutor.execute(new AuthTask(reconnectAttempt.incrementAndGet()));
        }
    }

    /**
     * Executes the {@code serviceCall} rmi service call with the given {@code sessionId} attached.
     * Does nothing when {@code sessionId} is null.
     * @param sessionId     session token of the user
     * @param serviceCall   the service call to execute
     * @see SecurityContext#doAs(TOSSessionToken, Runnable)
     */
    static void doAs(TOSSessionToken sessionId, Runnable serviceCall) {
        if (sessionId == null)
            return;
        SecurityContext.getInstance().doAs(sessionId, serviceCall);
    }

    /**
     * Sends the quote delay under the current token; a failure is logged with its cause and is not
     * retried.
     */
    private class QDSetSpeedTask implements Runnable {

        private final int quoteSpeed;

        public QDSetSpeedTask(int quoteSpeed) {
            this.quoteSpeed = quoteSpeed;
        }

        @Override
        public void run() {
            try {
                doAs(token, new Runnable() {
                    @Override
                    public void run() {
                        cmAuthService.setUserQuoteDelay(quoteSpeed);
                    }
                });
            } catch (RuntimeRMIException e) {
                log.error("Error happened on " + getClass().getSimpleName(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    /**
     * Carries the attempt id it was queued with, so that superseded attempts can be recognised and
     * dropped.
     */
    private class AuthTask implements Runnable {
        private final int reconnectId;

        private AuthTask(int reconnectId) {
            this.reconnectId = reconnectId;
        }

        @Override
        public void run() {
            if (reconnectId != reconnectAttempt.get()) {
                return;
            }
            // For example, a success at time T followed by a refresh at T+30 s is skipped, while a
            // keep-alive refresh at T+10 min goes ahead.
            if (TradingTime.getMillis() - lastSuccess < SUCCESS_TIMEOUT) {
                log.info("Skipping odd call");
                return;
            }
            try {
                // The first call passes a null session id. A null result replaces the token and
                // nothing is reported.
                String sessionId = token != null ? token.getSessionId() : null;
                token = cmAuthService.authenticate(sessionId, credentials);
                if (token != null) {
                    log.info("Successfully authenticated external mux "
                        + ValidationUtils.mask(credentials) + "@"
                        + getAddress() + " : "
                        + AuthSession.secure(token.getSessionId()));
                    reportConnect();
                    lastSuccess = TradingTime.getMillis();
                }
            } catch (RuntimeRMIException | AuthException re) {
                Throwable e = re.getCause() != null ? re.getCause() : re;
                // The wait is uniform in [0, 5000) ms; for example, a random value of 0.4 gives
                // 2000 ms. The sleep blocks the single worker, so quote-speed tasks wait too.
                long wait = (long) (5_000.0 * Math.random());
                log.error("Error happened on " + getClass().getSimpleName() + ". Retry in " + wait + "ms.", e);
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException ie) {
                }
                log.info("Retrying Client Mux...");
                // Queues a task with the next attempt id, which also makes any older task still in
                // the queue stale.
                authenticateQD();
            }
        }
    }
}
