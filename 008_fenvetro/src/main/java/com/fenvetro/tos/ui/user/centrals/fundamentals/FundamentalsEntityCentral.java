/*
 * Merges the QD subscriptions of all its agents and receives the matching ticker data on the event
 * dispatch thread. It folds each info, history and company-profile record into one long-lived
 * FundamentalEntity per symbol. Entities changed by deliveries are gathered and handed to every
 * agent in one later task, so deliveries that arrive before that task runs coalesce into one
 * notification. The record visitor and getFundamentalEntity share the fundamentals map and so
 * mutate the same entity objects.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.qdext.records.FundamentalCompanyValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryValueRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoValueRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FundamentalsEntityCentral extends BaseCentral<FundamentalsEntityAgent> {
    public static final PropertyKey<FundamentalsEntityCentral> KEY =
            new PropertyKey<>(FundamentalsEntityCentral.class, false);
    private final RecordVisitorImpl recordVisitor = new RecordVisitorImpl();
    /**
     * One entity per symbol, kept across deliveries. Nothing in this class removes entries.
     */
    private final Map<String, FundamentalEntity> fundamentals = new HashMap<>();
    /**
     * Entities changed since the last dispatched task. The task clears this map after notifying
     * the agents.
     */
    private final Map<String, FundamentalEntity> fundamentalsUpdated = new HashMap<>();
    private Set<QDSubscription> subscriptions = Collections.emptySet();
    private final QDCentralAgent qdAgent;
    /**
     * True while a dispatch task is queued, so further deliveries only add to fundamentalsUpdated.
     */
    private boolean updateScheduled;

    public FundamentalsEntityCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this::tickerDataAvailable);

    }

    public FundamentalEntity getFundamentalEntity(String symbol) {
        // Creates and stores an empty entity on the first lookup, so callers and record visits for
        // the same symbol share one instance.
        return fundamentals.computeIfAbsent(symbol, s -> new FundamentalEntity());
    }

    @Override
    protected void resubscribeNow() {
        // The union of every agent's subscriptions, with duplicates merged by the set.
        Set<QDSubscription> newSubscriptions = agents.stream()
            .flatMap(agent -> agent.getSubscriptions().stream())
            .collect(Collectors.toSet());
        if (!newSubscriptions.equals(subscriptions)) {
            subscriptions = newSubscriptions;
            qdAgent.setTickerSubscription(subscriptions);
            // Reached only when the merged set differs from the one last sent.
            super.resubscribeNow();
        }
    }

    private void tickerDataAvailable(com.fenvetro.qd.DataProvider provider) {
        Utils.checkEventDispatchThread();
        retrieveDataNow(provider);
    }

    private void retrieveDataNow(com.fenvetro.qd.DataProvider provider) {
        boolean moreDataAvailable;
        // Drains the provider in chunks while retrieveData reports more data. Each chunk uses a
        // fresh pooled buffer that is released once visited.
        do {
            RecordBuffer buf = RecordBuffer.getInstance();
            moreDataAvailable = provider.retrieveData(buf);
            recordVisitor.process(buf);
            buf.release();
            // fireLater copies the entries into fundamentalsUpdated, so clearing the visitor's map
            // next does not lose them.
            if (!recordVisitor.updates.isEmpty())
                fireLater(recordVisitor.updates);
            recordVisitor.updates.clear();
        } while (moreDataAvailable);
    }

    private void fireLater(Map<String, FundamentalEntity> updates) {
        if (updates.isEmpty())
            return;
        fundamentalsUpdated.putAll(updates);
        // For example, three deliveries touching IBM, IBM and MSFT before the task runs give one
        // task whose map holds IBM and MSFT, and each agent is notified once.
        if (updateScheduled)
            return;
        updateScheduled = true;
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!fundamentalsUpdated.isEmpty()) {
                    // The view is cleared right after this call, so a listener that keeps the map
                    // later finds it empty.
                    fireNow(Collections.unmodifiableMap(fundamentalsUpdated));
                }
                fundamentalsUpdated.clear();
                // Reset only after clearing, so the next delivery schedules a new task.
                updateScheduled = false;
            }
            private void fireNow(Map<String, FundamentalEntity> fundamentalsUpdated) {
                Utils.checkEventDispatchThread();
                for (FundamentalsEntityAgent agent : agents)
                    agent.processFundamentalEntities(fundamentalsUpdated);
            }
        });
    }

    private class RecordVisitorImpl extends RecordVisitor {
        /**
         * Entities touched in the current chunk. The values are the same objects held in
         * fundamentals.
         */
        Map<String, FundamentalEntity> updates = new HashMap<>();
        private FundamentalEntity getFundamentalEntity(String symbol) {
            // The first touch of a symbol in a chunk fetches the shared entity from the outer map,
            // creating it if needed.
            return updates.computeIfAbsent(symbol, FundamentalsEntityCentral.this::getFundamentalEntity);
        }

        @Override
        public void visitFundamentalInfoValueRecord(FundamentalInfoValueRecord rec, RecordCursor cur) {
            FundamentalInfoValueData data = new FundamentalInfoValueData(rec, cur);
            getFundamentalEntity(data.getSymbol()).updateInfo(data);
        }

        @Override
        public void visitFundamentalHistoryValueRecord(FundamentalHistoryValueRecord rec, RecordCursor cur) {
            FundamentalHistoryValueData data = new FundamentalHistoryValueData(rec, cur);
            getFundamentalEntity(data.getSymbol()).updateHistory(data);
        }

        @Override
        public void visitFundamentalCompanyValueRecord(FundamentalCompanyValueRecord rec, RecordCursor cur) {
            FundamentalCompanyValueData data = new FundamentalCompanyValueData(rec, cur);
            getFundamentalEntity(data.getSymbol()).updateProfile(data);
        }
    }
}
