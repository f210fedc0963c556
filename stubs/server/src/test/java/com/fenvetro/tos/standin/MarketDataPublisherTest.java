package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.toschart.news.NewsKeywordsAttribute;
import com.fenvetro.toschart.news.NewsSymbol;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MarketDataPublisherTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Market market = server.getMarket();

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void tradesOfTheWalkReachTheAgentsOfTheSymbolOnTheTicker() {
        QDAgent agent = server.getTicker().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        QuoteRecord.getInstance().subscribe(subscription, "XYZ");
        TradeRecord.getInstance().subscribe(subscription, "XYZ");
        agent.setSubscription(subscription);
        long now = System.currentTimeMillis();
        for (int i = 1; market.getTrades("XYZ", 0).isEmpty(); i++)
            market.step(now + i * 1000L);

        RecordCursor quote = null;
        RecordCursor trade = null;
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; ) {
            assertEquals("XYZ", c.getDecodedSymbol());
            if (c.getRecord() == QuoteRecord.getInstance())
                quote = c;
            else
                trade = c;
        }
        assertEquals(market.getPrice("XYZ"), TradeRecord.getInstance().getLastPrice(trade), 1e-9);
        assertEquals(market.getBid("XYZ"), QuoteRecord.getInstance().getBidPrice(quote), 1e-9);
        assertEquals(market.getAsk("XYZ"), QuoteRecord.getInstance().getAskPrice(quote), 1e-9);
    }

    @Test
    void barsOfTheAggregationPeriodComeAsASnapshotFromTheTimeAsked() {
        TradeHistoryRecord daily = TradeHistoryRecord.getInstanceByAggregationPeriod(ThinkorswimDataRecord.PERIOD_DAY);
        QDAgent agent = server.getHistory().agentBuilder().withHistorySnapshot(true).build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        daily.subscribe(subscription, "ABC", System.currentTimeMillis() - 30 * ThinkorswimDataRecord.PERIOD_DAY);
        agent.setSubscription(subscription);

        List<RecordCursor> bars = new ArrayList<>();
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; )
            if (!EventFlag.REMOVE_EVENT.in(c.getEventFlags()))
                bars.add(c);
        assertTrue(bars.size() >= 29 && bars.size() <= 31, "bars: " + bars.size());
        assertTrue(EventFlag.SNAPSHOT_BEGIN.in(bars.get(0).getEventFlags()));
        assertTrue(EventFlag.SNAPSHOT_END.in(bars.get(bars.size() - 1).getEventFlags()));
        assertEquals(market.getPrice("ABC"), daily.getClose(bars.get(0)), 1e-9);
        for (RecordCursor bar : bars) {
            assertTrue(daily.getLow(bar) <= Math.min(daily.getOpen(bar), daily.getClose(bar)));
            assertTrue(daily.getHigh(bar) >= Math.max(daily.getOpen(bar), daily.getClose(bar)));
        }
        assertEquals(ThinkorswimDataRecord.PERIOD_DAY, daily.getTime(bars.get(0)) - daily.getTime(bars.get(1)), ThinkorswimDataRecord.PERIOD_HOUR);
    }

    @Test
    void aKeywordSearchFindsTheStoriesOfTheKeyword() {
        QDAgent agent = server.getHistory().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        String search = NewsSymbol.createAnySymbol(NewsKeywordsAttribute.valueOf("%dividend%")).toString();
        NewsRecord.getInstance().subscribe(subscription, search, 0L);
        agent.setSubscription(subscription);

        List<String> titles = new ArrayList<>();
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; )
            titles.add(NewsRecord.getInstance().getTitle(c));
        assertEquals(List.of("MSFT announces quarterly dividend"), titles);
    }
}
