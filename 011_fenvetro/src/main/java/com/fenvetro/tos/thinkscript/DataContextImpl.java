/*
 * Partial DataContext that supplies fixed answers: no trading-hours-only restriction, no
 * corrections, and a chart symbol that is parsed again from the subclass's getSymbolName on every
 * call.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.runtime.DataContext;

public abstract class DataContextImpl implements DataContext {
    @Override
    public boolean isTradingHoursOnly() {
        return false;
    }

    @Override
    public boolean shouldApplyCorrections() {
        return false;
    }

    @Override
    public CompositeCandleSymbol getChartSymbol() {
        return CompositeCandleSymbol.parseComposite(getSymbolName());
    }
}
