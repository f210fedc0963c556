// Stand-in for the chart engine (com.fenvetro.toschart): moves between the economic data chart and
// the catalogue.
package com.fenvetro.toschart.fred.ui.chart;

public interface FredNavigationController {
    /** Back to the first page of the catalogue. */
    void goHome();

    /** Back to the catalogue page the chart was opened from. */
    void goToPrevScreen();

    /** The symbol last opened from the catalogue; null if none. */
    String getLastSymbol();

    /** The name of the catalogue page {@link #goToPrevScreen()} goes to. */
    String getPrevScreenName();
}
