/*
 * Pairs one ghost value with the dashed shape PieChartForm builds for it; unlike PieChartPiece it
 * carries no hit-test shape.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartGhostValue;

import java.awt.Shape;

class PieChartMark {
    private final Shape paintedShape;
    private final PieChartGhostValue value;

    public PieChartMark(Shape paintedShape, PieChartGhostValue value) {
        this.paintedShape = paintedShape;
        this.value = value;
    }

    public Shape getPaintedShape() {
        return paintedShape;
    }

    public PieChartGhostValue getValue() {
        return value;
    }
}
