package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;

import java.util.Collections;
import java.util.List;

public interface PositionStatementEntity extends FullQuoteEntitySupplier {
    String getSymbol();

    /**
     * Open and percent P/L depend on the display method; day P/L does not.
     */
    double getPLOpen(PlDisplayMethod plDisplayMethod);

    double getPLPercent(PlDisplayMethod plDisplayMethod);

    double getPLDay();

    /**
     * A one-element list holding getSymbol(), even when that is null.
     */
    default List<String> getSymbols() {
        String symbol = getSymbol();
        return Collections.singletonList(symbol);
    }
}
