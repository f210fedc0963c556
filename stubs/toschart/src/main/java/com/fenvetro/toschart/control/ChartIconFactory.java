// Stand-in for the chart engine (com.fenvetro.toschart): the icons and cursors of a chart.
package com.fenvetro.toschart.control;

import java.awt.Cursor;

public class ChartIconFactory {
    /**
     * The cursor shown while drawing on a chart.
     */
    public static final Cursor DRAW_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    private ChartIconFactory() {
    }
}
