// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of drawings.
package com.fenvetro.toschart.drawings.model;

/**
 * The kind of a drawing, which default drawings are kept by. The stand-in draws trend lines only.
 */
public enum DrawingType {
    /** A straight line through two points of the chart. */
    TRENDLINE
}
