// Stand-in for the chart engine (com.fenvetro.toschart): the pattern tools put around the whole
// chart.
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import javax.swing.JComponent;

public class PatternsComponentMixin extends WholeComponentMixin<ChartLookAndFeel> {
    private final PatternsModel model;
    private final ChartContext context;

    public PatternsComponentMixin(PatternsModel model, ChartContext context) {
        this.model = model;
        this.context = context;
    }

    /**
     * The stand-in adds no pattern tools, so the chart stays as it is.
     */
    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, ChartLookAndFeel laf) {
        return new CloseableBufferedComponent(chart, CloseableValue.DO_NOTHING, BufferTrigger.NOTHING);
    }
}
