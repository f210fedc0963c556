/*
 * Holds one risk value per scenario plus equity and minimum totals. Holders are combined by
 * element-wise addition or by copying, and their arrays are reused when the sizes allow.
 */
package com.fenvetro.tos.math;

import java.io.Serializable;
import java.util.Arrays;

public class RiskArray implements Serializable {
    protected double[] risks;
    protected double equity;
    protected double minimum;

    public RiskArray(int scenarioCount) {
        this.risks = new double[scenarioCount];
        this.equity = 0;
        this.minimum = 0;
    }

    /**
     * Reallocates only when the scenario count changes; otherwise it zeroes the existing array in
     * place.
     */
    public void clear(int scenarioCount) {
        if (risks.length != scenarioCount)
            risks = new double[scenarioCount];
        else
            Arrays.fill(risks, 0.0);
        equity = 0.0;
        minimum = 0.0;
    }

    public int getScenarioCount() {
        return risks.length;
    }

    public static void add(RiskArray from, RiskArray to) {
        add(from.risks, to.risks);
        to.equity += from.equity;
        to.minimum += from.minimum;
    }

    /**
     * Lengths are checked only when assertions are enabled. If the from array is shorter, the loop
     * throws ArrayIndexOutOfBoundsException; if it is longer, its extra entries are ignored.
     */
    public static void add(double[] from, double[] to) {
        assert from.length == to.length;
        for (int i = 0; i < to.length; i++)
            to[i] += from[i];
    }

    public static void copy(RiskArray from, RiskArray to) {
        if (from.risks.length != to.risks.length) {
            to.risks = new double[from.risks.length];
        }
        System.arraycopy(from.risks, 0, to.risks, 0, to.risks.length);
        to.equity = from.equity;
        to.minimum = from.minimum;
    }
}
