// Stand-in for the chart engine (com.fenvetro.toschart): subscribes the user's trade executions
// through quote data.
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.toschart.base.QdAgentProvider;

public class TradeExecutionHistoryQDWrapper {
    private final QdAgentProvider agentProvider;

    public TradeExecutionHistoryQDWrapper(QdAgentProvider agentProvider) {
        this.agentProvider = agentProvider;
    }
}
