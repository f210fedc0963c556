/*
 * Describes one extra deliverable of a contract: a symbol, an amount (spc) and its share of the
 * strike in percent, with an optional resolved Instrument. Ordering, equality and hashing all use
 * symbol, then spc, then strike percentage, and ignore the instrument. Because the strike
 * percentage can be changed after construction, a record's hash can change while it sits in a hash
 * set.
 */
package com.fenvetro.tos.data.nsod;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class AdditionalUnderlyingRecord implements Serializable, Comparable<AdditionalUnderlyingRecord> {

    private static final long serialVersionUID = 5104104701242442087L;

    private final double spc;
    private final String symbol;

    private double strikePercentage;
    private Instrument underlying;

    public AdditionalUnderlyingRecord(double spc, double strikePercentage, Instrument underlying) {
        this.spc = spc;
        this.strikePercentage = strikePercentage;
        this.underlying = underlying;
        // The symbol is captured here once; a later setUnderlying does not change it.
        this.symbol = underlying.getSymbol();
    }

    public AdditionalUnderlyingRecord(double spc, double strikePercentage, String symbol) {
        this.spc = spc;
        this.strikePercentage = strikePercentage;
        this.symbol = symbol;
    }

    public double getSpc() {
        return spc;
    }

    public double getStrikePercentage() {
        return strikePercentage;
    }

    /**
     * Changing this changes hashCode, so a record already in a HashSet has to be re-inserted to be
     * found again.
     */
    public void setStrikePercentage(double strikePercentage) {
        this.strikePercentage = strikePercentage;
    }

    @Nullable
    public Instrument getUnderlying() {
        return underlying;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setUnderlying(Instrument underlying) {
        this.underlying = underlying;
    }

    @Override
    public int compareTo(AdditionalUnderlyingRecord o) {
        // A null argument places this record after it.
        if (o == null) {
            return 1;
        }
        int result = symbol.compareTo(o.getSymbol());
        if (result != 0) {
            return result;
        }
        result = TosMath.compare(spc, o.getSpc());
        if (result != 0) {
            return result;
        }
        return TosMath.compare(strikePercentage, o.getStrikePercentage());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows compareTo, so two records with different Instrument objects but the
        // same symbol, spc and percentage are equal.
        return obj instanceof AdditionalUnderlyingRecord && compareTo((AdditionalUnderlyingRecord) obj) == 0;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (symbol == null ? 0 : symbol.hashCode());
        result = 31 * result + Double.hashCode(spc);
        result = 31 * result + Double.hashCode(strikePercentage);
        return result;
    }
}
