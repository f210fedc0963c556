/*
 * Tracks, for each FullQuoteColoring field, the last value and a flag that is set when one known
 * value changes to another. Flags stay set until resetBlinking; clear only forgets the stored
 * values.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

public class FullQuoteBlinking {

    protected final  double[] stickyValues = new double[FullQuoteColoring.values().length];
    protected final boolean[] isBlinking = new boolean[FullQuoteColoring.values().length];

    public FullQuoteBlinking() {
        for (int i = 0; i < stickyValues.length; i++) {
            stickyValues[i] = Double.NaN;
        }
    }

    public boolean isBlinking(FullQuoteColoring coloringIndex) {
        return isBlinking[coloringIndex.ordinal()];
    }

    public boolean isAnyFieldBlinking() {
        for (boolean isAnyBlinking : isBlinking) {
            if (isAnyBlinking) {
                return true;
            }
        }
        return false;
    }

    public void update(FullQuoteColoring coloringIndex, double value) {
        // NaN never equals itself, so a stored NaN enters this branch on every call. The inner
        // check keeps a change from or to NaN from setting the flag: NaN then 5 stores 5 without
        // blinking, while 5 then 6 blinks.
        if (value != stickyValues[coloringIndex.ordinal()]) {
            if (!Double.isNaN(value) && !Double.isNaN(stickyValues[coloringIndex.ordinal()])) {
                isBlinking[coloringIndex.ordinal()] = true;
            }
            stickyValues[coloringIndex.ordinal()] = value;
        }
    }

    public void clear() {
        for (int i = 0; i < stickyValues.length; i++) {
            stickyValues[i] = Double.NaN;
        }
    }

    public void resetBlinking() {
        // The bound uses stickyValues.length, which equals isBlinking.length because both arrays
        // are sized from the enum.
        for (int i = 0; i < stickyValues.length; i++) {
            isBlinking[i] = false;
        }
    }
}
