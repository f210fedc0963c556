/*
 * Stores a current and a potential margin-call amount and reports at most one of them as the
 * active call. getCall takes the current amount first. It falls back to the potential amount only
 * when the current one counts as zero by TosMath.isZero, and returns null when both count as zero.
 */
package com.fenvetro.tos.data.tda;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

public class TDAMarginCallData implements Serializable {
    private static final long serialVersionUID = -3033806196200651939L;

    /**
     * Both amounts are zero here, so the builder's clear() can use this shared instance to mean
     * that no amounts are owed.
     */
    public static final TDAMarginCallData EMPTY = new TDAMarginCallData(0, 0);

    private double current;
    private double potential;

    public TDAMarginCallData(double current, double potential) {
        this.current = current;
        this.potential = potential;
    }

    /**
     * A new object is made on each call. With current 500 and potential 250, only the 500 current
     * call is reported; with current 0 and potential 250, the result is a POTENTIAL call of 250.
     */
    public TDACallEssence getCall() {
        if (!TosMath.isZero(current)) {
            return new TDACallEssence(current, TDACallSeverity.CURRENT);
        }
        if (!TosMath.isZero(potential)) {
            return new TDACallEssence(potential, TDACallSeverity.POTENTIAL);
        }
        return null;
    }

    /**
     * Runs getCall each time, so it follows the same zero rules.
     */
    public boolean hasCall() {
        return getCall() != null;
    }
}
