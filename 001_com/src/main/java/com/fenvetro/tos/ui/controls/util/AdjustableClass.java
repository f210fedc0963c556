package com.fenvetro.tos.ui.controls.util;

/**
 * Optionally this class can be used to control possible recursive flows by temporary locking corresponding
 * code blocks marking them as in "adjusting" state.
 */
public abstract class AdjustableClass {

    /**
     * A counter rather than a flag, so nested start/finish pairs stay adjusting until the
     * outermost finish.
     */
    private int adjustCount = 0;     // number of currently ongoing adjustments

    /**
     * Call any method requiring recursion "guard" inside this pair of start/finish methods to avoid processing its
     * side effects that may cause the same method recursive fire.
     */
    public void startAdjustment() {
        adjustCount++;
    }

    public void finishAdjustment() {
        // An unbalanced finish throws instead of letting the count go negative.
        if (adjustCount == 0)
            throw new IllegalStateException("No adjust lock");
        adjustCount--;
    }

    public boolean isAdjusting() {
        return adjustCount > 0;
    }

}
