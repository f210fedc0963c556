/*
 * Default core API behaviour shared by core implementations. It keeps a per-instance timing cache
 * and a cache of normalized symbols. Most other queries return fixed values: a proxy, stock
 * parameters and an empty, unmodifiable corporate-action set, each shared through static fields,
 * plus NaN volatilities and LAST as the price type. The primary time machine is fetched from the
 * subclass's data repository under a key built from this API.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.thinkscript.runtime.ChartEntityComparator;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.ExternalRegistryUtils;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public abstract class CommonCoreApi implements ScriptCoreApi {

    private static final StockParameters STOCK_PARAMETERS = new StockParameters();
    /**
     * One proxy, built with a null argument, is shared by every instance that does not override
     * getProxy.
     */
    private static final CoreApiProxy MOCK_PROXY = new CoreApiProxy(null);
    /**
     * Unmodifiable, so a caller that tries to add corporate actions to the returned set gets an
     * exception.
     */
    private static final NavigableSet<CorporateActionAdapter> EMPTY_CORPORATE_ACTIONS =
            Collections.unmodifiableNavigableSet(new TreeSet<CorporateActionAdapter>(ChartEntityComparator.INSTANCE));

    private final TimingCache timingCache = new TimingCache();
    private final Map<String, String> normalizedCache = new HashMap<>(3);

    @Override
    public final TimingCache getTimingCache() {
        return timingCache;
    }

    @Override
    public String normalizeSymbol(String symbol) throws InvalidSymbolException {
        // Each symbol is checked once per instance and later lookups are served from the map. If
        // checkSymbol throws, nothing is cached and the exception reaches the caller.
        String normalized = normalizedCache.get(symbol);
        if (normalized == null) {
            normalized = ExternalRegistryUtils.checkSymbol(symbol);
            normalizedCache.put(symbol, normalized);
        }
        return normalized;
    }

    @Override
    public boolean isRightExpansionFlat() {
        return false;
    }

    @Override
    public CoreApiProxy getProxy() {
        return MOCK_PROXY;
    }

    /**
     * @return simple price type, {@link SimplePriceType#LAST} by default
     */
    @Override
    public SimplePriceType getSimplePriceType() {
        return SimplePriceType.LAST;
    }

    @Override
    public CompositeCandleSymbol getCompositeCandleSymbol() {
        // Parses the current symbol again on every call; nothing is cached.
        return CompositeCandleSymbol.parseComposite(getSymbol());
    }

    @Override
    public NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType fundamentalType) {
        return EMPTY_CORPORATE_ACTIONS;
    }

    @Override
    public boolean isSecondaryAggregationAllowed() {
        return true;
    }

    @Override
    public boolean isRangeAggregation() {
        return false;
    }

    @Override
    public double getSeriesVolatility(String underlyingSymbol, ExpirationStyle expirationStyle, int offset) {
        return Double.NaN;
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return STOCK_PARAMETERS;
    }

    @Override
    public double getThinkBackPLTodayValue() {
        return Double.NaN;
    }

    protected ITimeMachine getPrimaryTimeMachine() {
        // The key is derived from this API instance, so each core asks its own repository for its
        // own primary time machine.
        TimeMachineSubscription primaryKey = TimeMachineSubscription.createPrimaryKey(this);
        return getDataRepository().getTimeMachine(primaryKey);
    }


}
