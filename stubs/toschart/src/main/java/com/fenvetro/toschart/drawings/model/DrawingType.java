// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of drawings.
package com.fenvetro.toschart.drawings.model;

/**
 * The kind of a drawing, which default drawings are kept by. The stand-in draws no drawings, so it
 * knows no kinds.
 */
public enum DrawingType {
}
