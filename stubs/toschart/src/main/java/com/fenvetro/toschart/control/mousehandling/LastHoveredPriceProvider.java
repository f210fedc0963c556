// Stand-in for the chart engine (com.fenvetro.toschart): the price the mouse was last over.
package com.fenvetro.toschart.control.mousehandling;

import java.util.function.Consumer;

public class LastHoveredPriceProvider {
    private final CrossPointData mouseData;

    public LastHoveredPriceProvider(CrossPointData mouseData) {
        this.mouseData = mouseData;
    }

    /**
     * Tells the listener the price under the mouse each time it moves, null when it leaves the
     * chart.
     */
    public void addListener(Consumer<Double> listener) {
        mouseData.addListener(() -> {
            double price = mouseData.getPrice();
            listener.accept(Double.isNaN(price) ? null : price);
        });
    }
}
