// Stand-in for the chart engine (com.fenvetro.toschart): the background of a chart area.
package com.fenvetro.toschart.laf;

import java.awt.Color;

@FunctionalInterface
public interface BackgroundLookAndFeel {
    Color getBackgroundColor();
}
