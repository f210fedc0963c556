package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The bars of a chart's period follow the trades: after a trade of the symbol, the history agent
 * of its 5-minute bars gets the bar the trade falls in, closing at the trade's price.
 */
class ChartBarsTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Market market = server.getMarket();

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void theLastBarOfThePeriodClosesAtTheNewTrade() {
        TradeHistoryRecord fiveMinutes = TradeHistoryRecord.getInstanceByAggregationPeriod(
            ChartAggregationPeriod.MIN5.getPeriod().getPeriodIntervalMillis());
        QDAgent agent = server.getHistory().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        fiveMinutes.subscribe(subscription, "ABC", System.currentTimeMillis() - 3600_000L);
        agent.setSubscription(subscription);
        RecordBuffer snapshot = new RecordBuffer();
        agent.retrieve(snapshot);
        assertTrue(snapshot.size() > 0);

        long now = System.currentTimeMillis();
        int trades = market.getTrades("ABC", 0).size();
        for (int i = 1; market.getTrades("ABC", 0).size() == trades; i++)
            market.step(now + i * 1000L);
        RecordBuffer update = new RecordBuffer();
        agent.retrieve(update);
        RecordCursor last = null;
        for (RecordCursor c; (c = update.next()) != null; )
            last = c;
        assertEquals("ABC", last.getDecodedSymbol());
        assertEquals(market.getPrice("ABC"), fiveMinutes.getClose(last), 1e-9);
        long trade = market.getTrades("ABC", 0).get(market.getTrades("ABC", 0).size() - 1).time;
        long bar = fiveMinutes.getTime(last);
        assertTrue(bar <= trade && trade - bar < fiveMinutes.getAggregationPeriod(), "bar " + bar + ", trade " + trade);
    }
}
