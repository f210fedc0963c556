// Stand-in for the chart engine (com.fenvetro.toschart): the settings of the expanded Monkey Bars
// mode of a chart.
package com.fenvetro.toschart.monkeybarsexp.model;

/**
 * The stand-in draws the expanded Monkey Bars mode like the regular one, so there is nothing to set.
 */
public class MonkeyBarsExpandedSettings {
}
