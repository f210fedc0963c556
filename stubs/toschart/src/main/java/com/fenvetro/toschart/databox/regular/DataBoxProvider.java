// Stand-in for the chart engine (com.fenvetro.toschart): gives the lines of the data box of a chart
// area.
package com.fenvetro.toschart.databox.regular;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public interface DataBoxProvider<M, L> {
}
