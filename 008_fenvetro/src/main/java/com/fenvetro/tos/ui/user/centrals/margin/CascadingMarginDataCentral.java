/*
 * Serves margin data per clearing firm and underlying symbol to its agents, combining a firm-wide
 * value from a ticker feed with an account-specific value that subclasses supply. A resubscription
 * takes the union of all agents' symbol sets, prunes and seeds the cache, and pushes a new ticker
 * subscription only when the cache's keys changed. Ticker data is pulled in a later task, stored
 * for symbols still cached, and passed through a computation shaper to every agent. Each agent
 * then filters the data by its own sets. Subclasses decode records, write subscription records and
 * define how firm and account values combine.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.Central;
import com.fenvetro.tos.ui.user.centrals.ComputationShaper;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link Central} that supports cascading between account-specific and agent-specific margin data.
 */
public abstract class CascadingMarginDataCentral<TCentral extends CascadingMarginDataAgent<?, TData>, TData> extends BaseCentral<TCentral>
    implements TickerDataListener
{
    /**
     * Type of margin ("firm") for which data is returned when {@code null} is supplied as the account to {@link #getData(AccountSummary, String)}.
     */
    public static final ClearingFirm DEFAULT_FIRM = ClearingFirm.TDA;
    /**
     * The constructor registers this central as the ticker listener of this agent, so ticker data
     * arrives through tickerDataAvailable.
     */
    protected final QDCentralAgent qdAgent;
    /**
     * One map per clearing firm. A key whose value is null marks a symbol that is subscribed but
     * has received no data yet.
     */
    protected final Map<ClearingFirm, Map<String, TData>> data;

    protected CascadingMarginDataCentral(ContextDescriptor cd, PropertyKey<? extends Central<TCentral>> key) {
        super(cd, key);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
        data = new HashMap<>();
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            data.put(firm, new HashMap<>());
        }
    }

    protected abstract TData getAccountDataInternal(AccountSummary account, String underlyingSymbol);
    protected abstract TData cascadeData(TData firmData, TData accountData);

    /**
     * Retrieves the best margin information for the given profile and symbol.
     *
     * @param account the entity for which the information must be returned.
     * @param underlyingSymbol the symbol for which the information must be returned.
     * @return the margin information for the given profile and symbol.
     */
    public TData getData(AccountSummary account, String underlyingSymbol) {
        // A null symbol yields null. A null account uses the DEFAULT_FIRM cache and fetches no
        // account value.
        if (null == underlyingSymbol) {
            return null;
        }
        ClearingFirm firm = (null != account ? account.getClearingFirm() : DEFAULT_FIRM);
        final TData firmData = data.get(firm).get(underlyingSymbol);
        TData accountData = null != account ? getAccountDataInternal(account, underlyingSymbol) : null;
        // When only one of the two values is non-null, it is returned unchanged. cascadeData runs
        // only when both are present.
        if (null == firmData) {
            return accountData;
        }
        if (null == accountData) {
            return firmData;
        }
        return cascadeData(firmData, accountData);
    }

    /**
     * computeNow gets one firm and that firm's updates, and wraps them in a one-entry map, the
     * shape that notifyListener iterates per firm.
     */
    private final ComputationShaper<ClearingFirm, Map<String, TData>> shaper = new ComputationShaper<ClearingFirm, Map<String, TData>>() {
        @Override
        protected void computeNow(ClearingFirm key, Map<String, TData> value, int remainsCount) {
            notifyAgents(Collections.singletonMap(key, value));
        }
    };

    /**
     * Holds the most recently scheduled retrieval task. Older queued tasks compare themselves with
     * it and skip their work, so a burst of notifications leads to one retrieval.
     */
    private Runnable lastDataRetriever;

    /**
     * Returns the underlyings subscribed to by all the agents, per clearing firm.
     *
     * @return the underlyings subscribed to by all the agents.
     */
    private Map<ClearingFirm, Set<String>> getNewSubscription() {
        // Every firm gets a set even when no agent subscribes to it, so refreshData and
        // setQDSubscription can call get(firm) without null checks.
        Map<ClearingFirm, Set<String>> newSubscription = new HashMap<>();
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            newSubscription.put(firm, new HashSet<>());
        }
        for (TCentral agent : agents) {
            Map<ClearingFirm, Set<String>> agentSubscription = agent.getSubscription();
            for (ClearingFirm firm : ClearingFirm.VALUES) {
                Set<String> agentFirmSubscription = agentSubscription.get(firm);
                if (null != agentFirmSubscription) {
                    newSubscription.get(firm).addAll(agentFirmSubscription);
                }
            }
        }
        return newSubscription;
    }

    @Override
    protected void resubscribeNow() {
        Map<ClearingFirm, Set<String>> newSubscription = getNewSubscription();
        boolean changed = refreshData(newSubscription);
        // When the cached key sets did not change, the existing ticker subscription is left as it
        // is.
        if (changed) {
            setQDSubscription(newSubscription);
        }
    }

    private boolean refreshData(Map<ClearingFirm, Set<String>> newSubscription) {
        boolean changed = false;
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            Map<String, TData> firmData = data.get(firm);
            // retainAll drops cached symbols that no agent wants, and new symbols get a null
            // placeholder. Example: cache {A, B} and new set {B, C} give cache {B, C} with C
            // mapped to null, and the result is true.
            changed |= firmData.keySet().retainAll(newSubscription.get(firm));
            for (String s : newSubscription.get(firm)) {
                if (!firmData.containsKey(s)) {
                    firmData.put(s, null);
                    changed = true;
                }
            }
        }
        return changed;
    }

    private void setQDSubscription(Map<ClearingFirm, Set<String>> newSubscription) {
        if (null == qdAgent) {
            return;
        }
        // Builds a single subscription buffer holding every symbol of every firm, hands it to the
        // QD agent, and then releases it.
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            for (String symbol : newSubscription.get(firm)) {
                doSubscribe(buffer, firm, symbol);
            }
        }
        qdAgent.setTickerSubscription(buffer);
        buffer.release();
    }

    @Override
    public void tickerDataAvailable(final DataProvider provider) {
        // The field is assigned before the task is queued, so when this task runs it finds itself
        // still latest unless a newer notification followed.
        Threads.invokeLater(lastDataRetriever = new Runnable() {
            @Override
            public void run() {
                // avoid unnecessary computing if several new data available
                if (this == lastDataRetriever)
                    retrieveDataNow(provider);
            }
        });
    }

    /**
     * retrieveDataInternal must return a map for every firm, because updated.get(firm) is iterated
     * without a null check. Values for symbols no longer cached are not stored, yet changed is
     * still set for them, so agents get every decoded entry and filter it themselves.
     */
    private void retrieveDataNow(DataProvider provider) {
        RecordBuffer buffer = RecordBuffer.getInstance();
        provider.retrieveData(buffer);
        Map<ClearingFirm, Map<String, TData>> updated = retrieveDataInternal(buffer);
        buffer.release();
        boolean changed = false;
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            Map<String, TData> firmData = data.get(firm);
            for (Map.Entry<String, TData> entry : updated.get(firm).entrySet()) {
                if (firmData.containsKey(entry.getKey())) {
                    firmData.put(entry.getKey(), entry.getValue());
                }
                changed = true;
            }
        }
        if (changed) {
            shaper.computeLater(updated, 0);
        }
    }

    protected abstract Map<ClearingFirm, Map<String, TData>> retrieveDataInternal(RecordBuffer buffer);
    protected abstract void doSubscribe(RecordBuffer buffer, ClearingFirm firm, String symbol);

    private void notifyAgents(Map<ClearingFirm, Map<String, TData>> updated) {
        for (TCentral agent : agents) {
            agent.notifyListener(updated);
        }
    }
}
