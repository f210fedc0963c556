/*
 * Part of the trading server stand-in (stubs/server): the heat maps it publishes.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.HeatMapRecord;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.util.HeatMapMessage;
import com.fenvetro.tos.util.HeatMapMessageIO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishes the heat map of a watch list on the ticker collector: the client subscribes the
 * {@code HeatMap} record with a heat map formula whose only symbol is the list's id, and gets each
 * symbol of the list with its industry (the deepest branch of the data file's industry tree that
 * holds the company's code), last price, shares and change since the last close (a fraction). The
 * heat map goes out when subscribed and again after each trade of one of its symbols.
 */
public class HeatMapPublisher implements Market.TradeListener {
    private static final Logging log = Logging.getLogging(HeatMapPublisher.class);

    private final Market market;
    private final WatchLists watchLists;
    private final StandInData data;
    private final QDDistributor ticker;
    /** The subscribed formulas. */
    private final Set<String> subscription = ConcurrentHashMap.newKeySet();

    public HeatMapPublisher(Market market, WatchLists watchLists, StandInData data, QDCollector tickerCollector) {
        this.market = market;
        this.watchLists = watchLists;
        this.data = data;
        this.ticker = tickerCollector.distributorBuilder().build();
        listen(ticker.getAddedSubscriptionProvider(), (formula, added) -> {
            subscription.add(formula);
            publish(List.of(formula));
        });
        listen(ticker.getRemovedSubscriptionProvider(), (formula, added) -> subscription.remove(formula));
        market.addTradeListener(this);
    }

    public void close() {
        market.removeTradeListener(this);
        ticker.close();
    }

    private static void listen(SubscriptionProvider provider, BiConsumer<String, Boolean> change) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                if (record == HeatMapRecord.getInstance())
                    change.accept(ThinkorswimDataScheme.CODEC.decode(cipher, symbol), true);
            }
        }));
    }

    @Override
    public void tradeDone(Market.Trade trade) {
        List<String> changed = new ArrayList<>();
        for (String formula : subscription)
            for (String symbol : watchLists.getSymbols(watchListId(formula)))
                if (trade.symbol.equals(market.resolve(symbol)))
                    changed.add(formula);
        publish(changed);
    }

    private void publish(List<String> formulas) {
        if (formulas.isEmpty())
            return;
        HeatMapRecord record = HeatMapRecord.getInstance();
        RecordBuffer buffer = new RecordBuffer();
        for (String formula : formulas) {
            try {
                record.setRawHeatMap(record.add(buffer, formula), HeatMapMessageIO.encode(heatMap(watchListId(formula))));
            } catch (RuntimeException e) {
                log.error("Cannot publish the heat map " + formula, e);
            }
        }
        ticker.process(buffer);
    }

    /**
     * The list's symbols that the market knows, with their industry and market.
     */
    List<HeatMapMessage> heatMap(int watchListId) {
        List<HeatMapMessage> result = new ArrayList<>();
        for (String symbol : watchLists.getSymbols(watchListId)) {
            Market.Quote q = market.getQuote(symbol);
            if (q == null)
                continue;
            StandInData.Company company = data.findCompany(q.symbol);
            result.add(new HeatMapMessage(symbol, company == null ? 0 : industry(data.industries, company.gicsCode),
                q.last, company == null ? 0 : company.shares, q.prevClose > 0 ? q.getChange() / q.prevClose : Double.NaN));
        }
        return result;
    }

    /** The id of the deepest branch of the tree that holds the industry code, 0 for none. */
    private static int industry(StandInData.Industry branch, int code) {
        if (branch == null || code < branch.min || code > branch.max)
            return 0;
        for (StandInData.Industry child : branch.children) {
            int id = industry(child, code);
            if (id != 0)
                return id;
        }
        return branch.id;
    }

    /** The watch list id a heat map formula names: its first symbol; 0 for none. */
    static int watchListId(String formula) {
        for (WatchSectionContainer section : FormulaParser.parseFormula(formula).getWatchSections())
            for (String symbol : section.getSymbols()) {
                try {
                    return Integer.parseInt(symbol);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        return 0;
    }
}
