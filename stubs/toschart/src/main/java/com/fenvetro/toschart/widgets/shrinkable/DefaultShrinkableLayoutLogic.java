// Stand-in for the chart engine (com.fenvetro.toschart): the plain ways a shrinkable layout picks
// the component that gives up room.
package com.fenvetro.toschart.widgets.shrinkable;

import java.util.List;

public enum DefaultShrinkableLayoutLogic implements ShrinkableLayoutLogic {
    /**
     * One state per call, taking the components in turn.
     */
    EVENLY {
        @Override
        public int updateRatesArray(int proposedIndexToChange, int[] rates,
                List<ShrinkableConstraints<?>> constraints) {
            int count = rates.length;
            for (int step = 0; step < count; step++) {
                int index = (proposedIndexToChange + step) % count;
                ShrinkableConstraints<?> constraint = constraints.get(index);
                if (constraint != null && rates[index] < constraint.getLogic().getStatesCount() - 1) {
                    rates[index]++;
                    return index == count - 1 ? 0 : index + 1;
                }
            }
            return -1;
        }
    }
}
