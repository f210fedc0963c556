// Stand-in for the chart engine (com.fenvetro.toschart): asks a chart to take in the data that a
// provider has buffered.
package com.fenvetro.toschart.core;

@FunctionalInterface
public interface BufferTrigger {
    /**
     * A trigger that asks for nothing.
     */
    BufferTrigger NOTHING = () -> {
    };

    void trigger();
}
