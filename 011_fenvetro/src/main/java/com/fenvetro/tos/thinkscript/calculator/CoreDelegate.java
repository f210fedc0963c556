/*
 * Implements ScriptCoreApi on top of another core, so that a script can run against a chart
 * context that differs from the core's own. The constructor copies the context (candle symbol,
 * period, price type, trading hours, right expansion) from the wrapped core, and migrateProperties
 * can later replace it. Getters for that context read these fields, while most other calls pass
 * straight to the core. Per-symbol DV, tick size and market maker move values are pushed in by the
 * update methods, and each getter first asks the matching proxy for a request and then returns the
 * cached value, or NaN if nothing has arrived yet.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.thinkscript.data.CoreApiProxy;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.PlainDoubleValue;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreExtras;
import com.fenvetro.tos.thinkscript.data.ScriptExpansionConfigurationAPI;
import com.fenvetro.tos.thinkscript.data.SeriesVolatilityProxy;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;

import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class CoreDelegate implements ScriptCoreApi {

    /**
     * The constructor's ScriptCoreApi argument is stored here and in the two fields below, so all
     * three refer to one object seen through narrower interfaces.
     */
    private final ScriptCoreExtras core;
    private final ScriptExpansionConfigurationAPI expansionConfigApi;
    private final ScriptCoreConfigurationApi configurationApi;
    private final StrategiesCoreDataAccess coreData;
    private final DataRepository<TimeMachine> repository;
    private final OptionDataProxy optionDataProvider;
    private final StockFundamentalsAgent stockFundamentalsAgent;
    private final TickSizeDataProxy tickSizeDataProxy;
    private final SeriesVolatilityProxy seriesVolatilityProxy;

    /**
     * The fields from here to compositeCandleSymbol, together with rightExpansion and
     * isOptionable, are set only by migrateProperties and can change after construction.
     */
    private ChartAggregationPeriod period;
    private String symbol;
    private SimplePriceType simplePriceType;
    private boolean isTradingHoursOnly;
    private CompositeSymbol compositeSymbol;
    private CompositeCandleSymbol compositeCandleSymbol;
    private final boolean isSecondaryAggregationAllowed;

    private final MMMDataProxy mmmDataProxy;

    private int rightExpansion;
    private OptionParameters optionParameters;
    /**
     * Case-insensitive keys, so "AAPL" and "aapl" read and write the same entry. Values are kept
     * until overwritten and are never removed.
     */
    private final Map<String, Double> dvData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean isOptionable;

    private final Map<String, PlainDoubleValue> tickSizeData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, PlainDoubleValue> mmmData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public CoreDelegate(ScriptCoreApi core, StrategiesCoreDataAccess coreData,
        DataRepository<TimeMachine> repository, OptionDataProxy optionDataProvider,
        TickSizeDataProxy tickSizeDataProxy, boolean isSecondaryAggregationAllowed,
        MMMDataProxy mmmDataProxy, SeriesVolatilityProxy seriesVolatilityProxy,
        StockFundamentalsAgent stockFundamentalsAgent)
    {
        this.core = core;

        this.expansionConfigApi = core;
        this.configurationApi = core;
        this.coreData = coreData;
        this.repository = repository;
        this.optionDataProvider = optionDataProvider;
        this.tickSizeDataProxy = tickSizeDataProxy;
        this.isSecondaryAggregationAllowed = isSecondaryAggregationAllowed;
        this.mmmDataProxy = mmmDataProxy;
        this.seriesVolatilityProxy = seriesVolatilityProxy;
        this.stockFundamentalsAgent = stockFundamentalsAgent;


        // The first migration always sets isOptionable to false; only a later migrateProperties
        // call can set it to true.
        migrateProperties(core.getAggregationPeriod(), core.getSymbol(), core.getSimplePriceType(),
                            core.isTradingHoursOnly(), core.getCompositeSymbol(), core.getCompositeCandleSymbol(),
                            core.getRightExpansion(), false);
    }


    /**
     * symbol and compositeSymbol are taken from the base of compositeCandleSymbol, which therefore
     * must not be null. For the same reason, the symbol and composite symbol passed to this method
     * are not read.
     */
    public void migrateProperties(ChartAggregationPeriod aggregationPeriod, String symbol,
                                  SimplePriceType simplePriceType, boolean tradingHoursOnly,
                                  CompositeSymbol compositeSymbol, CompositeCandleSymbol compositeCandleSymbol,
                                  int rightExpansion, boolean isOptionable) {
        this.period = aggregationPeriod;
        this.symbol = compositeCandleSymbol.getBaseSymbol();
        this.simplePriceType = simplePriceType;
        this.isTradingHoursOnly = tradingHoursOnly;
        this.compositeSymbol = compositeCandleSymbol.getBaseComposite();
        this.compositeCandleSymbol = compositeCandleSymbol;
        this.rightExpansion = rightExpansion;
        this.isOptionable = isOptionable;
    }

    /**
     * Stored as-is and returned by getOptionParameters; until this is called that getter returns
     * null.
     */
    public void updateOptionParameters(OptionParameters optionParameters) {
        this.optionParameters = optionParameters;
    }

    /**
     * Merges into the existing map rather than replacing it. Each key is the candle symbol's
     * toString(), so an entry for "AAPL" is overwritten while entries for other symbols stay.
     */
    public void updateDvData(Map<CompositeCandleSymbol, Double> data) {
        data.forEach((key, value) -> this.dvData.put(key.toString(), value));
    }


    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public int getAccount() {
        return configurationApi.getAccount();
    }

    @Override
    public int getUser() {
        return configurationApi.getUser();
    }

    @Override
    public SimplePriceType getSimplePriceType() {
        return simplePriceType;
    }

    @Override
    public boolean isTradingHoursOnly() {
        return isTradingHoursOnly;
    }

    @Override
    public boolean isOptionable() {
        return isOptionable;
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return period;
    }

    @Override
    public NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType type) {
        // Looks up the time machine for the current candle symbol and period. The assert only runs
        // with assertions enabled; otherwise a missing time machine fails with a
        // NullPointerException in the switch.
        TimeMachineSubscription primaryKey = new TimeMachineSubscription(compositeCandleSymbol, period);
        ITimeMachine tm = getDataRepository().getTimeMachine(primaryKey);
        assert tm != null;
        switch (type) {
            case SPLIT:
                return tm.provideSplitActions().getCorpActionRecords();
            case DIVIDEND:
                return tm.provideDividendActions().getCorpActionRecords();
            case EARNINGS:
                return tm.provideEarningsActions().getCorpActionRecords();
            case CONFERENCE_CALL:
                return tm.provideConferenceCallActions().getCorpActionRecords();
            // Fundamental types other than the four corporate action kinds are rejected.
            default:
                throw new IllegalArgumentException(type + " is not a corp action");
        }
    }

    @Override
    public double getStockFundamentalsData(String symbol, HistoryPeriodType periodType, HistoryField field,
        long barTimestamp)
    {
        // Each call builds a key from all four arguments, so every bar timestamp makes its own
        // key; the agent both returns the current value and subscribes.
        StockFundamentalsSubscriptionKey key = StockFundamentalsSubscriptionKey.create(symbol, periodType, field,
            barTimestamp);
        return stockFundamentalsAgent.getFundamentalsDataAndSubscribe(key);
    }

    @Override
    public int getRightExpansion() {
        return rightExpansion;
    }

    @Override
    public OptionParameters getOptionParameters() {
        // Only notifies the provider; the value returned is whatever updateOptionParameters last
        // stored.
        optionDataProvider.currentOptionParameters();
        return optionParameters;
    }

    @Override
    @Deprecated
    @NotNull
    public StrategiesCoreDataAccess getStrategyCore() {
        return coreData;
    }

    @Override
    public StrategyConfiguration getStrategySettings() {
        return configurationApi.getStrategySettings();
    }

    @Override
    public CompositeSymbol getCompositeSymbol() {
        return compositeSymbol;
    }

    @Override
    public CompositeCandleSymbol getCompositeCandleSymbol() {
        return compositeCandleSymbol;
    }

    @Override
    public boolean isSecondaryAggregationAllowed() {
        return isSecondaryAggregationAllowed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ITimeMachine> DataRepository<T> getDataRepository() {
        // Unchecked cast of the stored repository; a caller that asks for a time machine type
        // other than TimeMachine gets a ClassCastException when it uses the result.
        return (DataRepository<T>) repository;
    }

    /**
     * Keyed by the candle symbol's toString(), so getTickSize finds it only when called with that
     * same text, ignoring case.
     */
    public void updateTickSizeData(CompositeCandleSymbol symbol, PlainDoubleValue tickSizeData) {
        this.tickSizeData.put(symbol.toString(), tickSizeData);
    }

    public void updateMMM(CompositeCandleSymbol symbol, PlainDoubleValue mmmData) {
        this.mmmData.put(symbol.toString(), mmmData);
    }

    @Override
    public double getDV(String symbol) {
        // The request is made on every call, before the cache is read. Example: the first
        // getDV("AAPL") returns NaN; once updateDvData supplies a value for AAPL, later calls
        // return it.
        optionDataProvider.currentDvResult(CompositeCandleSymbol.parseComposite(symbol));
        Double dd = this.dvData.get(symbol);
        return dd != null ? dd : Double.NaN;
    }

    @Override
    public double getSeriesVolatility(String underlying, ExpirationStyle style, int series) {
        seriesVolatilityProxy.makeRequest(CompositeCandleSymbol.parseComposite(underlying));
        return seriesVolatilityProxy.getValue(underlying, style, series);
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return core.getStockParameters(symbol);
    }

    @Override
    public double getTickSize(String symbol) {
        // The symbol is parsed as a composite candle symbol for the request, but the cache is read
        // with the raw string, so both must agree for a hit.
        tickSizeDataProxy.makeRequest(CompositeCandleSymbol.parseComposite(symbol));
        PlainDoubleValue sizeData = this.tickSizeData.get(symbol);
        return sizeData != null ? sizeData.getValue() : Double.NaN;
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        // Same request-then-read pattern as getTickSize, using the market maker move cache.
        mmmDataProxy.makeRequest(CompositeCandleSymbol.parseComposite(symbol));
        PlainDoubleValue mmmValue = mmmData.get(symbol);
        return mmmValue != null ? mmmValue.getValue() : Double.NaN;
    }

    @Override
    public String getPriceTypeForTickValue() {
        return core.getPriceTypeForTickValue();
    }

    @Override
    public double getMinLotSize(String symbol) {
        return core.getMinLotSize(symbol);
    }

    @Override
    public String round(double value) {
        return core.round(value);
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        // Reuses the tick size request and cache, because the format is stored with the tick size
        // value.
        tickSizeDataProxy.makeRequest(CompositeCandleSymbol.parseComposite(symbol));
        PlainDoubleValue sizeData = this.tickSizeData.get(symbol);
        // Falls back to the axis label format for NaN when no tick size has arrived or it carries
        // no format.
        return sizeData != null && sizeData.getFormat() != null
            ? sizeData.getFormat() : DoubleFormatGroup.AXIS_LABEL.getFormat(Double.NaN);
    }

    @Override
    @NotNull
    public TimingCache getTimingCache() {
        return core.getTimingCache();
    }

    @Override
    public String normalizeSymbol(String symbol) throws InvalidSymbolException {
        return core.normalizeSymbol(symbol);
    }

    @Override
    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        return core.getOptionInSeriesByOffset(optionCode, optionOffset);
    }

    @Override
    public String getAtmOption(String underlying, OptionClass optionClass, int yyyyMmDd, double lastPrice) {
        return core.getAtmOption(underlying, optionClass, yyyyMmDd, lastPrice);
    }

    @Override
    public String getNextExpirationOption(String optionCode) {
        return core.getNextExpirationOption(optionCode);
    }

    @Override
    public boolean hasContractChangeEvent(String rootSymbol, long fromTime, long toTime) {
        return core.hasContractChangeEvent(rootSymbol, fromTime, toTime);
    }

    @Override
    public CoreApiProxy getProxy() {
        return core.getProxy();
    }

    /**
     * Answered by the wrapped core through its expansion configuration view, not from the
     * rightExpansion field.
     */
    @Override
    public boolean isRightExpansionFlat() {
        return expansionConfigApi.isRightExpansionFlat();
    }

    /**
     * Read from the wrapped core each time, so a migration here does not change it.
     */
    @Override
    public boolean isRangeAggregation() {
        return configurationApi.isRangeAggregation();
    }

    @Override
    public double getThinkBackPLTodayValue() {
        return core.getThinkBackPLTodayValue();
    }
}
