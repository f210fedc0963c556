// Stand-in for the chart engine (com.fenvetro.toschart): builds the economic data chart that is
// printed.
package com.fenvetro.toschart.fred.ui.chart.printing;

import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;

/**
 * Builds a chart with no top panel.
 */
public abstract class PrintableFredChartBuilder extends FredChartBuilder {
    protected PrintableFredChartBuilder(FredLookAndFeel laf) {
        super(laf);
    }
}
