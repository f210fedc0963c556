/*
 * Printable FRED chart builder that gets its data the same way as TosFredChartBuilder, through a
 * QD history agent from the descriptor's live system context. PrintFredChartAction uses it to
 * build its off-screen print chart.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.printing.PrintableFredChartBuilder;

class TosPrintableFredChartBuilder extends PrintableFredChartBuilder {

    private final ContextDescriptor cd;

    protected TosPrintableFredChartBuilder(ContextDescriptor cd,
                                           FredLookAndFeel laf) {
        super(laf);
        this.cd = cd;
    }

    @Override
    protected QdAgentProvider createQdAgentProvider() {
        // The lookup is deferred until the provider is invoked. Each invocation looks up QDCentral
        // again and builds a new agent.
        return () -> {
            final QDCentral qdCentral = QDCentral.lookup(SystemContext.LIVE.get(cd));
            final QDHistory history = qdCentral.getHistory();
            return history.buildAgent(history.agentBuilder());
        };
    }
}
