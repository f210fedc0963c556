// Stand-in for the chart engine (com.fenvetro.toschart): helpers for the symbol of a chart.
package com.fenvetro.toschart.core;

public class SymbolHelper {
    private SymbolHelper() {
    }

    /**
     * Draws the plots of the chart's symbol anew.
     */
    public static void updateSymbolPlots(ChartContext context) {
        context.trigger();
    }
}
