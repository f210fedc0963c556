/*
 * Computes each bar's typical price as the mean of high, low and close, reading three symbol plots
 * that are fetched once at construction.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public class HLC3DataHolder extends CalculatingFundamentalDataHolder {
    private final IFundamentalDataHolder low;
    private final IFundamentalDataHolder high;
    private final IFundamentalDataHolder close;

    public HLC3DataHolder(FundamentalDataProvider coreApi) {
        high = coreApi.getSymbolPlot(FundamentalType.HIGH);
        close = coreApi.getSymbolPlot(FundamentalType.CLOSE);
        low = coreApi.getSymbolPlot(FundamentalType.LOW);
    }

    @Override
    public double doCalc(final int index, int offset) {
        // The offset is added to the index, so index 10 with offset -1 reads bar 9 from all three
        // plots; H=12, L=9, C=10.5 there gives 31.5/3 = 10.5.
        final int cur_bar = index + offset;
        return (high.take(cur_bar) + low.take(cur_bar) + close.take(cur_bar)) / 3;
    }

    @Override
    public String toString() {
        return "(H+L+C)/3";
    }
}
