// Stand-in for the chart engine (com.fenvetro.toschart): how fractional pips of a price are shown.
package com.fenvetro.toschart.laf;

public interface FractionalPipsLookAndFeel {
    /**
     * The pixel size of the font the fractional pip is written in.
     */
    int getFractionalPipFontSize();
}
