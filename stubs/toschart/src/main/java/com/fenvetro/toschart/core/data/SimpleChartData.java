// Stand-in for the chart engine (com.fenvetro.toschart): the bars and values of a chart, held in lists.
package com.fenvetro.toschart.core.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleChartData implements ChartData {
    private volatile List<ChartBar> bars = Collections.emptyList();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    @Override
    public List<ChartBar> getBars() {
        return bars;
    }

    /**
     * Replaces the bars and tells the listeners.
     */
    public void setBars(List<ChartBar> newBars) {
        bars = Collections.unmodifiableList(new ArrayList<>(newBars));
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    @Override
    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }
}
