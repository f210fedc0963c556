// Stand-in for the chart engine (com.fenvetro.toschart): the settings of the Monkey Bars mode of a
// chart.
package com.fenvetro.toschart.monkeybars.model;

/**
 * The stand-in draws the Monkey Bars mode like the regular one, so there is nothing to set.
 */
public class MonkeyBarsSettings {
}
