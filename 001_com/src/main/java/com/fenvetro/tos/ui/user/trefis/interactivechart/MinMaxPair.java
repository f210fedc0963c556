/*
 * Range of one or more value arrays; each update recomputes it from scratch.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

public class MinMaxPair {
    double min;
    double max;

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * The first value seeds both ends. For example, {3, -1} and {7} give min -1 and max 7. With no
     * values at all, both ends become 0.
     */
    public MinMaxPair update(double[]... values) {
        boolean init = false;
        for (double[] v : values) {
            for (double value : v) {
                if (init) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                } else {
                    max = value;
                    min = value;
                    init = true;
                }
            }
        }
        if (!init) {
            max = 0.0;
            min = 0.0;
        }
        return this;
    }
}
