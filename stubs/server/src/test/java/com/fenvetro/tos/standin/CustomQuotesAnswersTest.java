package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.tos.customquotes.OperationResult;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.beans.CustomQuotesDescriptor;
import com.fenvetro.tos.messages.customquotes.CustomQuotesMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class CustomQuotesAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aColumnIsSavedOnTheVersionTheServerHoldsAndComesBackAfterANewLogin() {
        UserKey user = UserKey.create(trader.user().id, trader.user().login);
        // as the client's custom quotes central sends it: name, script and period as text
        String period = CandlePeriod.valueOf(1, CandleType.DAY).toString();
        OperationResult saved = (OperationResult) trader.call(CustomQuotesDescriptor.SAVE_CUSTOM_QUOTE, user, 1, "Body",
            "close - open", period, CandlePrice.LAST, CandleSession.ANY, -1);
        OperationResult stale = (OperationResult) trader.call(CustomQuotesDescriptor.SAVE_CUSTOM_QUOTE, user, 1, "Body",
            "close", period, CandlePrice.LAST, CandleSession.ANY, 0);
        assertEquals(1, saved.getCurrentVersion());
        assertFalse(stale.isSuccessful());
        assertEquals(1, ((CustomQuotesMessage) trader.messages().get(0)).getNewVersion());

        List<CustomQuote.Descriptor> descriptors = (List<CustomQuote.Descriptor>) trader.call(
            CustomQuotesDescriptor.LIST_CUSTOM_QUOTE_DESCRIPTORS, user);
        Collection<CustomQuote> quotes = (Collection<CustomQuote>) trader.call(CustomQuotesDescriptor.GET_CUSTOM_QUOTES,
            user, List.of(descriptors.get(0).getIndex()));
        CustomQuote quote = quotes.iterator().next();
        assertEquals("close - open", quote.getCode());
        assertEquals(CandlePeriod.valueOf(1, CandleType.DAY), quote.getAggregationPeriod());
    }
}
