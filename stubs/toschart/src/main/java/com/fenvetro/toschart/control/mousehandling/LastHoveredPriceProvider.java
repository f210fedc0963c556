// Stand-in for the chart engine (com.fenvetro.toschart): the price the mouse was last over.
package com.fenvetro.toschart.control.mousehandling;

import java.util.function.Consumer;

public class LastHoveredPriceProvider {
    private final CrossPointData mouseData;

    public LastHoveredPriceProvider(CrossPointData mouseData) {
        this.mouseData = mouseData;
    }

    /**
     * Tells the listener the price under the mouse each time it moves, NaN when it leaves the
     * chart (as the hosts reset the hovered price).
     */
    public void addListener(Consumer<Double> listener) {
        mouseData.addListener(() -> listener.accept(mouseData.getPrice()));
    }
}
