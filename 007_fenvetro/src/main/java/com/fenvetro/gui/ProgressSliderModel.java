package com.fenvetro.gui;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Model for the {@link ProgressSlider} component.
 */
public class ProgressSliderModel extends DefaultBoundedRangeModel {

    private static final long serialVersionUID = 8488644513566961833L;

    private int progressStart;
    private int progressEnd;

    /**
     * Gets the value of the progress start, which must
     * be within the interval
     * <code>[<i>minimum</i>, <i>maximum</i>]</code>.
     *
     * @return a int representing the value of the progress bar's start.
     * @see #setProgressStart
     * @see #setProgressEnd
     * @see #getProgressEnd
     */
    public int getProgressStart() {
        return progressStart;
    }

    /**
     * Sets the progress start of the slider to newStart
     *
     * @param newStart - value from the scroller's range
     *
     * @see #setProgressEnd
     * @see #getProgressEnd
     * @see #getProgressStart
     */
    public void setProgressStart(int newStart) {
        // Clamp into [minimum, maximum]; with minimum 0 and maximum 100, 150 becomes 100 and -5
        // becomes 0.
        newStart = fitInRange(newStart);
        progressStart = newStart;

        // Keeps progressStart <= progressEnd, so moving the start past the end drags the end
        // along.
        if (newStart > progressEnd) {
            progressEnd = newStart;
        }

        fireStateChanged();
    }

    public int getProgressEnd() {
        return progressEnd;
    }

    /**
     * Sets the progress end of the slider to newEnd
     *
     * @param newEnd - value from the scroller's range
     *
     * @see #getProgressStart
     * @see #getProgressEnd
     * @see #setProgressStart
     */
    public void setProgressEnd(int newEnd) {
        newEnd = fitInRange(newEnd);

        progressEnd = newEnd;

        // Same rule from the other side: moving the end below the start pulls the start down with
        // it.
        if (newEnd < progressStart) {
            progressStart = newEnd;
        }

        fireStateChanged();
    }

    /**
     * Checks the bounds at call time only; stored positions are not re-clamped later.
     */
    private int fitInRange(int v) {
        if (v > getMaximum()) {
            v = getMaximum();
        } else if (v < getMinimum()) {
            v = getMinimum();
        }
        return v;
    }

}
