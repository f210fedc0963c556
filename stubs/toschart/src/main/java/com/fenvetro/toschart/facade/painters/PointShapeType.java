// Stand-in for the chart engine (com.fenvetro.toschart): the shapes a chart marks points with.
package com.fenvetro.toschart.facade.painters;

public enum PointShapeType {
    SQUARE,
    TRIANGLE
}
