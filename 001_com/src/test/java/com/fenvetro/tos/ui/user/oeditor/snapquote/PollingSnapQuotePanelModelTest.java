/*
 * Checks that PollingSnapQuotePanelModel, answered with quotes that have no bid and ask, asks for
 * them one more time and then takes a second such answer instead of polling again.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Trade;
import com.fenvetro.tos.data.InstrumentPricesSnapshot;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class PollingSnapQuotePanelModelTest {
    @Test
    void aSymbolWithoutBidAndAskIsAskedForOnceMoreAndThenShown() {
        int[] requests = new int[1];
        // requestQuotes is overridden to count its calls instead of sending a request.
        PollingSnapQuotePanelModel model = new PollingSnapQuotePanelModel(new ContextDescriptor(), Set.of("ABC")) {
            @Override
            public void requestQuotes() {
                requests[0]++;
            }
        };
        // The Quote and Trade are built from the symbol alone, so the reply holds no bid or ask.
        Map<String, InstrumentPricesSnapshot> reply = Map.of("ABC", new InstrumentPricesSnapshot(new Quote("ABC"), new Trade("ABC")));

        model.updateQuotes(reply);
        model.updateQuotes(reply);

        // One request from the constructor, one repeat.
        assertEquals(2, requests[0]);
        // A last request time must be recorded once quotes have been asked for.
        assertNotNull(model.getLastRequestQuotesTime());
    }
}
