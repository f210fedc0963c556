/*
 * Partial core API for one fixed aggregation period and a strategy configuration. Most queries
 * return fixed defaults: 0 for account and user, 1.0 for DV, NaN for tick size, min lot and market
 * maker move, empty strings for option lookups, null option parameters and no contract changes.
 * Subclasses provide the symbol and the data repository, and override any default they need.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.strategies.StrategyCore;
import com.fenvetro.tos.util.CompositeSymbol;

import org.jetbrains.annotations.NotNull;

public abstract class BaseCoreApi extends CommonCoreApi {
    private final ChartAggregationPeriod aggregationPeriod;
    @NotNull
    private final StrategyConfiguration strategySettings;

    protected BaseCoreApi(ChartAggregationPeriod aggregationPeriod, @NotNull StrategyConfiguration strategySettings) {
        // Checked by hand as well as annotated, so a null configuration fails here at construction
        // and never later in getStrategySettings.
        if (strategySettings == null) throw new NullPointerException("strategySettings");
        this.aggregationPeriod = aggregationPeriod;
        this.strategySettings = strategySettings;
    }

    protected BaseCoreApi(ChartAggregationPeriod aggregationPeriod) {
        // Without explicit settings, StrategyConfiguration.MOCK is used.
        this(aggregationPeriod, StrategyConfiguration.MOCK);
    }

    @Override
    public int getAccount() {
        return 0;
    }

    @Override
    public int getUser() {
        return 0;
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    @Override
    public double getDV(String symbol) {
        return 1.0d;
    }

    @Override
    public boolean isTradingHoursOnly() {
        return true;
    }

    @Override
    public boolean isOptionable() {
        return false;
    }

    @Override
    public double getTickSize(String symbol) {
        return Double.NaN;
    }

    @Override
    public OptionParameters getOptionParameters() {
        return null;
    }

    @Override
    public String getPriceTypeForTickValue() {
        return "<current type>";
    }

    @Override
    public double getMinLotSize(String symbol) {
        return Double.NaN;
    }

    @Override
    @NotNull
    public StrategyConfiguration getStrategySettings() {
        return strategySettings;
    }

    @Override
    public String round(double value) {
        // Formatting is delegated to InternalFunctions.double2String.
        return InternalFunctions.double2String(value);
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        // Built from getTickSize, which here is NaN unless a subclass overrides it.
        return DoubleFormatGroup.AXIS_LABEL.getFormat(getTickSize(symbol));
    }

    @Override
    public CompositeSymbol getCompositeSymbol() {
        try {
            // Parses the current symbol on every call. A parse failure is rethrown as a new
            // IllegalArgumentException whose cause is the original.
            return CompositeSymbol.parseSymbol(getSymbol());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        return Double.NaN;
    }

    @Override
    public String getOptionInSeriesByOffset(String optionCode, int offset) {
        return "";
    }

    @Override
    public String getAtmOption(String underlyingSymbol, OptionClass optionClass, int date, double price) {
        return "";
    }

    @Override
    public String getNextExpirationOption(String optionCode) {
        return "";
    }

    @Override
    public boolean hasContractChangeEvent(String symbol, long fromTime, long toTime) {
        return false;
    }

    @Override
    @NotNull
    public StrategyCore getStrategyCore() {
        // This configuration has no strategy core, so any caller reaching this gets an exception.
        throw new UnsupportedOperationException("Can't be called in that configuration");
    }
}
