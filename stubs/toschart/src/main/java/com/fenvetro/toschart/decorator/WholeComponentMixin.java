// Stand-in for the chart engine (com.fenvetro.toschart): a feature put around the whole chart
// component.
package com.fenvetro.toschart.decorator;

import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;

import javax.swing.JComponent;

/**
 * @param <L> the look and feel it paints with
 */
public abstract class WholeComponentMixin<L> {
    /**
     * Puts this feature around the chart component and returns the component to show instead.
     */
    public abstract CloseableBufferedComponent wrapChart(JComponent chart, L laf);
}
