/*
 * Mutable, serializable record of a closing price for a symbol: a known price, a new price, a
 * Boolean result, a price type, and the ngOms CUSIP and instrument id. Identity is the symbol
 * alone: equals, hashCode and compareTo all use only it. Sorting puts symbols that begin with a
 * dot after all others.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.PriceType;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ClosingPrice implements Serializable, Comparable<ClosingPrice> {
    private static final long serialVersionUID = 1679820504409236122L;
    private String symbol;
    private Double knownPrice;
    private Double newPrice;
    private Boolean result;
    private PriceType priceType;
    private String ngOmsCusip;
    private long ngOmsInstrumentId;

    public ClosingPrice(String symbol) {
        setSymbol(symbol);
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Rejects null and empty symbols. compareTo relies on this when it reads charAt(0).
     */
    public void setSymbol(String symbol) {
        if (symbol == null || symbol.length() == 0)
            throw new IllegalArgumentException("Invalid symbol: " + symbol);
        this.symbol = symbol;
    }

    public Double getKnownPrice() {
        return knownPrice;
    }

    public void setKnownPrice(Double knownPrice) {
        this.knownPrice = knownPrice;
    }

    public Double getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(Double newPrice) {
        this.newPrice = newPrice;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    /**
     * True only for the MANUAL price type; a null type counts as not manual.
     */
    public boolean isManualOverride() {
        return priceType == PriceType.MANUAL;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public String getNgOmsCusip() {
        return ngOmsCusip;
    }

    public void setNgOmsCusip(String ngOmsCusip) {
        this.ngOmsCusip = ngOmsCusip;
    }

    public long getNgOmsInstrumentId() {
        return ngOmsInstrumentId;
    }

    public void setNgOmsInstrumentId(long ngOmsInstrumentId) {
        this.ngOmsInstrumentId = ngOmsInstrumentId;
    }

    /**
     * Prices and all other fields are ignored, so two records for the same symbol are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClosingPrice that = (ClosingPrice) o;
        return symbol.equals(that.symbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol);
    }

    /**
     * The XOR is true when exactly one of the two symbols starts with '.', and that one sorts
     * last. Comparing "IBM" with ".X" returns -1. Two dotted symbols, or two plain ones, fall back
     * to plain string order.
     */
    @Override
    public int compareTo(@NotNull ClosingPrice o) {
        if (symbol.charAt(0) == '.' ^ o.symbol.charAt(0) == '.')
            return symbol.charAt(0) == '.' ? 1 : -1;
        return symbol.compareTo(o.symbol);
    }

    @Override
    public String toString() {
        return "ClosingPrice{" +
            "symbol='" + symbol + '\'' +
            ", knownPrice=" + knownPrice +
            ", newPrice=" + newPrice +
            ", result=" + result +
            ", priceType=" + priceType +
            ", ngOmsCusip=" + ngOmsCusip +
            ", ngOmsInstrumentId=" + ngOmsInstrumentId +
            '}';
    }
}
