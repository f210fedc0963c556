/*
 * Part of the trading server stand-in (stubs/server): Active Trader's volume profile.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.VolumesPerPrice;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.VolumePerPriceRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Publishes on the ticker the volume profile of a symbol ({@code VolumePerPrice} record) when it is
 * subscribed: the volume of the market's trades of the day at each price, which the client then
 * adds the trades of the symbol's trade history to. That history (the {@code TradeHistory} record of
 * no aggregation period) is each trade of the market: those since the time subscribed, then each new
 * one.
 */
public class VolumeProfilePublisher implements Market.TradeListener {
    private static final Logging log = Logging.getLogging(VolumeProfilePublisher.class);
    private static final VolumePerPriceRecord RECORD = VolumePerPriceRecord.getInstance();
    private static final TradeHistoryRecord TRADES = TradeHistoryRecord.getInstance();

    private final Market market;
    private final QDDistributor ticker;
    private final QDDistributor history;
    /** The symbols (as the client names them) whose trades are subscribed. */
    private final Map<String, Boolean> tradesSubscribed = new ConcurrentHashMap<>();

    public VolumeProfilePublisher(Market market, QDCollector tickerCollector, QDCollector historyCollector,
        MarketDataPublisher marketData)
    {
        this.market = market;
        marketData.leave((record, symbol) -> record == RECORD || record == TRADES);
        this.ticker = tickerCollector.distributorBuilder().build();
        this.history = historyCollector.distributorBuilder().build();
        listen(ticker.getAddedSubscriptionProvider(), RECORD, (symbol, time) -> publish(symbol));
        // the removals are taken too, so that a symbol subscribed again (a new login) is told again
        listen(ticker.getRemovedSubscriptionProvider(), RECORD, (symbol, time) -> { });
        listen(history.getAddedSubscriptionProvider(), TRADES, (symbol, time) -> {
            tradesSubscribed.put(symbol, true);
            publishTrades(symbol, DataRecordImpl.qdTimeToMs(time));
        });
        listen(history.getRemovedSubscriptionProvider(), TRADES, (symbol, time) -> tradesSubscribed.remove(symbol));
        market.addTradeListener(this);
    }

    public void close() {
        market.removeTradeListener(this);
        ticker.close();
        history.close();
    }

    @Override
    public void tradeDone(Market.Trade trade) {
        RecordBuffer buffer = new RecordBuffer();
        for (String symbol : tradesSubscribed.keySet())
            if (trade.symbol.equals(market.resolve(symbol)))
                trade(TRADES.add(buffer, symbol), trade);
        if (!buffer.isEmpty())
            history.process(buffer);
    }

    private static void listen(SubscriptionProvider provider, DataRecord wanted, BiConsumer<String, Long> change) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                if (record != wanted)
                    return;
                try {
                    change.accept(ThinkorswimDataScheme.CODEC.decode(cipher, symbol), time);
                } catch (RuntimeException e) {
                    log.error("Cannot publish the volume profile of " + symbol, e);
                }
            }
        }));
    }

    /**
     * The trades since the time, newest first, as a snapshot of the symbol's trade history.
     */
    private void publishTrades(String symbol, long from) {
        String resolved = market.resolve(symbol);
        List<Market.Trade> trades = resolved == null ? List.of() : market.getTrades(resolved, from);
        RecordBuffer buffer = new RecordBuffer();
        if (trades.isEmpty()) {
            RecordCursor empty = TRADES.add(buffer, symbol);
            empty.setTime(from);
            empty.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag() | EventFlag.REMOVE_EVENT.flag());
        }
        for (int i = trades.size() - 1; i >= 0; i--) {
            RecordCursor cursor = TRADES.add(buffer, symbol);
            trade(cursor, trades.get(i));
            cursor.setEventFlags((i == trades.size() - 1 ? EventFlag.SNAPSHOT_BEGIN.flag() : 0)
                | (i == 0 ? EventFlag.SNAPSHOT_END.flag() : 0));
        }
        history.process(buffer);
    }

    private static void trade(RecordCursor cursor, Market.Trade trade) {
        TRADES.setTime(cursor, trade.time);
        TRADES.setSequence(cursor, trade.sequence);
        TRADES.setPrice(cursor, trade.price);
        TRADES.setSize(cursor, trade.size);
    }

    private void publish(String symbol) {
        String resolved = market.resolve(symbol);
        if (resolved == null)
            return;
        VolumesPerPrice profile = new VolumesPerPrice();
        for (Market.Trade trade : market.getTrades(resolved, 0))
            profile.addTrade(trade.time, trade.price, (long) trade.size, symbol);
        RecordBuffer buffer = new RecordBuffer();
        RECORD.setVPP(RECORD.add(buffer, symbol), profile);
        ticker.process(buffer);
    }
}
