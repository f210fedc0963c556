/*
 * Collects the coefficients of a margining polynomial and evaluates it against a
 * MarginablePricing. Callers feed it through the MarginingPolynomialAccumulator add methods, which
 * sum into scalar terms and into a per-component array of margin terms. The buying power, margin
 * and liquidation threshold methods then combine these with the underlying price and the component
 * prices. accumulate copies every term, scaled, into another accumulator so that partial results
 * can be merged. The shared NaN instance ignores every add and makes the evaluations return NaN.
 */
package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingUtil;

import java.util.Arrays;

/**
 * The coefficients of a margining polynomial (see {@link MarginingPolynomialAccumulator}) and
 * their evaluation at given prices.
 */
public class MarginingPolynomialValue implements MarginingPolynomialAccumulator {
    /**
     * Every coefficient NaN; adding to it changes nothing.
     */
    public static final MarginingPolynomialValue NaN = new MarginingPolynomialValue(Double.NaN);

    /**
     * Each scalar term starts at 0 and only grows through its add method. illegalSharesCoef enters
     * only getBPEffect, and equityCoef is read directly as the equity.
     */
    private double illegalSharesCoef;
    private double freeCoef;
    private double underlyingCoef;
    private double equityCoef;
    private double freeLiqThresholdCoef;
    private double liqThresholdCoef;
    /**
     * Index i holds the coefficient for the price that pricing.getComponentPrice(i) returns. The
     * array starts empty and grows as needed, so any missing index counts as 0.
     */
    private double[] marginCoefs = new double[0];

    public MarginingPolynomialValue() {
    }

    /**
     * Sets the six scalar terms to NaN and leaves marginCoefs empty; only the NaN constant uses
     * this constructor.
     */
    private MarginingPolynomialValue(double all) {
        illegalSharesCoef = freeCoef = underlyingCoef = equityCoef = freeLiqThresholdCoef = liqThresholdCoef = all;
    }

    /**
     * The check is by identity, so only the shared NaN constant is frozen; a separate instance
     * filled with NaN values still accepts adds.
     */
    private boolean fixed() {
        return this == NaN;
    }

    @Override
    public void addIllegalSharesCoef(double c) {
        if (!fixed())
            illegalSharesCoef += c;
    }

    @Override
    public void addFreeCoef(double c) {
        if (!fixed())
            freeCoef += c;
    }

    @Override
    public void addUnderlyingCoef(double c) {
        if (!fixed())
            underlyingCoef += c;
    }

    @Override
    public void addEquityCoef(double c) {
        if (!fixed())
            equityCoef += c;
    }

    @Override
    public void addFreeLiqThresholdCoef(double c) {
        if (!fixed())
            freeLiqThresholdCoef += c;
    }

    @Override
    public void addLiqThresholdCoef(double c) {
        if (!fixed())
            liqThresholdCoef += c;
    }

    @Override
    public void addMarginCoef(int index, double c) {
        // On the frozen instance, adds are ignored so the shared constant is never changed. A
        // negative index is ignored too.
        if (fixed() || index < 0)
            return;
        // The array grows to exactly index + 1 slots, and the new slots are 0. For example, a
        // length of 0 with index 2 gives a length of 3, and only slot 2 then receives c.
        if (index >= marginCoefs.length)
            marginCoefs = Arrays.copyOf(marginCoefs, index + 1);
        marginCoefs[index] += c;
    }

    public double getIllegalSharesCoef() {
        return illegalSharesCoef;
    }

    public double getFreeCoef() {
        return freeCoef;
    }

    public double getUnderlyingCoef() {
        return underlyingCoef;
    }

    public double getEquityCoef() {
        return equityCoef;
    }

    public double getMarginCoef(int index) {
        // Indexes past the end read as 0, the same as a slot that was never added to.
        return index < marginCoefs.length ? marginCoefs[index] : 0;
    }

    /**
     * @return the buying power effect in money at the given prices, illegal shares left out.
     */
    public double getFreeBPEffect(MarginablePricing pricing) {
        // The frozen NaN instance returns NaN here, so getBPEffect and getMargin also return NaN
        // for it.
        if (fixed())
            return Double.NaN;
        double bp = freeCoef;
        // Zero terms are skipped so that no price is requested for them. This also matters because
        // 0 times NaN or infinity is NaN, which would otherwise spoil the sum. Example: freeCoef
        // 100, underlyingCoef -0.5 at an underlying price of 40, and marginCoefs[1] = 2 at a
        // component price of 3 give 100 - 20 + 6 = 86.
        if (underlyingCoef != 0)
            bp += underlyingCoef * pricing.getUnderlyingPrice();
        for (int i = 0; i < marginCoefs.length; i++) {
            if (marginCoefs[i] != 0)
                bp += marginCoefs[i] * pricing.getComponentPrice(i);
        }
        return bp;
    }

    /**
     * @return the buying power effect at the given prices with illegal shares counted as
     * {@link MarginingUtil#ILLEGAL_SHARES} each.
     */
    public double getBPEffect(MarginablePricing pricing) {
        double bp = getFreeBPEffect(pricing);
        // Adds illegalSharesCoef × MarginingUtil.ILLEGAL_SHARES only when the count is nonzero, so
        // a zero count can't bring NaN or infinity into the sum.
        return illegalSharesCoef == 0 ? bp : bp + illegalSharesCoef * MarginingUtil.ILLEGAL_SHARES;
    }

    public double getEquity() {
        return equityCoef;
    }

    /**
     * @return equity less the money buying power effect.
     */
    public double getMargin(MarginablePricing pricing) {
        // Example: equityCoef 500 with a free buying power effect of 86 gives a margin of 414.
        return equityCoef - getFreeBPEffect(pricing);
    }

    public double getLiquidationThreshold(MarginablePricing pricing) {
        if (fixed())
            return Double.NaN;
        // The result is freeLiqThresholdCoef + liqThresholdCoef × underlying price, and the price
        // is requested only when its coefficient is nonzero. Example: 10 + 0.25 × 40 = 20.
        return freeLiqThresholdCoef + (liqThresholdCoef == 0 ? 0 : liqThresholdCoef * pricing.getUnderlyingPrice());
    }

    /**
     * Adds every coefficient times the multiplier to the accumulator.
     */
    public void accumulate(MarginingPolynomialAccumulator acc, double multiplier) {
        // Every scalar term is passed on, even when it is zero, but only nonzero margin terms are.
        // With a multiplier of -1 the terms are subtracted from acc. If this is the NaN instance,
        // every scalar term that reaches acc is NaN.
        acc.addIllegalSharesCoef(illegalSharesCoef * multiplier);
        acc.addFreeCoef(freeCoef * multiplier);
        acc.addUnderlyingCoef(underlyingCoef * multiplier);
        acc.addEquityCoef(equityCoef * multiplier);
        acc.addFreeLiqThresholdCoef(freeLiqThresholdCoef * multiplier);
        acc.addLiqThresholdCoef(liqThresholdCoef * multiplier);
        for (int i = 0; i < marginCoefs.length; i++) {
            if (marginCoefs[i] != 0)
                acc.addMarginCoef(i, marginCoefs[i] * multiplier);
        }
    }
}
