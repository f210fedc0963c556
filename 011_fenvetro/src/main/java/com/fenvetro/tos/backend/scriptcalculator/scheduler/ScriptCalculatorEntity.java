/*
 * Drives one script subscription through its lifecycle: the subscription text is resolved into a
 * request, compiled into a calculation bundle, initialized with a symbol and period, then
 * recalculated repeatedly until terminated or closed. Every phase shares the state holder: a phase
 * method first claims the entity by moving it from the state it expects into PROCESSING, then
 * forces the next state, so the phases must be called in the order resolve, compile, initialize,
 * calculate. Failures lead either to NON_CALCULATION_ERROR or to closing the bundle. The atomic
 * timing fields record data arrival and initialization moments, which the calculation and response
 * paths turn into queue, calculation and response times for the status reporter. Each attempt's
 * duration also goes to the shared performance monitor.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationEntity;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationEntityStatusReporter;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CoreConfiguration;
import com.fenvetro.tos.backend.scriptcalculator.utils.Either;
import com.fenvetro.tos.backend.scriptengine.CompilerException;
import com.fenvetro.tos.backend.scriptengine.ThinkScriptCompiler;
import com.fenvetro.tos.backend.subscriptions.ScriptCalculatorRequest;
import com.fenvetro.tos.backend.subscriptions.ScriptResolveException;
import com.fenvetro.tos.backend.subscriptions.SubscriptionResolver;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.calculator.BundleListenerAdapter;
import com.fenvetro.tos.thinkscript.calculator.CalculationBundle;
import com.fenvetro.tos.thinkscript.calculator.CalculationBundleData;
import com.fenvetro.tos.thinkscript.calculator.ChartQueryRequestManager;
import com.fenvetro.tos.thinkscript.calculator.EntityTag;
import com.fenvetro.tos.thinkscript.calculator.ScriptAndDataBundleBuilder;
import com.fenvetro.tos.thinkscript.calculator.ScriptState;
import com.fenvetro.tos.thinkscript.data.DataProviders;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.exceptions.UnexpectedThinkScriptException;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import static com.fenvetro.tos.backend.scriptcalculator.scheduler.CalculationEntityStateHolder.transition;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.CALCULATED;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.CALCULATING;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.CLOSED;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.NEED_TO_BE_COMPILED;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.NEED_TO_BE_INITIALIZED;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.NEED_TO_BE_RESOLVED;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.NON_CALCULATION_ERROR;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.PROCESSING;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.TERMINATED;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.TERMINATION_REQUEST;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.WAITING_FOR_CALCULATION;
import static com.fenvetro.tos.backend.scriptcalculator.scheduler.EntityState.WAITING_FOR_DATA;
import static com.fenvetro.tos.thinkscript.ComplexityType.UNDEFINED;

public class ScriptCalculatorEntity implements TerminatableEntity, CalculationEntity {
    private static final Logging log = Logging.getLogging(ScriptCalculatorEntity.class);

    private final long id;
    private final String subscription;
    private final QDTicker ticker;
    private final QDHistory history;
    private final ExpirationManager expirationManager;
    private final ChartQueryRequestManager chartQueryManager;
    private final ScriptCalculatorPerformanceMonitor performanceMonitor;

    /**
     * Incremented once per bundle calculation; terminate compares against it so that an expiration
     * raised for an older calculation cannot interrupt a newer one.
     */
    private final AtomicLong calculationVersion = new AtomicLong(0);

    private final CalculationEntityStateHolder state;

    private final DataProviders providers;
    //processing fields
    private volatile ScriptCalculatorRequest calculationRequest;
    private volatile CalculationBundle calculationBundle;
    private volatile CalculationResult result;
    /**
     * Set only when compilation produced errors; after that calculate returns false at once and
     * result keeps the compile error.
     */
    private volatile boolean hasCompileError;

    private final TickerDataClientProvider tickerProvider;
    private final FrequencyStats frequencyStats = new FrequencyStats();

    private final CalculationEntityStatistics calculationStatistics = new CalculationEntityStatistics();
    /**
     * Arrival time of the last data that was consumed by a calculation; reportResponseTimeIfNeeded
     * measures from it.
     */
    private final AtomicLong previousDataArrivalTime = new AtomicLong();
    /**
     * Earliest data arrival since the last calculation, or 0 when nothing has arrived; the bundle
     * listener fills it and calculate clears it.
     */
    private final AtomicLong dataArrivalTime = new AtomicLong();
    /**
     * Set only by the first initialization, because compareAndSet from 0 fails afterwards, so
     * reinitialization keeps the original moment.
     */
    private final AtomicLong initializationTime = new AtomicLong();
    /**
     * Becomes true after the first error-free calculation that ran with a reporter attached; until
     * then only initial times are reported.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean initialResponsePublished = new AtomicBoolean(false);
    private volatile CalculationEntityStatusReporter calculationEntityStatusReporter;
    private volatile ComplexityType scriptComplexity = UNDEFINED;

    public ScriptCalculatorEntity(long id, String subscription, QDTicker ticker, QDHistory history,
        TickerDataClientProvider tickerDataClientProvider, ExpirationManager expirationManager,
        ChartQueryRequestManager chartQueryManager, ScriptCalculatorPerformanceMonitor performanceMonitor,
        DataProviders providers)
    {
        this.id = id;
        this.subscription = subscription;
        this.ticker = ticker;
        this.history = history;
        this.expirationManager = expirationManager;
        this.chartQueryManager = chartQueryManager;
        this.performanceMonitor = performanceMonitor;
        state = new CalculationEntityStateHolder(NEED_TO_BE_RESOLVED);
        tickerProvider = tickerDataClientProvider;
        this.providers = providers;
    }

    public boolean resolve(SubscriptionResolver resolver) {
        // Proceeds only when the entity is in NEED_TO_BE_RESOLVED; a repeated or late call returns
        // false and changes nothing.
        if (state.switchState(PROCESSING, NEED_TO_BE_RESOLVED)) {
            try {
                assert calculationRequest == null;
                calculationRequest = resolver.resolve(subscription);
                if (calculationRequest != null && log.debugEnabled()) {
                    log.debug(String.format(
                        "id=%d: subscription={%s} resolved as {%s}", id, subscription,
                        calculationRequest.getBody().getScriptBody()));
                }
                // A null request still advances the state, but false is returned so the caller can
                // tell that nothing was resolved.
                state.forceChange(PROCESSING, NEED_TO_BE_COMPILED);
                return calculationRequest != null;
            } catch (ScriptResolveException e) {
                log.warn("Resolve error for script [" + subscription + "]", e);
                // A resolve exception parks the entity in NON_CALCULATION_ERROR, which initialize
                // later treats as finished.
                state.forceChange(PROCESSING, NON_CALCULATION_ERROR);
                return false;
            }
        }
        return false;
    }

    public boolean compile(ThinkScriptCompiler compiler) {
        if (state.switchState(PROCESSING, NEED_TO_BE_COMPILED)) {
            assert calculationRequest != null; // was resolved
            assert calculationBundle == null; // don't have a bundle yet
            boolean done = false;
            try {
                Either<GenerationResult, CompilerException> result =
                    ScriptCalculatorEntityUtils.compile(calculationRequest, compiler);
                switch (result.getDirection()) {
                case RIGHT:
                    done = processCompileException(result.getRight());
                    break;
                case LEFT:
                    // Complexity is recorded before the generation result is examined, so it is
                    // known even when the script has compile errors.
                    scriptComplexity = result.getLeft().getScriptDefinition().getComplexity();
                    done = processGenerationResult(result.getLeft());
                    break;
                default:
                    throw new IllegalStateException("How is it possible?");
                }
            } finally {
                // doClose acts only on an existing bundle, and a bundle exists only after an
                // error-free generation, so this mainly covers exceptions thrown after the bundle
                // was built.
                if (!done) {
                    doClose();
                }
            }
            return done;
        } else {
            // A call made in any state other than NEED_TO_BE_COMPILED also closes the bundle.
            doClose();
            return false;
        }
    }

    public boolean initialize(SubscriptionResolver resolver) {
        // CALCULATED here covers the compile-error path, which skips initialization, so that
        // entity still reports success.
        if (state.isCurrentStateIn(CALCULATED, NON_CALCULATION_ERROR)) {
            return true;
        } else {
            if (state.switchState(PROCESSING, NEED_TO_BE_INITIALIZED)) {
                assert calculationBundle != null; // have a bundle
                assert calculationRequest != null; // was resolved
                boolean done = false;
                try {
                    // Passing true registers the entity with the performance monitor on this first
                    // initialization.
                    done = processScriptInitialization(true);
                } finally {
                    if (!done) {
                        doClose();
                    }
                }
                return done;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean calculate(CoreConfiguration configuration) {
        return calculate(configuration.getTimeout());
    }

    public boolean calculate(long timeout) {
        // The compile-error result is kept permanently; no bundle exists to calculate.
        if (hasCompileError) {
            assert result != null;
            return false;
        }
        // A calculation may start from data waiting, from calculation waiting, or as a rerun after
        // CALCULATED; any other state returns false.
        if (state.tryToSwitchState(CALCULATING, WAITING_FOR_DATA, WAITING_FOR_CALCULATION, CALCULATED)) {
            // Readers of currentResult see null while the calculation runs.
            result = null;
            long beforeStart = System.currentTimeMillis();
            CalculationEntityStatusReporter node = calculationEntityStatusReporter;

            try {
                //check we have an update since our state is too fluent
                if (calculationBundle.currentState() != ScriptState.WAITING_FOR_RECALCULATION) {
                    return false;
                }
                result = processBundleCalculation(timeout);
                long dataArrivalTime = this.dataArrivalTime.get();
                long afterRecalculation = System.currentTimeMillis();

                long incrementalTimeInQueue = -1;
                // Example: data arrived at 1000 and the calculation started at 1040, giving 40 ms
                // in the queue; it stays -1 if no arrival was recorded or the arrival is later
                // than the finish.
                if (dataArrivalTime > 0 && dataArrivalTime <= afterRecalculation) {
                    incrementalTimeInQueue = beforeStart - dataArrivalTime;
                }
                // initialized is read before the compareAndSet below, so the first successful
                // calculation reports only initial times and later ones report incremental times.
                if (node != null && initialized.get()) {
                    if (incrementalTimeInQueue >= 0) {
                        node.reportIncrementalTimeInQueue(getKey(), getId(), incrementalTimeInQueue);
                    }
                    long incrementalCalculationTime = afterRecalculation - beforeStart;
                    node.reportIncrementalCalculationTime(getKey(), getId(), incrementalCalculationTime);
                }

                if (node != null && !result.hasError() && initialized.compareAndSet(false, true)) {
                    // Both values are measured from the first initialization, not from the latest
                    // data arrival.
                    long initialTimeInQueue = beforeStart - initializationTime.get();
                    long initialCalculationTime = afterRecalculation - beforeStart;
                    node.reportInitialTimeInQueue(getKey(), getId(), initialTimeInQueue);
                    node.reportInitialCalculationTime(getKey(), getId(), initialCalculationTime);
                }

                // Clears the arrival marker so the listener records the next arrival afresh, and
                // keeps this one for response-time reporting.
                this.dataArrivalTime.set(0);
                previousDataArrivalTime.set(dataArrivalTime);

                return true;
            } catch (UnexpectedThinkScriptException e) {
                // Only an interruption caused by an accepted termination request is swallowed; any
                // other exception, including an interruption without such a request, propagates.
                if (!(e.getCause() instanceof ThinkScriptInterruptionException)) {
                    throw e;
                }
                if (state.currentState() == TERMINATED || state.currentState() == TERMINATION_REQUEST) {
                    return false;
                }
                throw e;
            } finally {
                // The finally block also runs after the early return above, so a skipped attempt
                // is still counted in the statistics and the state still moves on.
                int recalculationDuration = (int) (System.currentTimeMillis() - beforeStart);

                //statistics for script
                performAfterCalculationActivities(recalculationDuration);
                // unless the script is closed, mark it as CALCULATED (or TERMINATED if termination was requested)
                if (calculationBundle.currentState() != ScriptState.CLOSED &&
                     !state.switchState(transition(CALCULATED, CALCULATING),
                         transition(TERMINATED, TERMINATION_REQUEST))) {
                    log.info("Can't transfer entity to the correct state, "
                        + "there is no edge for the transfer: " + state.currentState());
                }
            }
        }
        return false;
    }

    @Override
    public void terminate(long calculationVersion) {
        // Example: the expiration was set up for version 5 but version 6 is now running, so the
        // request is ignored.
        boolean isTheCalculationWeWantedToInterrupt = this.calculationVersion.get() == calculationVersion;
        if (isTheCalculationWeWantedToInterrupt) {
            // Termination is accepted only while CALCULATING; the bundle interrupt then surfaces
            // in calculate as an interruption exception.
            boolean isSwitched = state.tryToSwitchState(TERMINATION_REQUEST, CALCULATING);
            if (isSwitched) {
                calculationBundle.interrupt();
            } else {
                log.info("Too late to terminate: " + state.currentState());
            }
        }
    }

    @Override
    public boolean isClosed() {
        return state.currentState() == CLOSED;
    }

    @Override
    public void reinitOnTermination() {
        if (state.currentState() == TERMINATED) {
            // Termination did not close the bundle or unregister the entity, so the entity is
            // reinitialized without adding it to the monitor again.
            if (state.switchState(PROCESSING, TERMINATED)) {
                if (!processScriptInitialization(false)) {
                    doClose();
                }
            }
        }
    }

    @Override
    public void close() {
        // Loops until the state reads CLOSED; only the thread whose compareAndSet succeeds runs
        // doClose, and if the state changes concurrently it is read again and retried.
        for (EntityState state = this.state.currentState(); state != CLOSED; state = this.state.currentState()) {
            if (this.state.compareAndSet(state, CLOSED)) {
                doClose();
            }
        }
    }

    @Override
    public void setCalculationEntityStatusReporter(CalculationEntityStatusReporter calculationEntityStatusReporter) {
        // Clears arrival times so that no arrival recorded before this reporter was attached is
        // reported to it.
        dataArrivalTime.set(0);
        previousDataArrivalTime.set(0);
        this.calculationEntityStatusReporter = calculationEntityStatusReporter;
    }

    private void performAfterCalculationActivities(int recalculationDuration) {
        calculationStatistics.rememberStatistics(recalculationDuration);
        performanceMonitor.reportCalculationAttemptStatistics(this, recalculationDuration);
        // Feeds getLastMinuteRecalculationCount.
        frequencyStats.touch();
    }

    @Override
    public int getLastMinuteRecalculationCount() {
        return frequencyStats.lastMinuteCount();
    }

    @Override
    public void reportResponseTimeIfNeeded() {
        // On the first call the flag is still false, so only the initial time since initialization
        // is reported; later calls report the time since the data that the latest calculation
        // consumed.
        if (initialResponsePublished.get()) {
            long previousDataArrivalTime = this.previousDataArrivalTime.get();
            if (previousDataArrivalTime > 0) {
                long incrementalResponseTime = System.currentTimeMillis() - previousDataArrivalTime;
                if (incrementalResponseTime >= 0) {
                    calculationEntityStatusReporter.reportIncrementalResponseTime(getKey(), getId(), incrementalResponseTime);
                }
            }
        }
        if (initialResponsePublished.compareAndSet(false, true)) {
            calculationEntityStatusReporter.reportInitialResponseTime(getKey(), getId(),
                System.currentTimeMillis() - initializationTime.get());
        }
    }

    private void doClose() {
        // Removing the entity from monitoring also logs its last aggregated timeframe; the bundle
        // is interrupted before it is closed.
        if (calculationBundle != null) {
            performanceMonitor.removeScriptFromMonitoring(this);
            calculationBundle.interrupt();
            calculationBundle.close();
        }
    }

    private CalculationResult processBundleCalculation(long timeout) {
        long version = calculationVersion.incrementAndGet();
        // A non-positive timeout uses the expiration manager's overload that takes no timeout.
        if (timeout > 0) {
            expirationManager.beginCalculation(this, version, timeout);
        } else {
            expirationManager.beginCalculation(this, version);
        }
        try {
            calculationBundle.calculate();
        } finally {
            // Runs in finally so the expiration tracking for this version ends even when calculate
            // throws.
            expirationManager.endCalculation(this, version);
        }
        // Script errors take precedence over any values the bundle produced.
        List<ThinkScriptArgumentException> errors = calculationBundle.getScriptErrors();
        if (!errors.isEmpty()) {
            return ScriptCalculatorEntityUtils.createErrorResult(errors, version);
        } else {
            return ScriptCalculatorEntityUtils.createValueResult(calculationBundle.calculationResults(), version);
        }
    }

    //processing compile result
    private boolean processCompileException(CompilerException exception) {
        log.warn("Failed to compile script " + id
            + " with key: [" + subscription + "] "
            + "text: [" + calculationRequest.getBody() + "]",
            exception
        );
        state.forceChange(PROCESSING, NON_CALCULATION_ERROR);
        return false;
    }

    /**
     * Compile errors do not fail the entity; it becomes CALCULATED with an error result and
     * returns false, and no bundle is built.
     */
    private boolean processGenerationResult(GenerationResult compiledCode) {
        boolean done = false;
        if (compiledCode.hasErrors()) {
            processCompileError(compiledCode, calculationVersion.get());
            state.forceChange(PROCESSING, CALCULATED);
        } else {
            processCorrectGenerationResult(compiledCode);
            state.forceChange(PROCESSING, NEED_TO_BE_INITIALIZED);
            done = true;
        }
        return done;
    }

    private void processCorrectGenerationResult(GenerationResult compiledCode) {
        if (compiledCode.hasErrors()) {
            throw new IllegalArgumentException("Only non error results are accepted");
        }
        calculationBundle = ScriptAndDataBundleBuilder.createQDBaseWithChartQueryBundle(
            new EntityTag(subscription), compiledCode, tickerProvider, ticker, history, providers, chartQueryManager
        );
    }

    private void processCompileError(GenerationResult compiledCode, long version) {
        result = ScriptCalculatorEntityUtils.getCompileError(compiledCode, version);
        hasCompileError = true;
        log.warn("Failed to compile script key: [" + subscription + "] "
            + "text: [" + calculationRequest.getBody() + "]. Errors list: " + compiledCode.getErrors());
    }

    private boolean processScriptInitialization(boolean addToPerformanceMonitor) {
        boolean done = false;
        // Without a symbol and period the bundle cannot be bound, so the entity ends in
        // NON_CALCULATION_ERROR.
        TimeMachineSubscription key = calculationRequest.getSymbolPeriod();
        if (key != null) {
            initializationTime.compareAndSet(0,System.currentTimeMillis());
            if (log.debugEnabled()) {
                log.debug("ScriptCalcEntity call reinit(" + key.getSymbol() + ", " + key.getPeriod() + ")");
            }
            calculationBundle.reinit(key.getSymbol(), key.getPeriod());
            // The listener keeps the earliest arrival: if the stored time is 0, or later than now,
            // it tries to set now and retries when another thread changed it; otherwise it leaves
            // the value alone. Example: stored 500, now 700, so 500 stays.
            calculationBundle.addListener(new BundleListenerAdapter() {
                @Override
                public void onAddData(CalculationBundleData data) {
                    long currentTime = System.currentTimeMillis();
                    for (; ; ) {
                        long time = dataArrivalTime.get();
                        if (!(time == 0 || time > currentTime)
                            || dataArrivalTime.compareAndSet(time, currentTime)) {
                            return;
                        }
                    }
                }
            });
            if (addToPerformanceMonitor) {
                performanceMonitor.addScriptForMonitoring(this);
            }
            state.forceChange(PROCESSING, WAITING_FOR_DATA);
            done = true;
        } else {
            state.forceChange(PROCESSING, NON_CALCULATION_ERROR);
        }
        return done;
    }

    @Override
    public CalculationResult currentResult() {
        return result;
    }

    @Override
    public EntityState currentState() {
        EntityState state = this.state.currentState();
        switch (state) {
        case WAITING_FOR_DATA:
        case CALCULATED:
            //adjust based on a bundle state
            //Since we are not in sync with bundle state we can sometimes
            //get wrong state
            if (!hasCompileError
                && calculationBundle.currentState() == ScriptState.WAITING_FOR_RECALCULATION) {
                return WAITING_FOR_CALCULATION;
            }
        default:
            return state;
        }
    }

    @Override
    public ComplexityType getComplexity() {
        return scriptComplexity;
    }

    @Override
    public String getScript() {
        // Placeholder before resolution, so toString and monitor logging work on an unresolved
        // entity.
        return calculationRequest != null ? calculationRequest.getBody().getScriptBody() : "<unknown>";
    }

    public String getSymbol() {
        return calculationRequest != null ? calculationRequest.getSymbolPeriod().getSymbol().toString() : "<unknown>";
    }

    public String getPeriod() {
        return calculationRequest != null ? calculationRequest.getSymbolPeriod().getPeriod().getName() : "<unknown>";
    }

    @Override
    public CalculationEntityStatistics getCalculationStatistics() {
        return calculationStatistics;
    }

    @Override
    public DataSnapshot createSnapshot() {
        CalculationBundle bundle = calculationBundle;
        // Returns null once the entity is closed, or before compile has built a bundle.
        if (state.isCurrentStateIn(CLOSED) || bundle == null) {
            return null;
        } else {
            return bundle.createScriptSnapshot();
        }
    }

    @Override
    public long totalTimeInRecalculation() {
        return calculationStatistics.getTotalTime();
    }

    @Override
    public long recalculationAttempts() {
        return calculationStatistics.getRecalculations();
    }

    @Override
    public String getKey() {
        return subscription;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ScriptCalculatorEntity{" +
            "id=" + id +
            ", symbol=" + getSymbol() +
            ", period=" + getPeriod() +
            ", complexity=" + getComplexity() +
            '}';
    }
}
