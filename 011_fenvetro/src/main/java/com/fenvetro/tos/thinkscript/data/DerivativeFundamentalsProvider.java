/*
 * Builds a table of per-type data holders, indexed by FundamentalType ordinal, once in the
 * constructor, and getSymbolPlot then reads that table. Holders for types that are not entity
 * plots come from the subclass through provideFundamentalData. The HL2, HLC3 and OHLC4 holders are
 * built here on top of this provider.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public abstract class DerivativeFundamentalsProvider implements FundamentalDataProvider {

    /**
     * One slot per FundamentalType constant; a slot that is never filled stays null, and
     * getSymbolPlot then returns null for that type.
     */
    private final IFundamentalDataHolder[] plots = new IFundamentalDataHolder[FundamentalType.values().length];

    protected DerivativeFundamentalsProvider() {
        // Non-entity plots come from the subclass; derived averages are calculated here.

        for (FundamentalType type : FundamentalType.values()) {
            // provideFundamentalData is called while this constructor runs, before any subclass
            // field initializers or constructor body, so an override must not depend on subclass
            // state.
            if (!FundamentalType.isEntityPlot(type)) {
                plots[type.ordinal()] = provideFundamentalData(type);
            }
        }

        // Assigned after the loop, so these three averages replace whatever the loop put in their
        // slots; each holder reads HIGH, LOW and so on back through getSymbolPlot at calculation
        // time.
        plots[FundamentalType.HL2.ordinal()] = new HL2DataHolder(this);
        plots[FundamentalType.HLC3.ordinal()] = new HLC3DataHolder(this);
        plots[FundamentalType.OHLC4.ordinal()] = new OHLC4DataHolder(this);
    }

    @Override
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        return plots[type.ordinal()];
    }

    protected abstract IFundamentalDataHolder provideFundamentalData(FundamentalType fundamentalType);
}
