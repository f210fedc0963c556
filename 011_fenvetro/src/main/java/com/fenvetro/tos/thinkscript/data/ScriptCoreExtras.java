/*
 * Declares per-symbol market data, formatting, symbol lookups and option lookups that scripts use.
 * The portfolio, position and fundamentals queries have defaults, so implementers without such
 * data need not supply them.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolio.model.PositionDataRecord;

import java.util.Collections;
import java.util.NavigableMap;
import java.util.NavigableSet;

import org.jetbrains.annotations.NotNull;

public interface ScriptCoreExtras {
    double getDV(String abbrevRoot);

    double getTickSize(String symbol);

    NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType type);

    /**
     * The default returns a shared empty immutable map rather than null, so callers can iterate
     * over it without a check.
     */
    default NavigableMap<Long, PortfolioDataRecord> getPortfolioData() {
        return Collections.emptyNavigableMap();
    }

    default NavigableMap<Long, PositionDataRecord> getPositionData(String symbol) {
        return Collections.emptyNavigableMap();
    }

    String getPriceTypeForTickValue();

    /**
     * The default returns NaN for every symbol, period, field and time.
     */
    default double getStockFundamentalsData(String symbol, HistoryPeriodType sourcePeriodType, HistoryField historyField, long time) {
        return Double.NaN;
    }

    double getMinLotSize(String symbol);

    String round(double value);

    DoubleFormat getPriceFormat(String symbol);

    double getMarketMakerMove(String symbol);

    /**
     * Implementations must return a non-null cache, as the annotation states.
     */
    @NotNull
    TimingCache getTimingCache();

    /**
     * Implementations may throw InvalidSymbolException instead of returning a result.
     */
    String normalizeSymbol(String symbol) throws InvalidSymbolException;

    /**
     * n is an offset within the option series of securityCode.
     */
    String getOptionInSeriesByOffset(String securityCode, int n);

    /**
     * The expiration date is an int; ScriptCoreApiDelegate passes its yyyyMmDd argument here
     * unchanged.
     */
    String getAtmOption(String underlying, OptionClass optionClass, int expirationDate, double price);

    String getNextExpirationOption(String securityCode);

    boolean hasContractChangeEvent(String symbol, long fromTime, long toTime);

    CoreApiProxy getProxy();

    double getSeriesVolatility(String symbol, ExpirationStyle expirationStyle, int series);

    StockParameters getStockParameters(String symbol);

    double getThinkBackPLTodayValue();

}
