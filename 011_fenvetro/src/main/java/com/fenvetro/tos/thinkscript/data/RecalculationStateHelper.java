/*
 * Holds two indexes that track how far a script has been calculated and picks the bar a
 * recalculation should start from.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.data.recalculation.RecalculationLogic;

/**
 * Contains information about what part of the script needs to be re-calculated
 */
public class RecalculationStateHelper implements IRecalculationStateHelper {
    private int firstNotCalculatedIndex;
    private int previousLastRealIndex;

    /**
     * Full range wins over once-at-bar when both flags are set; with neither flag, the stored
     * first uncalculated index is returned as is.
     */
    public int takeInvalidIndex(boolean isOnceAtBar, boolean isFullRange, ScriptDataAccessApi core) {
        if (isFullRange) {
            return RecalculationLogic.getFullRangeInvalidIndex(core, this);
        } else if (isOnceAtBar) {
            return RecalculationLogic.getOnceAtBarInvalidIndex(core, this);
        } else {
            return getFirstNotCalculatedIndex();
        }
    }

    @Override
    public int getFirstNotCalculatedIndex() {
        return firstNotCalculatedIndex;
    }

    public void setFirstNotCalculatedIndex(int firstNotCalculatedIndex) {
        this.firstNotCalculatedIndex = firstNotCalculatedIndex;
    }

    public int getPreviousLastRealIndex() {
        return previousLastRealIndex;
    }

    public void setPreviousLastRealIndex(int previousLastRealIndex) {
        this.previousLastRealIndex = previousLastRealIndex;
    }

    public void markFullyRecalculated(ScriptDataAccessApi context) {
        // Example: a last real index of 99 stores 100, so the next plain recalculation starts
        // after the last real bar.
        this.setFirstNotCalculatedIndex(context.getLastRealIndex() + 1);
    }
}
