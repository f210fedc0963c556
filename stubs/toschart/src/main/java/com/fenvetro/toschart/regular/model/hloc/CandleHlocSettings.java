// Stand-in for the chart engine (com.fenvetro.toschart): the colors candles are drawn in.
package com.fenvetro.toschart.regular.model.hloc;

/**
 * @param <C> the kind of color the settings hold
 */
public interface CandleHlocSettings<C> {
    /** Candles that close above their open. */
    C getUpColor();

    /** Candles that close below their open. */
    C getDownColor();
}
