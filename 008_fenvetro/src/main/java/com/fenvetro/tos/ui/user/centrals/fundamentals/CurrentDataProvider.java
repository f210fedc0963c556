/*
 * Merges two feeds per symbol into CurrentData: fundamentals info records that arrive through the
 * inherited agent, and full quotes from its own FullQuoteAgent for shares and market cap. A symbol
 * enters dataBySymbol only when an info record arrives, and quote updates for symbols not yet in
 * the map are skipped. setSubscription keeps both agents and the map on the same symbol set.
 * Listeners are notified after each info record, through the base class, and after any quote that
 * changes shares or market cap.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.quotes.OmsDependentFullQuoteListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CurrentDataProvider extends DataProvider implements OmsDependentFullQuoteListener {
    private final FullQuoteAgent fqAgent;
    private final Map<String, CurrentData> dataBySymbol = new HashMap<>();

    public CurrentDataProvider(ContextDescriptor cd) {
        this(cd, false);
    }

    public CurrentDataProvider(ContextDescriptor cd, boolean secondary) {
        super(cd, secondary);

        // The provider registers itself as the quote listener, so quote callbacks can arrive from
        // this point on.
        fqAgent = new FullQuoteAgent(cd);
        fqAgent.setListener(this);
    }

    @Override
    public void setSubscription(Set<String> subscription) {
        super.setSubscription(subscription);
        // Passes the agent's symbols rather than the argument, so the quote feed follows whatever
        // set the fundamentals agent ends up holding.
        fqAgent.setSubscription(agent.getSubscriptionSymbols());

        // keySet is a live view, so retainAll removes the cached data of symbols that are no
        // longer subscribed.
        dataBySymbol.keySet().retainAll(agent.getSubscriptionSymbols());
    }

    @Override
    protected void processCurrentData(String symbol, FundamentalInfoData infoData) {
        // DataProvider's version of this method is empty. processFundamentalsCurrentInfoData
        // notifies listeners only after this method returns, so they see the updated map.
        super.processCurrentData(symbol, infoData);

        // Reuses the existing CurrentData so that shares and market cap from earlier quotes
        // survive a new info record. A new symbol keeps NaN for both until a later quote changes
        // them.
        CurrentData currentData = getCurrentData(symbol);
        currentData.updateInfo(infoData);

        dataBySymbol.put(symbol, currentData);
    }

    @NotNull
    public Optional<CurrentData> getData(String symbol) {
        return Optional.ofNullable(dataBySymbol.get(symbol));
    }

    public List<CurrentEntity> getEntities(String symbol, List<FundamentalType> fields) {
        // For an unknown symbol this builds a throwaway CurrentData, which yields all-NaN entities
        // (or profile-less data) without adding the symbol to the map.
        return getCurrentData(symbol).getEntities(fields);
    }

    public double getCurrent(String symbol, FundamentalType type) {
        return getCurrentData(symbol).getCurrentEntity(type).getCurrent();
    }

    @Override
    public void fullQuotesUpdated(OrderManagementSystem oms, FullQuoteUpdateType updateType,
                                  Map<String, FullQuote> updates)
    {
        if (updateType.isVisual())
            return;

        for (Map.Entry<String, FullQuote> entry : updates.entrySet()) {
            FullQuote fullQuote = entry.getValue();

            String symbol = entry.getKey();
            CurrentData currentData = dataBySymbol.get(symbol);
            if (currentData == null)
                continue;

            double newTotalShares = calculateTotalSharesOutstanding(fullQuote);
            double newMarketCap = calculateMarketCap(oms, fullQuote);

            // When TosMath.equals finds both values unchanged, the write and the notification are
            // skipped, so listeners fire only on a change.
            if (TosMath.equals(currentData.totalSharesOutstanding, newTotalShares) &&
                    TosMath.equals(currentData.marketCap, newMarketCap))
                continue;

            currentData.totalSharesOutstanding = newTotalShares;
            currentData.marketCap = newMarketCap;

            // One notification per changed symbol, sent after both fields are written.
            notifyListeners(symbol);
        }
    }

    @NotNull
    private CurrentData getCurrentData(String symbol) {
        // The fallback CurrentData is built on every call, but only processCurrentData stores it.
        return getData(symbol).orElse(new CurrentData(symbol));
    }

    private static double calculateTotalSharesOutstanding(FullQuote fullQuote) {
        return fullQuote.getShares();
    }

    private static double calculateMarketCap(OrderManagementSystem oms, FullQuote fullQuote) {
        // For example, 1,000,000 shares at a mark of 25.5 for the given order management system
        // gives 25,500,000.
        return fullQuote.getShares() * fullQuote.getMark(oms);
    }
}
