// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.spanmargin;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The 16 SPAN scenarios of a component or commodity: the loss in each (gains negative), with the
 * option value (equity), the short option minimum and the delta.
 */
public class SPANRiskArray implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int SIZE = 16;

    private final double[] risks = new double[SIZE];
    private double equity;
    private double minimum;
    private double delta;

    public int getArraySize() { return SIZE; }
    public double getRisk(int index) { return risks[index]; }
    public void addRisk(int index, double risk) { risks[index] += risk; }
    public double getEquity() { return equity; }
    public void addEquity(double equity) { this.equity += equity; }
    public double getMinimum() { return minimum; }
    public void addMinimum(double minimum) { this.minimum += minimum; }
    public double getDelta() { return delta; }
    public void addDelta(double delta) { this.delta += delta; }

    public void addFrom(SPANRiskArray other) {
        for (int i = 0; i < SIZE; i++)
            risks[i] += other.risks[i];
        equity += other.equity;
        minimum += other.minimum;
        delta += other.delta;
    }

    /**
     * @return index of the greatest loss (the first of equal ones).
     */
    public int getWorstLossIndex() {
        int worst = 0;
        for (int i = 1; i < SIZE; i++) {
            if (risks[i] > risks[worst])
                worst = i;
        }
        return worst;
    }

    /**
     * @return the greatest loss, at least 0.
     */
    public double getWorstRisk() {
        return Math.max(0, risks[getWorstLossIndex()]);
    }

    @Override
    public String toString() {
        return "SPANRiskArray" + Arrays.toString(risks);
    }
}
