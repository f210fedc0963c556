/*
 * Stores one fixed set of margining parameters and exposes them through the MarginingParameters
 * getters. The constructor is package-private, so outside this package instances come from
 * MarginingParametersFactory.value() or the two constants. DEFAULT sets both loan caps and
 * stockPriceB to positive infinity and both DTBP multipliers to 1, with every flag false.
 * CASH_ONLY sets the initial, maintenance and option percentages to 1 and both loan caps to 0, and
 * it turns on only the cashOnly and noNaked flags.
 */
package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginingParameters;

import java.io.Serializable;

/**
 * An immutable set of margining parameters. Built by {@link MarginingParametersFactory#value()}.
 */
public final class MarginingParametersValues implements MarginingParameters, Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class changes
     * compatibly. Otherwise the JVM would compute an identifier from the class shape, and any edit
     * would break it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Reg T and exchange minimums: 50% initial and 30% maintenance for long stock; short stock
     * below $5 needs the greater of $2.50 or its price per share, above that at least $5 per
     * share; naked options 20% of the underlying less the out-of-the-money amount, at least 10%.
     */
    public static final MarginingParametersValues DEFAULT = new MarginingParametersValues(
        0.5, 0.3, 5, 2.5, Double.POSITIVE_INFINITY, 5, 0.2, 0.1, 0,
        Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 1, 1,
        false, false, false, false, false, false, false, false);

    /**
     * Everything paid in full: no loan value for any position, and uncovered shorts are illegal.
     */
    public static final MarginingParametersValues CASH_ONLY = new MarginingParametersValues(
        1, 1, 5, 2.5, Double.POSITIVE_INFINITY, 5, 1, 1, 0,
        0, 0, 1, 1,
        false, true, false, true, false, false, false, false);

    /**
     * These fields are final and set once in the constructor, so an instance never changes after
     * it is built. They are package-private, so code in this package can read them without the
     * getters.
     */
    final double stockInitialPercentage;
    final double stockMaintenancePercentage;
    final double stockPriceA;
    final double stockFixedA;
    final double stockPriceB;
    final double stockFixedB;
    final double optionPercentageA;
    final double optionPercentageB;
    final double optionFixed;
    final double maxLongLoan;
    final double maxShortLoan;
    final double underlyingDTBPEffectMultiplier;
    final double optionDTBPEffectMultiplier;
    final boolean canadian;
    final boolean cashOnly;
    final boolean denySpreads;
    final boolean noNaked;
    final boolean denyUnbalanced;
    final boolean vix;
    final boolean forexSimpleMargin;
    final boolean fundMargin;

    /**
     * The argument order is the contract shared by the two constants and
     * MarginingParametersFactory.value(): first the thirteen doubles, from stockInitialPercentage
     * to optionDTBPEffectMultiplier, then the eight booleans, from canadian to fundMargin. Any
     * reordering must be applied in all three places.
     */
    MarginingParametersValues(double stockInitialPercentage, double stockMaintenancePercentage,
        double stockPriceA, double stockFixedA, double stockPriceB, double stockFixedB,
        double optionPercentageA, double optionPercentageB, double optionFixed,
        double maxLongLoan, double maxShortLoan,
        double underlyingDTBPEffectMultiplier, double optionDTBPEffectMultiplier,
        boolean canadian, boolean cashOnly, boolean denySpreads, boolean noNaked, boolean denyUnbalanced,
        boolean vix, boolean forexSimpleMargin, boolean fundMargin)
    {
        // The arguments are stored without any check, so values such as NaN, negatives or
        // infinities pass straight through to the getters.
        this.stockInitialPercentage = stockInitialPercentage;
        this.stockMaintenancePercentage = stockMaintenancePercentage;
        this.stockPriceA = stockPriceA;
        this.stockFixedA = stockFixedA;
        this.stockPriceB = stockPriceB;
        this.stockFixedB = stockFixedB;
        this.optionPercentageA = optionPercentageA;
        this.optionPercentageB = optionPercentageB;
        this.optionFixed = optionFixed;
        this.maxLongLoan = maxLongLoan;
        this.maxShortLoan = maxShortLoan;
        this.underlyingDTBPEffectMultiplier = underlyingDTBPEffectMultiplier;
        this.optionDTBPEffectMultiplier = optionDTBPEffectMultiplier;
        this.canadian = canadian;
        this.cashOnly = cashOnly;
        this.denySpreads = denySpreads;
        this.noNaked = noNaked;
        this.denyUnbalanced = denyUnbalanced;
        this.vix = vix;
        this.forexSimpleMargin = forexSimpleMargin;
        this.fundMargin = fundMargin;
    }

    /**
     * The getters only return the stored fields, so equal constructor arguments give instances
     * that behave the same through MarginingParameters.
     */
    @Override public double getStockInitialPercentage() { return stockInitialPercentage; }
    @Override public double getStockMaintenancePercentage() { return stockMaintenancePercentage; }
    @Override public double getStockPriceA() { return stockPriceA; }
    @Override public double getStockFixedA() { return stockFixedA; }
    @Override public double getStockPriceB() { return stockPriceB; }
    @Override public double getStockFixedB() { return stockFixedB; }
    @Override public double getOptionPercentageA() { return optionPercentageA; }
    @Override public double getOptionPercentageB() { return optionPercentageB; }
    @Override public double getOptionFixed() { return optionFixed; }
    @Override public double getMaxLongLoan() { return maxLongLoan; }
    @Override public double getMaxShortLoan() { return maxShortLoan; }
    @Override public double getUnderlyingDTBPEffectMultiplier() { return underlyingDTBPEffectMultiplier; }
    @Override public double getOptionDTBPEffectMultiplier() { return optionDTBPEffectMultiplier; }
    @Override public boolean isCanadian() { return canadian; }
    @Override public boolean isCashOnly() { return cashOnly; }
    @Override public boolean isDenySpreads() { return denySpreads; }
    @Override public boolean isNoNaked() { return noNaked; }
    @Override public boolean isDenyUnbalanced() { return denyUnbalanced; }
    @Override public boolean isVIX() { return vix; }
    @Override public boolean isForexSimpleMargin() { return forexSimpleMargin; }
    @Override public boolean isFundMargin() { return fundMargin; }
}
