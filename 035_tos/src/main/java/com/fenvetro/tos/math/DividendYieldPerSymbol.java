/*
 * Supplies the theo dividend for TosOptionSeriesParameterPerSymbol. It reads the put or call
 * dividend from a snapshot's option pairs, or takes the dividend held in an ArbFreeContext.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

public class DividendYieldPerSymbol extends TosOptionSeriesParameterPerSymbol {

    public DividendYieldPerSymbol(UnderlyingSnapshot snapshot) {
        super(snapshot);
    }

    public DividendYieldPerSymbol(String symbol, ArbFreeContext context) {
        super(symbol, context);
    }

    @Override
    protected double getPutValue(OptionPairData opd) {
        return opd.getPutTheoDividend();
    }

    @Override
    protected double getCallValue(OptionPairData opd) {
        return opd.getCallTheoDividend();
    }

    @Override
    protected double getValue(ArbFreeContext context) {
        // This is NaN unless the context came from a price provider or setTheoDividend.
        return context.getTheoDividend();
    }
}
