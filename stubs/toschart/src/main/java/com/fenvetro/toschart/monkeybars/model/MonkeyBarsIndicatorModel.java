// Stand-in for the chart engine (com.fenvetro.toschart): the model of a chart area in Monkey Bars
// mode, which shows the price profile of each period as letters.
package com.fenvetro.toschart.monkeybars.model;

/**
 * @param <V> the Monkey Bars values of the area
 * @param <P> the profile values of the area
 */
public class MonkeyBarsIndicatorModel<V, P> {
}
