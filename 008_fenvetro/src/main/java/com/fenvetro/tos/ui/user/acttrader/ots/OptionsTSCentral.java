/*
 * Subscribes to options trading statistics records for the union of its agents' symbols and keeps
 * the latest record for each symbol. Each ticker batch is first gathered into a local map, then
 * merged into results and announced to every agent in one pass. As a result, an agent sees every
 * symbol of the batch already stored when it is notified.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.OptionsTSData;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.OptionsTradingStatisticsRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class OptionsTSCentral extends BaseCentral<OptionsTSAgent> implements TickerDataListener {

    public static final PropertyKey<OptionsTSCentral> KEY = new PropertyKey<>(OptionsTSCentral.class, false);

    private final QDCentralAgent qdAgent;

    /**
     * Holds the latest statistics for each symbol; a new record replaces the entry, and nothing
     * here removes it.
     */
    private final Map<String, OptionsTSData> results = new HashMap<>();

    public OptionsTSCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
    }

    public OptionsTSData get(String symbol) {
        return results.get(symbol);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        // If one batch holds several records for the same symbol, the last one visited wins.
        final Map<String, OptionsTSData> update = new HashMap<>();
        new RecordVisitor() {
            @Override
            public void visitOptionsTradingStatisticsRecord(OptionsTradingStatisticsRecord record, RecordCursor cur) {
                String symbol = DataRecordHelper.getRegionalSymbol(record, cur);
                OptionsTSData data = (OptionsTSData) record.getOTS(cur);
                update.put(symbol, data);
            }
        }.processData(provider);

        results.putAll(update);
        notifyAgents(update.keySet());
    }

    private void notifyAgents(Set<String> symbols) {
        for (OptionsTSAgent agent : agents)
            agent.processChanges(symbols);
    }

    @Override
    public void resubscribeNow() {
        // Agents that are hidden or suspended contribute an empty set, so their symbols leave the
        // subscription unless another agent also holds them.
        Set<String> subscription = new HashSet<>();
        for (OptionsTSAgent agent : agents)
            subscription.addAll(agent.getSubscription());

        qdAgent.setTickerSubscription(OptionsTradingStatisticsRecord.getInstance(), subscription);
    }
}
