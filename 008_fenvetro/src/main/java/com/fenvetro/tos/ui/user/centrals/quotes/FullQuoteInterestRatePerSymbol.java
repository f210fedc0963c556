/*
 * Supplies an option-series interest rate that ignores the symbol and always returns the
 * theoretical interest of the wrapped quote's arbitrage-free context.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.math.optionseries.OptionSeriesParameterPerSymbol;

public class FullQuoteInterestRatePerSymbol implements OptionSeriesParameterPerSymbol {

    private final FullQuote fq;

    public FullQuoteInterestRatePerSymbol(FullQuote fq) {
        this.fq = fq;
    }

    @Override
    public double get(String symbol) {
        return fq.getArbFreeContext().getTheoInterest();
    }
}
