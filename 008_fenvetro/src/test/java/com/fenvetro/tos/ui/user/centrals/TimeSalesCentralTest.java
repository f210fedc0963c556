/*
 * Wires the quote-data central, the time and sales central and an agent on the event dispatch
 * thread. It then pushes one trade record through the replay listener and checks both the count of
 * listener calls and the agent's data.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModel;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModelDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralHistoricalImpl;
import com.fenvetro.tos.ui.user.tsales.TimeSalesEntity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The time and sales central as the client joins it: a subscriber's agent subscribes to a symbol,
 * and a trade that the replay hands to the quote-data central reaches the subscriber.
 */
class TimeSalesCentralTest {
    private static final TimeAndSaleRecord RECORD = TimeAndSaleRecord.getInstance();

    @Test
    void tradeArrivingThroughQuoteDataReachesSubscriber() throws Exception {
        AtomicReference<OnDemandModelDataListener> replay = new AtomicReference<>();
        // The model is a proxy that keeps the listener passed to addDataListener and returns null
        // for every call, so the test can hand records in as if they were replayed.
        OnDemandModel model = (OnDemandModel) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {OnDemandModel.class}, (proxy, method, args) -> {
                if (method.getName().equals("addDataListener"))
                    replay.set((OnDemandModelDataListener) args[0]);
                return null;
            });
        ContextDescriptor cd = new ContextDescriptor();
        AtomicInteger updates = new AtomicInteger();
        AtomicReference<TimeSalesAgent> agent = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            new QDCentralHistoricalImpl(cd, model);
            new TimeSalesCentral(cd);
            agent.set(new TimeSalesAgent(cd));
            agent.get().setListener(updates::incrementAndGet);
            agent.get().setSubscription("IBM");
        });
        settle();
        // The count is taken after subscribing, so updates caused by the subscription itself
        // cannot make the final check pass.
        int updatesBefore = updates.get();

        // Rounded down to a whole second, for example 1_700_000_000_123 becomes 1_700_000_000_000,
        // so the millisecond time read back from the entity can equal it exactly.
        long time = System.currentTimeMillis() / 1000 * 1000;
        RecordBuffer trades = new RecordBuffer(RecordMode.DATA);
        RecordCursor trade = RECORD.add(trades, "IBM");
        RECORD.setTime(trade, time);
        RECORD.setPrice(trade, 101.25);
        RECORD.setSize(trade, 300);
        RECORD.setBidPrice(trade, 101.2);
        RECORD.setAskPrice(trade, 101.3);
        // Delivered on the event dispatch thread, like the other calls on the centrals, and
        // followed by settle so that queued work reaches the agent before the checks.
        SwingUtilities.invokeAndWait(() -> replay.get().updateAvailable(trades));
        settle();

        assertTrue(updates.get() > updatesBefore, "the subscriber is told of the trade");
        List<TimeSalesEntity> data = agent.get().getCurrentData();
        assertEquals(1, data.size());
        assertEquals(101.25, data.get(0).getPrice());
        assertEquals(300, data.get(0).getSize());
        assertEquals(time, data.get(0).getTime());
    }

    /**
     * Lets the tasks that the centrals queue on the event dispatch thread, and those they queue in
     * turn, run.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 5; i++)
            SwingUtilities.invokeAndWait(() -> { });
    }
}
