package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;

/**
 * Key defines which quote price type is used in particular window (centrals).
 */
public class QuotePriceTypeProperty extends PropertyKey<QuotePriceType> {
    public static final QuotePriceTypeProperty KEY = new QuotePriceTypeProperty();

    /**
     * A context with no stored value reads as LAST, so callers never get null.
     */
    @Override
    public QuotePriceType getValue(PropertyContext src) {
        QuotePriceType pq = super.getValue(src);
        return pq != null ? pq : QuotePriceType.LAST;
    }
}
