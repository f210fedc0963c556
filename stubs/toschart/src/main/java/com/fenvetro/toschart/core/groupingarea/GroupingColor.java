// Stand-in for the chart engine (com.fenvetro.toschart): the side of a bracket of grouped orders.
package com.fenvetro.toschart.core.groupingarea;

public enum GroupingColor {
    BUY,
    SELL,
    MIXED,
    NONE;

    /**
     * The color of a group holding buy orders, sell orders, both or neither.
     */
    public static GroupingColor get(boolean buy, boolean sell) {
        if (buy && sell) {
            return MIXED;
        }
        if (buy) {
            return BUY;
        }
        return sell ? SELL : NONE;
    }
}
