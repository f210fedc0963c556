package com.fenvetro.tos.gics;

import java.io.Serializable;
import java.util.Objects;

/**
 * GICS Mapping represents information like CUSIP, symbol, and its classification. Its "industry" attribute is matched
 * to a four-level hierarchical structure.
 *
 * NB. After saving all symbols to watchlist, loading related watchlists and arrangement is required
 */
public class GICSMapping implements Serializable {
    private static final long serialVersionUID = 20181115L;

    final String cusip;
    final String symbol;
    final String classification;
    final int type;

    /**
     * Mutable and left out of equals and hashCode, so setting it does not disturb hash-based
     * collections.
     */
    int industry;

    public GICSMapping(String cusip, String symbol, String classification) {
        this.cusip = cusip;
        this.symbol = symbol;
        this.classification = classification;
        // Every instance built by this constructor has type 3.
        this.type = 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        GICSMapping that = (GICSMapping) obj;
        return this.type == that.type &&
            Objects.equals(this.cusip, that.cusip) &&
            Objects.equals(this.symbol, that.symbol) &&
            Objects.equals(this.classification, that.classification);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, cusip, symbol, classification);
    }

    @Override
    public String toString() {
        // Classification and type are omitted, so unequal mappings can print the same.
        return cusip + "-" + symbol;
    }

    public String getCusip() {
        return cusip;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getClassification() {
        return classification;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public int getIndustry() {
        return industry;
    }

    public int getType() {
        return type;
    }
}
