/*
 * Computes the mid-price (high + low) / 2 on demand, reading both series from the provider it was
 * built with, so it always follows whatever holders that provider returns.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;

public class HL2DataHolder extends CalculatingFundamentalDataHolder {
    private final FundamentalDataProvider coreApi;

    public HL2DataHolder(FundamentalDataProvider coreApi) {
        this.coreApi = coreApi;
    }

    @Override
    public double doCalc(int cur_bar, int variable_id) {
        // variable_id is added as an offset to the bar index for both reads; for example, a high
        // of 10 and a low of 6 at that index give 8.
        cur_bar = cur_bar + variable_id;
        return (coreApi.getSymbolPlot(FundamentalType.HIGH).take(cur_bar)
            + coreApi.getSymbolPlot(FundamentalType.LOW).take(cur_bar)) / 2D;
    }

    @Override
    public String toString() {
        return "(H+L)/2";
    }
}
