// Stand-in for the chart engine (com.fenvetro.toschart): builds a chart painter.
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.stub.DefaultChartStubPainter;

public class ChartPainterBuilder {
    private DefaultChartStubPainter stubPainter = ChartPainter.REGULAR.getStubPainter();
    private ChartBehaviour behaviour = ChartPainter.REGULAR.getBehaviour();

    public ChartPainterBuilder with(DefaultChartStubPainter stubPainter) {
        this.stubPainter = stubPainter;
        return this;
    }

    public ChartPainterBuilder with(ChartBehaviour behaviour) {
        this.behaviour = behaviour;
        return this;
    }

    /**
     * A painter of what was given, the regular parts for what was not.
     */
    public ChartPainter build() {
        return new ChartPainter(stubPainter, behaviour);
    }
}
