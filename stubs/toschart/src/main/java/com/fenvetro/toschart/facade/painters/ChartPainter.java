// Stand-in for the chart engine (com.fenvetro.toschart): paints a chart.
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.stub.DefaultChartStubPainter;

import java.util.EnumSet;

/**
 * What a chart is painted with: the painter of its placeholder and its behaviour.
 */
public final class ChartPainter {
    /**
     * The painter of a regular chart with all its features.
     */
    public static final ChartPainter REGULAR = new ChartPainter(new DefaultChartStubPainter(),
        new ChartBehaviour(300, 80, 2.5, EnumSet.allOf(ChartFeature.class)));

    private final DefaultChartStubPainter stubPainter;
    private final ChartBehaviour behaviour;

    ChartPainter(DefaultChartStubPainter stubPainter, ChartBehaviour behaviour) {
        this.stubPainter = stubPainter;
        this.behaviour = behaviour;
    }

    public DefaultChartStubPainter getStubPainter() {
        return stubPainter;
    }

    public ChartBehaviour getBehaviour() {
        return behaviour;
    }
}
