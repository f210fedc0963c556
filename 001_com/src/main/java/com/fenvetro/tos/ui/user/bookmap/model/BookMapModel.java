/*
 * Keeps a market-depth view's lifecycle and symbol subscriptions in step with the server. Adding
 * the first listener sends an initialization request. The server's answers arrive through the
 * BookMapListener callbacks and are handed to the configurator. The connect callbacks then move
 * the status to INITIALIZED and tell listeners whether full subscription is granted or revoked.
 * Subscriptions go through a reference-counting cache and the configurator's profiles. The
 * platform then reports added or removed instruments through InstrumentListener, which hands its
 * work to Threads.invokeLater before touching profiles or listeners. When the root context
 * disconnects, every listener is finalized and the configurator is stopped.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.bookmap.BookMapDemoSymbolsResponse;
import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapConfigurator;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapInitializer;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapSubscriptionCache;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapConnectListener;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapModelListener;
import com.fenvetro.tos.ui.user.bookmap.platform.BookMapPlatform;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.bookmap.utils.SubscriptionsExceededException;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapListener;
import com.dxfeed.ipf.InstrumentProfile;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

import velox.api.layer1.Layer1ApiInstrumentListener;
import velox.api.layer1.data.InstrumentInfo;

/**
 * This class is responsible for subscribing and unsubscribing to symbols via
 * {@link BookMapInstrument}. It also encapsulates BookMap API configuration and interaction with the server.
 */
@NonNls
public class BookMapModel
    implements BookMapConfigurator.ContextMenuModifier, BookMapListener
{

    private static final Logging log = Logging.getLogging(BookMapModel.class);

    /**
     * History length used by the one-argument subscribe.
     */
    private static final Duration DEFAULT_HISTORY_PERIOD = Duration.ofHours(3);

    private final ContextDescriptor cd;
    private final BookMapConfigurator configurator;
    /**
     * A HashSet, so adding the same listener twice has no effect and the order of notification is
     * not defined.
     */
    private final Set<BookMapModelListener> listeners = new HashSet<>();
    private final InstrumentListener instrumentListener = new InstrumentListener();
    /**
     * The two connect callbacks differ only in the reinitialized flag passed to listeners:
     * configure gets the false one and reconfigure gets the true one.
     */
    private final BookMapConnectListener.ConnectCallback connectCallback = createConnectCallback(false);
    private final BookMapConnectListener.ConnectCallback reconnectCallback = createConnectCallback(true);
    private final Runnable reopenCallback = () -> listeners.forEach(BookMapModelListener::reopened);
    /**
     * Passes false for reschedule, unlike the server-driven initializationFailed, which forwards
     * the flag it receives.
     */
    private final Runnable initializationFailedCallback =
        () -> listeners.forEach(listener -> listener.initializationFailed(false));
    private final Runnable subscriptionFailedCallback = () -> listeners.forEach(BookMapModelListener::subscriptionFailed);

    /**
     * CREATED lasts until the first listener is added. INITIALIZING and REINITIALIZING choose
     * between configure and reconfigure in initialized. Only a connect callback sets INITIALIZED.
     */
    private enum Status {
        CREATED,
        INITIALIZING,
        REINITIALIZING,
        INITIALIZED
    }

    @NotNull
    private Status status = Status.CREATED;
    /**
     * Stays true until the platform adds a non-temporary instrument. Listeners get it in
     * subscribed.
     */
    private boolean firstSubscription = true;

    public BookMapModel(@NotNull ContextDescriptor cd) {
        this.cd = cd;
        this.configurator = new BookMapConfigurator(cd, this);
        // Registered at construction so that losing the root context stops the configurator even
        // when no listener is attached.
        initContextDescriptorListeners();
    }

    @TestOnly
    BookMapModel(@NotNull ContextDescriptor cd, @NotNull BookMapConfigurator configurator) {
        this.cd = cd;
        this.configurator = configurator;
        initContextDescriptorListeners();
    }

    public static boolean isBookMapAllowed(@NotNull ContextDescriptor cd) {
        return BookMapInitializer.isBookMapAllowed(cd);
    }

    public static boolean isAllSymbolsAllowed(@NotNull ContextDescriptor cd) {
        return BookMapInitializer.isAllSymbolsAllowed(cd);
    }

    public static boolean isRemoveOnHide() {
        return BookMapPlatform.getInstance().isRemoveOnHide();
    }

    public boolean isInitialized() {
        return status == Status.INITIALIZED;
    }

    public boolean isReinitializing() {
        return status == Status.REINITIALIZING;
    }

    /**
     * Returns false before initialization without asking the configurator. The same holds for
     * isGpuAccelerationEnabled.
     */
    public boolean isGpuAvailable() {
        return isInitialized() && configurator.isGpuAvailable();
    }

    public boolean isGpuAccelerationEnabled() {
        return isInitialized() && configurator.isGpuAccelerationEnabled();
    }

    /**
     * Does nothing before initialization. Otherwise it stores the setting, reports it, and then
     * runs the reopen callback so every listener reopens with the new mode.
     */
    public void setGpuAccelerationEnabled(boolean enabled) {
        if (!isInitialized())
            return;
        log.info("User " + (enabled ? "enabled" : "disabled") + " GPU acceleration");
        configurator.setGpuAccelerationEnabled(enabled);
        BookMapAnalyticsReporter.lookup(cd).ifPresent(reporter -> reporter.gpuAccelerationChanged(enabled));
        reopenCallback.run();
    }

    public boolean isSubscriptionCacheEmpty() {
        return configurator.getCache().isEmpty();
    }

    /**
     * A listener added after initialization gets the current full-subscription state later, with
     * reinitialized=false. The first listener added in CREATED starts initialization. During
     * INITIALIZING or REINITIALIZING the listener simply waits for the connect callback, which
     * notifies all listeners.
     */
    public void addListener(@NotNull BookMapModelListener listener) {
        listeners.add(listener);
        switch (status) {
        case INITIALIZED:
            Runnable action = configurator.isFullSubscription() ?
                () -> listener.subscriptionGranted(false) : () -> listener.subscriptionRevoked(false);
            Threads.invokeLater(action);
            break;
        case CREATED:
            status = Status.INITIALIZING;
            configurator.getAgent().sendInitializationRequest();
            log.info("sendInitializationRequest");
            break;
        default:
            break;
        }
    }

    public void removeListener(@NotNull BookMapModelListener listener) {
        listeners.remove(listener);
    }

    @NotNull
    public BookMapInstrument subscribe(@NotNull Instrument instrument) {
        return subscribe(instrument, DEFAULT_HISTORY_PERIOD);
    }

    @NotNull
    public BookMapInstrument subscribe(@NotNull Instrument instrument, @NotNull Duration historyPeriod) {
        BookMapSubscriptionCache cache = configurator.getCache();
        String symbol = instrument.getSymbol();
        // The count is read before any acquire, so it counts the earlier users. For example, a
        // symbol already open twice gives count 2 and reports sameSymbolOpened(symbol, 3).
        int count = cache.getCountBySymbol(symbol);
        BookMapInstrument bookMapInstrument = cache.getBySymbol(symbol).map(cachedInstrument -> {
            // The cached path never calls configurator.subscribe, so this path sends the
            // subscribed notification itself. The queued task reads firstSubscription when it
            // runs, not at this point.
            cache.acquire(cachedInstrument);
            Threads.invokeLater(() -> listeners.forEach(listener -> listener.subscribed(
                cachedInstrument, firstSubscription
            )));
            log.info("subscribe with cached " + cachedInstrument);
            return cachedInstrument;
        }).orElseGet(() -> subscribeImpl(instrument, historyPeriod));
        if (count > 0) {
            BookMapAnalyticsReporter.lookup(cd).ifPresent(reporter -> reporter.sameSymbolOpened(symbol, count + 1));
        }
        return bookMapInstrument;
    }

    /**
     * Removes the instrument from the configurator and then from the cache. This method is also
     * the release action that subscribeImpl gives to the cache.
     */
    public void unsubscribe(@NotNull BookMapInstrument instrument) {
        configurator.unsubscribe(instrument);
        configurator.getCache().unsubscribe(instrument);
    }

    public void instrumentAcquired(@NotNull BookMapInstrument instrument) {
        configurator.getCache().acquire(instrument);
    }

    public void instrumentReleased(@NotNull BookMapInstrument instrument) {
        configurator.getCache().release(instrument);
    }

    @NotNull
    public List<InstrumentProfile> getDemoProfiles() {
        return configurator.getProfiles().getDemoProfiles();
    }

    @NotNull
    public JFrame getFrame(@NotNull ContextDescriptor cd) {
        return configurator.getFrame(cd);
    }

    /*
     * BookMapListener
     */

    @Override
    public void initialized(@NotNull BookMapInitResponse response) {
        if (status == Status.INITIALIZING) {
            configurator.configure(
                response, instrumentListener, connectCallback, reopenCallback,
                this, initializationFailedCallback
            );
        } else if (status == Status.REINITIALIZING) {
            configurator.reconfigure(
                response, instrumentListener, reconnectCallback, subscriptionFailedCallback
            );
        } else {
            log.info("Status: " + status + ", initialized skipped");
        }
    }

    @Override
    public void initializationFailed(boolean reschedule) {
        log.info("initializationFailed: " + reschedule);
        listeners.forEach(listener -> listener.initializationFailed(reschedule));
    }

    @Override
    public void demoSymbolsRetrieved(@NotNull BookMapDemoSymbolsResponse response) {
        List<InstrumentProfile> profiles = response.getProfiles();
        configurator.getProfiles().init(profiles);
        listeners.forEach(listener -> listener.demoSymbolsRetrieved(profiles));
        log.info("demoSymbolsRetrieved: " + profiles);
    }

    @Override
    public void tokenUpdated(@NotNull BookMapDxFeedToken token) {
        configurator.setToken(token);
    }

    @Override
    public void subscriptionSucceeded() {
        // Gives reinitialize to the configurator as the action that goes with the
        // full-subscription update.
        configurator.updateFullSubscription(true, this::reinitialize);
    }

    @Override
    public void subscriptionFailed(@NotNull String message) {
        log.warn("Subscription failed: " + message);
        subscriptionFailedCallback.run();
    }

    @Override
    public void subscriptionChanged() {
        configurator.updateFullSubscription(this::reinitialize);
    }

    @Override
    public void statusChanged(@NotNull BookMapStatus status) {
        log.info("Status changed: " + status);
        switch (status) {
            case ENABLED: reinitialize(); break;
            default: listeners.forEach(BookMapModelListener::disabled); break;
        }
    }

    /*
     * ContextMenuModifier
     */

    @Override
    @NotNull
    public Collection<JMenuItem> getAdditionalItems(@Nullable String alias, long epochNano, long pricePips) {
        // The first listener that returns a non-empty Optional supplies the items. Because
        // listeners is a HashSet, which listener wins is not defined when several answer. If none
        // answer, the result is an empty list.
        return listeners.stream()
            .map(listener -> listener.contextMenuOpening(alias, epochNano, pricePips))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst()
            .orElse(Collections.emptyList());
    }

    /*
     * Instrument listener
     */

    private final class InstrumentListener implements Layer1ApiInstrumentListener {
        @Override
        public void onInstrumentAdded(String alias, InstrumentInfo info) {
            log.info("onInstrumentAdded: " + alias);
            // Events with a null alias or info are logged and ignored.
            if (alias == null || info == null)
                return;
            Threads.invokeLater(() -> {
                // Aliases that are not in the profiles are ignored.
                BookMapInstrument instrument = configurator.getProfiles().get(alias);
                if (instrument == null)
                    return;
                instrument.setInstrumentInfo(info);
                // Keeps the old flag and clears the field only for a non-temporary instrument, so
                // lag detection is updated only on that first change. Example: a temporary
                // instrument leaves the flag true and listeners get true. The next non-temporary
                // one updates lag detection and listeners still get true. Later instruments give
                // false.
                boolean firstSubscription = BookMapModel.this.firstSubscription;
                if (!instrument.isTemporary()) {
                    BookMapModel.this.firstSubscription = false;
                }
                if (firstSubscription && !BookMapModel.this.firstSubscription) {
                    configurator.updateLagDetectionMaxTime();
                }
                listeners.forEach(listener -> listener.subscribed(instrument, firstSubscription));
            });
        }

        @Override
        public void onInstrumentRemoved(String alias) {
            log.info("onInstrumentRemoved: " + alias);
            if (alias == null)
                return;
            Threads.invokeLater(() -> {
                BookMapInstrument instrument = configurator.getProfiles().get(alias);
                if (instrument == null)
                    return;
                // Temporary instruments stay in the profiles after removal. Listeners are told in
                // both cases.
                if (!instrument.isTemporary()) {
                    configurator.getProfiles().remove(instrument);
                }
                listeners.forEach(listener -> listener.unsubscribed(instrument));
            });
        }

        @Override
        public void onInstrumentNotFound(String symbol, String exchange, String type) {
            log.info("onInstrumentNotFound: " + symbol);
        }

        @Override
        public void onInstrumentAlreadySubscribed(String alias, String exchange, String type) {
            log.info("onInstrumentAlreadySubscribed: " + alias);
        }
    }

    /*
     * Private logic
     */

    private void initContextDescriptorListeners() {
        // Does nothing while the root context stays connected.
        cd.addListener(SystemContext.ROOT, key -> {
            if (SystemContext.ROOT.isConnected(cd))
                return;
            // Iterates over a copy so that listeners can remove themselves while they are being
            // finalized without breaking the iteration.
            new HashSet<>(listeners).forEach(BookMapModelListener::finalized);
            /* Termination by whole context finalization */
            configurator.stop();
        });
    }

    private void reinitialize() {
        // The status is set before the request, so the next initialized response takes the
        // reconfigure branch.
        status = Status.REINITIALIZING;
        listeners.forEach(BookMapModelListener::initializing);
        configurator.getAgent().sendInitializationRequest();
        log.info("reinitialize");
    }

    @NotNull
    private BookMapInstrument subscribeImpl(@NotNull Instrument instrument, @NotNull Duration historyPeriod) {
        // The instrument goes into the profiles first and only then takes room in the cache. If
        // the cache has no room, the profile entry is removed again and the exception is rethrown.
        // After that the configurator gets the whole profile list.
        BookMapInstrument bookMapInstrument = configurator.getProfiles().add(instrument, historyPeriod);
        String bookMapSymbol = bookMapInstrument.getBookMapSymbol();
        /*
         * The cache may have no available room. In this case the instrument is removed from the profiles again.
         */
        try {
            configurator.getCache().subscribe(bookMapInstrument, this::unsubscribe);
        } catch (SubscriptionsExceededException exception) {
            log.warn("Cannot subscribe " + bookMapSymbol + ": No available room in the cache");
            configurator.getProfiles().remove(bookMapInstrument);
            BookMapAnalyticsReporter.lookup(cd).ifPresent(BookMapAnalyticsReporter::limitExceeded);
            throw exception;
        }
        configurator.subscribe(
            configurator.getProfiles().getProfiles(), bookMapSymbol,
            bookMapInstrument.getType(), bookMapInstrument.getHistoryPeriod()
        );
        return bookMapInstrument;
    }

    @NotNull
    private BookMapConnectListener.ConnectCallback createConnectCallback(boolean reinitialized) {
        return types -> {
            String providers = types.stream().map(Enum::name).collect(Collectors.joining(", "));
            log.info("Connected to " + providers + ". status: " + status);
            status = Status.INITIALIZED;
            if (configurator.isFullSubscription()) {
                listeners.forEach(listener -> listener.subscriptionGranted(reinitialized));
            } else {
                listeners.forEach(listener -> listener.subscriptionRevoked(reinitialized));
            }
        };
    }
}
