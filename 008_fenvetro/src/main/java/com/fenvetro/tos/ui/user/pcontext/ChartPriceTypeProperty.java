/*
 * Exposes one shared property key under which a context stores a QuotePriceType value.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;

public class ChartPriceTypeProperty {
    public static final PropertyKey<QuotePriceType> KEY = new PropertyKey<>(QuotePriceType.class);
}
