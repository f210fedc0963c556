/*
 * Adapts one FullQuote to the per-symbol option series parameter interface by reading the
 * theoretical dividend from its arbitrage-free context.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.math.optionseries.OptionSeriesParameterPerSymbol;

/**
 * Provides theoretical dividend yields for instruments of options series.
 */
public class FullQuoteDividendYieldPerSymbol implements OptionSeriesParameterPerSymbol {
    private final FullQuote fq;

    public FullQuoteDividendYieldPerSymbol(FullQuote fq) {
        this.fq = fq;
    }

    /**
     * The symbol is not used, so every symbol gets the same value, read again from the wrapped
     * quote on each call.
     */
    public double get(String symbol) {
        return fq.getArbFreeContext().getTheoDividend();
    }
}
