/*
 * Holds a conversion rate from a source currency to a target currency, plus an optional snapshot
 * rate and its time. NaN marks a rate that is not set, and getAnyRate prefers the snapshot
 * whenever one is present. Identity is the currency pair only, so rates never affect equality or
 * hashing.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.ConversionRateUtil;

import java.io.Serializable;

public class ConversionRate implements Serializable {
    private static final long serialVersionUID = 4052150094307851239L;
    private final Currency source;
    private final Currency target;
    private double rate;
    /**
     * NaN means there is no snapshot; getAnyRate falls back to rate while this stays NaN.
     */
    private double snapshotRate = Double.NaN;
    private long snapshotTime;

    public ConversionRate(Currency source, Currency target) {
        checkCurrency(source, "source");
        checkCurrency(target, "target");
        this.source = source;
        this.target = target;
        // A pair of the same currency starts at 1.0 unless ConversionRateUtil reports its rate as
        // unknown. Every other pair starts at NaN until a rate is set.
        this.rate = source == target && !ConversionRateUtil.isUnknownRate(source, target) ? 1.0 : Double.NaN;
    }

    /**
     * The given rate, even NaN, replaces the default chosen by the two-argument constructor.
     */
    public ConversionRate(Currency source, Currency target, double rate) {
        this(source, target);
        this.rate = rate;
    }

    public ConversionRate(Currency source, Currency target, double rate, double snapshotRate, long snapshotTime) {
        this(source, target, rate);
        this.snapshotRate = snapshotRate;
        this.snapshotTime = snapshotTime;
    }

    private static void checkCurrency(Currency source, String name) {
        if (source == null)
            throw new NullPointerException(name);
    }

    public boolean isForex() {
        return source.isForex() && target.isForex();
    }

    public Currency getSource() {
        return source;
    }

    public Currency getTarget() {
        return target;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getSnapshotRate() {
        return snapshotRate;
    }

    public double getAnyRate() {
        return Double.isNaN(snapshotRate) ? rate : snapshotRate;
    }

    public void setSnapshotRate(double snapshotRate) {
        this.snapshotRate = snapshotRate;
    }

    public long getSnapshotTime() {
        return snapshotTime;
    }

    public void setSnapshotTime(long snapshotTime) {
        this.snapshotTime = snapshotTime;
    }

    @Override
    public String toString() {
        return "Rate(" + source + ", " + target + ", " + rate + ", "  + snapshotRate + ", " + snapshotTime + ")";
    }

    /**
     * Only the two currencies are compared, by identity, so records with different rates or
     * snapshots are still equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConversionRate)) return false;
        ConversionRate other = (ConversionRate)o;
        return source == other.source && target == other.target;
    }

    @Override
    public int hashCode() {
        int result = source.hashCode();
        result = 31 * result + target.hashCode();
        return result;
    }

    /**
     * NaN fails both comparisons, so it is invalid, as are zero, negative values and anything
     * above 1e12.
     */
    public static boolean isRateValid(double rate) {
        return rate > 0 && rate <= 1e12;
    }

    public String getRateSymbol() {
        return ConversionRateUtil.getRateSymbol(getSource(), getTarget());
    }
}
