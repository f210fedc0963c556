package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.util.BorrowSubscription;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * specific central class, holds all the logic associated with retrieving/querying for available symbols
 */
public abstract class SymbolsCentral extends BaseCentral<SymbolsAgent<?>> implements TickerDataListener {

    private final QDCentralAgent qdAgent;

    // a mutable map of currently available symbols per clearing firm
    private final Map<ClearingFirm, Set<String>> symbolsByClearing = new HashMap<>();

    /**
     * Last subscription handed to QD, per firm; resubscribeNow compares against it to skip
     * redundant resubscriptions.
     */
    private final Map<ClearingFirm, Set<String>> currentSubscription = new HashMap<>();

    // only the most recently scheduled retriever processes data
    private Runnable lastDataRetriever;

    protected SymbolsCentral(ContextDescriptor cd, PropertyKey<? extends SymbolsCentral> key) {
        super(cd, key);
        // Every firm gets a set up front, so get(firm) never returns null in contains, refreshData
        // or the record visitor.
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            symbolsByClearing.put(firm, new HashSet<>());
            currentSubscription.put(firm, new HashSet<>());
        }
        // create QD agent for data retrieval and binds tickerDataAvailable($DataProvider) as a listener.
        this.qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
    }

    /**
     * @param clearingFirm to check
     * @param underlyingSymbol to retrieve
     * @return is there an instance of the $underlyingSymbol specific for the given $clearingFirm
     */
    public boolean contains(ClearingFirm clearingFirm, String underlyingSymbol) {
        return symbolsByClearing.get(clearingFirm).contains(underlyingSymbol);
    }

    /**
     * Union of all agents' symbols per firm, built in fresh sets; a firm missing from an agent's
     * map contributes nothing.
     */
    private Map<ClearingFirm, Set<String>> getNewSubscription() {
        // gather new subscription from all the agents registered
        Map<ClearingFirm, Set<String>> newSubscription = new HashMap<>();
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            newSubscription.put(firm, new HashSet<>());
        }

        for (SymbolsAgent<?> agent : agents) {
            Map<ClearingFirm, Set<String>> agentSubscription = agent.getSubscription();
            for (ClearingFirm firm : ClearingFirm.VALUES) {
                Set<String> agentFirmSubscription = agentSubscription.get(firm);
                if (agentFirmSubscription != null) {
                    newSubscription.get(firm).addAll(agentFirmSubscription);
                }
            }
        }
        return newSubscription;
    }

    @Override
    protected void resubscribeNow() {
        // resubscribe actually only if the new subscription is different from the old one
        Map<ClearingFirm, Set<String>> newSubscription = getNewSubscription();
        boolean changed = refreshData(newSubscription);
        if (changed) {
            setQDSubscription(newSubscription);
        }
    }

    private boolean refreshData(Map<ClearingFirm, Set<String>> subscription) {
        // remove unwatched symbols
        boolean changed = false;
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            Set<String> currentFirmSubscription = currentSubscription.get(firm);
            Set<String> newFirmSubscription = subscription.get(firm);
            // The new subscription is never null here because getNewSubscription fills every firm.
            // Symbols dropped by retainAll are not reported to listeners.
            if (!currentFirmSubscription.equals(newFirmSubscription)) {
                changed = true;
                symbolsByClearing.get(firm).retainAll(newFirmSubscription);
            }
        }
        return changed;
    }

    private void setQDSubscription(Map<ClearingFirm, Set<String>> subscription) {
        if (qdAgent == null) {
            return; // if no qdAgent is given for some reason, it has no reason to set QD subscription
        }
        // The stored sets are the ones just built by getNewSubscription, so later agent changes do
        // not alter them.
        currentSubscription.clear();
        currentSubscription.putAll(subscription);

        // The whole current subscription is rebuilt on each change, one MarginParametersRecord
        // symbol per firm and underlying.
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            // per firm subscription
            for (String symbol : subscription.get(firm)) {
                MarginParametersRecord.getInstance().subscribe(buffer, BorrowSubscription.
                        createSymbol(getSubscriptionPrefix(), firm, symbol));
            }
        }
        qdAgent.setTickerSubscription(buffer);
        // Released only after setTickerSubscription returns; the buffer must not be touched
        // afterwards.
        buffer.release();
    }

    public abstract char getSubscriptionPrefix();

    /**
     * @param rec to be checked
     * @param cur to check
     * @return true if the record needs to be added to the central, false otherwise
     */
    public abstract boolean shallBeAdded(MarginParametersRecord rec, RecordCursor cur);

    @Override
    public void tickerDataAvailable(final DataProvider provider) {
        // The newest runnable replaces lastDataRetriever, so older queued ones do nothing and a
        // burst of notifications causes one retrieval.
        Threads.invokeLater(lastDataRetriever = new Runnable() {
            public void run() {
                if (this == lastDataRetriever)
                    retrieveDataNow(provider);
            }
        });
    }

    private void retrieveDataNow(DataProvider provider) {
        RecordVisitorImpl recordVisitor = new RecordVisitorImpl();
        RecordBuffer buffer = RecordBuffer.getInstance();
        provider.retrieveData(buffer);
        // Records are visited before release, while the buffer still holds them.
        recordVisitor.process(buffer);
        buffer.release();
        Map<ClearingFirm, Set<String>> updated = recordVisitor.updates; // map used to notify updates to agent listeners
        // Agents are notified only when at least one symbol was actually added or removed.
        if (!recordVisitor.updated) {
            return; // nothing changed, no need to notify agents
        }
        notifyAgents(updated);
    }

    /**
     * Applies incoming records to symbolsByClearing and collects, per firm, each symbol that was
     * added or removed. Both directions share one set, so it carries no add/remove flag.
     */
    private class RecordVisitorImpl extends RecordVisitor {

        final Map<ClearingFirm, Set<String>> updates = new HashMap<>();
        volatile boolean updated;

        private RecordVisitorImpl() {
            for (ClearingFirm firm : ClearingFirm.VALUES) {
                updates.put(firm, new HashSet<>());
            }
        }

        @Override
        public void visitMarginParametersRecord(MarginParametersRecord rec, RecordCursor cur) {
            String symbol = cur.getDecodedSymbol();

            // Symbols are built by BorrowSubscription.createSymbol from prefix, firm and
            // underlying; each subclass only takes its own prefix.
            if (getSubscriptionPrefix() != BorrowSubscription.getPrefix(symbol)) {
                return; // ignore records with another subscription prefix
            }

            ClearingFirm firm = BorrowSubscription.getFirm(symbol);
            // Records without a recognizable firm are dropped.
            if (firm == null) {
                return;
            }
            symbol = BorrowSubscription.getSymbol(symbol);
            Set<String> set = symbolsByClearing.get(firm);
            if (shallBeAdded(rec, cur)) {
                // Repeated records for a symbol already in the set produce no update.
                if (set.add(symbol)) { // add returns true if not already present
                    updates.get(firm).add(symbol);
                    updated = true;
                }
            } else {
                // remove returns true if it was present
                if (set.remove(symbol)) {
                    updates.get(firm).add(symbol);
                    updated = true;
                }
            }
        }
    }

    private void notifyAgents(Map<ClearingFirm, Set<String>> updated) {
        for (SymbolsAgent<?> agent : agents) {
            // need to notify agents that data has really updated
            agent.notifyListener(updated);
        }
    }

}
