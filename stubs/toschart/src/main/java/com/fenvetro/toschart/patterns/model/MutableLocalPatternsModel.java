// Stand-in for the chart engine (com.fenvetro.toschart): the chart patterns one chart looks for,
// which can be replaced.
package com.fenvetro.toschart.patterns.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MutableLocalPatternsModel {
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile LocalPatternsModel model;

    public MutableLocalPatternsModel(LocalPatternsModel model) {
        this.model = model;
    }

    public LocalPatternsModel getModel() {
        return model;
    }

    /**
     * Replaces the patterns and tells the listeners.
     */
    public void setModel(LocalPatternsModel model) {
        this.model = model;
        listeners.forEach(Runnable::run);
    }

    public List<FibonacciPatternStorableModel> getFibModels() {
        return model.getFibModels();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }
}
