// Stand-in for the chart engine (com.fenvetro.toschart): the drawing tools of a chart.
package com.fenvetro.toschart.core;

public enum Tool {
    PANNING,
    POINTING,
    TRENDLINE,
    PRICE_LEVEL,
    TIME_LEVEL,
    TEXT_NOTE,
    OVAL,
    RECTANGLE,
    CHANNEL,
    FIBONNACCI_RETRACEMENTS,
    FIBONACCI_PROJECTIONS,
    FIBONACCI_TIME_SERIES,
    FIBONACCI_TIVE_RATIOS,
    FIBONACCI_TIME_EXTENSIONS,
    FIBONACCI_ARCS,
    FIBONACCI_FANS,
    FIBONACCI_SPIRAL,
    CYCLE_BRACKETS,
    ANDREW_PITCHFORK,
    REGRESSION_LINE,
    REGRESSION_CHANNEL,
    ARROW,
    QUADRANT_LINES,
    GANN_FANS
}
