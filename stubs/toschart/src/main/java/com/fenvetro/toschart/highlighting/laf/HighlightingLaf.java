// Stand-in for the chart engine (com.fenvetro.toschart): the color of extended trading hours.
package com.fenvetro.toschart.highlighting.laf;

import java.awt.Color;

public interface HighlightingLaf {
    Color getExtendedSessionHighlightingColor();
}
