package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.EconodayRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CalendarTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void theEconomicEventsComeAgainToAClientThatSubscribesAfterTheFirstLeft() {
        for (int login = 0; login < 2; login++) {
            QDAgent ticker = server.getTicker().agentBuilder().build();
            RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
            EconodayRecord.getInstance().subscribe(subscription, ";3000");
            ticker.setSubscription(subscription);
            RecordBuffer data = new RecordBuffer();
            ticker.retrieve(data);
            assertTrue(data.next() != null, "login " + login);
            ticker.close();
        }
    }
}
