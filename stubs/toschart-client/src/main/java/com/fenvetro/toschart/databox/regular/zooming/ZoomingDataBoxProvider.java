// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the zoomed range of
// a chart area.
package com.fenvetro.toschart.databox.regular.zooming;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;

/**
 * @param <M> the model of the chart area
 */
public class ZoomingDataBoxProvider<M> implements DataBoxProvider<M, ChartLookAndFeel> {
    private final ChartContext context;

    public ZoomingDataBoxProvider(ChartContext context) {
        this.context = context;
    }
}
