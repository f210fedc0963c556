// Stand-in for the chart engine (com.fenvetro.toschart): picks which component of a shrinkable
// layout gives up room next.
package com.fenvetro.toschart.widgets.shrinkable;

import java.util.List;

public interface ShrinkableLayoutLogic {
    /**
     * Moves one component on to its next state.
     *
     * @param proposedIndexToChange the index to try first, as returned by the previous call
     * @param rates                 the state of each component, changed in place
     * @param constraints           the constraints of each component; null for a component that
     *                              takes no part
     * @return the index to try first next time, or -1 if no component can give up more room
     */
    int updateRatesArray(int proposedIndexToChange, int[] rates, List<ShrinkableConstraints<?>> constraints);
}
