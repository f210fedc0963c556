// Stand-in for the chart engine (com.fenvetro.toschart): the placeholder of a chart with no data.
package com.fenvetro.toschart.stub.api;

import com.fenvetro.toschart.core.runtime.ChartDataState;

import javax.swing.JComponent;

public interface StubComponentProvider {
    /**
     * The component shown in place of a chart that has no data.
     */
    JComponent getStubComponent();

    /**
     * Takes in whether the chart has data.
     */
    void dataStateChanged(ChartDataState newState);
}
