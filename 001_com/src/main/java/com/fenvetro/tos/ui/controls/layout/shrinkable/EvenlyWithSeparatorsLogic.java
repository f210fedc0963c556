/*
 * Chooses which component to shrink next, keeping one state rate per component index.
 * updateRatesArray scans from the proposed index to the end, then wraps around from 0, and
 * increments the first non-separator whose rate is below its last state. It returns the index
 * where the next call should start, or -1 when nothing can shrink further. When a component
 * reaches its last state, a separator directly after it is shrunk as well.
 */
package com.fenvetro.tos.ui.controls.layout.shrinkable;

import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableStates;

import java.util.List;

public class EvenlyWithSeparatorsLogic implements ShrinkableLayoutLogic {
    @Override
    public int updateRatesArray(int proposedIndexToChange, int[] rates, List<ShrinkableConstraints<?>> constraints) {
        int maxIndex = rates.length - 1;
        int index;
        // first step loop
        for (index = proposedIndexToChange; index <= maxIndex; index++) {
            // The first increment that succeeds ends the call, so each call raises one component
            // by one step, plus at most one separator.
            int nextIndexToTry = tryToCompress(index, rates, constraints, false);
            if (nextIndexToTry != -1) {
                return nextIndexToTry;
            }
        }

        // second step loop
        for (index = 0; index < proposedIndexToChange; index++) {
            int nextIndexToTry = tryToCompress(index, rates, constraints, false);
            if (nextIndexToTry != -1) {
                return nextIndexToTry;
            }
        }

        return -1;
    }

    /**
     * Returns -1 without changing anything when the constraint is null, the rate is already at its
     * maximum, or the kind does not match: separators only when forced, other components only when
     * not. For example, with three components of 3 states each, rates {0,0,0} and index 1, rates
     * become {0,1,0} and 2 is returned.
     */
    protected int tryToCompress(int index, int[] rates, List<ShrinkableConstraints<?>> constraints, boolean forceSeparatorCompress) {
        ShrinkableConstraints<?> constraint = constraints.get(index);
        if (constraint == null) {
            return -1;
        }

        ShrinkableStates visibility = constraint.getLogic();
        int maxVal = visibility.getStatesCount() - 1;

        if (rates[index] == maxVal) {
            return -1;
        }
        if (forceSeparatorCompress != (constraint instanceof ShrinkableSeparatorConstraints)) {
            return -1;
        }

        int maxIndex = rates.length - 1;
        rates[index]++;
        // For example, if index 2 reaches its last state and index 3 is a separator below its
        // maximum, the separator is raised as well and 4 is returned.
        if (!forceSeparatorCompress && rates[index] == maxVal && index != maxIndex) {
            int separatorIndex = tryToCompress(index + 1, rates, constraints, true);
            if (separatorIndex != -1) {
                return separatorIndex;
            }
        }

        // Past the last index the next search wraps around to the first component.
        if (index == maxIndex) {
            return 0;
        }

        return index + 1;
    }
}
