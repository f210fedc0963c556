// Stand-in for the chart engine (com.fenvetro.toschart): the side and state an order pill is drawn
// for, which picks its colors.
package com.fenvetro.toschart.widgets;

public enum ActiveTraderRendererDirection {
    BUY,
    SELL,
    MIXED,
    /** A preview of a buy order that is not placed yet. */
    PRV_BUY,
    /** A preview of a sell order that is not placed yet. */
    PRV_SELL,
    /** A buy pill under the mouse. */
    HIGH_BUY,
    /** A sell pill under the mouse. */
    HIGH_SELL
}
