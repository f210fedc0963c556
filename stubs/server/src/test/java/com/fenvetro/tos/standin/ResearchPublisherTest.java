package com.fenvetro.tos.standin;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamentals.FundamentalHistoryData;
import com.fenvetro.tos.data.fundamentals.FundamentalsHistoryContainer;
import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.EarningsReleasesHistoryRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.symbols.FredSubscriptionSymbol;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResearchPublisherTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    /** Fundamentals: the data file's years are the client's last years. */
    @Test
    void theYearlyFundamentalsFillTheLastYears() {
        FundamentalsHistoryContainer history = new FundamentalsHistoryContainer("ABC");
        for (RecordCursor c : history(FundamentalHistoryRecord.getInstance(), "ABC"))
            history.process(new FundamentalHistoryData(FundamentalHistoryRecord.getInstance(), c));

        assertEquals(2.61, history.getfundamentalTypeValueAt(FundamentalType.EARNINGS_PER_SHARE_TTM, HistoryPeriodType.ANNUAL, 0), 1e-9);
        assertEquals(2.18, history.getfundamentalTypeValueAt(FundamentalType.EARNINGS_PER_SHARE_TTM, HistoryPeriodType.ANNUAL, 2), 1e-9);
    }

    /** Earnings: the next release is still to come, the one before it reported. */
    @Test
    void theNextReleaseIsToComeAndTheLastOneIsReported() {
        EarningsReleasesHistoryRecord record = EarningsReleasesHistoryRecord.getInstance();
        long now = System.currentTimeMillis();
        List<Double> reported = new ArrayList<>();
        for (RecordCursor c : history(record, "ABC"))
            if (EstimationSource.fromOrder(record.getDataType(c)) == EstimationSource.RELEASE)
                reported.add(record.getReleaseTime(c) > now ? Double.NaN : record.getEps(c));

        assertEquals(9, reported.size());
        assertTrue(Double.isNaN(reported.get(0)));
        assertEquals(0.73, reported.get(1), 1e-9);
    }

    /** Economic data: the catalogue names its series, whose observations are daily bars. */
    @Test
    void theCatalogueLeadsToASeriesAndItsObservations() {
        FredCategory root = (FredCategory) ticker(ScanRecord.getInstance(), FredSubscriptionSymbol.forCategory(0));
        FredCategory accounts = root.getChildren().stream().filter(c -> c.getId() == 10).findFirst().orElseThrow();
        FredInstrument gdp = accounts.getInstruments().iterator().next();

        assertEquals("GDP:FRED", gdp.getSymbol());
        assertEquals(gdp.getDescription(), ((FredInstrument) ticker(ScanRecord.getInstance(),
            FredSubscriptionSymbol.forInstrument("GDP:FRED"))).getDescription());
        assertEquals(11, history(TradeHistoryRecord.getInstanceByAggregationPeriod(ThinkorswimDataRecord.PERIOD_DAY),
            "GDP:FRED").size());
    }

    private Object ticker(ScanRecord record, String symbol) {
        QDAgent agent = server.getTicker().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        record.subscribe(subscription, symbol);
        agent.setSubscription(subscription);
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        return record.getScan(data.next());
    }

    /** The records of the symbol's history snapshot, without removals. */
    private List<RecordCursor> history(DataRecord record, String symbol) {
        QDAgent agent = server.getHistory().agentBuilder().withHistorySnapshot(true).build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        ((DataRecordImpl) record).subscribe(subscription, symbol, 0L);
        agent.setSubscription(subscription);
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        List<RecordCursor> result = new ArrayList<>();
        for (RecordCursor c; (c = data.next()) != null; )
            if (!EventFlag.REMOVE_EVENT.in(c.getEventFlags()))
                result.add(c);
        return result;
    }
}
