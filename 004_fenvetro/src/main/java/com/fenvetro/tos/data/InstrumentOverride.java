/*
 * Carries a per-symbol override of an instrument's description and beta, with beta the only
 * mutable field. Equality and hashing cover all three fields and treat two NaN betas as equal.
 * PATTERNS groups the two marker strings.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * InstrumentOverride class represents instrument override properties.
 *
 */
public class InstrumentOverride implements Serializable {

    private static final long serialVersionUID = -6696513276910545543L;

    public static final String ALL_OVERRIDDEN = "<ALL OVERRIDDEN>";
    public static final String BETA_OVERRIDDEN = "<BETA OVERRIDDEN>";

    /**
     * The array is public and holds the same two marker constants declared above it.
     */
    public static final String[] PATTERNS = {ALL_OVERRIDDEN, BETA_OVERRIDDEN};

    private final String symbol;
    private final String description;
    private double beta;

    public InstrumentOverride(String symbol, String description, double beta) {
        this.symbol = symbol;
        this.description = description;
        this.beta = beta;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getDescription() {
        return description;
    }

    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    @Override
    public String toString() {
        return "InstrumentOverride {symbol=" + symbol + ", beta=" + beta + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof InstrumentOverride))
            return false;
        InstrumentOverride another = (InstrumentOverride) obj;
        // Symbol and description are dereferenced directly, so the instance on which equals is
        // called needs both non-null.
        boolean equals = this.symbol.equals(another.symbol);
        equals &= this.description.equals(another.description);
        // Two NaN betas skip the numeric check and count as equal, because NaN == NaN would be
        // false.
        if (!(Double.isNaN(this.beta) && Double.isNaN(another.beta)))
           equals &= this.beta == another.beta;
        return equals;
    }

    @Override
    public int hashCode() {
        // NaN beta is hashed as Boolean true, so two overrides that equals accepts with NaN betas
        // also get the same hash.
        return Objects.hash(symbol,
                                   description,
                                   Double.isNaN(beta) ? (Object)true : beta);
    }
}
