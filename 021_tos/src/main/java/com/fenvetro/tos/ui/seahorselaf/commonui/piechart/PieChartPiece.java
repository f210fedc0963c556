/*
 * Holds one pie sector: the full sector for mouse hit-testing, the inset sector for painting,
 * which is empty when too narrow, and the value shown. For a single full-circle piece both shapes
 * are the same object.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartValue;

import java.awt.Shape;

class PieChartPiece {
    private final Shape mouseEventShape;
    private final Shape paintedShape;
    private final PieChartValue value;

    public PieChartPiece(Shape mouseEventShape, Shape paintedShape, PieChartValue value) {
        this.mouseEventShape = mouseEventShape;
        this.paintedShape = paintedShape;
        this.value = value;
    }

    public Shape getMouseEventShape() {
        return mouseEventShape;
    }

    public Shape getPaintedShape() {
        return paintedShape;
    }

    public PieChartValue getValue() {
        return value;
    }
}
