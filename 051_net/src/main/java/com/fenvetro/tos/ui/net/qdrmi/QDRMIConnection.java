/*
 * Ties one RMI endpoint to a client session and its context descriptor. The endpoint feeds local
 * QD ticker, stream and history collectors through a DistributionAdapterFactory, and the same
 * collectors back a DXFeed. Outgoing requests go through per-bean RequestProcessors that share one
 * coordinator, invoker and dispatcher. connect only acts in connect mode; it hands the network
 * work to the QdRmiConnector and then starts the server timer. Endpoint state changes arrive in
 * stateChanged: a lost link reports RECONNECTING, and a regained link with a pending attempt
 * queues a QDRMIAuthTask that reports CONNECTED on success. All status writes are posted through
 * Threads.invokeLater.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.kit.CompositeFilters;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.RMIEndpointListener;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RuntimeRMIException;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.feed.QDConnectionService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.ThreadsExecutor;
import com.fenvetro.tos.ui.net.AccountLogHelperStrategy;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ConnectionFactory;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.net.MaintainExecutor;
import com.fenvetro.tos.ui.net.QdRmiConnector;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.tos.ui.net.UserSessionHolder;
import com.fenvetro.tos.ui.net.auth.OAuthTokenManager;
import com.fenvetro.tos.ui.net.auth.SchwOAuthTokenManager;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.tos.util.auth.AuthenticationAttribute;
import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.impl.DXEndpointImpl;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents connection.
 */
public class QDRMIConnection extends Connection implements RMIEndpointListener {

    static {
        // Runs once when the class is loaded, before any instance is created.
        AccountLogHelperStrategy.installFrontendMasking();
    }

    /**
     * One shared scheme builds all three collectors and parses the filter code.
     */
    private static final DataScheme SCHEME = ThinkorswimDataScheme.getInstance();

    private final RMIEndpoint endpoint;
    private final QDConnectionService connectionService;

    private final Invoker invoker;
    /**
     * Holds one processor per bean descriptor, created lazily in getProcessor under a lock on this
     * map; disconnect empties it, so later requests get new processors.
     */
    private final Map<BeanDescriptor, RequestProcessor> requestProcessors = new HashMap<BeanDescriptor, RequestProcessor>();
    private QdRmiConnector qdRmiConnector;
    @NotNull
    private final Map<String, String> additionalAttributes;
    /**
     * Set by connect; while false, processRequest drops every request without any error.
     */
    private boolean isConnectMode;
    private final DistributionAdapterFactory endpointFactory;

    /**
     * The endpoint's adapter factory and the DXFeed both use these same collector instances, and
     * closeCollectors closes them.
     */
    private final QDTicker ticker = (QDTicker) QDFactory.getDefaultFactory().tickerBuilder().withScheme(SCHEME)
        .build();
    private final QDStream stream = (QDStream) QDFactory.getDefaultFactory().streamBuilder().withScheme(SCHEME)
        .build();
    private final QDHistory history = (QDHistory) QDFactory.getDefaultFactory().historyBuilder().withScheme(SCHEME)
        .build();
    /**
     * A feed-role endpoint over the same three collectors, so DXFeed subscriptions see data the
     * RMI endpoint delivers; its tasks run on a ThreadsExecutor.
     */
    private final DXFeed dxFeed = new DXEndpointImpl(DXEndpoint.Role.FEED, ticker, stream, history)
        .executor(new ThreadsExecutor())
        .getFeed();

    private final ResponseDispatcher dispatcher;
    private final RequestProcessorCoordinator coordinator;
    private final MaintainExecutor maintainExecutor;
    private QDRMIServerTimer serverTimer;
    /**
     * Each authenticateQD increments this and stamps its task with the new value, so only the
     * newest task does any work. Zero means authenticateQD was never called, and stateChanged then
     * skips re-authentication.
     */
    private final AtomicInteger reconnectAttempt = new AtomicInteger(0);
    protected final QDRMIStats stats;

    public QDRMIConnection(QdRmiConnector qdRmiConnector, @Nullable Map<String, String> additionalAttributes,
                           @Nullable String filterCode, @Nullable MaintainExecutor maintainExecutor) {
        this.qdRmiConnector = qdRmiConnector;
        // A null map becomes an empty one, so lookups such as the language in authenticateQdImpl
        // need no null check.
        this.additionalAttributes = additionalAttributes != null ? additionalAttributes : Collections.<String, String>emptyMap();

        this.maintainExecutor = maintainExecutor != null ? maintainExecutor : new MaintainExecutor();

        endpoint = RMIEndpoint.createEndpoint();
        ConnectionFactory.setupRmiAttributes(endpoint);

        // A null or empty filterCode passes a null filter to the factory.
        SubscriptionFilter filter = null;
        if (filterCode != null && !filterCode.isEmpty()) {
            filter = CompositeFilters.valueOf(filterCode, SCHEME);
        }
        endpointFactory = new DistributionAdapterFactory(ticker, stream, history, filter);
        // The factory is attached here, before connect can be called, so the endpoint routes
        // incoming data into the local collectors.
        endpoint.setAttachedMessageAdapterFactory(endpointFactory);

        endpoint.addEndpointListener(this);
        // Server-side service proxy, used by authenticateQdImpl and QDSetSpeedTask.
        connectionService = endpoint.getClient().getProxy(QDConnectionService.class);

        invoker = new Invoker(endpoint);

        dispatcher = new ResponseDispatcher();
        coordinator = new RequestProcessorCoordinator();

        // reconnect(QdRmiConnector) repeats this call for a replacement connector, reusing the
        // same endpoint and executor.
        qdRmiConnector.init(endpoint, this.maintainExecutor, new InvokerConnectionChecker());
        qdRmiConnector.setSecured(ConnectionFactory.isSecuredConnection());

        UserSessionHolder.init(cd);
        SessionAttributesHolder.init(cd);
        // In the user GUI module, and only when an attributes map was passed, PLATFORM_DC equal to
        // SCHW selects the SCHW token manager, and any other value or no value selects the default
        // one; outside that module neither is initialised.
        if (null != additionalAttributes && !PlatformDcType.SCHW.name()
            .equals(additionalAttributes.get(AuthenticationAttribute.PLATFORM_DC.name())) && CurrentModuleUtils
            .checkCurrentModule(UIModule.USERGUI)) {
            OAuthTokenManager.init(cd);
        }

        if (additionalAttributes != null && PlatformDcType.SCHW.name()
            .equals(additionalAttributes.get(AuthenticationAttribute.PLATFORM_DC.name())) && CurrentModuleUtils
            .checkCurrentModule(UIModule.USERGUI)) {
            SchwOAuthTokenManager.init(cd);
        }
        ServerInfoHolder.init(cd);
        // Starts with bindServerTime true. The later startServerTimer(false) in connect does
        // nothing while this timer exists, so false only applies after disconnect has stopped and
        // cleared it.
        startServerTimer(true);
        stats = new QDRMIStats(cd, endpoint, StreamStatistics.DATA_RECEIVED, StreamStatistics.DATA_SENT);
    }

    protected String getServiceName() {
        return qdRmiConnector.getServiceName();
    }

    @Override
    public String getAddress() {
        return qdRmiConnector.getLastConnectedAddress();
    }

    public QdRmiConnector getConnector() {
        return qdRmiConnector;
    }

    // ---------- active requests (task submission) ----------

    public RMIEndpoint getEndpoint() {
        return endpoint;
    }

    public void processRequest(Request request) {
        if (!isConnectMode) {
            return;
        }
        // Each bean descriptor keeps its own processor, so requests for one bean share the same
        // processor.
        getProcessor(request.getMethod().getBeanDescriptor()).processRequest(request);
    }

    private RequestProcessor getProcessor(BeanDescriptor bd) {
        // The lock makes concurrent first requests for one descriptor share a single processor.
        synchronized (requestProcessors) {
            RequestProcessor result = requestProcessors.get(bd);
            if (result == null) {
                requestProcessors.put(bd,
                    result = new RequestProcessor(cd, coordinator, invoker, dispatcher));
            }

            return result;
        }
    }

    // ---------- connect & disconnect ----------

    public void connect(boolean isConnectMode) throws ConnectionException, InvalidCredentialsException {
        // The mode is stored before the early return, so connect(false) also switches off
        // processRequest.
        this.isConnectMode = isConnectMode;
        if (!isConnectMode) {
            return;
        }

        log.info("User '" + BaseValidationUtils.mask(ConnectionStrategy.getConnectionUser(cd)) +
            "' is trying to connect to the server " + qdRmiConnector.getServiceName());

        // If the connector throws, the timer is not started and the exception reaches the caller.
        qdRmiConnector.connect();
        startServerTimer(false);
    }

    private void startServerTimer(boolean bindServerTime) {
        // A second call keeps the running timer and ignores bindServerTime.
        if (serverTimer == null) {
            serverTimer = new QDRMIServerTimer(cd, bindServerTime);
            serverTimer.setDaemon(true);
            serverTimer.start();
        }
    }

    private void stopServerTimer() {
        if (serverTimer != null) {
            serverTimer.terminate();
            serverTimer.cleanup();
            // Clearing the field lets the next startServerTimer create a new timer.
            serverTimer = null;
        }
    }

    @Override
    public Map<String, String> getAdditionalAttributes() {
        return Collections.unmodifiableMap(additionalAttributes);
    }

    @Override
    public void authenticateQD() {
        // The counter is incremented before the task is built, so any queued or scheduled older
        // task finds its id stale and returns.
        maintainExecutor.execute(new QDRMIAuthTask(reconnectAttempt.incrementAndGet()));
    }

    public void setUserQuoteSpeed(int quoteSpeed) {
        maintainExecutor.execute(new QDSetSpeedTask(quoteSpeed));
    }

    @Override
    public void reconnect(@NotNull Object credentials) throws ConnectionException {
        log.info("Reconnecting user '" + BaseValidationUtils.mask(ConnectionStrategy.getConnectionUser(cd)) +
            "' with new credentials");

        // The credentials argument is not used; connect(true) runs only if the endpoint is down.
        reportStatusChange(ConnectionStatus.RECONNECTING);
        if (!endpoint.isConnected()) {
            connect(true);
        }
    }

    public void reconnect(QdRmiConnector newConnector) throws ConnectionException {
        final String maskedUser = BaseValidationUtils.mask(ConnectionStrategy.getConnectionUser(cd));
        log.info("Reconnecting user '" + maskedUser + "' to another server " + newConnector.getUrl());

        reportStatusChange(ConnectionStatus.RECONNECTING);
        // The old connector is reset before the swap; only the connector changes, not the endpoint
        // or executor.
        qdRmiConnector.reset();
        qdRmiConnector = newConnector;
        qdRmiConnector.init(endpoint, maintainExecutor, new InvokerConnectionChecker());
        connect(true);
    }

    @Override
    public void disconnect() {
        stopServerTimer();
        // Session state is cleared before the endpoint disconnects; with a null token, doAs skips
        // every later auth or speed call.
        requestProcessors.clear();
        UserSessionHolder.notifySessionChanged(cd, null);
        invoker.setSessionToken(null);

        endpoint.disconnect();
        reportStatusChange(ConnectionStatus.DISCONNECTED);
    }


    @Override
    public Invoker getInvoker() {
        return invoker;
    }

    @Override
    public boolean isConnected() {
        return endpoint.isConnected();
    }

    // ---------- QD streams ----------

    public QDHistory getQDHistory() {
        return history;
    }

    public QDStream getQDStream() {
        return stream;
    }

    public QDTicker getQDTicker() {
        return ticker;
    }

    public RMIClient getRMIClient() {
        return endpoint.getClient();
    }

    public DXFeed getDXFeed() {
        return dxFeed;
    }

    // ---------- listeners ----------

    public void addErrorListener(ErrorListener listener) {
        dispatcher.addErrorListener(listener);
    }

    @Override
    public void stateChanged(RMIEndpoint endpoint) {
        if (endpoint.isConnected()) {
            // do nothing if there are no pending auth retries.
            if (reconnectAttempt.get() != 0) {
                authenticateQD();
                // mark as auth pending
                reportStatusChange(ConnectionStatus.CONNECTING);
            }
        } else {
            reportDisconnect();
        }
    }

    protected void reportDisconnect() {
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs through Threads.invokeLater, not on the thread that called stateChanged.
                coordinator.onDisconnectionDetected();
                reportStatusChange(ConnectionStatus.RECONNECTING);
            }
        });
    }

    protected void reportConnect(final DelayingDistributionAdapter adapter) {
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Order: the adapter is told about authentication, then the coordinator, then the
                // status becomes CONNECTED.
                adapter.onAuthentication();
                coordinator.onConnected();
                reportStatusChange(ConnectionStatus.CONNECTED);
            }
        });
    }

    // ---------- rmi calls ----------

    protected void authenticateQdImpl(final TOSSessionToken sessionId) {
        // A missing or unparsable LANGUAGE attribute falls back to DEFAULT_LANGUAGE.
        UserLanguage language = Optional
                .ofNullable(additionalAttributes.get(AuthenticationAttribute.LANGUAGE.name()))
                .flatMap(UserLanguage::parseString) .orElse(UserLanguage.DEFAULT_LANGUAGE);
        // getSessionId runs only inside doAs, so a null token returns early without any call.
        doAs(sessionId, () -> connectionService.authenticateQD(language, sessionId.getSessionId()));
    }

    @Override
    public void reportStatusChange(final ConnectionStatus status) {
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                ConnectionStatus.KEY.setValue(cd, status);

                // CONNECTION_TIME_KEY is stamped only when the status just stored counts as
                // connected.
                if (ConnectionStatus.isConnected(cd)) {
                    ConnectionStatus.CONNECTION_TIME_KEY.setValue(cd, System.currentTimeMillis());
                }
            }
        });
    }

    public void setTrustManager(TrustManager tm) {
        endpoint.setTrustManager(tm);
    }

    @Override
    public void close() {
        // Teardown order: shut the maintain executor, reset the connector, disconnect session and
        // endpoint, and close the collectors last.
        maintainExecutor.shutdown();
        qdRmiConnector.reset();
        disconnect();
        closeCollectors();
    }

    private void closeCollectors() {
        ticker.close();
        stream.close();
        history.close();
    }

    // ---------- inner classes ----------

    private class QDRMIAuthTask implements Runnable {
        /**
         * Counter value at the time this task was created by authenticateQD.
         */
        private final int reconnectId;

        private QDRMIAuthTask(int reconnectId) {
            this.reconnectId = reconnectId;
        }

        @Override
        public void run() {
            // A newer authenticateQD call moved the counter, so this task and its scheduled
            // retries stop here.
            if (reconnectId != reconnectAttempt.get()) {
                // looks like we already retried authentication.
                return;
            }

            log.info("Retrying authentication...");
            try {
                // The adapter is read before the service call; if it is null, CONNECTED is not
                // reported.
                DelayingDistributionAdapter currentAdapter = endpointFactory.getCurrentAdapter();
                authenticateQdImpl(invoker.getSessionToken());
                // With a null token, authenticateQdImpl made no call, so nothing is reported.
                if (invoker.getSessionToken() != null && currentAdapter != null) {
                    reportConnect(currentAdapter);
                }
            } catch (RuntimeRMIException re) {
                // The cause is unwrapped so its category decides what happens; without an
                // RMIException the category is UNEXPECTED.
                Exception e = re.getCause() != null ? re.getCause() : re;
                final ErrorCategory category = e instanceof RMIException ?
                    RequestProcessor.extractErrorCategory((RMIException) e) : ErrorCategory.UNEXPECTED;

                log.error("Error happened on " + getClass().getSimpleName(), e);
                if (category == ErrorCategory.COMPATIBILITY) {
                    // The connection is closed before listeners hear about the error; categories
                    // that are neither COMPATIBILITY nor silently retriable are only logged.
                    close();
                    dispatcher.fireError(category, e, null);
                } else if (category.canRetrySilently()) {
                    // retry after a random delay of up to 5 seconds
                    SecureRandom rand = new SecureRandom();
                    // Delay is in [0, 5000) ms; for example nextDouble 0.3 gives 1500 ms.
                    final long retryDelay = (long) (1000 * 5 * rand.nextDouble());
                    log.error("Retry authentication in " + retryDelay + "ms.");
                    // The retry keeps the same reconnectId, so it is dropped if authenticateQD
                    // runs again before it fires.
                    maintainExecutor.schedule(new QDRMIAuthTask(reconnectId), retryDelay, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private class QDSetSpeedTask implements Runnable {
        private final int quoteSpeed;

        public QDSetSpeedTask(int quoteSpeed) {
            this.quoteSpeed = quoteSpeed;
        }

        @Override
        public void run() {
            try {
                // Failures are only logged and not retried; a null token sends nothing.
                doAs(invoker.getSessionToken(), () -> connectionService.setUserQuoteDelay(quoteSpeed));
            } catch (RuntimeRMIException e) {
                log.error("Error happened on " + getClass().getSimpleName(),
                    e.getCause() != null ? e.getCause() : e);
            }

        }
    }

    // ---------- helpers ----------

    static void doAs(final TOSSessionToken sessionId, final Runnable serviceCall) {
        // Runs the call in SecurityContext under the given token; a null token skips it without
        // any error.
        if (sessionId == null) {
            // nothing to do with credential is not set.
            return;
        }
        SecurityContext.getInstance().doAs(sessionId, serviceCall);
    }
}
