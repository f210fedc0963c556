/*
 * Keeps one HistoricalDataEntities per symbol, filled through processHistoricalData, which the
 * DataProvider superclass calls. An entry is created the first time data arrives for a symbol and
 * removed once the symbol leaves the agent's subscription. getEntities serves symbols with no
 * stored data from a fresh object that is never stored.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamentals.IFundamentalHistoryData;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class HistoricalDataProvider extends DataProvider {
    //for each symbol we need to know the most recent of fundamental values
    private final Map<String, HistoricalDataEntities> historicalDataBySymbol = new HashMap<>();

    public HistoricalDataProvider(ContextDescriptor cd) {
        // Defaults to a non-secondary provider.
        this(cd, false);
    }

    public HistoricalDataProvider(ContextDescriptor cd, boolean secondary) {
        super(cd, secondary);
    }

    @Override
    public void setSubscription(Set<String> subscription) {
        super.setSubscription(subscription);
        // Runs after the superclass has applied the new subscription; removing keys from keySet
        // drops stored history for symbols no longer subscribed.
        historicalDataBySymbol.keySet().retainAll(agent.getSubscriptionSymbols());
    }

    @NotNull
    public Optional<HistoricalDataEntities> getData(String symbol) {
        // Empty until the first history data for the symbol has been processed.
        return Optional.ofNullable(historicalDataBySymbol.get(symbol));
    }

    public List<FundamentalsHistoricalEntity> getEntities(String symbol,
                                                          List<FundamentalType> fundamentalTypes,
                                                          HistoryPeriodType periodType){
        // orElse builds the fallback on every call, even when data exists. For an unknown symbol
        // the entities come from a container that has processed nothing, and they are not cached.
        HistoricalDataEntities data = getData(symbol).orElse(new HistoricalDataEntities(symbol));
        return data.getEntities(fundamentalTypes, periodType);
    }

    @Override
    protected void processHistoricalData(String symbol, IFundamentalHistoryData fundamentalHistoryData) {
        // Get-or-create: the put either stores a new entry or stores the existing one again, and
        // the data is applied afterwards.
        HistoricalDataEntities data = Optional.ofNullable(historicalDataBySymbol.get(symbol))
                .orElse(new HistoricalDataEntities(symbol));
        historicalDataBySymbol.put(symbol, data);
        data.process(fundamentalHistoryData);
    }

}
