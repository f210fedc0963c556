// Stand-in for the chart engine (com.fenvetro.toschart): the colors of the chart's dialogs.
package com.fenvetro.toschart.laf;

import java.awt.Color;

public interface DialogLookAndFeel {
    Color getBackgroundColor();

    /**
     * The color of the dialog's footer and separators.
     */
    Color getFooterColor();
}
