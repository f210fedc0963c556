/*
 * Drives the BookMap server workflow for all registered agents: INITIALIZE, GET_TOKEN and
 * SUBSCRIBE requests are sent, their results arrive in requestCompleted and are fanned out to
 * agents, some only while the status is enabled. Each request kind has an in-progress flag set on
 * send and cleared on success or failure, so duplicate sends are dropped. Once a token is known, a
 * check runs every minute on a single-thread scheduler and refreshes it when within ten minutes of
 * expiry. Demo symbols from global parameters are resolved through an InstrumentAgent subscription
 * and delivered once all reach a terminal status.
 */
package com.fenvetro.tos.ui.user.centrals.bookmap;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.security.auth.InsufficientPermissionsException;
import com.fenvetro.tos.bookmap.BookMapDemoSymbolsResponse;
import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.bookmap.BookMapException;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.instruments.ipf.InstrumentProfileUtils;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.BookMapDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ClientInstrumentUtil;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@SuppressWarnings("NonJREEmulationClassesInClientCode")
@NonNls
public class BookMapCentral extends BaseCentral<BookMapAgent> implements PropertyListener, RequestListener<Request>,
    InstrumentListener
{

    private static final Logging log = Logging.getLogging(BookMapCentral.class);

    // token expiration threshold in ms
    private static final long TOKEN_EXPIRATION_THRESHOLD_MS = 10 * 60 * 1000;
    // token check period in ms
    private static final long TOKEN_CHECK_PERIOD_MS = 60 * 1000;
    // requesting token in case of failed request scheduler delay in ms
    private static final long REQUEST_FAILED_DELAY_MS = 5 * 1000;

    private static final String SYMBOLS_SEPARATOR = ",";

    public static final PropertyKey<BookMapCentral> KEY = new PropertyKey<>(BookMapCentral.class, false);

    /**
     * One thread runs all timed retries and expiration checks; it is shut down when the root
     * context disconnects.
     */
    private final ScheduledExecutorService executor =
        Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(BookMapCentral.class.getSimpleName()));

    private final InstrumentAgent instrumentAgent;
    private final BookMapDemoSymbolsContainer demoSymbols;

    /**
     * Set from the initialize response or a get-token response; while null, tokenNeedsToBeUpdated
     * is false and no refresh is sent.
     */
    @Nullable
    private BookMapDxFeedToken token;

    /**
     * These four flags each block duplicate requests of one kind; each is reset when its request
     * completes or fails, or for demo symbols when results are fired or the list is replaced.
     */
    private boolean getTokenRequestInProgress;
    private boolean initializationRequestInProgress;
    private boolean demoSymbolsRequestInProgress;
    private boolean subscribeRequestInProgress;

    @NotNull
    private BookMapStatus status = BookMapStatus.ENABLED;

    public BookMapCentral(@NotNull ContextDescriptor cd) {
        super(cd, KEY);
        this.instrumentAgent = new InstrumentAgent(cd);
        // The container is given the agent's instrument lookup and a per-instrument quote-source
        // check for this context.
        this.demoSymbols = new BookMapDemoSymbolsContainer(instrumentAgent::getInstrument,
                                                           instrument -> ClientInstrumentUtil.isInstrumentAllowedByQuoteSource(cd, instrument));

        // The listener is wired before the context listeners are registered because the last one
        // is added with addAndFireListener, and handling GlobalParametersProperty can reach
        // requestDemoSymbols, which subscribes on the instrument agent.
        instrumentAgent.setListener(this);
        initContextDescriptorListeners();
    }

    @TestOnly
    public BookMapCentral(@NotNull ContextDescriptor cd, @NotNull InstrumentAgent instrumentAgent,
                          @NotNull BookMapDemoSymbolsContainer demoSymbols) {
        super(cd, KEY);
        this.instrumentAgent = instrumentAgent;
        this.demoSymbols = demoSymbols;

        initContextDescriptorListeners();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // While the root context is disconnected, every key except ROOT itself is ignored; ROOT in
        // that state stops the scheduler.
        if (!SystemContext.ROOT.isConnected(cd)) {
            if (key == SystemContext.ROOT) {
                // Disconnected
                log.debug("Shutdown");
                executor.shutdown();
            }
        } else if (key == ConnectionStatus.KEY) {
            if (ConnectionStatus.isConnected(cd)) {
                // On reconnect a refresh is sent only if a token exists and is near expiry; a null
                // token sends nothing.
                if (tokenNeedsToBeUpdated())
                    sendGetTokenRequest();
            }
        } else if (key == UserPassportProperty.KEY) {
            log.debug("User passport updated");
            // A passport change always reloads demo symbols, even if the list is unchanged, and
            // tells every agent its subscription changed regardless of status.
            updateDemoSymbols(extractDemoSymbols());

            agents.forEach(BookMapAgent::subscriptionChanged);
        } else if (key == GlobalParametersProperty.KEY) {
            List<String> newSymbols = extractDemoSymbols();
            // The demo list is reloaded only when the parsed symbols differ from the current ones,
            // so other global-parameter changes cause no new resolution.
            if (demoSymbols.isSymbolListEqual(newSymbols)) {
                log.debug("Global parameters updated. Demo symbols are the same: " + newSymbols);
            } else {
                log.debug("Global parameters updated");
                updateDemoSymbols(newSymbols);
            }
        }
    }

    //
    // requests
    //

    void sendInitializationRequest() {
        // Only the exact ENABLED status lets initialization through, while the token and subscribe
        // requests test status.isEnabled().
        if (status != BookMapStatus.ENABLED) {
            log.debug("Initialization request skipped in status " + status);
            return;
        }
        if (initializationRequestInProgress) {
            log.debug("Initialization request is in progress");
            return;
        }
        initializationRequestInProgress = true;

        new Request(this, cd, BookMapDescriptor.INITIALIZE).setListener(this).send();
    }

    /**
     * The flag is cleared in fireDemoSymbolsUpdated and when the symbol list is replaced; until
     * every symbol is terminal, other calls are skipped.
     */
    void requestDemoSymbols() {
        if (demoSymbolsRequestInProgress) {
            log.debug("Demo symbols request is in progress");
            return;
        }
        demoSymbolsRequestInProgress = true;

        // If every symbol is already resolved, results go out at once; otherwise only the
        // still-waiting symbols are subscribed and onInstrumentEvent finishes the work.
        Set<String> waitingForInstruments = demoSymbols.updateAndGetWaitingInstruments();
        if (waitingForInstruments.isEmpty()) {
            fireDemoSymbolsUpdated();
        } else {
            instrumentAgent.setSubscription(waitingForInstruments);
        }
    }

    public void sendSubscribeRequest() {
        if (!status.isEnabled()) {
            log.debug("Subscribe request skipped in status " + status);
            return;
        }
        if (subscribeRequestInProgress) {
            log.debug("Subscribe request is in progress");
            return;
        }
        subscribeRequestInProgress = true;

        new Request(this, cd, BookMapDescriptor.SUBSCRIBE).setListener(this).send();
    }

    void setStatus(@NotNull BookMapStatus status) {
        if (this.status != status) {
            log.debug("setStatus: " + this.status + " => " + status);
            this.status = status;
            agents.forEach(agent -> agent.statusChanged(status));
        }
    }

    //
    // private methods
    //

    private void initContextDescriptorListeners() {
        cd.addListener(SystemContext.ROOT, this);
        cd.addListener(ConnectionStatus.KEY, this);
        cd.addListener(UserPassportProperty.KEY, this);
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
    }

    /**
     * Only notifications routed through here depend on status; token updates, demo symbols,
     * subscription changes and status changes go to agents unconditionally.
     */
    protected void notifyAgentsIfEnabled(@NotNull Consumer<BookMapAgent> action) {
        if (status.isEnabled())
            agents.forEach(action);
        else
            log.debug("Notification skipped, status: " + status);
    }

    private void sendGetTokenRequest() {
        if (!status.isEnabled()) {
            log.debug("Get token request skipped in status " + status);
            return;
        }
        if (getTokenRequestInProgress) {
            log.debug("Get token request is in progress");
            return;
        }
        getTokenRequestInProgress = true;

        new Request(this, cd, BookMapDescriptor.GET_TOKEN).setListener(this).send();
    }

    protected void schedule(@NotNull Runnable command, long delay) {
        // Once the executor has been shut down on disconnection, it rejects this call with
        // RejectedExecutionException.
        executor.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    //
    // events
    //

    @Override
    public void requestCompleted(Request request) {
        BeanMethod method = request.getMethod();
        if (request.checkError()) {
            Throwable error = request.getError();
            // When the request carries no Throwable, the error category name is wrapped in a
            // BookMapException so requestFailed always gets a non-null error.
            requestFailed(method, error != null ? error : new BookMapException(request.getErrorCategory().name()));
        } else if (method == BookMapDescriptor.GET_TOKEN) {
            getTokenRequestInProgress = false;
            BookMapDxFeedToken token = (BookMapDxFeedToken) request.getResult();
            requestCompleted(token);
        } else if (method == BookMapDescriptor.INITIALIZE) {
            initializationRequestInProgress = false;
            BookMapInitResponse response = (BookMapInitResponse) request.getResult();
            requestCompleted(response);
        } else if (method == BookMapDescriptor.SUBSCRIBE) {
            subscribeRequestInProgress = false;
            notifyAgentsIfEnabled(BookMapAgent::subscriptionSucceeded);
        }
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // An empty subscription means no demo request is pending, since fireDemoSymbolsUpdated
        // clears it, so such instrument events are dropped.
        if (instrumentAgent.getSubscription().isEmpty())
            return;

        // Symbols in the event are updated or marked failed, and results are fired only once none
        // is still NEW or REQUESTED.
        demoSymbols.updateSymbolsStatusOrSetFailed(e.getSymbols());

        if (demoSymbols.isAllSymbolsInTerminalStatus()) {
            fireDemoSymbolsUpdated();
        }
    }

    @Override
    protected void resubscribeNow() {
        // On resubscription the last complete result is sent again, but an empty list or one still
        // resolving sends nothing.
        if (!demoSymbols.isEmpty()) {
            if (demoSymbols.isAllSymbolsInTerminalStatus()) {
                fireDemoSymbolsUpdated();
            }
        }
    }

    //
    // ipf
    //

    @NotNull
    @SuppressWarnings("SpellCheckingInspection")
    public static InstrumentProfile convert(@NotNull Instrument instrument) {

        InstrumentProfile profile = InstrumentProfileUtils.createIProfile(instrument);
        fillExchange(profile, instrument);

        return profile;
    }

    private static void fillExchange(@NotNull InstrumentProfile profile, @NotNull Instrument instrument) {
        // A profile that already lists exchanges is left as is; otherwise OPOL is used only if
        // Exchange.findByMic recognises it, else the field stays as it was.
        if (StringUtils.isNotBlank(profile.getExchanges()))
            return;

        String opol = instrument.getOPOL();
        if (opol != null && Exchange.findByMic(opol) != null) {
            profile.setExchanges(opol);
            return;
        }
    }

    private void fireDemoSymbolsUpdated() {
        // Clearing the flag first lets a new request start, and emptying the subscription at the
        // end makes onInstrumentEvent ignore further events until the next request.
        demoSymbolsRequestInProgress = false;

        List<InstrumentProfile> profiles = demoSymbols.getLoadedProfiles();
        log.debug("fireDemoSymbolsUpdated: " + profiles);
        BookMapDemoSymbolsResponse response = new BookMapDemoSymbolsResponse(profiles);
        agents.forEach(agent -> agent.demoSymbolsRetrieved(response));

        instrumentAgent.setSubscription(Collections.emptySet());
    }

    @NotNull
    private List<String> extractDemoSymbols() {
        String config = GlobalParametersProperty.getGlobalParameters(cd).getBookmapDemoSymbols();
        if (StringUtils.isBlank(config))
            return Collections.emptyList();

        // For example, if normalize returns each entry unchanged, a config of A,B,A yields [A, B];
        // entries whose composite parse is empty become null and are dropped, and the order of
        // first appearance is kept.
        return Arrays.stream(config.split(SYMBOLS_SEPARATOR))
            .map(BookMapCentral::normalize)
            .filter(Objects::nonNull)
            .distinct()
            .collect(Collectors.toList());
    }

    private void updateDemoSymbols(@NotNull List<String> newSymbols) {
        log.debug("Demo symbols updated: " + newSymbols);
        demoSymbols.setSymbols(newSymbols);
        // The flag is forced off so a new list restarts resolution even while the previous list is
        // still pending.
        demoSymbolsRequestInProgress = false;
        requestDemoSymbols();
    }

    @Nullable
    private static String normalize(@Nullable String symbol) {
        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
        // For a composite symbol only its first component is kept.
        return symbols.isEmpty() ? null : symbols.get(0);
    }

    //
    // event handlers
    //

    private void requestFailed(@NotNull BeanMethod method, @NotNull Throwable error) {
        log.error("Request " + method.getMethodName() + " failed: " + error);

        // The whole cause chain is checked, so a permissions error wrapped in other exceptions
        // still counts.
        boolean insufficientPermissions = isInsufficientPermissions(error);

        if (method == BookMapDescriptor.GET_TOKEN) {
            getTokenRequestInProgress = false;
            // Token failures retry after REQUEST_FAILED_DELAY_MS, five seconds, and are never
            // reported to agents.
            scheduleGetTokenRequest();
        } else if (method == BookMapDescriptor.INITIALIZE) {
            initializationRequestInProgress = false;
            // A permissions failure is final: agents get initializationFailed(false) and no retry
            // is scheduled, while any other failure reports true and retries in five seconds.
            if (insufficientPermissions)
                notifyAgentsIfEnabled(agent -> agent.initializationFailed(false));
            else
                scheduleInitializationRequest();
        } else if (method == BookMapDescriptor.SUBSCRIBE) {
            subscribeRequestInProgress = false;
            // Subscribe failures are not retried, and the message passed on may be null if the
            // Throwable has none.
            notifyAgentsIfEnabled(agent -> agent.subscriptionFailed(error.getMessage()));
        }
    }

    private void requestCompleted(@Nullable BookMapDxFeedToken token) {
        if (token == null) {
            log.error("BookMapDxFeedToken is null");
            scheduleGetTokenRequest();
        } else {
            this.token = token;
            // Token updates reach every agent whatever the status, and each success restarts the
            // one-minute expiration check.
            agents.forEach(agent -> agent.tokenUpdated(token));
            scheduleCheckTokenExpiration();
        }
    }

    private void requestCompleted(@Nullable BookMapInitResponse response) {
        if (response == null) {
            log.error("BookMapInitResponse is null");
            scheduleInitializationRequest();
        } else {
            // The response's token replaces any stored one even if null; a null token keeps
            // checkTokenExpiration rescheduling every minute without sending anything.
            this.token = response.getDxFeedToken();
            notifyAgentsIfEnabled(agent -> agent.initialized(response));
            scheduleCheckTokenExpiration();
        }
    }

    private void checkTokenExpiration() {
        // Either sends a refresh, whose completion restarts the loop, or schedules itself again;
        // if sendGetTokenRequest returns early because the status is not enabled, no further check
        // is scheduled.
        if (tokenNeedsToBeUpdated())
            sendGetTokenRequest();
        else
            scheduleCheckTokenExpiration();
    }

    //
    // utils
    //

    private boolean tokenNeedsToBeUpdated() {
        // Example: server time 1,000,000 and expiration 1,500,000 give 1,600,000 > 1,500,000, so
        // the token is refreshed; with expiration 1,700,000 it is not.
        return token != null && ServerTime.getServerTime(cd) + TOKEN_EXPIRATION_THRESHOLD_MS > token.getExpiration();
    }

    private void scheduleCheckTokenExpiration() {
        schedule(this::checkTokenExpirationLater, TOKEN_CHECK_PERIOD_MS);
    }

    private void scheduleGetTokenRequest() {
        log.debug("Request token in " + REQUEST_FAILED_DELAY_MS + " ms");
        schedule(this::sendGetTokenRequestLater, REQUEST_FAILED_DELAY_MS);
    }

    private void scheduleInitializationRequest() {
        // Agents learn of each retried initialization through initializationFailed(true) before
        // the retry is scheduled.
        notifyAgentsIfEnabled(agent -> agent.initializationFailed(true));
        log.debug("Reinitialization in " + REQUEST_FAILED_DELAY_MS + " ms");
        schedule(this::sendInitializationRequestLater, REQUEST_FAILED_DELAY_MS);
    }

    private void checkTokenExpirationLater() {
        // The scheduled tasks only pass their work to Threads.invokeLater, so the flags, the token
        // and the agent calls are handled there rather than on the executor thread.
        Threads.invokeLater(this::checkTokenExpiration);
    }

    private void sendGetTokenRequestLater() {
        Threads.invokeLater(this::sendGetTokenRequest);
    }

    private void sendInitializationRequestLater() {
        Threads.invokeLater(this::sendInitializationRequest);
    }

    private static boolean isInsufficientPermissions(@NotNull Throwable error) {
        Throwable cause = error;
        while (cause != null) {
            if (cause instanceof InsufficientPermissionsException)
                return true;
            cause = cause.getCause();
        }
        return false;
    }

}
