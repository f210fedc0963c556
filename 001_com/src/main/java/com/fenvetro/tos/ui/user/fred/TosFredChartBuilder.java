/*
 * Makes FRED charts take their data from QD history. The agent provider looks up the live system
 * context for the stored descriptor.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;

public class TosFredChartBuilder extends FredChartBuilder {

    private final ContextDescriptor cd;

    public TosFredChartBuilder(ContextDescriptor cd, FredLookAndFeel laf) {
        super(laf);
        this.cd = cd;
    }

    @Override
    protected QdAgentProvider createQdAgentProvider() {
        // The lookup is deferred until the provider is invoked. Each invocation looks up QDCentral
        // again and builds a new agent from the history's own agentBuilder.
        return () -> {
            final QDCentral qdCentral = QDCentral.lookup(SystemContext.LIVE.get(cd));
            final QDHistory history = qdCentral.getHistory();
            return history.buildAgent(history.agentBuilder());
        };
    }
}
