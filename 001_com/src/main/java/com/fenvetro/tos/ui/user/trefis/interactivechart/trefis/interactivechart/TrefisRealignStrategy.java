/*
 * Moves one chart point toward a desired value and spreads the same change over every index of the
 * array with an exponential ramp.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart;

import com.fenvetro.tos.ui.user.trefis.interactivechart.strategy.RealignStrategy;
import com.fenvetro.tos.ui.user.trefis.interactivechart.strategy.ValueUpdater;

class TrefisRealignStrategy implements RealignStrategy {

    private final ValueUpdater valueUpdater;

    public TrefisRealignStrategy(ValueUpdater valueUpdater) {
        this.valueUpdater = valueUpdater;
    }

    @Override
    public void recalculateUserValues(double[] values, int pointNumber, double oldValue, double desiredValue) {
        double deltha = valueUpdater.validateBounds(desiredValue) - values[pointNumber];
        // The rate falls as the dragged index grows. For index 1, tau is 1, so index 0 gets about
        // 63% of the change and index 1 gets about 86%.
        double tau = 2. / (pointNumber + 1);
        for (int i = 0; i < values.length; i++) {
            valueUpdater.addUserValue(values, i, deltha * (1 - Math.exp(-tau * (i + 1))));
        }
    }
}
