// Stand-in for the chart engine (com.fenvetro.toschart): the marking lines settings of a Monkey Bars chart.
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;

/**
 * The marking lines settings of a Monkey Bars chart, read like those of a regular one.
 */
public class MonkeyBarsMarkingLinesSettings extends MarkingLinesSettings {
    public MonkeyBarsMarkingLinesSettings(ChartContext context) {
        super(context);
    }
}
