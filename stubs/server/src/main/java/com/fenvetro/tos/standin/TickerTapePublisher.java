/*
 * Part of the trading server stand-in (stubs/server): the charts of the home screen's ticker tape.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.data.DoubleArray;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.TickerTapeChartRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Publishes on the ticker the small chart the ticker tape draws beside each symbol
 * ({@code TickerTapeChart} record): the closes of the symbol's bars of {@link #PERIOD} over the last
 * {@link #SPAN}, when the symbol is subscribed and then again after its trades, at most once a
 * period's {@link #REFRESH}.
 */
public class TickerTapePublisher implements Market.TradeListener {
    private static final Logging log = Logging.getLogging(TickerTapePublisher.class);
    static final long PERIOD = 15 * Market.MINUTE;
    static final long SPAN = 24 * 60 * Market.MINUTE;
    static final long REFRESH = 30_000;

    private final Market market;
    private final QDDistributor ticker;
    /** The subscribed symbols (as the client names them) with when their chart went out last. */
    private final Map<String, Long> subscribed = new ConcurrentHashMap<>();

    public TickerTapePublisher(Market market, QDCollector tickerCollector) {
        this.market = market;
        this.ticker = tickerCollector.distributorBuilder().build();
        listen(ticker.getAddedSubscriptionProvider(), (symbol, record) -> {
            subscribed.put(symbol, System.currentTimeMillis());
            publish(symbol);
        });
        listen(ticker.getRemovedSubscriptionProvider(), (symbol, record) -> subscribed.remove(symbol));
        market.addTradeListener(this);
    }

    public void close() {
        market.removeTradeListener(this);
        ticker.close();
    }

    @Override
    public void tradeDone(Market.Trade trade) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : subscribed.entrySet()) {
            if (trade.symbol.equals(market.resolve(e.getKey())) && now - e.getValue() >= REFRESH) {
                e.setValue(now);
                publish(e.getKey());
            }
        }
    }

    private void publish(String symbol) {
        String resolved = market.resolve(symbol);
        if (resolved == null)
            return;
        List<Market.Bar> bars = market.getBars(resolved, PERIOD, System.currentTimeMillis() - SPAN);
        double[] closes = new double[bars.size()];
        for (int i = 0; i < closes.length; i++)
            closes[i] = bars.get(i).close;
        RecordBuffer buffer = new RecordBuffer();
        TickerTapeChartRecord record = TickerTapeChartRecord.getInstance();
        record.setValues(record.add(buffer, symbol), new DoubleArray(closes));
        ticker.process(buffer);
    }

    private static void listen(SubscriptionProvider provider, BiConsumer<String, DataRecord> change) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                if (record != TickerTapeChartRecord.getInstance())
                    return;
                try {
                    change.accept(ThinkorswimDataScheme.CODEC.decode(cipher, symbol), record);
                } catch (RuntimeException e) {
                    log.error("Cannot publish the ticker tape chart of " + symbol, e);
                }
            }
        }));
    }
}
