/*
 * Decides which per-exchange quote rows are worth showing.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.util.SymbolUtil;

public class RegionalQuoteFilter implements EntityFilter<FullQuoteEntity> {
    public static final RegionalQuoteFilter SHARED_FILTER = new RegionalQuoteFilter();

    @Override
    public boolean accept(FullQuoteEntity fqe) {
        FullQuote fq = fqe.getFullQuote();
        // An option row whose exchange code is set but unknown is dropped. Otherwise a row is kept
        // if it has any of ask, bid or last, and the composite row with no exchange is always
        // kept.
        if (fqe.getExchange() != '\0' && SymbolUtil.isOptionSymbol(fqe.getSymbol()) &&
            Exchange.findByCharCode(fqe.getExchange(), true, null) == null)
            return false;
        return !Double.isNaN(fq.getAsk()) || !Double.isNaN(fq.getBid()) || !Double.isNaN(fq.getLast()) || fqe.getExchange() == '\0';
    }
}
