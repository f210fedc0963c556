package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.fenvetro.tos.customquotes.OperationResult;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.beans.CustomQuotesDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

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
    void aSaveOnAnOlderVersionIsRefusedWithTheServersVersion() {
        UserKey user = UserKey.create(trader.user().id, trader.user().login);
        trader.call(CustomQuotesDescriptor.SAVE_CUSTOM_QUOTE, user, 1, "Body", "close - open", "d", CandlePrice.LAST,
            CandleSession.ANY, -1);
        trader.call(CustomQuotesDescriptor.SAVE_CUSTOM_QUOTE, user, 1, "Body", "close - low", "d", CandlePrice.LAST,
            CandleSession.ANY, 1);

        OperationResult stale = (OperationResult) trader.call(CustomQuotesDescriptor.SAVE_CUSTOM_QUOTE, user, 1, "Body",
            "close", "d", CandlePrice.LAST, CandleSession.ANY, 1);
        assertFalse(stale.isSuccessful());
        assertEquals(2, stale.getCurrentVersion());
        // the client then loads the version it was told of
        CustomQuote current = (CustomQuote) trader.call(CustomQuotesDescriptor.GET_CUSTOM_QUOTE, user, 1, 2);
        assertEquals("close - low", current.getCode());
    }
}
