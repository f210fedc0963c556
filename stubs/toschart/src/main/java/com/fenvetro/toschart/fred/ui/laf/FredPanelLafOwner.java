// Stand-in for the chart engine (com.fenvetro.toschart): what the economic data catalogue takes
// its look from.
package com.fenvetro.toschart.fred.ui.laf;

public interface FredPanelLafOwner {
    FredPanelLaf getFredLaf();
}
