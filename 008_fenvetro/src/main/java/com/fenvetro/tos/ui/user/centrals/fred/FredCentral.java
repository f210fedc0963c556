/*
 * Loads single FRED categories and instruments from the live quote feed and hands them back as
 * futures. The object registers itself in the context under its key and watches the connection
 * status; on connect it picks up the live system's QD central, which every load needs. Each load
 * builds its own agent, subscribes to one scan symbol, completes the future from the first record
 * and then closes the agent.
 */
package com.fenvetro.tos.ui.user.centrals.fred;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.symbols.FredSubscriptionSymbol;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class FredCentral implements PropertyListener, FredDataLoader {
    public static final PropertyKey<FredCentral> KEY = new PropertyKey<>(FredCentral.class, false);

    private static final ScanRecord SCAN_RECORD = ScanRecord.getInstance();

    private final ContextDescriptor cd;
    private QDCentral qdCentral;

    public FredCentral(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        KEY.setValue(cd, this);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
    }

    public static FredCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != ConnectionStatus.KEY) {
            return;
        }

        // qdCentral stays null until a connected status is seen, and keeps its last value
        // afterwards.
        if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            qdCentral = QDCentral.lookup(SystemContext.LIVE.get(cd));
        }
    }

    @Override
    public CompletableFuture<FredCategory> loadCategory(int categoryId) {
        CompletableFuture<FredCategory> result = new CompletableFuture<>();
        // Without a QD central the future fails at once with IllegalStateException instead of
        // waiting.
        if (qdCentral != null) {
            String subscriptionSymbol = FredSubscriptionSymbol.forCategory(categoryId);
            loadData(subscriptionSymbol, item -> result.complete((FredCategory) item));
        } else {
            result.completeExceptionally(new IllegalStateException("Can't request category for id " + categoryId +
                    ": QDCentral is not initialized"));
        }
        return result;
    }

    @Override
    public CompletableFuture<FredInstrument> loadInstrument(@NotNull String symbol) {
        CompletableFuture<FredInstrument> result = new CompletableFuture<>();
        if (qdCentral != null) {
            String subscriptionSymbol = FredSubscriptionSymbol.forInstrument(symbol);
            loadData(subscriptionSymbol, item -> result.complete((FredInstrument) item));
        } else {
            result.completeExceptionally(new IllegalStateException("Can't request instrument for symbol " + symbol +
                    ": QDCentral is not initialized"));
        }
        return result;
    }

    /**
     * Only the first record cursor of the first batch is read, and the agent is closed in finally
     * even if decoding or the listener throws, so each agent serves one reply. Processing is
     * dispatched through Threads::invokeLater.
     */
    private void loadData(String subscriptionSymbol, Consumer<Object> dataListener) {
        QDAgent agent = qdCentral.getTicker().agentBuilder().build();
        new RecordProcessor(Threads::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                try {
                    RecordCursor cursor = source.next();
                    Object dataItem = SCAN_RECORD.getScan(cursor);
                    dataListener.accept(dataItem);
                } finally {
                    agent.close();
                }
            }
        }.startProcessing(agent);

        // The processor is started before the subscription is set, so it is already attached when
        // the first record can arrive.
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.SUBSCRIPTION);
        SCAN_RECORD.subscribe(recordBuffer, subscriptionSymbol);
        agent.setSubscription(recordBuffer);
    }
}
