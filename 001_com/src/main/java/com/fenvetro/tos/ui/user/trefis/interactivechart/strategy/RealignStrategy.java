/*
 * Rewrites user values in place when the value at pointNumber is asked to change from oldValue to
 * desiredValue.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.strategy;

public interface RealignStrategy {
    void recalculateUserValues(double[] values, int pointNumber, double oldValue, double desiredValue);
}
