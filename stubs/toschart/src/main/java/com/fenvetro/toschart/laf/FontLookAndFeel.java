// Stand-in for the chart engine (com.fenvetro.toschart): the fonts a chart writes with.
package com.fenvetro.toschart.laf;

import java.awt.Font;

public interface FontLookAndFeel {
    /**
     * The regular plain font.
     */
    Font getFont();
}
