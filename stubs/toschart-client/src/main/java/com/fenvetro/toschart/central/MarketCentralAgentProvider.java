// Stand-in for the chart engine (com.fenvetro.toschart): QD agents made from a chart's market data.
package com.fenvetro.toschart.central;

import com.fenvetro.qd.QDAgent;

public class MarketCentralAgentProvider implements com.fenvetro.toschart.base.QdAgentProvider {
    private final ChartMarketCentral central;

    public MarketCentralAgentProvider(ChartMarketCentral central) {
        this.central = central;
    }

    /**
     * A new agent of the central's history; fails with {@link IllegalStateException} when the
     * central reads no QD history.
     */
    @Override
    public QDAgent createAgent() {
        if (!(central instanceof QDMarketCentral)) {
            throw new IllegalStateException("No QD history behind " + central);
        }
        return ((QDMarketCentral) central).getHistory().agentBuilder().build();
    }
}
