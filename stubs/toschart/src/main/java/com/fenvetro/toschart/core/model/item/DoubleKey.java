// Stand-in for the chart engine (com.fenvetro.toschart): the key of a series of values of a chart.
package com.fenvetro.toschart.core.model.item;

/**
 * Keys are told apart by identity: each series has one key object.
 */
public final class DoubleKey {
    private final String name;

    public DoubleKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
