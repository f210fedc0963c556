/*
 * Realignment that changes only the requested point, with desiredValue clamped to the updater's
 * bounds.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.strategy;

public class SinglePointRealignStrategy implements RealignStrategy {

    private final ValueUpdater valueUpdater;

    public SinglePointRealignStrategy(final ValueUpdater valueUpdater) {
        this.valueUpdater = valueUpdater;
    }

    @Override
    public void recalculateUserValues(double[] values, int pointNumber, double oldValue, double desiredValue) {
        // oldValue is unused; every other element of values stays as it was.
        valueUpdater.setUserValue(values, pointNumber, desiredValue);
    }
}
