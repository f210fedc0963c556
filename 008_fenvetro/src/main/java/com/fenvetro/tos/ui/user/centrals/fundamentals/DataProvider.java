/*
 * Routes fundamentals callbacks from a FundamentalsAgent into subclass hooks and then on to
 * registered listeners. Each callback first runs its process hook, which does nothing unless
 * overridden, and only then notifies listeners with the symbol, so they observe the processed
 * state. Subclasses can also call notifyListeners directly for changes from other sources.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamentals.IFundamentalHistoryData;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for data that can be retrieved from either {@code FundamentalsCurrentInfo}
 * or {@code FundamentalsHistory} records
 */
public abstract class DataProvider implements FundamentalsCurrentInfoListener, FundamentalsHistoryListener {
    /**
     * With a copy-on-write list, listeners can add or remove themselves during a notification
     * without a ConcurrentModificationException, because each pass iterates over a snapshot.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    protected final FundamentalsAgent agent;

    protected DataProvider(ContextDescriptor cd, boolean secondary) {
        // The provider acts as both the current-info listener and the history listener of the
        // agent it creates.
        this.agent = new FundamentalsAgent(cd, this, this);
        agent.setSecondary(secondary);
    }

    /**
     * With a supplied agent, this constructor neither registers the provider as a listener nor
     * changes the agent's secondary setting.
     */
    protected DataProvider(FundamentalsAgent fundamentalsAgent) {
        this.agent = fundamentalsAgent;
    }

    public void setSubscription(Set<String> subscription) {
        agent.setSubscription(subscription);
    }

    @Override
    public void processFundamentalsCurrentInfoData(String symbol, FundamentalInfoData data) {
        processCurrentData(symbol, data);
        notifyListeners(symbol);
    }

    @Override
    public void processFundamentalsHistoryData(String symbol, IFundamentalHistoryData data) {
        processHistoricalData(symbol, data);
        notifyListeners(symbol);
    }

    protected void processCurrentData(String symbol, FundamentalInfoData data) {}
    protected void processHistoricalData(String symbol, IFundamentalHistoryData data) {}

    /**
     * Calls each listener synchronously, in registration order, on the caller's thread.
     */
    protected void notifyListeners(String symbol) {
        listeners.forEach(l -> l.dataUpdated(symbol));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {
        void dataUpdated(String symbol);
    }
}
