/*
 * Wraps another ScriptCoreApi and forwards every call to it, except getStrategyCore, which returns
 * the StrategiesCoreDataAccess given to the constructor instead of the wrapped one's. Strategy
 * data can therefore differ from the wrapped API's, while every symbol, option, portfolio and
 * configuration answer still comes from the wrapped API. Neither constructor argument is checked
 * for null here, and only getTickSize tests coreApi.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolio.model.PositionDataRecord;

import java.util.NavigableMap;
import java.util.NavigableSet;

import org.jetbrains.annotations.NotNull;

public class ScriptCoreApiDelegate implements ScriptCoreApi {
    /**
     * The wrapped API that every forwarded call goes to; getUnderlyingCoreApi exposes it to
     * callers.
     */
    private final ScriptCoreApi coreApi;
    /**
     * Stands in for the wrapped API's strategy core; getStrategyCore returns it regardless of
     * coreApi.
     */
    private final StrategiesCoreDataAccess strategiesCoreDataAccess;

    public ScriptCoreApiDelegate(ScriptCoreApi coreApi, StrategiesCoreDataAccess strategiesCoreDataAccess) {
        this.coreApi = coreApi;
        this.strategiesCoreDataAccess = strategiesCoreDataAccess;
    }

    /**
     * Returns the wrapped instance, not this wrapper, so calls made on it see the wrapped strategy
     * core rather than the substituted one.
     */
    public ScriptCoreApi getUnderlyingCoreApi() {
        return coreApi;
    }

    @Override
    public double getDV(String symbol) {
        // Passes the symbol through unchanged; the interface names this parameter abbrevRoot.
        return coreApi.getDV(symbol);
    }

    @Override
    public double getTickSize(String symbol) {
        // A null coreApi raises a NullPointerException that names the field.
        if (coreApi == null)
            throw new NullPointerException("coreApi");
        return coreApi.getTickSize(symbol);
    }

    @Override
    public double getStockFundamentalsData(String symbol, HistoryPeriodType periodType, HistoryField historyField, long time) {
        // The forwarding call overrides the interface default, so the result is the wrapped API's,
        // which is NaN only if that API keeps the default.
        return coreApi.getStockFundamentalsData(symbol, periodType, historyField, time);
    }

    @Override
    public NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType type) {
        return coreApi.getCorporateActions(type);
    }

    @Override
    public NavigableMap<Long, PortfolioDataRecord> getPortfolioData() {
        // The wrapped API's map is returned directly; it is an empty immutable map when that API
        // keeps the interface default.
        return coreApi.getPortfolioData();
    }

    @Override
    public NavigableMap<Long, PositionDataRecord> getPositionData(String symbol) {
        return coreApi.getPositionData(symbol);
    }

    @Override
    public String getPriceTypeForTickValue() {
        return coreApi.getPriceTypeForTickValue();
    }

    @Override
    public double getMinLotSize(String symbol) {
        return coreApi.getMinLotSize(symbol);
    }

    @Override
    public String round(double value) {
        // How the value is rounded and how the string is formatted are left entirely to the
        // wrapped API.
        return coreApi.round(value);
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        return coreApi.getPriceFormat(symbol);
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        return coreApi.getMarketMakerMove(symbol);
    }

    @NotNull
    @Override
    public TimingCache getTimingCache() {
        // Declared not null, but the result is whatever the wrapped API returns, with no check
        // here.
        return coreApi.getTimingCache();
    }

    @Override
    public String normalizeSymbol(String symbol) throws InvalidSymbolException {
        // An InvalidSymbolException from the wrapped API propagates unchanged.
        return coreApi.normalizeSymbol(symbol);
    }

    @Override
    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        return coreApi.getOptionInSeriesByOffset(optionCode, optionOffset);
    }

    @Override
    public String getAtmOption(String underlying, OptionClass optionClass, int yyyyMmDd, double lastPrice) {
        // The expiration is an int named yyyyMmDd and is passed on without conversion.
        return coreApi.getAtmOption(underlying, optionClass, yyyyMmDd, lastPrice);
    }

    @Override
    public String getNextExpirationOption(String optionCode) {
        return coreApi.getNextExpirationOption(optionCode);
    }

    @Override
    public boolean hasContractChangeEvent(String symbol, long fromBarTime, long toBarTime) {
        // The bar times are passed as given, so the meaning of the range is set by the wrapped
        // API.
        return coreApi.hasContractChangeEvent(symbol, fromBarTime, toBarTime);
    }

    @Override
    public CoreApiProxy getProxy() {
        return coreApi.getProxy();
    }

    @Override
    public String getSymbol() {
        return coreApi.getSymbol();
    }

    @Override
    public int getAccount() {
        return coreApi.getAccount();
    }

    @Override
    public int getUser() {
        return coreApi.getUser();
    }

    @Override
    public SimplePriceType getSimplePriceType() {
        return coreApi.getSimplePriceType();
    }

    @Override
    public boolean isTradingHoursOnly() {
        return coreApi.isTradingHoursOnly();
    }

    @Override
    public boolean isOptionable() {
        return coreApi.isOptionable();
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return coreApi.getAggregationPeriod();
    }

    @Override
    public OptionParameters getOptionParameters() {
        return coreApi.getOptionParameters();
    }

    @NotNull
    @Override
    public StrategiesCoreDataAccess getStrategyCore() {
        // The one member that does not forward: it returns the constructor's value and never
        // consults coreApi.getStrategyCore().
        return strategiesCoreDataAccess;
    }

    @Override
    public StrategyConfiguration getStrategySettings() {
        // The settings still come from the wrapped API, even though the strategy core is
        // substituted.
        return coreApi.getStrategySettings();
    }

    @Override
    public CompositeSymbol getCompositeSymbol() {
        return coreApi.getCompositeSymbol();
    }

    @Override
    public CompositeCandleSymbol getCompositeCandleSymbol() {
        return coreApi.getCompositeCandleSymbol();
    }

    @Override
    public boolean isSecondaryAggregationAllowed() {
        return coreApi.isSecondaryAggregationAllowed();
    }

    @Override
    public <T extends ITimeMachine> DataRepository<T> getDataRepository() {
        // The type parameter T is inferred at the call site and passed on to the wrapped API's
        // generic method.
        return coreApi.getDataRepository();
    }

    @Override
    public double getSeriesVolatility(String symbol, ExpirationStyle expirationStyle, int series) {
        return coreApi.getSeriesVolatility(symbol, expirationStyle, series);
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return coreApi.getStockParameters(symbol);
    }

    @Override
    public boolean isRightExpansionFlat() {
        return coreApi.isRightExpansionFlat();
    }

    @Override
    public boolean isRangeAggregation() {
        return coreApi.isRangeAggregation();
    }

    @Override
    public double getThinkBackPLTodayValue() {
        return coreApi.getThinkBackPLTodayValue();
    }

    @Override
    public ScriptPermissionApi getPermissionApi() {
        // The forwarding call overrides the interface default of nothing granted, so the
        // permissions are whatever the wrapped API grants.
        return coreApi.getPermissionApi();
    }

    @Override
    public int getRightExpansion() {
        return coreApi.getRightExpansion();
    }
}
