// Stand-in for the chart engine (com.fenvetro.toschart): a part of a chart stored as text.
package com.fenvetro.toschart.core;

public interface Storable {
    /**
     * The key the state is stored under.
     */
    String getId();

    /**
     * The state as text.
     */
    String getState();

    /**
     * Takes back a state that {@link #getState} gave.
     */
    void applyState(String state);
}
