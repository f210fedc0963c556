// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the drawings on a
// chart area.
package com.fenvetro.toschart.databox.regular.drawings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;

/**
 * @param <M> the model of the chart area
 */
public class DrawingDataBoxProvider<M> implements DataBoxProvider<M, ChartLookAndFeel> {
    private final ChartContext context;

    public DrawingDataBoxProvider(ChartContext context) {
        this.context = context;
    }
}
