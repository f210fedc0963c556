// Stand-in for the chart engine (com.fenvetro.toschart): shows a placeholder over a chart with no data.
package com.fenvetro.toschart.stub;

import com.fenvetro.toschart.control.ChartView;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.runtime.ChartDataStateType;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class StubComponentMixin<L> extends WholeComponentMixin<L> {
    private static final String STUB = "stub";
    private static final String CHART = "chart";

    private final StubComponentProvider stubComponentProvider;

    public StubComponentMixin(StubComponentProvider stubComponentProvider) {
        this.stubComponentProvider = stubComponentProvider;
    }

    /**
     * Shows the provider's component while the chart has no data and the chart once it has.
     */
    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, L laf) {
        CardLayout cards = new CardLayout();
        JPanel panel = new JPanel(cards);
        panel.add(stubComponentProvider.getStubComponent(), STUB);
        panel.add(chart, CHART);
        if (chart instanceof ChartView) {
            ((ChartView) chart).addDataStateListener(state -> {
                stubComponentProvider.dataStateChanged(state);
                cards.show(panel, state.getType() == ChartDataStateType.DATA ? CHART : STUB);
            });
        } else {
            cards.show(panel, CHART);
        }
        return new CloseableBufferedComponent(panel, CloseableValue.DO_NOTHING, BufferTrigger.NOTHING);
    }
}
