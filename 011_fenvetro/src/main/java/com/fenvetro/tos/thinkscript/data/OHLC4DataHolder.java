/*
 * A derived fundamental series that averages each bar's open, high, low and close. The four plots
 * are fetched once from the provider at construction.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public class OHLC4DataHolder extends CalculatingFundamentalDataHolder {

    private final IFundamentalDataHolder low;
    private final IFundamentalDataHolder high;
    private final IFundamentalDataHolder close;
    private final IFundamentalDataHolder open;

    public OHLC4DataHolder(FundamentalDataProvider dp) {
        this.high = dp.getSymbolPlot(FundamentalType.HIGH);
        this.close = dp.getSymbolPlot(FundamentalType.CLOSE);
        this.low = dp.getSymbolPlot(FundamentalType.LOW);
        this.open = dp.getSymbolPlot(FundamentalType.OPEN);
    }

    @Override
    public double doCalc(int curBar, int infoBarCadence) {
        // All four plots are read at curBar plus the cadence. For example, curBar 10 with cadence
        // 0 and O 4, H 6, L 2, C 4 gives 16 / 4 = 4.0. A NaN in any plot makes the result NaN.
        int cbAux = curBar + infoBarCadence;
        return (high.take(cbAux) + low.take(cbAux) + close.take(cbAux) + open.take(cbAux)) / 4;
    }

    public String toString() {
        return "(O+H+L+C)/4";
    }
}
