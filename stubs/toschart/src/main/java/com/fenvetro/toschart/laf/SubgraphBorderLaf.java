// Stand-in for the chart engine (com.fenvetro.toschart): the border between chart areas.
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface SubgraphBorderLaf {
    Color getBorderColor();
}
