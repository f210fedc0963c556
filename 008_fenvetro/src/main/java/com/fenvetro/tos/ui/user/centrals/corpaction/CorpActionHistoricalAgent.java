package com.fenvetro.tos.ui.user.centrals.corpaction;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.List;

/**
 * Historical corporate action agent. Used for subscription of historical corporate actions
 * and it also provides the {@link CorpActionHistoricalListener} to listen changes of the actions.
 */
public class CorpActionHistoricalAgent extends BaseAgent<CorpActionHistoricalCentral> {

    private final CorpActionHistoricalListener listener;

    /**
     * Creates an agent attached to the specified context and listens to its central data.
     * @param cd context descriptor
     * @param listener listener of changes of the historical corporate actions for this agent
     */
    public CorpActionHistoricalAgent(ContextDescriptor cd, CorpActionHistoricalListener listener) {
        // Registers this agent with the central stored in the context under
        // CorpActionHistoricalCentral.KEY.
        super(cd, CorpActionHistoricalCentral.KEY);
        this.listener = listener;
    }

    /**
     * Subscribe for the corporate actions for the specified symbol.
     * @param symbol symbol for which the subscription will be done
     * @param timestamp the point in time since which the subscription will be done.
     */
    public void subscribe(String symbol, long timestamp) {
        // Does nothing while central is null; the subscription is dropped, not kept for later.
        if (central != null) {
            central.subscribe(symbol, timestamp);
        }
    }

    /**
     * Subscribe for the corporate actions for all symbols (*).
     * @param startDayId id of the first day (inclusively) for which the subscription will be done.
     */
    public void subscribeForAllSymbols(int startDayId) {
        // Same as subscribe: with no central the request is dropped.
        if (central != null) {
            central.subscribeForAllSymbols(startDayId);
        }
    }

    /**
     * Fires corporate action changes to listeners.
     */
    public void fireUpdateEvents(List<CorporateAction> events) {
        // Listener may be null; the events are then discarded.
        if (listener != null) listener.updateEvents(events);
    }

    /**
     * Fires corporate action removals to listeners.
     */
    public void fireRemoveEvents(List<CorporateAction> events) {
        if (listener != null) listener.removeEvents(events);
    }

}
