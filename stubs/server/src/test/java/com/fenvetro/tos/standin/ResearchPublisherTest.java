package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResearchPublisherTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void economicSeriesObservationsAreDailyBars() {
        TradeHistoryRecord daily = TradeHistoryRecord.getInstanceByAggregationPeriod(ThinkorswimDataRecord.PERIOD_DAY);
        QDAgent agent = server.getHistory().agentBuilder().withHistorySnapshot(true).build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        daily.subscribe(subscription, "GDP:FRED", 0);
        agent.setSubscription(subscription);
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; )
            System.out.println("BAR " + c.getDecodedSymbol() + " " + daily.getTime(c) + " " + daily.getClose(c) + " flags " + c.getEventFlags());
    }
}
