// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.riskbasedmargin;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Profit and loss of a set of components in each risk scenario (losses negative), with the
 * scenario prices and volatilities, the components' equity and their minimum requirement.
 */
public class RiskArray implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private double[] risks;
    private double[] prices;
    private double[] volatilities;
    private final double factor;
    private double equity;
    private double minimum;
    private double calculatedPrice = Double.NaN;
    private boolean effective = true;
    private boolean flatVolatility;
    private double realHairCut;

    /**
     * @param factor weight of every risk added with {@link #addRisk(int, double)}.
     */
    public RiskArray(int arraySize, double factor) {
        risks = new double[arraySize];
        prices = new double[arraySize];
        volatilities = new double[arraySize];
        this.factor = factor;
    }

    public int getArraySize() { return risks.length; }
    public double getRisk(int index) { return risks[index]; }

    public void addRisk(int index, double risk) {
        risks[index] += risk * factor;
    }

    public double getEquity() { return equity; }
    public void addEquity(double equity) { this.equity += equity; }

    /**
     * @return the least requirement of the components whatever the scenarios give.
     */
    public double getMinimum() { return minimum; }
    public void addMinimum(double minimum) { this.minimum += minimum; }

    /**
     * Adds the risks, equity and minimum of another array of the same size.
     */
    public void addFrom(RiskArray other) {
        for (int i = 0; i < risks.length && i < other.risks.length; i++)
            addRisk(i, other.risks[i]);
        equity += other.equity;
        minimum += other.minimum;
    }

    public void setPricePoint(int index, double price, double volatility) {
        prices[index] = price;
        volatilities[index] = volatility;
    }

    public double getPrice(int index) { return prices[index]; }
    public double getVolatility(int index) { return volatilities[index]; }
    public double getCalculatedPrice() { return calculatedPrice; }
    public void setCalculatedPrice(double calculatedPrice) { this.calculatedPrice = calculatedPrice; }
    public boolean isEffective() { return effective; }
    public void setEffective(boolean effective) { this.effective = effective; }
    public boolean isFlatVolatility() { return flatVolatility; }
    public void setFlatVolatility(boolean flatVolatility) { this.flatVolatility = flatVolatility; }
    public double getRealHairCut() { return realHairCut; }
    public void setRealHairCut(double realHairCut) { this.realHairCut = realHairCut; }

    /**
     * @return index of the greatest loss; -1 if no scenario loses.
     */
    public int getWorstLossIndex() {
        int worst = -1;
        for (int i = 0; i < risks.length; i++) {
            if (risks[i] < 0 && (worst < 0 || risks[i] < risks[worst]))
                worst = i;
        }
        return worst;
    }

    /**
     * @return the greatest loss (negative), or 0 if no scenario loses.
     */
    public double getWorstRisk() {
        int worst = getWorstLossIndex();
        return worst < 0 ? 0 : risks[worst];
    }

    @Override
    public Object clone() {
        try {
            RiskArray copy = (RiskArray) super.clone();
            copy.risks = risks.clone();
            copy.prices = prices.clone();
            copy.volatilities = volatilities.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "RiskArray" + Arrays.toString(risks);
    }
}
