/*
 * Checks that an ETF agent subscribed to SPY before its central exists gets SPY sent to the
 * quote-data agent. This must happen once the central is built and told which symbols are
 * available.
 */
package com.fenvetro.tos.ui.user.centrals.etfholding;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExchangeTradedFundCentralTest {

    @Test
    void symbolChosenBeforeTheCentralIsSubscribedOnceItAttaches() throws Exception {
        ContextDescriptor cd = new ContextDescriptor();
        List<String> subscribed = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ExchangeTradedFundAgent agent = new ExchangeTradedFundAgent(cd, ExchangeTradedFundEvent.Type.ETF);
            agent.setSubscription("SPY");
            // The quote-data agent records the decoded symbols of the last ticker subscription and
            // replaces any earlier list, so the check sees only the final one.
            QDCentralAgent qdAgent = new QDCentralAgent(cd) {
                @Override
                public void setTickerSubscription(RecordSource sb) {
                    subscribed.clear();
                    for (RecordCursor cur; (cur = sb.next()) != null; )
                        subscribed.add(cur.getDecodedSymbol());
                }
            };
            new ExchangeTradedFundCentral(cd, qdAgent, new MessageAgent(cd))
                .processAvailableSymbols(List.of("SPY", "QQQ"));
        });
        // Five empty round trips on the event dispatch thread let the tasks queued by the central
        // run first, along with the tasks those queue in turn.
        for (int i = 0; i < 5; i++)
            SwingUtilities.invokeAndWait(() -> { });

        assertEquals(List.of("SPY"), subscribed);
    }
}
