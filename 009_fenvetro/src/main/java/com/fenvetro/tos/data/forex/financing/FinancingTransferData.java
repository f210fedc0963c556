/*
 * Holds the symbol, position rate, conversion rate and position amount of one financing transfer
 * in final fields set once by the constructor. It passes itself to a Visitor through accept, so a
 * caller can handle it by its concrete type.
 */
package com.fenvetro.tos.data.forex.financing;

import com.fenvetro.tos.data.TransferCustomData;

import java.util.Objects;

public class FinancingTransferData implements TransferCustomData {

    private static final long serialVersionUID = -4713372525177950868L;

    private final String symbol;
    private final double conversionRate;
    private final double positionRate;
    private final double positionAmount;

    /**
     * Parameter order differs from field order: positionRate comes before conversionRate, so
     * swapping them at a call site still compiles.
     */
    public FinancingTransferData(String symbol, double positionRate, double conversionRate, double positionAmount) {
        // A null symbol fails here with NullPointerException before any field is assigned.
        Objects.requireNonNull(symbol);
        this.symbol = symbol;
        this.positionRate = positionRate;
        this.conversionRate = conversionRate;
        this.positionAmount = positionAmount;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public double getPositionRate() {
        return positionRate;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return  "FinancingTransferData{" +
                "symbol:" + this.symbol +
                ", positionAmount:" + this.positionAmount +
                ", conversionRate:" + this.conversionRate +
                ", positionRate:" + this.positionRate + "}";
    }

    public double getPositionAmount() {
        return positionAmount;
    }
}
