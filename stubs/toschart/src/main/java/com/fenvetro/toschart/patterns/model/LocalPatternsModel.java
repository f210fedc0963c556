// Stand-in for the chart engine (com.fenvetro.toschart): the chart patterns one chart looks for.
package com.fenvetro.toschart.patterns.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The classic and Fibonacci patterns of one chart; the lists are copied.
 */
public class LocalPatternsModel {
    private final List<ClassicPatternStorableModel> classicModels;
    private final List<FibonacciPatternStorableModel> fibModels;

    public LocalPatternsModel(List<ClassicPatternStorableModel> classicModels,
            List<FibonacciPatternStorableModel> fibModels) {
        this.classicModels = Collections.unmodifiableList(new ArrayList<>(classicModels));
        this.fibModels = Collections.unmodifiableList(new ArrayList<>(fibModels));
    }

    public List<ClassicPatternStorableModel> getClassicModels() {
        return classicModels;
    }

    public List<FibonacciPatternStorableModel> getFibModels() {
        return fibModels;
    }
}
