// Stand-in for the chart engine (com.fenvetro.toschart): the layer drawn above the charts of bars
// around earnings releases.
package com.fenvetro.toschart.earnings.fitallchart.overlay;

import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JComponent;

/**
 * A see-through layer; the stand-in draws nothing across the charts, and the mouse reaches the
 * charts below.
 */
public class FitAllOverlay extends JComponent {
    private final List<FitAllChart> charts;
    private final BiFunction<Component, Point, Point> fromAncestor;

    /**
     * @param fromAncestor turns a point of the pane that holds the charts into one of this layer
     */
    public FitAllOverlay(List<FitAllChart> charts, BiFunction<Component, Point, Point> fromAncestor) {
        this.charts = new ArrayList<>(charts);
        this.fromAncestor = fromAncestor;
        setOpaque(false);
    }

    @Override
    public boolean contains(int x, int y) {
        return false;
    }
}
