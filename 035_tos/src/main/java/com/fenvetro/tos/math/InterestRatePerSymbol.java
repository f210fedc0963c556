/*
 * Supplies the theo interest rate for TosOptionSeriesParameterPerSymbol. It reads the put or call
 * interest from a snapshot's option pairs, or takes the interest held in an ArbFreeContext.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

public class InterestRatePerSymbol extends TosOptionSeriesParameterPerSymbol {

    public InterestRatePerSymbol(UnderlyingSnapshot snapshot) {
        super(snapshot);
    }

    public InterestRatePerSymbol(String symbol, ArbFreeContext context) {
        super(symbol, context);
    }

    @Override
    protected double getPutValue(OptionPairData opd) {
        return opd.getPutTheoInterest();
    }

    @Override
    protected double getCallValue(OptionPairData opd) {
        return opd.getCallTheoInterest();
    }

    @Override
    protected double getValue(ArbFreeContext context) {
        // This is NaN unless the context came from a price provider or setTheoInterest.
        return context.getTheoInterest();
    }
}
