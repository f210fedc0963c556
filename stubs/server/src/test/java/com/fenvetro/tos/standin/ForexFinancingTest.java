package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.financing.FXFinancingCalculator;
import com.fenvetro.tos.forex.financing.FinancingResult;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.util.Timing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ForexFinancingTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void theClientsCalculatorFindsTheSwapsOfThePairForAPastDayFromTheRatesAndCloses() throws Exception {
        Timing.Day day = new Timing(TimeZone.getTimeZone(server.getData().server.timeZone)).today();
        int dayId = day.day_id - 3;
        FXFinancingCalculator calculator = new FXFinancingCalculator(
            (Collection<OvernightRate>) trader.call(AccountManagementDescriptor.FIND_OVERNIGHT_RATES_FOR_DAY, dayId),
            (FinancingProfile) trader.call(ConfigurationDescriptor.GET_DEFAULT_FINANCING_PROFILE, ClearingFirm.PENSON),
            (Collection<ConversionRate>) trader.call(AccountManagementDescriptor.FIND_FOREX_CONVERSION_RATES_FOR_DAY, dayId),
            (Collection<PriceItem>) trader.call(AccountManagementDescriptor.FIND_PRICES_FOR_DAY, dayId), Currency.FX_USD);

        Instrument pair = server.getMarket().getInstrument("EUR/USD");
        FinancingResult longSwap = calculator.calculate(new Balance.Builder().setInstrument(pair).setBalance(10_000).build());
        FinancingResult shortSwap = calculator.calculate(new Balance.Builder().setInstrument(pair).setBalance(-10_000).build());
        List<Market.Bar> bars = server.getMarket().getBars("EUR/USD", ThinkorswimDataRecord.PERIOD_DAY,
            day.day_start - 3 * 86_400_000L);
        assertEquals(bars.get(0).close, longSwap.getPositionQuote(), 1e-9);
        // long: EUR bid 1.90% less USD offer 4.50% less both markups of 0.25%, a day of the year
        assertEquals(-0.031 * 10_000 * bars.get(0).close / 365.25, longSwap.getFinancingValue(), 1e-9);
        assertTrue(shortSwap.getFinancingValue() > 0);
    }
}
