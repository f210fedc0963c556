// Stand-in for the chart engine (com.fenvetro.toschart): the style of a chart font.
package com.fenvetro.toschart.laf;

import java.awt.Font;

public enum FontStyle {
    PLAIN(Font.PLAIN),
    BOLD(Font.BOLD),
    ITALIC(Font.ITALIC),
    BOLD_ITALIC(Font.BOLD | Font.ITALIC);

    private final int awtStyle;

    FontStyle(int awtStyle) {
        this.awtStyle = awtStyle;
    }

    /**
     * The matching {@link Font} style bits.
     */
    public int getAwtStyle() {
        return awtStyle;
    }
}
