/*
 * Drives the embedded BookMap engine (EmbeddedConfigurator) for one trading context. configure
 * runs on a single worker thread: it loads native libraries, sets up logging, starts asynchronous
 * initialization with the init response's feature package, applies directory settings, checks the
 * GPU, starts the engine in the event thread and then connects the dxFeed provider. Calls that
 * touch the UI go through helpers that block until the event thread finishes, returning failures
 * as a BookMapOptionalError rather than throwing. reconfigure unsubscribes the cached instruments
 * and later reinitializes with a new feature package and reconnects. The fullSubscription,
 * initialized and gpuAvailable fields are state shared between the worker, event and caller
 * threads.
 */
package com.fenvetro.tos.ui.user.bookmap.config;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.bookmap.BookMapFeaturePackage;
import com.fenvetro.tos.bookmap.BookMapInitResponse;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrumentProfiles;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapSubscriptionCache;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapConnectListener;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapUnsubscribeListener;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapModel;
import com.fenvetro.tos.ui.user.bookmap.platform.BookMapPlatform;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapLagDetector;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapOptionalError;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapAgent;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapListener;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.IOUtils;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.dxfeed.ipf.InstrumentProfile;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

import velox.api.layer1.Layer1ApiInstrumentListener;
import velox.api.layer1.common.Log;
import velox.api.layer1.data.ProviderType;
import velox.api.layer1.data.SubscribeInfo;
import velox.embedded.EmbeddedConfigurator;

/**
 * Configures {@link EmbeddedConfigurator} and provides access to its methods.
 * Asynchronous operations are performed in the separate thread of the {@link BookMapConfigurator#executor}.
 * Operations, required to be synchronously executed inside the event thread, are wrapped by
 * {@link BookMapConfigurator#runInEventThread(Runnable)} and {@link BookMapConfigurator#getInEventThread(Supplier)}.
 */
@NonNls
public class BookMapConfigurator {
    /**
     * Logger for the class.
     */
    private static final BookMapLog log = new BookMapLog(BookMapConfigurator.class);

    /**
     * System property with the BookMap log level name.
     * @see Log.LogLevel
     */
    private static final String LOG_LEVEL_PROPERTY_NAME = "BookMapConfigurator.LogLevel";
    /**
     * System property with the default GPU acceleration state, 'true' if not set.
     */
    private static final String USE_GPU_PROPERTY_NAME = "BookMapConfigurator.UseGPU";
    /**
     * System property that enables the GPU availability check.
     * By default the check is performed on Windows only.
     */
    private static final String CHECK_GPU_PROPERTY_NAME = "BookMapConfigurator.CheckGPU";

    /**
     * The running JVM's home directory, passed with the loaded class path to the blocking GPU
     * check.
     */
    private static final String JAVA_HOME = System.getProperty("java.home");
    /**
     * Passed unchanged as the last argument of every GPU availability check.
     */
    private static final boolean FORCE_CHECK_GPU_AVAILABILITY = true;
    /**
     * @see ProviderType
     */
    private static final ProviderType PROVIDER_TYPE = ProviderType.DXFEED;

    /**
     * Single thread for operations performed outside the event thread.
     */
    private final ExecutorService executor;
    /**
     * Fallback parent frame for EmbeddedConfigurator.start when the context has no detached frame.
     * It is created once, so getFrame returns the same instance each time.
     */
    private final JFrame emptyFrame;

    /**
     * Instrument descriptions and profiles used to perform subscription.
     */
    private final BookMapInstrumentProfiles profiles;
    /**
     * Supplies the cache, settings, sound and other directory paths in configureSettings, and
     * receives the allowed status from checkBookMapAllowed.
     */
    private final BookMapAgent agent;
    /**
     * Holds the current dxFeed token and is registered with the engine as its token generation
     * function. setToken, configure and reconfigure replace the token; stop stops the generator.
     */
    private final BookMapTokenGenerator tokenGenerator;
    /**
     * Tracks subscribed instruments; reconfigure reads their aliases and then clears the cache,
     * unsubscribing each entry.
     */
    private final BookMapSubscriptionCache cache;
    /**
     * Registered as the engine's context-switch lag listener; its own listener, set in initialize,
     * turns GPU acceleration off and reopens the chart.
     */
    private final BookMapLagDetector lagDetector;
    private final ContextDescriptor cd;
    /**
     * Starts as whether all symbols are allowed for the context. It is then overwritten by
     * setFullSubscription on each (re)initialization, or by updateFullSubscription.
     */
    private boolean fullSubscription;

    /**
     * Result of the GPU availability check.
     */
    private volatile boolean gpuAvailable;
    /**
     * Set when the asynchronous {@link EmbeddedConfigurator} initialization succeeds.
     */
    private volatile boolean initialized;

    /**
     * Because the executor has a single thread, queued tasks run in submission order; a subscribe
     * issued after configure runs only once configure's whole task has finished.
     */
    public BookMapConfigurator(@NotNull ContextDescriptor cd, @NotNull BookMapListener listener) {
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(BookMapConfigurator.class.getSimpleName()));
        this.emptyFrame = new JFrame();
        this.profiles = new BookMapInstrumentProfiles();
        this.cd = cd;
        this.agent = new BookMapAgent(cd, listener, Paths.get(IOUtils.getAppPath()));
        this.cache = new BookMapSubscriptionCache();
        this.lagDetector = new BookMapLagDetector();
        this.tokenGenerator = new BookMapTokenGenerator(cd);
        // Assumed true so isGpuAvailable reports true when the check is skipped or has not run
        // yet.
        this.gpuAvailable = true;
        this.fullSubscription = BookMapModel.isAllSymbolsAllowed(cd);
        // Called for its side effect of publishing the allowed status to the agent; the returned
        // flag is ignored here.
        checkBookMapAllowed();
    }

    /**
     * For testing purposes only
     */
    @TestOnly
    protected BookMapConfigurator(@NotNull ContextDescriptor cd, @NotNull BookMapAgent agent) {
        // Takes the agent directly, starts with fullSubscription false and never calls
        // checkBookMapAllowed, so the agent status is not set during construction.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(BookMapConfigurator.class.getSimpleName()));
        this.emptyFrame = new JFrame();
        this.profiles = new BookMapInstrumentProfiles();
        this.cd = cd;
        this.agent = agent;
        this.cache = new BookMapSubscriptionCache();
        this.lagDetector = new BookMapLagDetector();
        this.tokenGenerator = new BookMapTokenGenerator(cd);
        this.gpuAvailable = true;
        this.fullSubscription = false;
    }

    @NotNull
    public static String getProviderName() {
        // The provider type is a constant, so every instance returns the same name.
        return PROVIDER_TYPE.getProgrammaticName();
    }

    /**
     * @return 'true' if subscription to all symbols is allowed or the full feature package is used
     */
    public boolean isFullSubscription() {
        return fullSubscription;
    }

    /**
     * @return 'false' if the GPU availability check failed
     */
    public boolean isGpuAvailable() {
        return gpuAvailable;
    }

    /**
     * @return current GPU acceleration state of BookMap, 'false' if it cannot be obtained
     */
    public boolean isGpuAccelerationEnabled() {
        // Blocks the caller until the event thread reads the state. Unlike runInEventThread,
        // getInEventThread lets failures propagate, so they are caught here, logged and reported
        // as disabled.
        try {
            return getInEventThread(EmbeddedConfigurator::getGpuAccelerationState);
        } catch (Throwable t) {
            log.error("Cannot get GPU state", t);
            return false;
        }
    }

    @NotNull
    public BookMapAgent getAgent() {
        return agent;
    }

    @NotNull
    public BookMapInstrumentProfiles getProfiles() {
        return profiles;
    }

    @NotNull
    public BookMapSubscriptionCache getCache() {
        return cache;
    }

    /**
     * @return the detached frame of the context or an empty frame if there is none
     */
    @NotNull
    public JFrame getFrame(@NotNull ContextDescriptor cd) {
        // The detached frame is looked up per context, so different contexts can get different
        // parents.
        JFrame frame = DetachedFrame.KEY.getValue(cd);
        return frame != null ? frame : emptyFrame;
    }

    public void setGpuAccelerationEnabled(boolean enabled) {
        // Runs synchronously on the event thread; a failure is logged, not thrown to the caller.
        runInEventThread(() -> {
            if (enabled) {
                // Only enabling touches the lag detector; disabling just changes the engine state.
                lagDetector.updateMaxTime();
            }
            EmbeddedConfigurator.setGpuAccelerationState(enabled);
        }).acceptIfPresent(t -> log.error("Cannot set GPU state", t));
    }

    public void setToken(@NotNull BookMapDxFeedToken token) {
        tokenGenerator.setToken(token);
    }

    public void updateFullSubscription(@NotNull Runnable reinitializationCallback) {
        // Recomputes the target value from the context's current symbol permission.
        updateFullSubscription(BookMapModel.isAllSymbolsAllowed(cd), reinitializationCallback);
    }

    /**
     * checkBookMapAllowed refreshes the agent status on every call. The new value is stored even
     * when BookMap is not allowed, but the callback runs only if the value changed and BookMap is
     * allowed. For example, false to true while allowed runs it once; true to true, or any change
     * while not allowed, runs nothing.
     */
    public void updateFullSubscription(boolean fullSubscription, @NotNull Runnable reinitializationCallback) {
        boolean allowed = checkBookMapAllowed();
        log.info("updateFullSubscription: " + this.fullSubscription + " => " + fullSubscription + ", allowed: " + allowed);
        if (fullSubscription != this.fullSubscription) {
            this.fullSubscription = fullSubscription;
            if (allowed) {
                reinitializationCallback.run();
            }
        }
    }

    public void updateLagDetectionMaxTime() {
        lagDetector.updateMaxTime();
    }

    /**
     * Returns immediately because the work is queued on the worker thread; failures are only
     * logged. Inside the task, the list replaces the engine's instrument profiles, then historical
     * settings for the symbol are set before the provider subscribe call. The period is passed in
     * nanoseconds, so one minute becomes 60,000,000,000.
     */
    public void subscribe(@NotNull List<InstrumentProfile> profilesList,
        @NotNull String bookMapSymbol,
        @NotNull String type,
        @NotNull Duration period) {
        log.info("subscribe: " + bookMapSymbol + " " + type + " " + period);
        runInSeparateThread(() -> {
            EmbeddedConfigurator.setInstrumentProfiles(profilesList);
            EmbeddedConfigurator.setHistoricalDataSettings(bookMapSymbol, null, type, period.toNanos());
            EmbeddedConfigurator.getProvider().subscribe(new SubscribeInfo(bookMapSymbol, null, type));
        }, t -> log.error("Cannot subscribe " + bookMapSymbol, t));
    }

    public void unsubscribe(@NotNull BookMapInstrument instrument) {
        log.info("unsubscribe: " + instrument);
        // The alias is read on the caller's thread before queueing, so the worker task never
        // touches the instrument object.
        String alias = instrument.getAlias();
        runInSeparateThread(() -> EmbeddedConfigurator.getProvider().unsubscribe(alias), t -> log.error("Cannot unsubscribe " + alias, t));
    }

    public void loadAdditionalHistoricalData(@NotNull String alias, @NotNull Duration period) {
        log.info("loadAdditionalHistoricalData: " + alias + " " + period);
        // Runs synchronously on the event thread. The analytics event is sent only if the load
        // call did not throw and a reporter is registered for the context.
        runInEventThread(() -> {
            EmbeddedConfigurator.loadAdditionalHistoricalData(alias, period.toNanos());
            BookMapAnalyticsReporter.lookup(cd).ifPresent(reporter -> reporter.additionalHistoryRequested(alias, period));
        }).acceptIfPresent(t -> log.error("Cannot load additional historical data", t));
    }

    /**
     * {@link EmbeddedConfigurator} settings are set before the {@link EmbeddedConfigurator#start(JFrame)}
     */
    public void configure(@NotNull BookMapInitResponse response,
        @NotNull Layer1ApiInstrumentListener instrumentListener,
        @NotNull BookMapConnectListener.ConnectCallback connectCallback,
        @NotNull Runnable reopenCallback,
        @NotNull ContextMenuModifier contextMenuModifier,
        @NotNull Runnable failedCallback) {
        // Set before the worker task is queued, so the generator already holds the token when it
        // is registered with the engine.
        tokenGenerator.setToken(response.getDxFeedToken());
        runInSeparateThread(() -> {
            // Returns the class path that checkGpuAccessibility later passes to the GPU check.
            String classPath = BookMapPlatform.getInstance().loadLibraries(agent,
                EmbeddedConfigurator::loadMsvcrt,
                EmbeddedConfigurator::setPainterDllForcedPath,
                EmbeddedConfigurator::setStructuredExceptionHookForcedPath);
            configureLogger();
            EmbeddedConfigurator.setStatisticsKeyEventListener(data -> {
                BookMapAnalyticsReporter.lookup(cd).ifPresent(reporter -> reporter.generalEventFired(data));
            });
            BookMapFeaturePackage featurePackage = response.getFeaturePackage();
            log.info("Initializing BookMap with feature package " + featurePackage);
            // Initialization reports its outcome through the callback. Only success sets
            // initialized, which stop checks before stopping the engine and saving settings.
            EmbeddedConfigurator.initialize(decode(featurePackage),
                response.getVendorId(),
                response.getUserId(),
                response.getSignatureTime(),
                response.getMessageAuthenticationCode(),
                BookMapCustomColorMap.isDark(),
                success -> {
                    if (success) {
                        initialized = true;
                        log.info("EmbeddedConfigurator successfully initialized");
                    } else {
                        log.warn("EmbeddedConfigurator initialization failed");
                    }
                });
            // Directory and GPU defaults are applied after the initialize call and before start,
            // in initialize.
            configureSettings();
            // Runs after configureSettings has applied the GPU default, so the check sees the
            // configured state.
            checkGpuAccessibility(classPath);
            // The engine begins with no instruments until subscribe supplies profiles.
            EmbeddedConfigurator.setInstrumentProfiles(Collections.emptyList());
            EmbeddedConfigurator.setDxfeedServerAddress(response.getDxFeedAddress());
            EmbeddedConfigurator.setDxfeedTokenGenerationFunction(tokenGenerator);
            // Blocks until the event-thread setup ends and rethrows its error, so a failed start
            // skips connect and goes to the error handler below.
            initialize(featurePackage, instrumentListener, connectCallback, reopenCallback, contextMenuModifier);
            EmbeddedConfigurator.connect(PROVIDER_TYPE);
        }, t -> {
            log.error("Cannot configure EmbeddedConfigurator", t);
            Threads.invokeLater(failedCallback);
        });
    }

    /**
     * Unlike configure, the first step runs synchronously on the event thread. reinitialize is
     * reached only through the unsubscribe listener's callback.
     */
    public void reconfigure(@NotNull BookMapInitResponse response, @NotNull Layer1ApiInstrumentListener instrumentListener, @NotNull BookMapConnectListener.ConnectCallback reconnectCallback, @NotNull Runnable failedCallback) {
        tokenGenerator.setToken(response.getDxFeedToken());
        runInEventThread(() -> {
            // reinitialize adds the same listener again after the feature package changes.
            EmbeddedConfigurator.getProvider().removeListener(instrumentListener);
            // Reinitialization is performed after all cached instruments are unsubscribed.
            List<String> aliases = cache.getAliases();
            log.info("reconfigure: " + aliases);
            BookMapUnsubscribeListener.init(aliases, () -> reinitialize(response, instrumentListener, reconnectCallback, failedCallback));
            // Clearing comes after the unsubscribe listener is initialized with the aliases, so
            // the unsubscriptions it triggers can be tracked. Each unsubscribe is queued on the
            // worker thread.
            cache.clear(this::unsubscribe);
            profiles.removeAll();
        }).acceptIfPresent(t -> {
            log.error("Cannot reconfigure EmbeddedConfigurator", t);
            Threads.invokeLater(failedCallback);
        });
    }

    public void stop() {
        log.info("stop");
        // executor.shutdown lets already queued tasks finish; after this, further
        // runInSeparateThread calls are rejected by the executor.
        runInEventThread(() -> {
            executor.shutdown();
            tokenGenerator.stop();
            // Without a successful initialization callback, the engine is neither stopped nor
            // asked to save settings.
            if (initialized) {
                EmbeddedConfigurator.stop();
                EmbeddedConfigurator.saveSettings();
            } else {
                log.warn("EmbeddedConfigurator was not initialized");
            }
        }).acceptIfPresent(t -> log.error("Cannot stop EmbeddedConfigurator", t));
    }

    /**
     * Updates the agent status according to whether BookMap is allowed.
     */
    protected boolean checkBookMapAllowed() {
        // The agent status and the returned flag always agree, because both come from the same
        // single lookup.
        boolean allowed = BookMapModel.isBookMapAllowed(cd);
        log.info("checkBookMapAllowed: " + allowed);
        agent.setStatus(BookMapStatus.valueOf(allowed));
        return allowed;
    }

    private void initialize(@NotNull BookMapFeaturePackage featurePackage, @NotNull Layer1ApiInstrumentListener instrumentListener, @NotNull BookMapConnectListener.ConnectCallback connectCallback, @NotNull Runnable reopenCallback, @NotNull ContextMenuModifier contextMenuModifier) throws Throwable {
        // Everything runs on the event thread, with start called first using the context's frame.
        // throwIfPresent turns any captured error into a throw for configure's worker task.
        runInEventThread(() -> {
            EmbeddedConfigurator.start(getFrame(cd));
            // Overrides the constructor's permission-based value with the feature package
            // decision.
            setFullSubscription(featurePackage);
            BookMapConnectListener.init(Collections.singletonList(PROVIDER_TYPE), connectCallback);
            EmbeddedConfigurator.getProvider().addListener(instrumentListener);
            // On detected lag, GPU acceleration is switched off before the chart is reopened, so
            // the reopened chart renders without it.
            lagDetector.setListener(() -> {
                log.info("Disabling GPU acceleration");
                EmbeddedConfigurator.setGpuAccelerationState(false);
                reopenCallback.run();
            });
            EmbeddedConfigurator.setChartReopenRequestListener(reopenCallback);
            EmbeddedConfigurator.setContextSwitchLagDetectedListener(lagDetector);
            EmbeddedConfigurator.setAdditionalHistoricalDataButtonVisible(true);
            EmbeddedConfigurator.setRemainingFreeSpaceForCacheListener(freeSpaceInMb -> {
            });
            EmbeddedConfigurator.setGettingStartedGuideEnabled(false);
            // Menu items are delegated to the modifier, which receives the clicked alias (possibly
            // null) and the time range.
            EmbeddedConfigurator.extendHeatmapRightClickMenu(contextMenuModifier::getAdditionalItems);
        }).throwIfPresent();
    }

    private void reinitialize(@NotNull BookMapInitResponse response, @NotNull Layer1ApiInstrumentListener instrumentListener, @NotNull BookMapConnectListener.ConnectCallback reconnectCallback, @NotNull Runnable failedCallback) {
        // Disconnect and connect run on the worker thread, and the feature package change runs on
        // the event thread in between. If the event-thread part fails, throwIfPresent skips
        // connect and the error handler posts failedCallback.
        runInSeparateThread(() -> {
            EmbeddedConfigurator.disconnect(PROVIDER_TYPE);
            runInEventThread(() -> {
                BookMapFeaturePackage featurePackage = response.getFeaturePackage();
                log.info("Reinitializing BookMap with feature package " + featurePackage);
                EmbeddedConfigurator.changeFeaturePackage(decode(featurePackage),
                    response.getVendorId(),
                    response.getUserId(),
                    response.getSignatureTime(),
                    response.getMessageAuthenticationCode(),
                    success -> {
                        if (success) {
                            log.info("EmbeddedConfigurator successfully reinitialized");
                        } else {
                            log.warn("EmbeddedConfigurator reinitialization failed");
                        }
                    });
                setFullSubscription(featurePackage);
                EmbeddedConfigurator.getProvider().addListener(instrumentListener);
                BookMapConnectListener.init(Collections.singletonList(PROVIDER_TYPE), reconnectCallback);
            }).throwIfPresent();
            EmbeddedConfigurator.connect(PROVIDER_TYPE);
        }, t -> {
            log.error("Cannot reinitialize EmbeddedConfigurator", t);
            Threads.invokeLater(failedCallback);
        });
    }

    private void setFullSubscription(@NotNull BookMapFeaturePackage featurePackage) {
        // Any package other than FULL, including the DX_C fallback from decode, turns full
        // subscription off.
        fullSubscription = featurePackage == BookMapFeaturePackage.FULL;
    }

    private void configureSettings() {
        log.info("Settings directory: " + agent.getRootPath());
        // Boolean.parseBoolean is true only for "true" in any letter case. An unset property
        // defaults to "true", so GPU stays on unless the property is set to another value such as
        // "no".
        boolean useGpu = Boolean.parseBoolean(System.getProperty(USE_GPU_PROPERTY_NAME, String.valueOf(true)));
        EmbeddedConfigurator.setGpuAccelerationDefault(useGpu);
        EmbeddedConfigurator.setInstrumentDuplicationEnabled(true);
        EmbeddedConfigurator.setCachePath(agent.getCachePath());
        EmbeddedConfigurator.setDataLibraryPath(agent.getDataLibraryPath());
        EmbeddedConfigurator.setSoundDirectoryPath(agent.getSoundPath());
        EmbeddedConfigurator.setFeedsDirectoryPath(agent.getFeedsPath());
        EmbeddedConfigurator.setTemporaryFilesDirectoryPath(agent.getTemporaryFilesPath());
        EmbeddedConfigurator.setScreenshotsDirectoryPath(agent.getScreenshotsPath());
        EmbeddedConfigurator.setSettingsStorrage(new BookMapSettingsStorage(agent.getSettingsPath()));
    }

    /**
     * Checks whether GPU acceleration works; the previous state is kept only if it does.
     */
    private void checkGpuAccessibility(@NotNull String classPath) {
        // Defaults to checking on Windows only; setting the property to true or false overrides
        // that on any OS.
        boolean checkGpu = Boolean.parseBoolean(System.getProperty(CHECK_GPU_PROPERTY_NAME, String.valueOf(Platform.getInstance().getOsType() == OsType.WINDOWS)));
        if (checkGpu) {
            log.info("Start checking GPU availability");
            // The current state is saved and GPU is forced on so the blocking check tests
            // acceleration itself. The state afterwards is taken as availability, and the saved
            // state is restored only if GPU is available. For example, saved true with a failed
            // check gives false; saved false with a passing check stays false.
            boolean gpuAccelerationState = EmbeddedConfigurator.getGpuAccelerationState();
            EmbeddedConfigurator.setGpuAccelerationState(true);
            EmbeddedConfigurator.blockingCheckGpuAccelerationAvailability(JAVA_HOME, classPath, FORCE_CHECK_GPU_AVAILABILITY);
            gpuAvailable = EmbeddedConfigurator.getGpuAccelerationState();
            EmbeddedConfigurator.setGpuAccelerationState(gpuAccelerationState && gpuAvailable);
            log.info("GPU availability: " + gpuAccelerationState + " => " + gpuAvailable);
        } else {
            log.info("Skip checking GPU availability");
        }
    }

    private void runInSeparateThread(@NotNull Action action, @NotNull Consumer<Throwable> onError) {
        // Catching inside the task makes every failure reach onError on the worker thread instead
        // of escaping into the executor.
        executor.execute(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                onError.accept(t);
            }
        });
    }

    /**
     * Applies the log level from the system property and redirects BookMap log to the class logger.
     */
    private static void configureLogger() {
        // Level names are matched case-insensitively, so "debug" selects DEBUG; an unknown name
        // leaves BookMap's current level unchanged.
        String logLevelName = System.getProperty(LOG_LEVEL_PROPERTY_NAME, Log.LogLevel.INFO.name());
        log.info("Log level: " + logLevelName);
        Stream.of(Log.LogLevel.values())
            .filter(logLevel -> logLevel.name().equalsIgnoreCase(logLevelName))
            .findFirst()
            .ifPresent(Log::setLogLevel);
        // Routes BookMap's own log output into this class's logger.
        Log.setListener(log);
    }

    /**
     * Unknown feature packages fall back to {@link EmbeddedConfigurator.FeaturePackage#DX_C}.
     */
    @NotNull
    private static EmbeddedConfigurator.FeaturePackage decode(@NotNull BookMapFeaturePackage featurePackage) {
        // Matches by the package's id string, not by enum name, and takes the first engine package
        // with that id.
        String id = featurePackage.getId();
        EmbeddedConfigurator.FeaturePackage result = Stream.of(EmbeddedConfigurator.FeaturePackage.values())
            .filter(feature -> id.equals(feature.getId()))
            .findFirst()
            .orElse(null);
        if (result != null) {
            return result;
        } else {
            log.warn("Unknown feature package: " + featurePackage + "(" + id + ")");
            return EmbeddedConfigurator.FeaturePackage.DX_C;
        }
    }

    @NotNull
    private static BookMapOptionalError runInEventThread(@NotNull Runnable action) {
        try {
            StartupUtils.invokeAndWait(action);
            return BookMapOptionalError.empty();
        } catch (Throwable t) {
            return BookMapOptionalError.create(t);
        }
    }

    private static <T> T getInEventThread(@NotNull Supplier<T> action) {
        // Failures propagate to the caller, unlike runInEventThread.
        return StartupUtils.getAndWait(action);
    }

    @SuppressWarnings("InterfaceNeverImplemented")
    @FunctionalInterface
    @NonNls
    public interface ContextMenuModifier {

        /**
         * Supplies extra heatmap right-click items; alias may be null, and the two times describe
         * the clicked range.
         */
        @NotNull
        Collection<JMenuItem> getAdditionalItems(@Nullable String alias, long fromTime, long toTime);

    }

    /**
     * Like Runnable which can throw exception
     */
    @FunctionalInterface
    private interface Action {

        /**
         * Lets runInSeparateThread bodies call methods that throw checked exceptions, such as
         * initialize, without wrapping them.
         */
        void run() throws Throwable;

    }

}
