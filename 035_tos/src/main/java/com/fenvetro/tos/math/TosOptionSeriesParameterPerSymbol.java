/*
 * Builds a symbol-to-value table once, at construction: either for every put and call symbol in a
 * snapshot's option series, or for one symbol from an arbitrage-free context. Subclasses supply
 * the numbers through the abstract hooks, and get answers lookups afterwards.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.math.optionseries.OptionSeriesParameterPerSymbol;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

import java.util.HashMap;
import java.util.Map;

public abstract class TosOptionSeriesParameterPerSymbol
    implements OptionSeriesParameterPerSymbol
{

    protected final Map<String, Double> symbolToValue = new HashMap<String, Double>();

    protected TosOptionSeriesParameterPerSymbol(UnderlyingSnapshot snapshot) {
        this.fillValues(snapshot);
    }

    protected TosOptionSeriesParameterPerSymbol(String symbol, ArbFreeContext arbFreeContext) {
        this.fillValues(symbol, arbFreeContext);
    }

    /**
     * Symbols never filled in return NaN instead of failing, so callers should test the result
     * with Double.isNaN.
     */
    public double get(String symbol) {
        Double interestRate = this.symbolToValue.get(symbol);
        return interestRate != null ? interestRate.doubleValue() : Double.NaN;
    }

    private void fillValues(UnderlyingSnapshot snapshot) {
        for (OptionSeriesMonthData osmd : snapshot.getOptionSeriesMonthDatas()) {
            for (OptionPairData opd : osmd.getOptionPairDatas()) {
                // A symbol that appears again in a later pair or month overwrites the earlier
                // value.
                symbolToValue.put(opd.getPutSymbol(), getPutValue(opd));
                symbolToValue.put(opd.getCallSymbol(), getCallValue(opd));
            }
        }
    }

    private void fillValues(String symbol, ArbFreeContext arbFreeContext) {
        // The map holds only this one entry.
        symbolToValue.put(symbol, this.getValue(arbFreeContext));
    }

    protected abstract double getPutValue(OptionPairData opd);

    protected abstract double getCallValue(OptionPairData opd);

    protected abstract double getValue(ArbFreeContext arbFreeContext);

}
