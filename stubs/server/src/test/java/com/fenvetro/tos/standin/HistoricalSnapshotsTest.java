package com.fenvetro.tos.standin;

import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.util.Timing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HistoricalSnapshotsTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    /** Back-test: a past day's snapshot holds that day's close and its option chain. */
    @Test
    void aPastDayHasItsCloseAndItsOptionChain() throws Exception {
        Timing.Day day = Timing.CST.getById(Timing.CST.today().day_id - 10);
        UnderlyingSnapshot snapshot = (UnderlyingSnapshot) StandInCalls.call(server,
            ExternalServicesDescriptor.GET_SNAPSHOT_BY_SYMBOL_AND_DATE, ".ABC270115C50", day.day_end);
        List<Market.Bar> bars = server.getMarket().getBars("ABC", ThinkorswimDataRecord.PERIOD_DAY, day.day_start);

        assertEquals("ABC", snapshot.getSymbol());
        assertEquals(bars.get(0).close, snapshot.getLast(), 1e-9);
        OptionSeriesMonthData january = snapshot.getOptionSeriesMonthDatas().get(0);
        assertEquals(5, january.getOptionPairDatas().size());
        OptionPairData atTheMoney = january.getOptionPairDatas().get(2);
        assertEquals(".ABC270115C50", atTheMoney.getCallSymbol());
        assertTrue(atTheMoney.getCallBid() < atTheMoney.getCallLast());
    }
}
