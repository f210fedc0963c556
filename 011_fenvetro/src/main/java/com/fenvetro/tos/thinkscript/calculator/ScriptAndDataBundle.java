/*
 * Holds one compiled thinkScript study together with the time-machine repository it reads from,
 * and routes market, ticker, volatility, option, tick-size, market-maker-move and fundamentals
 * updates into it while a ScriptStateHolder tracks whether the study needs data, subscriptions or
 * recalculation. The constructor wires data proxies and their listeners into a CoreDelegate and a
 * OneScriptCalculator, then compiles the script against that calculator. reinit sets
 * mainSubscription and dataContext, which the option listener, availability checks and
 * createScriptSnapshot then depend on. Every state-changing operation runs under scriptLock, and
 * each ends by shrinking subscriptions and rechecking whether all subscribed data has arrived.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.TSDataContext;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ChartLabel;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.DVDataListener;
import com.fenvetro.tos.thinkscript.data.DataProviders;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.MarketMakerMoveListener;
import com.fenvetro.tos.thinkscript.data.PlainDoubleValue;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.SeriesVolatilityProxy;
import com.fenvetro.tos.thinkscript.data.TickSizeDataListener;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.datetime.DefaultRanges;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.options.OptionDataListener;
import com.fenvetro.tos.thinkscript.options.OptionDataProvider;
import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.qd.MarketCentral;
import com.fenvetro.tos.thinkscript.qd.SimpleTradeHistorySubscriptionBuilder;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.DataRepositoryUtils;
import com.fenvetro.tos.thinkscript.runtime.ScriptCalculatorThinkScriptGui;
import com.fenvetro.tos.thinkscript.runtime.SubscriptionListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;
import com.fenvetro.tos.thinkscript.runtime.Timeline;
import com.fenvetro.tos.thinkscript.runtime.data.DataUpdateListenerAdapter;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataRepositorySnapshotImpl;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptAndDataBundleSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptAndDataSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptAndDataSnapshotImpl;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptResultSnapshotImpl;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.util.ListenersUtils;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ScriptAndDataBundle implements CalculationBundle {
    /**
     * Sentinel stored in manualBeginDate until setupBeginDate is called. Because it is
     * Long.MIN_VALUE, the first real begin date always differs from it, and createScriptSnapshot
     * reports it as a null date.
     */
    private static final long MANUAL_BEGIN_DATE_NOT_SET = Long.MIN_VALUE;
    /**
     * Range-independent scripts treat any period at or above this 8-hour threshold as daily or
     * longer when choosing how much history to request.
     */
    private static final CandlePeriod DAILY_AGGREGATION_THRESHOLD = CandlePeriod.valueOf(8, CandleType.HOUR);
    /**
     * For daily-or-longer periods, reinit goes back this many times period.getValue() from the
     * current time.
     */
    private static final long DAILY_AGGREGATION_BARS_TO_LOAD = 5;

    private final EntityTag key;
    private final ThinkScriptCalculator calculator;
    private final ScriptPublicApi script;

    private final TimeMachineRepository<TimeMachine> scriptDataRepository;
    /**
     * Shared with the time-machine listener and the subscription listener created in the
     * constructor, so data and subscription events from the repository move the same state.
     */
    private final ScriptStateHolder state = new ScriptStateHolder();
    /**
     * Guards the script, dataContext, mainSubscription and the state transitions. getScriptErrors
     * locks on the script object instead.
     */
    private final Object scriptLock = new Object();

    private final MarketCentral<TimeMachine> central;
    @Nullable
    private final ScriptCalculatorThinkScriptGui gui;
    private final OptionDataProvider optionDataProvider;
    private final StockFundamentalsAgent stockFundamentalsAgent;
    private TSDataContext dataContext;
    private final CoreDelegate localCore;
    private final AtomicLong manualBeginDate = new AtomicLong(MANUAL_BEGIN_DATE_NOT_SET);
    /**
     * Null until the first reinit, and replaced on every reinit. The option listener throws if it
     * fires while this is still null.
     */
    private TimeMachineSubscription mainSubscription;
    /**
     * Does nothing with updates. It only keeps the main subscription registered in the repository,
     * so this same instance must be passed to unsubscribe.
     */
    private final TimeMachineUpdateListener<TimeMachine> fakeMainDataListener = mi_data -> {
    };

    private final TickerDataProxy tickerDataProxy;
    private final OptionDataProxy optionDataProxy;

    /**
     * Counts calculate calls since the last reinit. createScriptSnapshot reports it.
     */
    private final AtomicLong calculationAttempts = new AtomicLong(0);
    /**
     * Counts incoming data updates, including fundamentals changes, since the last reinit.
     * createScriptSnapshot reports it.
     */
    private final AtomicLong dataUpdateAttempts = new AtomicLong(0);

    /**
     * Each public operation notifies these listeners before doing its own work.
     */
    private final ListenersUtils<BundleListener> listeners = new ListenersUtils<>();


    public ScriptAndDataBundle(EntityTag key, GenerationResult generationResult, ScriptCoreApi core, ThinkScriptGui gui,
                               StockFundamentalsAgent stockFundamentalsAgent,
                               TickerDataClientProvider tickerDataClientProvider,
                               ExternalSubscriber externalSubscriber, CalculationBundleDataSink dataSink,
                               DataProviders providers) {
        this.key = key;
        this.optionDataProvider = providers.getOptionDataProvider();
        this.stockFundamentalsAgent = stockFundamentalsAgent;
        // Only a ScriptCalculatorThinkScriptGui can supply chart labels. Any other gui is kept out
        // of this field, so calculationResults emits no label rows, although the raw gui still
        // goes to the compiled script.
        this.gui = gui instanceof ScriptCalculatorThinkScriptGui ? (ScriptCalculatorThinkScriptGui) gui : null;

        scriptDataRepository = new TimeMachineRepository<>();
        // Every time machine in the repository, including ones created later, reports data changes
        // to the shared state, which triggers an availability recheck.
        DataRepositoryUtils.addListenerForAllTimeMachines(scriptDataRepository, new StateObserverTimeMachineUpdateListener(state));
        BaseStrategyRegistry baseScriptRepository = new BaseStrategyRegistry();

        // Option parameters are applied only when they belong to the current main symbol. They are
        // wrapped into bundle data keyed by the main subscription and pushed through addData.
        OptionDataListener optionListener = (symbol, data) -> {
            synchronized (scriptLock) {
                if (mainSubscription == null) {
                    throw new NullPointerException("mainSubscription");
                }
                if (mainSubscription.getSymbol().equals(symbol)) {
                    var d = CalculationBundleDataBuilder.
                            createBuilderFor(mainSubscription)
                            .withOptionParameters(data)
                            .build();
                    addData(d);
                }
            }
        };

        // DV values are keyed by whatever main subscription is current when the callback fires,
        // then applied through addData.
        DVDataListener mainDvListener = (symbol, value) -> {
            var d = CalculationBundleDataBuilder.
                    createBuilderFor(mainSubscription)
                    .withDV(symbol, value)
                    .build();
            addData(d);
        };
        optionDataProxy = new OptionDataProxy(providers.getOptionDataProvider(), optionListener, providers.getDvDataProvider(), mainDvListener);

        TickSizeDataListener tickSizeDataListener = (symbol, data) -> {
            //ticksize data is keyed by the daily subscription
            var subscriptionKey = new TimeMachineSubscription(symbol, ChartAggregationPeriod.DAY);
            // addData looks up a daily time machine for this key. If none exists, no bars are
            // added, but the tick-size data still reaches the core.
            var d = CalculationBundleDataBuilder.createBuilderFor(subscriptionKey).withTickSizeData(data).build();
            addData(d);
        };
        TickSizeDataProxy tickSizeDataProxy = new TickSizeDataProxy(providers.getTickSizeDataProvider(), tickSizeDataListener);

        MarketMakerMoveListener mmmListener = (symbol, mmm) -> {
            //MMM data is keyed by the daily subscription
            var subscriptionKey = new TimeMachineSubscription(symbol, ChartAggregationPeriod.DAY);
            // The raw MMM number is wrapped in a PlainDoubleValue so it travels in the same
            // bundle-data form as other per-symbol values.
            var d = CalculationBundleDataBuilder.createBuilderFor(subscriptionKey).withMarketMakerMove(new PlainDoubleValue(mmm)).build();
            addData(d);
        };
        MMMDataProxy mmmDataProxy = new MMMDataProxy(providers.getMarketMakerMoveProvider(), mmmListener);

        SeriesVolatilityProxy seriesVolatilityProxy = new SeriesVolatilityProxy(providers.getSeriesVolatilityProvider());

        // Secondary aggregation is enabled only when both the core and the compiled script allow
        // it.
        boolean isSecondaryAggregationAllowed = core.isSecondaryAggregationAllowed() && generationResult.isSecondaryAggregationAllowed();
        localCore = new CoreDelegate(core, baseScriptRepository, scriptDataRepository, optionDataProxy, tickSizeDataProxy,
                isSecondaryAggregationAllowed, mmmDataProxy, seriesVolatilityProxy, stockFundamentalsAgent);

        // The calculator must exist before the script is compiled against it, and the script is
        // then registered so that calculateAll and reinitAll include it.
        calculator = new OneScriptCalculator(localCore, baseScriptRepository);
        script = CompileUtils.newScriptInstance(generationResult, calculator, gui);
        calculator.registerStudy(script);

        tickerDataProxy = new TickerDataProxy(dataSink, tickerDataClientProvider);
        // The market central creates time machines on demand and forwards subscriptions. It
        // receives the ticker proxy, so new time machines read ticker data through the proxy.
        central = createMarketCentral(tickerDataProxy, externalSubscriber, scriptDataRepository);

        // Lets the state learn when the repository gains deeper subscriptions or loses them.
        scriptDataRepository.addSubscriptionListener(new SubscriptionChangeListener(state, scriptDataRepository));

        // A fundamentals change counts as a data update and forces a full reset, because the
        // script cannot update those values incrementally.
        stockFundamentalsAgent.setDataChangeCallback(() -> {
            synchronized (scriptLock) {
                dataUpdateAttempts.incrementAndGet();
                state.dataUpdateArrived();
                script.resetCompletely();
                state.fullDataUpdate();
            }
        });
    }

    public ThinkScriptCalculator getCalculatorForUnitTest() {
        return calculator;
    }

    @Override
    public EntityTag key() {
        return key;
    }

    @Override
    public ScriptPublicApi script() {
        return script;
    }

    @Override
    public ScriptState currentState() {
        return state.currentState();
    }

    @Override
    public void reinit(CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        synchronized (scriptLock) {
            // Listeners see the new symbol and period before any state is reset.
            listeners.forEach(listener -> listener.onInitialization(symbol, period));

            calculationAttempts.set(0);
            dataUpdateAttempts.set(0);
            manualBeginDate.set(MANUAL_BEGIN_DATE_NOT_SET);
            final VersionFamily primaryFamily = new VersionFamily();
            final ChartRange chartRange;
            final long beginDate;
            // Range-independent scripts get no chart range, only a begin date counted back from
            // now. For example, a one-hour period is below the 8-hour threshold, so the begin date
            // is now minus 604800000 ms, which is one week. A daily period instead goes back 5
            // times period.getValue().
            if (script.getScriptProperties().isRangeIndependent()) {
                chartRange = ChartRange.NULL;
                final boolean isGreaterThanDaily = CandlePeriodUtil.compareAcrossTypes(period.getPeriod(), DAILY_AGGREGATION_THRESHOLD) >= 0;
                // one week in milliseconds for intraday periods
                final long offset = isGreaterThanDaily ? DAILY_AGGREGATION_BARS_TO_LOAD * period.getValue() : 604800000L;
                beginDate = System.currentTimeMillis() - offset;
            } else {
                // Otherwise the default range for the period fixes both the range and its begin
                // date.
                chartRange = DefaultRanges.getDefaultRange(period);
                beginDate = chartRange.getBeginDate(System.currentTimeMillis());
            }
            // Placeholder primary data for the new context. Real bars arrive later through the
            // subscriptions.
            TimeMachine emptyTM = createEmptyTimeMachine(symbol, period, primaryFamily, chartRange);
            dataContext = new TSDataContext(period, beginDate, symbol.getBaseSymbol(), emptyTM, primaryFamily);

            // Core properties are migrated before reinitAll, using the negated maximum future
            // depth as the right expansion and asking the option provider whether the symbol is
            // optionable.
            localCore.migrateProperties(period, symbol.getBaseSymbol(), localCore.getSimplePriceType(), localCore.isTradingHoursOnly(),
                    symbol.getBaseComposite(), symbol, -script.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.FUTURE),
                    optionDataProvider.isOptionable(symbol));

            TimeMachineSubscription primarySubscription = new TimeMachineSubscription(symbol, period);

            // Both proxies are pointed at the new primary subscription, so later ticker and option
            // updates are matched against it.
            tickerDataProxy.init(primarySubscription);

            optionDataProxy.init(primarySubscription);

            // Existing subscriptions are kept, but their data is replaced with empty time machines
            // in the new version family and range.
            clearRepository(primaryFamily, chartRange);

            // Resubscribing and reinitializing the calculator are wrapped in state transitions, so
            // repository events that happen meanwhile are attributed to reinitialization.
            state.beforeReinitialization();
            central.forceAllSubscriptionsToResubscribe();
            calculator.reinitAll();
            state.afterReinitialization();
            // reinitAll can change the script's future depth. In that case the core is migrated
            // again with the new right expansion, keeping the optionable flag from the first
            // migration.
            final int futureOffset = -script.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.FUTURE);
            if (localCore.getRightExpansion() != futureOffset) {
                localCore.migrateProperties(period, symbol.getBaseSymbol(), localCore.getSimplePriceType(),
                        localCore.isTradingHoursOnly(),
                        symbol.getBaseComposite(),
                        symbol, futureOffset,
                        localCore.isOptionable());
            }
            // The old main subscription is released before the new one, which carries the script's
            // desirable bar count, is registered.
            if (mainSubscription != null) {
                scriptDataRepository.unsubscribe(mainSubscription, fakeMainDataListener);
            }
            mainSubscription = new TimeMachineSubscription(symbol, period, script.getIPastOffsetLogic().getDesirableBarCount());
            scriptDataRepository.subscribe(mainSubscription, fakeMainDataListener);

            // Subscriptions not requested by the reinitialized script are dropped. The
            // availability check then moves the state to ready or waiting.
            state.beforeShrinkingSubscription();
            central.shrinkSubscription(dataContext);
            state.afterShrinkingSubscriptions();
            checkDataAvailability();
            // After reinit, no ticker listeners are expected to be registered on the proxy.
            assert tickerDataProxy.amountOfListeners() == 0;
        }
    }

    private static TimeMachine createEmptyTimeMachine(CompositeCandleSymbol symbol, ChartAggregationPeriod period,
                                                      VersionFamily primaryFamily, ChartRange chartRange) {
        return new TimeMachine(new Data(symbol.getBaseSymbol(), period, primaryFamily), chartRange);
    }

    @Override
    public void calculate() {
        synchronized (scriptLock) {
            listeners.forEach(BundleListener::onCalculate);

            // Counted even if the calculation throws.
            calculationAttempts.incrementAndGet();
            state.beforeCalculation();
            // A script argument error is rethrown as an unchecked IllegalStateException, so
            // calculate declares no checked exception.
            try {
                calculator.calculateAll();
            } catch (ThinkScriptArgumentException e) {
                throw new IllegalStateException("unexpected", e);
            }
            state.afterCalculation();
            // A calculation can request new series. Only in that case are subscriptions shrunk and
            // data availability checked again.
            if (state.currentState() == ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED) {
                state.beforeShrinkingSubscription();
                central.shrinkSubscription(dataContext);
                state.afterShrinkingSubscriptions();
                checkDataAvailability();
            }
        }
    }

    @Override
    public void interrupt() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setupBeginDate(long beginDate) {
        synchronized (scriptLock) {
            listeners.forEach(listener -> listener.onSetupBeginDate(beginDate));

            // Repeating the same begin date returns early, but listeners have already been
            // notified.
            final long currentManualBeginDate = manualBeginDate.get();
            if (currentManualBeginDate == beginDate) {
                return;
            }
            manualBeginDate.set(beginDate);
            // Only the begin date changes; the period, symbol, primary data and version family are
            // carried over.
            dataContext = new TSDataContext(dataContext.getAggregationPeriod(), beginDate, dataContext.getSymbolName(),
                    dataContext.getMiData(), dataContext.getPrimaryMiDataGroupVersion());

            state.beforeShrinkingSubscription();
            // All subscriptions are forced to resubscribe before shrinking, so history is
            // requested again from the new begin date.
            central.forceAllSubscriptionsToResubscribe();
            central.shrinkSubscription(dataContext);
            state.afterShrinkingSubscriptions();
            checkDataAvailability();
        }

    }

    /**
     * Adds new data to the script (it may be data for the primary or a secondary series)
     */
    @Override
    public void addData(CalculationBundleData data) {
        synchronized (scriptLock) {
            listeners.forEach(listener -> listener.onAddData(data));

            dataUpdateAttempts.incrementAndGet();
            state.dataUpdateArrived();

            // Bars and corporate actions are applied only if a time machine exists for the data's
            // key. Otherwise they are dropped, while the ticker, DV, option, tick-size and MMM
            // parts below are still processed.
            TimeMachine timeMachine = scriptDataRepository.getTimeMachine(data.getKey());
            if (timeMachine != null) {
                timeMachine.addRecords(data.getMarketData());
                timeMachine.addCorpActions(data.getCorpActionsHolder());
            }

            // Ticker data is always forwarded, keyed by the symbol of the data's key.
            tickerDataProxy.informAllListenersAboutUpdate(data.getKey().getSymbol(), data.getTickerData());

            // Each of the four non-incremental parts (DV, option parameters, tick size, MMM)
            // updates the core and fully resets the script. A data object carrying several of them
            // resets it once per part.
            var dd = data.getDvDataMap();
            if (!dd.isEmpty()) {
                localCore.updateDvData(dd);
                script.resetCompletely();
                state.fullDataUpdate();
            }
            if (data.getOptionParameters() != null) {
                localCore.updateOptionParameters(data.getOptionParameters());
                script.resetCompletely();
                state.fullDataUpdate();
            }
            if (!data.getTickSizeData().isEmpty()) {
                localCore.updateTickSizeData(data.getKey().getSymbol(), data.getTickSizeData());
                script.resetCompletely();
                state.fullDataUpdate();
            }
            if (!data.getMmmData().isEmpty()) {
                localCore.updateMMM(data.getKey().getSymbol(), data.getMmmData());
                script.resetCompletely();
                state.fullDataUpdate();
            }
        }
    }

    @Override
    public List<ThinkScriptArgumentException> getScriptErrors() {
        // Locks on the script object rather than scriptLock and returns at most one error, the
        // script's current runtime error.
        synchronized (script) {
            ThinkScriptArgumentException error = script.getRuntimeError();
            if (error != null) {
                return Collections.singletonList(error);
            }
            return Collections.emptyList();
        }
    }

    @Override
    public List<CalculationResult> calculationResults() throws ThinkScriptArgumentException {
        synchronized (scriptLock) {
            // A closed bundle reports no results instead of reading the closed script.
            if (state.currentState() == ScriptState.CLOSED) {
                return Collections.emptyList();
            }

            List<? extends IBasePlot> plots = script.providePlots();

            List<CalculationResult> result = new ArrayList<>(plots.size());
            // All results, both labels and plots, are reported at the last real bar index.
            int lastIndex = script.getScriptDataAccessApi().getLastRealIndex();
            if (script.takeLastCalculatedIndex() < lastIndex) {
            }

            // Label rows come first. Each non-null label yields a row with an empty name and a NaN
            // value, and a DEFAULT label color is shown as DEFAULT_FOREGROUND.
            if (gui != null) {
                Collection<ChartLabelHelper> labels = gui.getChartLabels();
                for (ChartLabelHelper label : labels) {
                    ChartLabel l = label.getLabel();
                    if (l != null) {
                        CustomColor backgroundColor = script.getBackgroundColor();
                        CustomColor foregroundColor = l.getColor() == CustomColor.DEFAULT ? CustomColor.DEFAULT_FOREGROUND : l.getColor();
                        String text = l.getText();
                        result.add(new CalculationResult("", lastIndex, Double.NaN, backgroundColor, foregroundColor, text));
                    }
                }
            }

            // One row per plot follows, using the plot's value and color at the last index. Text
            // is an empty string when the script calls AddLabel and null otherwise.
            for (IBasePlot plot : plots) {
                CustomColor backgroundColor = script.getBackgroundColor();
                CustomColor foregroundColor = plot.takeValueColor(lastIndex, 0);
                String text = ChartLabelHelper.hasAddLabelCall(script) ? "" : null;
                result.add(new CalculationResult(plot.getName(), lastIndex, plot.takeValue(lastIndex), backgroundColor, foregroundColor, text));
            }

            return result;
        }
    }

    @Override
    public void close() {
        synchronized (scriptLock) {
            listeners.forEach(BundleListener::onClose);

            // Releases the main subscription that reinit registered, if any.
            if (mainSubscription != null) {
                scriptDataRepository.unsubscribe(mainSubscription, fakeMainDataListener);
            }

            // Shuts down the script, the market central, the option proxy and the fundamentals
            // agent, in that order, while still holding the lock.
            script.onClose();
            central.close();
            optionDataProxy.close();
            stockFundamentalsAgent.reset();
        }
        // Listeners are cleared after onClose has been delivered, outside the lock.
        listeners.clear();
    }

    @Override
    public DataSnapshot createScriptSnapshot() {
        ScriptAndDataBundleSnapshot snapshot;
        synchronized (scriptLock) {
            String primarySymbol = dataContext.getChartSymbol().toString();
            ChartAggregationPeriod primaryPeriod = dataContext.getAggregationPeriod();
            ChartRange range = dataContext.getDateRange();

            // The snapshot captures the script results and a copy of the repository data for the
            // primary symbol, period and range.
            ScriptAndDataSnapshot scriptAndDataSnapshot = new ScriptAndDataSnapshotImpl(ScriptResultSnapshotImpl.create(script),
                    DataRepositorySnapshotImpl.makeSnapshot(primarySymbol, 0.09, primaryPeriod,
                            range, scriptDataRepository));
            String scriptBody = script.takeGenerationResult().getScriptDefinition().getBody();
            long manualBeginDate = this.manualBeginDate.get();
            // The sentinel becomes a null date, so the snapshot only shows a begin date that was
            // set explicitly.
            Date mBeginDate = manualBeginDate != MANUAL_BEGIN_DATE_NOT_SET ? new Date(manualBeginDate) : null;
            // Uses mainSubscription and dataContext, so a snapshot can only be taken after reinit.
            // The counters are narrowed to int.
            snapshot = new ScriptAndDataBundleSnapshot(mainSubscription.getSymbol(), mainSubscription.getPeriod(), scriptAndDataSnapshot,
                    calculationAttempts.intValue(), dataUpdateAttempts.intValue(), mBeginDate, scriptBody);
        }
        return snapshot;
    }

    @Override
    public void addListener(BundleListener listener) {
        // Listener registration does not take scriptLock. It relies on ListenersUtils for
        // concurrent access.
        listeners.add(listener);
    }

    @Override
    public void removeListener(BundleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyListeners(Consumer<BundleListener> action) {
        // Runs a caller-supplied action on every registered listener, for events the bundle does
        // not raise itself.
        listeners.forEach(action);
    }

    //replaces every time machine in the data repository with an empty one
    private void clearRepository(final VersionFamily primaryFamily, final ChartRange chartRange) {
        // The subscriptions are copied first, so the loop does not iterate the set that
        // updateTimeMachinesSet then changes.
        Set<TimeMachineSubscription> prevTimeMachines = new HashSet<>(scriptDataRepository.getSubscriptionsWithTimeMachines());
        Map<TimeMachineSubscription, TimeMachine> allData = new HashMap<>(prevTimeMachines.size());
        for (TimeMachineSubscription timeMachine : prevTimeMachines) {
            TimeMachine empty = createEmptyTimeMachine(timeMachine.getSymbol(), timeMachine.getPeriod(),
                    primaryFamily, chartRange);
            allData.put(timeMachine, empty);
        }
        scriptDataRepository.updateTimeMachinesSet(allData);
    }

    /**
     * Always moves the state to one of its two outcomes, so each caller ends with a definite ready
     * or waiting state.
     */
    private void checkDataAvailability() {
        if (hasAllDataForCalculation()) {
            state.scriptHasAllDataForCalculation();
        } else {
            state.scriptHasNotEnoughDataForCalculation();
        }
    }

    /**
     * Returns true when there are no subscriptions. Otherwise every subscription must have a time
     * machine with at least its historical offset of bars, must not be empty, and must have a
     * fully loaded snapshot from the main subscription's since-time for the current begin date.
     * Any single failure gives false.
     */
    private boolean hasAllDataForCalculation() {
        boolean allDataArrived = true;
        Set<TimeMachineSubscription> subscriptions = scriptDataRepository.getAllSubscriptions();
        for (TimeMachineSubscription subscription : subscriptions) {
            TimeMachine machine = scriptDataRepository.getTimeMachine(subscription);
            if (machine == null || machine.getHistoricalBarsCount() < subscription.getHistoricalOffset() ||
                    machine.getSize() == 0 || !machine.isQdSnapshotFullyLoaded(mainSubscription.getSinceTime(dataContext.getBeginDate()))) {
                allDataArrived = false;
            }
        }
        return allDataArrived;
    }

    /**
     * Each subscription the central needs gets a new time machine with its own version family, the
     * context's date range and the ticker data provider passed in, which is the bundle's ticker
     * proxy.
     */
    private static MarketCentral<TimeMachine> createMarketCentral(TickerDataClientProvider tickerDataClientProvider,
                                                                  ExternalSubscriber externalSubscriber,
                                                                  TimeMachineRepository<TimeMachine> dataRepository) {
        // The anonymous ExternalSubscriber passes all three calls straight through to the given
        // subscriber.
        return new MarketCentral<>(
                (subscription, dataContext1) -> {
                    String symbol = subscription.getBaseSymbol();
                    ChartAggregationPeriod period = subscription.getAggregationPeriod();
                    return new TimeMachine(new Data(symbol, period, new VersionFamily()),
                            dataContext1.getDateRange(), tickerDataClientProvider);
                },
                dataRepository,
                new SimpleTradeHistorySubscriptionBuilder(), new ExternalSubscriber() {
                    @Override
                    public void addToExternalSubscription(ISubscription subscription) {
                        externalSubscriber.addToExternalSubscription(subscription);
                    }

                    @Override
                    public void removeFromExternalSubscription(ISubscription subscription) {
                        externalSubscriber.removeFromExternalSubscription(subscription);
                    }

                    @Override
                    public void close() {
                        externalSubscriber.close();
                    }
                });

    }

    /**
     * Reports time machine data changes to the script state and rechecks data availability
     */
    private class StateObserverTimeMachineUpdateListener extends DataUpdateListenerAdapter {

        /**
         * The state holder shared with the bundle, which these callbacks move forward.
         */
        private final ScriptStateHolder scriptState;

        public StateObserverTimeMachineUpdateListener(ScriptStateHolder scriptState) {
            this.scriptState = scriptState;
        }

        @Override
        public void onDataSourceChange(Timeline newSource) {
            scriptState.dataSourceChanged();
        }

        @Override
        public void onFullDataChange(Timeline source) {
            // A full reload needs a full recalculation, and it can complete the data needed, so
            // availability is rechecked.
            scriptState.fullDataUpdate();
            checkDataAvailability();
        }

        @Override
        public void onDataChanged(Timeline source, int new_changed_from) {
            // Partial, incremental and corporate-action changes all mark the data as changed and
            // then recheck availability.
            scriptState.dataChanged();
            checkDataAvailability();
        }

        @Override
        public void onIncrementalChange(Timeline source) {
            scriptState.dataChanged();
            checkDataAvailability();
        }

        @Override
        public void onCorpActionsChange(Timeline source) {
            scriptState.dataChanged();
            checkDataAvailability();
        }
    }

    /**
     * Remembers the deepest historical offset seen per subscription, so the state is told only
     * when the repository needs more history or less.
     */
    private static class SubscriptionChangeListener implements SubscriptionListener {

        private final ScriptStateHolder scriptState;

        private final Map<TimeMachineSubscription, Integer> subscriptionDepth = new HashMap<>();

        private final TimeMachineRepository<TimeMachine> dataRepository;

        public SubscriptionChangeListener(ScriptStateHolder scriptState, TimeMachineRepository<TimeMachine> dataRepository) {
            this.scriptState = scriptState;
            this.dataRepository = dataRepository;
        }

        @Override
        public void onSubscription(TimeMachineSubscription subscription) {
            // A new subscription, or one asking for more history than recorded, updates the record
            // and flags a subscription request. For example, with a recorded depth of 100, an
            // offset of 150 stores 150 and flags a request, while an offset of 80 changes nothing.
            Integer knownDepth = subscriptionDepth.get(subscription);
            if (knownDepth == null || knownDepth < subscription.getHistoricalOffset()) {
                subscriptionDepth.put(subscription, subscription.getHistoricalOffset());
                scriptState.subscriptionRequested();
            }
        }

        @Override
        public void onUnSubscription(TimeMachineSubscription subscription) {
            // An unknown subscription counts as depth 0.
            Integer tmp = subscriptionDepth.get(subscription);
            int knownDepth = tmp != null ? tmp : 0;
            boolean isLastSubscription = !dataRepository.getAllSubscriptions().contains(subscription);
            int currentMaximum = dataRepository.calculateMaximumHistoricalOffset(subscription);
            // An unsubscription is flagged when no matching subscription remains, or when the
            // remaining maximum offset fell below the recorded depth. For example, a recorded
            // depth of 150 with a remaining maximum of 100 flags it and stores 100, while a last
            // subscription removes the entry.
            if (isLastSubscription || currentMaximum < knownDepth) {
                scriptState.unsubscriptionRequested();
                if (isLastSubscription) {
                    subscriptionDepth.remove(subscription);
                } else {
                    subscriptionDepth.put(subscription, currentMaximum);
                }
            }
        }
    }

}
