/*
 * Computes a rate as a chain of quoted symbols, each leg optionally inverted and multiplied by the
 * legs after it. For example, legs priced 1.25 (inverted) then 110 give 0.8 × 110 = 88.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.api.InstrumentNotFoundException;

public class ConversionRule {

    private final String symbol;
    private final boolean inverted;
    private final ConversionRule nextRule;

    public ConversionRule(String symbol, boolean inverted, ConversionRule nextRule) {
        this.symbol = symbol;
        this.inverted = inverted;
        this.nextRule = nextRule;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isInverted() {
        return inverted;
    }

    public ConversionRule getNextRule() {
        return nextRule;
    }

    /**
     * Recurses down nextRule; a price of 0 on an inverted leg yields infinity, and a missing
     * symbol throws from the price source.
     */
    public double calculateRate(SymbolPriceSource priceSource) throws InstrumentNotFoundException {
        double price = priceSource.getPrice(symbol);
        double rate = inverted ? (1.0 / price) : price;

        if (nextRule != null) {
            rate *= nextRule.calculateRate(priceSource);
        }

        return rate;
    }

    @Override
    public String toString() {
        return (inverted ? "1/" : "") + "\"" + symbol + "\"" + (nextRule != null ? " -> " + nextRule : "");
    }
}
