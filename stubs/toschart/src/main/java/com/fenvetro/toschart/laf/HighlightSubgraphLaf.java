// Stand-in for the chart engine (com.fenvetro.toschart): the color of a highlighted chart area.
package com.fenvetro.toschart.laf;

import java.awt.Color;

@FunctionalInterface
public interface HighlightSubgraphLaf {
    Color getHighlightColor();
}
