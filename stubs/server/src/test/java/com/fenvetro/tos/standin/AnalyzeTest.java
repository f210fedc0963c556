package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.data.risks.ExpectedPriceRanges;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AnalyzeTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Instrument option = server.getMarket().getInstrument(".ABC270219C50");

    @AfterEach
    void close() {
        server.close();
    }

    /** Simulated trades: an option's trade takes the expected price range of its underlying. */
    @Test
    void anOptionTakesTheExpectedPriceRangeOfItsUnderlying() throws Exception {
        ExpectedPriceRanges ranges = (ExpectedPriceRanges) StandInCalls.call(server,
            InstrumentManagementDescriptor.FIND_ALL_EXPECTED_PRICE_RANGES_WITH_VERSION);
        ExpectedPriceRange range = ranges.getValues().stream()
            .filter(r -> r.getSymbol().equals(ExpectedPriceRange.getSymbolForEpr(option))).findFirst().orElseThrow();

        assertEquals(-0.35 * Math.sqrt(1 / 12.0), range.getLower(), 1e-4);
        assertEquals(0.35 * Math.sqrt(1 / 12.0), range.getUpper(), 1e-4);
    }

    /** Risk profile: an option leg is priced at the volatility of its series. */
    @Test
    void anOptionsSeriesHasTheVolatilityTheOptionIsPricedWith() {
        OptionSeriesVolatility series = volatility().get(option.getExpirationDayId(), 100, 100, null);

        assertEquals(server.getMarket().getData(option.getSymbol()).volatility, series.getImpliedVolatility(), 1e-9);
    }

    /** Probability analysis: the underlying's own volatility spreads its cone. */
    @Test
    void theUnderlyingsVolatilityIsThatOfItsWalk() {
        VolatilityContainer volatility = volatility();

        assertEquals(0.35, volatility.getVolatilityIndex(), 1e-9);
        assertEquals(2, volatility.getOptionSeriesVolatilities().size());
    }

    private VolatilityContainer volatility() {
        QDAgent agent = server.getTicker().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        UnderlyingRecord.getInstance().subscribe(subscription, "ABC");
        agent.setSubscription(subscription);
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        return UnderlyingRecord.getInstance().getVolatilityContainer(data.next());
    }
}
