/*
 * Builds the quote-data central over a model proxy, then a full quote central and an agent, and
 * subscribes the agent to IBM. It then empties the agent's subscription and checks that IBM is
 * still in the ticker's subscription.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModel;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralHistoricalImpl;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FullQuoteCentralTest {

    /**
     * A symbol no gadget shows any more stays subscribed for a while, so going back to it finds
     * its quote at once.
     */
    @Test
    void aSymbolLeftByItsLastSubscriberStaysSubscribedForAWhile() throws Exception {
        // Every call on this proxy model returns null and is otherwise ignored.
        OnDemandModel model = (OnDemandModel) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {OnDemandModel.class}, (proxy, method, args) -> null);
        ContextDescriptor cd = new ContextDescriptor();
        AtomicReference<QDCentralHistoricalImpl> qd = new AtomicReference<>();
        AtomicReference<FullQuoteAgent> agent = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            qd.set(new QDCentralHistoricalImpl(cd, model));
            new FullQuoteCentral(cd);
            agent.set(new FullQuoteAgent(cd));
            agent.get().setSubscription(Collections.singleton("IBM"));
        });
        settle();
        assertTrue(tickerSymbols(qd.get()).contains("IBM"));

        // Between this call and the check below only the settle rounds run, with no wait, so the
        // check sees the symbol during the while it is kept.
        SwingUtilities.invokeAndWait(() -> agent.get().setSubscription(Collections.emptySet()));
        settle();

        assertTrue(tickerSymbols(qd.get()).contains("IBM"));
    }

    /**
     * Collects the symbols the ticker is subscribed to, decoding each one from its cipher and
     * string through the record's codec.
     */
    private static Set<String> tickerSymbols(QDCentralHistoricalImpl qd) {
        Set<String> symbols = new HashSet<>();
        qd.getTicker().examineSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                // Reporting capacity lets the ticker visit every record of its subscription.
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                symbols.add(record.getScheme().getCodec().decode(cipher, symbol));
            }
        });
        return symbols;
    }

    /**
     * Five empty round trips let the tasks queued on the event dispatch thread run, along with the
     * tasks those queue in turn.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++)
            SwingUtilities.invokeAndWait(() -> { });
    }
}
