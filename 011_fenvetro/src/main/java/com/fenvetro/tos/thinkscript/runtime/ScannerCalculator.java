/*
 * Evaluates one compiled thinkScript study against one symbol at a time for a scanner, and returns
 * the value of its single plot at the last real bar. The createCalculator factory builds the
 * calculator, wires a repository of time machines, compiles the study and rejects it when it is
 * too complex; getValueOrException is then called once per symbol. Each call moves the primary
 * time machine to the new symbol and loads a trimmed tail of bars from the MIRecordSource. The
 * data-change events that loading fires drive the listener that recalculates the study. The
 * compositeCandleSymbol, primaryKey, optionable and valueState fields are shared by that
 * per-symbol call, the listener and the ScannerCoreApi view the script reads, and they are
 * overwritten on each call.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.MIRecordSource;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.SlowestScriptStatistics;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;
import com.fenvetro.tos.thinkscript.TSResult;
import com.fenvetro.tos.thinkscript.ThinkScriptStudyHelper;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.BaseCoreApi;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.DataInfo;
import com.fenvetro.tos.thinkscript.data.DataStatus;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.MarketMakerMoveSynchronousProvider;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.SeriesVolatilityProvider;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.datetime.DefaultRanges;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.util.List;
import java.util.NavigableSet;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Instances come only from createCalculator, because the constructor is private.
 */
public class ScannerCalculator implements IThinkScriptCalculator {

    private static final Logging log = Logging.getLogging(ScannerCalculator.class);

    /**
     * Supplies bar storage, optionability and corporate actions per symbol; the constructor
     * rejects a null value.
     */
    private final MIRecordSource source;
    private final MarketMakerMoveSynchronousProvider mmmProvider;
    private final SeriesVolatilityProvider seriesVolatilityProvider;
    private final StockFundamentalsAgent stockFundamentalsAgent;

    /**
     * Null until initStudy compiles the precompiled body; doGetResult and getDesirableBarCount
     * throw IllegalStateException while it is null.
     */
    private ScriptPublicApi study;
    private ThinkScriptGui thinkScriptGui;
    private final String scriptBody;
    /**
     * initStudy throws the first error of this body instead of instantiating it when it has
     * errors.
     */
    private final GenerationResult precompiledBody;

    // mutable: replaced for each requested symbol
    private CompositeCandleSymbol compositeCandleSymbol;
    // combination of compositeCandleSymbol, aggregation, etc.
    private TimeMachineSubscription primaryKey;

    private final ScriptCoreApi core;
    private final DataInfo dataInfo;
    private final ScriptDataAccessApi sdaa;
    private final ThinkScriptCalculator calculator;
    /**
     * Holds the primary time machine under primaryKey and any secondary machines added by the
     * subscription listener installed in createCalculator.
     */
    private final TimeMachineRepository<TimeMachine> repository;
    @NotNull
    private final TSLanguageStrategy languageStrategy;
    private final ChartAggregationPeriod aggregationPeriod;

    /**
     * Subtracted from a FundamentalType ordinal to index corporateActions, so SPLIT maps to slot
     * 0.
     */
    private static final FundamentalType BASE_CORP_TYPE = FundamentalType.SPLIT;

    /**
     * Total nanoseconds spent in recalculate over all calls; together with recalculationsCounts it
     * gives the average that is reported.
     */
    private long ownTime;
    private int recalculationsCounts;

    /**
     * Rebuilt from the current primary time machine on each initializeDataLogic call and read
     * through getCorporateActions.
     */
    private ICorpActionHolder[] corporateActions;
    private boolean optionable;
    /**
     * Set once by initStudy and handed to the script through ScannerCoreApi.getRightExpansion.
     */
    private int rightExpansionSize;

    /**
     * Written by the listener callbacks and by recalculate; volatile, so a read on another thread
     * sees the latest write.
     */
    protected volatile State state = State.INITIAL;

    /**
     * INITIAL after clearData, READY once recalculate starts, and WAITING_FOR_DATA when the plot
     * has no value yet at the last bar; getValueOrException returns NaN unless it is READY.
     */
    private ValueState valueState;

    private ScannerCalculator(SingleScanCalcRequest request, MIRecordSource source, TickSizeProvider tsProvider,
                              MarketMakerMoveSynchronousProvider mmmProvider, SeriesVolatilityProvider seriesVolatilityProvider,
                              StockFundamentalsAgent stockFundamentalsAgent)
    {
        this.mmmProvider = mmmProvider;
        this.seriesVolatilityProvider = seriesVolatilityProvider;
        this.stockFundamentalsAgent = stockFundamentalsAgent;
        // Each calculator creates its own repository, so time machines are not shared between
        // calculators.
        repository = new TimeMachineRepository<TimeMachine>("ScriptAndData");
        compositeCandleSymbol = CompositeCandleSymbol.parseComposite(request.getSymbol());
        scriptBody = request.getScriptBody();
        languageStrategy = ScannerCalculatorBuilder.LANGUAGE_STRATEGY;
        precompiledBody = request.getPrecompiledBody();
        aggregationPeriod = request.getAggregationPeriod();
        // Starting key for the request's symbol; clearData replaces it on each symbol change and
        // keeps its period and historical offset.
        primaryKey = new TimeMachineSubscription(compositeCandleSymbol, aggregationPeriod);
        ScannerCoreApi core = new ScannerCoreApi(aggregationPeriod, repository, languageStrategy);
        this.core = core;
        dataInfo = core.getDataStatus();
        sdaa = core.getScriptDataAccessApi();
        calculator = new MixedThinkScriptCalculator(core);
        Data data = new Data(compositeCandleSymbol.getBaseSymbol(), aggregationPeriod, dataInfo.getPrimaryMiDataGroupVersion());
        TimeMachine baseData = createTimeMachine(data);
        repository.addTimeMachine(primaryKey, baseData);
        // Whenever the repository delivers to the primary subscription, the corporate action
        // holders are rebuilt and barsListener is attached again.
        repository.subscribe(primaryKey, mi_data -> initializeDataLogic());
        DataRepositoryUtils.addListenerForAllTimeMachines(repository, barsListener);
        // The null check comes after the repository wiring, so a null source throws only once
        // those objects have been built.
        if (source == null) {
            throw new NullPointerException("source");
        }
        this.source = source;
        // A null provider keeps the symbol-based default set by the field initializer.
        if (tsProvider != null) {
            tickSizeProvider = tsProvider;
        }
    }

    /**
     * Compile errors and a too complex study are thrown to the caller; on success the returned
     * calculator already has a compiled study.
     */
    public static IThinkScriptCalculator createCalculator(final SingleScanCalcRequest request, final MIRecordSource source,
                                                          final boolean printDetails, TickSizeProvider tsProvider,
                                                          MarketMakerMoveSynchronousProvider mmmProvider,
                                                          SeriesVolatilityProvider seriesVolatilityProvider,
                                                          final StockFundamentalsAgent stockFundamentalsAgent) throws TSException {
        ScannerCalculator state = new ScannerCalculator(request, source, tsProvider, mmmProvider, seriesVolatilityProvider,
                stockFundamentalsAgent);
        ScriptCoreApi core = state.core;
        DataInfo dataInfo = state.dataInfo;
        // Default range for the aggregation, computed once and given to every secondary time
        // machine created by the listener below.
        final ChartRange chartRange = DefaultRanges.getDefaultRange(core.getAggregationPeriod());
        TimeMachineRepository<ITimeMachine> dataRepository = (TimeMachineRepository<ITimeMachine>) core.getDataRepository();
        // Reacts to subscriptions the script makes: the primary key is ignored, other aggregation
        // periods are only logged, and another symbol at the same period gets a time machine
        // filled from the source.
        dataRepository.addSubscriptionListener(new SubscriptionListener() {
            public void onSubscription(TimeMachineSubscription key) {
                boolean isSameSymbol = key.getSymbol().equals(state.compositeCandleSymbol);
                boolean isSamePeriod = key.getPeriod().equals(request.getAggregationPeriod());
                if (isSameSymbol && isSamePeriod) {
                    // primary
                    return;
                }
                if (!isSamePeriod) {
                    log.info("Secondary aggregation period requested");
                    // secondary; unsupported feature
                    return;
                }

                // same period, other symbol
                String secondarySymbol = SymbolUtil.restoreNamespace(key.getSymbol().getBaseSymbol());
                DataStorage data = source.getDataStorage(secondarySymbol);
                // With no storage for that symbol, whatever is registered under the key stays in
                // place.
                if (data == null) {
                    return;
                }
                Data miData = new Data(secondarySymbol, request.getAggregationPeriod(),
                        dataInfo.getPrimaryMiDataGroupVersion());

                // Unlike the primary machine, a secondary machine gets the default chart range and
                // is filled only once, here, not on each getValueOrException call.
                TimeMachine secondary = new TimeMachine(miData, chartRange);
                establishDateShiftingListener(secondary, request.getAggregationPeriod());
                secondary.addRecords(Data.toMiRecords(data));

                // Disposes whatever was registered under the key before adding the filled machine,
                // so the key ends up with just this machine.
                dataRepository.removeAndDisposeTimeMachine(key);
                dataRepository.addTimeMachine(key, secondary);
            }

            public void onUnSubscription(TimeMachineSubscription subscription) {
            }
        });
        // initStudy must run before ensureComplexity, which inspects the compiled study.
        state.initStudy();
        state.ensureComplexity();
        ScriptPublicApi study = state.getStudy();
        if (printDetails) {
            log.debug(stateForJMX(study));
        }
        return state;
    }

    /**
     * Anchors the machine's date shifting to the start of the default range, computed from the
     * current wall-clock time.
     */
    private static void establishDateShiftingListener(TimeMachine timeMachine, ChartAggregationPeriod aggregation) {
        ChartRange range = DefaultRanges.getDefaultRange(aggregation);
        long beginDate = range.getBeginDate(System.currentTimeMillis());
        timeMachine.establishDateShiftingListener(beginDate);
    }

    /**
     * Returns NaN rather than throwing when the source has no bars, the last bar is stale, or no
     * recalculation ran; script runtime errors and result errors surface as TSException.
     */
    @Override
    public double getValueOrException(final String symbol) throws TSException {
        DataStorage data = source.getDataStorage(symbol);
        // Set before any data check, so ScannerCoreApi and clearData see the requested symbol even
        // when NaN is returned below.
        compositeCandleSymbol = CompositeCandleSymbol.parseComposite(symbol);

        if (data == null || data.isEmpty()) {
            return Double.NaN;
        }
        MIRecord lastBar = Data.createMIRecordOnBaseOfMiDataIndex(data.size() - 1, data);
        long inactivityPeriod = ScannerCalculatorBuilder.getInactivityPeriod();
        long thresholdTime = lastBar.getTime() + core.getAggregationPeriod().getValue();
        // A non-positive inactivity period turns the check off. Example: with a last bar time of
        // 1,000,000, a period value of 60,000 and inactivity of 3,600,000, NaN is returned once
        // the current time exceeds 4,660,000.
        if (inactivityPeriod > 0 && thresholdTime < System.currentTimeMillis() - inactivityPeriod) {
            // don't recalculate script on symbol without data for long time
            return Double.NaN;
        }
        optionable = source.isOptionable(symbol);

        // clearData must come before consumeNeededData. It moves primaryKey to the new symbol and
        // resets valueState to INITIAL, so only the recalculation set off by the new data can make
        // it READY.
        clearData();
        consumeNeededData(data, aggregationPeriod);

        // Corporate actions are attached after the bars, to the primary machine under the new key.
        CorpActionsHolder actions = source.getCorpActions(symbol);
        if (actions != null)
            addCorpActions(actions); // Corporate actions might not be ready!

        // READY is set only by recalculate, which runs from the data-change events fired in
        // consumeNeededData.
        if (!hasAllData())
            return Double.NaN;

        if (study.hasRuntimeErrors())
            throw new TSException(study.getRuntimeError());
        TSResult value = doGetResult();

        // Only the exact ValueNotReadyException class marks the value as waiting; the result is
        // still returned or thrown through TSResult below.
        if (value.getException() != null
                && value.getException().getClass() == ValueNotReadyException.class)
            valueState = ValueState.WAITING_FOR_DATA;

        return TSResult.getValueOrThrowException(value).getValue();
    }

    /**
     * Requires a primary time machine under the current primaryKey.
     */
    private void addCorpActions(CorpActionsHolder holder) {
        TimeMachine timeMachine = getPrimaryTimeMachine();
        if (timeMachine == null) {
            throw new NullPointerException("timeMachine");
        }
        timeMachine.addCorpActions(holder);
    }

    public ScriptPublicApi getStudy() {
        return study;
    }

    /**
     * One-line summary of range independence, past offset depth and action record count, used for
     * the optional debug log in createCalculator.
     */
    public static String stateForJMX(ScriptPublicApi script) {
        ScriptProperties properties = script.getScriptProperties();
        return "isRangeIndependent=" + properties.isRangeIndependent() + ", " +
                "pastOffset=" + script.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.PAST) + ", " +
                "ActionRecordCount=" + ScriptProperties.getTotalActionRecordCount(script);
    }

    public enum ValueState {
        INITIAL, WAITING_FOR_DATA, READY
    }

    /**
     * Replaced in the constructor when a non-null provider is passed.
     */
    private TickSizeProvider tickSizeProvider = TickSizeProvider.SYMBOL_BASED;
    /**
     * Field initializers run before the constructor body, so the constructor can register this
     * listener even though the field is declared here.
     */
    private final TSDataListenerImpl barsListener = new TSDataListenerImpl();

    /**
     * Progress markers written to state; in this class only INITIAL, RECALCULATED and the
     * data-change values are assigned.
     */
    public enum State {
        DATA_ARRIVED,
        DATA_ARRIVED_STUDY_INVALID,
        CHART_QUERY_REQUESTED,
        CHART_QUERY_RESPONSE_ARRIVED,
        HISTORY_SUBSCRIBED,
        WAITING_FOR_DATA,
        RECALCULATED,
        ARGUMENT_ERROR,
        ILLEGAL_STATE,
        NOT_YET_SUBSCRIBED,
        CORP_DATA_CHANGED,
        DATA_CHANGED,
        INCREMENTAL_DATA_CHANGED,
        TICKER_DATA_CHANGED,
        INITIAL
    }

    /**
     * Routes time machine data events to recalculate; every handler except onIncrementalChange
     * first resets the study completely.
     */
    public class TSDataListenerImpl extends TSDataListenerAdapter {
        public void onIncrementalChange(final Timeline source) {
            state = State.INCREMENTAL_DATA_CHANGED;
            // Incremental updates recompute from the last real bar only and keep earlier results.
            int changedFrom = sdaa.getLastRealIndex();
            recalculateAndNotify(changedFrom);
        }

        /**
         * Changed corporate actions reset the script completely and recalculate it from the first calculation bar.
         */
        public void onCorpActionsChange(final Timeline source) {
            state = State.CORP_DATA_CHANGED;
            fullyInvalidate();
            recalculateAndNotify(study.getFirstCalculationBar());
        }

        public void onDataChanged(final Timeline source, final int changedFrom) {
            // Resets everything but restarts at changedFrom, unlike the full and corporate-action
            // handlers, which restart at the first calculation bar.
            state = State.DATA_CHANGED;
            fullyInvalidate();
            recalculateAndNotify(changedFrom);
        }

        public void onFullDataChange(final Timeline source) {
            state = State.DATA_CHANGED;
            fullyInvalidate();
            recalculateAndNotify(study.getFirstCalculationBar());
        }
    }

    /**
     * Does nothing before initStudy has created the study.
     */
    private void fullyInvalidate() {
        if (study != null)
            study.resetCompletely();
    }

    /**
     * SPLIT yields slot 0; the offset for any type asked for must fall within the four slots that
     * initCorporateActionsHolder fills.
     */
    private ICorpActionHolder getCorporateActions(FundamentalType type) {
        return corporateActions[type.ordinal() - BASE_CORP_TYPE.ordinal()];
    }

    /**
     * Script-facing view of the calculator. Symbol, optionability, right expansion and tick size
     * read the enclosing calculator's fields as they are at call time, so they follow each symbol
     * change; market data queries go to the injected providers.
     */
    private class ScannerCoreApi extends BaseCoreApi {

        private final TimeMachineRepository<TimeMachine> repository;
        @NotNull
        private final TSLanguageStrategy languageStrategy;

        protected ScannerCoreApi(ChartAggregationPeriod aggregationPeriod,
                                 TimeMachineRepository<TimeMachine> repository, @NotNull TSLanguageStrategy languageStrategy) {
            super(aggregationPeriod);
            this.repository = repository;
            this.languageStrategy = languageStrategy;
        }

        @Override
        public boolean isTradingHoursOnly() {
            // Scanner calculations always use full sessions, never regular trading hours alone.
            return false;
        }

        @Override
        public double getStockFundamentalsData(String symbol, HistoryPeriodType periodType, HistoryField field,
                                               long barTimestamp) {
            StockFundamentalsSubscriptionKey key = StockFundamentalsSubscriptionKey.create(symbol, periodType, field, barTimestamp);
            return stockFundamentalsAgent.getFundamentalsDataAndSubscribe(key);
        }

        @Override
        public double getMarketMakerMove(String symbol) {
            return mmmProvider.getMarketMakerMoveValue(symbol);
        }

        @Override
        public double getSeriesVolatility(String underlying, ExpirationStyle style, int series) {
            return seriesVolatilityProvider.getValue(underlying, style, series);
        }

        @Override
        public NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType type) {
            // Rejects types that are not corporate actions before the holder array is indexed.
            FundamentalType.assertCorporateAction(type);
            return ScannerCalculator.this.getCorporateActions(type).getCorpActionRecords();
        }

        @Override
        public int getRightExpansion() {
            return rightExpansionSize;
        }

        @Override
        public String getSymbol() {
            return compositeCandleSymbol.getBaseSymbol();
        }

        @Override
        public boolean isOptionable() {
            return optionable;
        }

        @Override
        public CompositeSymbol getCompositeSymbol() {
            return compositeCandleSymbol.getBaseComposite();
        }

        @Override
        public CompositeCandleSymbol getCompositeCandleSymbol() {
            return compositeCandleSymbol;
        }

        @Override
        public DataRepository<?> getDataRepository() {
            return repository;
        }

        @Override
        public double getTickSize(String symbol) {
            return tickSizeProvider.getTickSize(symbol);
        }

        @Override
        public DoubleFormat getPriceFormat(String symbol) {
            return tickSizeProvider.getPriceFormat(symbol);
        }

        @Override
        public boolean isSecondaryAggregationAllowed() {
            return languageStrategy.isAllowSecondaryAggregation();
        }

        /**
         * Delegates the primary time machine lookup to this core API.
         */
        private final DataStatus dataStatus = new DataStatus() {
            @Override
            protected ITimeMachine getPrimaryTimeMachine() {
                return ScannerCoreApi.this.getPrimaryTimeMachine();
            }
        };

        /**
         * Supports only time and index queries, which are forwarded to dataStatus; the symbol plot
         * and historical bar count queries throw.
         */
        private final ScriptDataAccessApi scriptDataAccessApi = new ScriptDataAccessApi() {
            @Override
            public IFundamentalDataHolder getSymbolPlot(FundamentalType symbol_indicator_type) {
                throw new UnsupportedOperationException("Should not be used!");
            }

            @Override
            public int getHistoricalBarsCount() {
                throw new UnsupportedOperationException("Should not be used!");
            }

            @Override
            public long getTime(int index) {
                return dataStatus.getTime(index);
            }

            @Override
            public int getLastRealIndex() {
                return dataStatus.getLastRealIndex();
            }

            @Override
            public int getDataAmount() {
                return dataStatus.getDataAmount();
            }
        };

        public ScriptDataAccessApi getScriptDataAccessApi() {
            return scriptDataAccessApi;
        }

        public DataInfo getDataStatus() {
            return dataStatus;
        }
    }

    /**
     * Performs only the recalculation; there is no separate notification step.
     */
    private void recalculateAndNotify(int fromBar) {
        recalculate(fromBar);
    }

    private void clearData() {
        // The old machine is disposed here, but its historical bar count is still read below for
        // the replacement.
        TimeMachine machine = repository.removeAndDisposeTimeMachine(primaryKey);
        primaryKey = new TimeMachineSubscription(compositeCandleSymbol, primaryKey.getPeriod(),
                primaryKey.getHistoricalOffset());
        // A machine already registered under the new key is kept rather than replaced.
        if (repository.getTimeMachine(primaryKey) == null) {
            Data data = new Data(compositeCandleSymbol.getBaseSymbol(), aggregationPeriod, dataInfo.getPrimaryMiDataGroupVersion());
            TimeMachine timeMachine = createTimeMachine(data);
            timeMachine.setHistoricalBarsCount(machine.getHistoricalBarsCount());
            repository.addTimeMachine(primaryKey, timeMachine);
        }
        // reinitData together with the INITIAL state makes the next result wait for fresh data.
        study.reinitData();
        valueState = ValueState.INITIAL;
    }

    /**
     * READY is set before computing; runtime exceptions are logged, not rethrown, and the timing
     * is recorded in every case.
     */
    private void recalculate(int fromBar) {
        valueState = ValueState.READY;
        long now = System.nanoTime();
        try {
            study.resetByPrimarySignal(fromBar);
            study.calculateScriptAndProfiles();
            state = State.RECALCULATED;
        } catch (RuntimeException e) {
            log.error("Error while processing data for [" + scriptBody + "]", e);
        } finally {
            ownTime += System.nanoTime() - now;
            long timeToReport = ownTime;
            // The first call reports ownTime as it is; later calls report the mean rounded up,
            // e.g. 1,000 ns over 3 calls gives ceil(333.3) = 334 ns.
            if (++recalculationsCounts > 1) {
                double avg = 1.0 * ownTime / (double) recalculationsCounts;
                timeToReport = (long) Math.ceil(avg);
            }
            SlowestScriptStatistics.getInstance().register("ScannerCalculator",
                    compositeCandleSymbol.toString(), scriptBody, timeToReport, TimeUnit.NANOSECONDS);
        }
    }

    /**
     * Called from the repository subscription, from initStudy and from consumeNeededData, so the
     * current primary machine gets barsListener and fresh corporate action holders each time.
     */
    private void initializeDataLogic() {
        corporateActions = initCorporateActionsHolder();
        getPrimaryTimeMachine().addMiDataListener(barsListener);
    }

    /**
     * Runs once; later calls return at once because study is already set.
     */
    private void initStudy() throws TSException {
        if (study != null)
            return;
        initializeDataLogic();
        if (precompiledBody.hasErrors()) {
            throw new TSException(precompiledBody.getFirstError());
        }
        thinkScriptGui = languageStrategy.createThinkScriptGui();
        study = CompileUtils.newScriptInstance(precompiledBody, calculator, thinkScriptGui);
        calculator.registerStudy(study);
        establishDateShiftingListener(getPrimaryTimeMachine(), aggregationPeriod);
        study.reinitData();
        // Negates the builder's future offset; e.g. -5 gives a right expansion of 5.
        rightExpansionSize = -ScannerCalculatorBuilder.getFutureOffset(study);
    }

    private void ensureComplexity() throws TooComplexException {
        if (ThinkScriptStudyHelper.isTooComplex(study))
            throw new TooComplexException();
    }

    private static TSResult createOnePlotError() {
        return new TSResult(new TSException(ScannerCalculatorBuilder.EXACTLY_ONE_PLOT_EXPECTED));
    }

    private TimeMachine getPrimaryTimeMachine() {
        return repository.getTimeMachine(primaryKey);
    }

    /**
     * A text result from the language strategy takes precedence over plots; otherwise exactly one
     * plot is required.
     */
    private TSResult doGetResult() {
        if (study == null)
            throw new IllegalStateException("study is null :(");
        try {
            List<? extends IBasePlot> plotList = study.providePlots();
            final TSResult textResult = languageStrategy.getTextResult(thinkScriptGui, study);
            if (textResult != null) {
                return textResult;
            }
            if (plotList.size() != 1) {
                return createOnePlotError();
            }
            IBasePlot plot = plotList.get(0);
            if (plot == null)
                throw new NullPointerException("plot");
            int lastIndex = study.getScriptDataAccessApi().getLastRealIndex();
            // While the last real bar lies before the first visible bar, the value is not ready
            // and ValueNotReadyException is returned.
            if (lastIndex >= study.getFirstVisibleBar()) {
                double value = plot.takeValue(lastIndex);
                CustomColor foreground = plot.takeValueColor(lastIndex, 0);
                CustomColor background = study.getBackgroundColor();
                // A runtime error raised while reading the value or colour replaces the value with
                // an error result.
                if (study.hasRuntimeErrors()) {
                    return new TSResult(new TSException(study.getRuntimeError()));
                }
                return new TSResult(value, foreground, background);
            } else {
                return new TSResult(new ValueNotReadyException());
            }
        } catch (ThinkScriptArgumentException e) {
            return new TSResult(new TSException(e));
        }
    }

    private boolean hasAllData() {
        return valueState == ValueState.READY;
    }

    @Override
    public int getPastOffset() {
        return ScannerCalculatorBuilder.getPastOffset(study);
    }

    @Override
    public int getFutureOffset() {
        return ScannerCalculatorBuilder.getFutureOffset(study);
    }

    /**
     * Requires initStudy to have run; the count comes from the study's past offset logic.
     */
    @Override
    public int getDesirableBarCount() {
        if (study == null) {
            throw new IllegalStateException("No study for getDesirableBarCount()");
        }
        return study.getIPastOffsetLogic().getDesirableBarCount();
    }

    /**
     * Primary machines get no chart range and a stub ticker data client.
     */
    private static TimeMachine createTimeMachine(Data data) {
        return new TimeMachine(data, null, TickerDataClientProvider.STUB);
    }

    /**
     * Four slots, one per corporate action type, all taken from the current primary machine.
     */
    private ICorpActionHolder[] initCorporateActionsHolder() {
        ICorpActionHolder[] corporateActions = new ICorpActionHolder[4];
        TimeMachine primaryTimeMachine = getPrimaryTimeMachine();
        corporateActions[FundamentalType.SPLIT.ordinal() - BASE_CORP_TYPE.ordinal()] =
                primaryTimeMachine.provideSplitActions();
        corporateActions[FundamentalType.DIVIDEND.ordinal() - BASE_CORP_TYPE.ordinal()] =
                primaryTimeMachine.provideDividendActions();
        corporateActions[FundamentalType.EARNINGS.ordinal() - BASE_CORP_TYPE.ordinal()] =
                primaryTimeMachine.provideEarningsActions();
        corporateActions[FundamentalType.CONFERENCE_CALL.ordinal() - BASE_CORP_TYPE.ordinal()] =
                primaryTimeMachine.provideConferenceCallActions();
        return corporateActions;
    }

    /**
     * Keeps only the newest bars needed. Example: with 400 stored and 251 needed, subSet(149, 400)
     * is used.
     */
    private void consumeNeededData(DataStorage data, ChartAggregationPeriod aggregationPeriod) {
        int barsNeeded = getNumBarsNeeded(data, DefaultRanges.getDefaultRange(aggregationPeriod));
        if (barsNeeded < data.size()) {
            data = data.subSet(data.size() - barsNeeded, data.size());
        }
        TimeMachine timeMachine = repository.getTimeMachine(primaryKey);
        if (timeMachine == null) {
            throw new IllegalStateException("TimeMachine was not initialized properly");
        }
        establishDateShiftingListener(timeMachine, aggregationPeriod);
        Data d = (Data) timeMachine.getData();
        d.setData(data);
        // add listeners
        initializeDataLogic();
        // Listeners are attached before these events fire, so barsListener receives them and
        // recalculates.
        d.fireDataChanged(0);
        timeMachine.fireFullDataUpdate(d);
    }

    /**
     * Range-independent scripts need only their desirable count plus one bar; others also need
     * every bar after the default range's start. Example: 200 bars after the start and a desirable
     * count of 50 give 251.
     */
    private int getNumBarsNeeded(DataStorage data, ChartRange range) {
        if (study.getScriptProperties().isRangeIndependent()) {
            return getDesirableBarCount() + 1;
        } else {
            return ScannerCalculatorBuilder.countBarsAfter(data, range.getBeginDate(System.currentTimeMillis()))
                    + getDesirableBarCount() + 1;
        }
    }
}
