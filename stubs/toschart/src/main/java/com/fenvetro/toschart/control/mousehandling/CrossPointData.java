// Stand-in for the chart engine (com.fenvetro.toschart): where the mouse is over a chart.
package com.fenvetro.toschart.control.mousehandling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrossPointData {
    private volatile long time;
    private volatile double price = Double.NaN;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /**
     * The time under the mouse.
     */
    public long getTime() {
        return time;
    }

    /**
     * The price under the mouse, NaN while the mouse is not over the chart.
     */
    public double getPrice() {
        return price;
    }

    /**
     * Sets where the mouse is and tells the listeners.
     */
    public void update(long time, double price) {
        this.time = time;
        this.price = price;
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }
}
