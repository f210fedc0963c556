/*
 * Quote display control that builds its inner FullQuoteControl itself, passing false as the third
 * argument and giving it a fixed component name.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteControl;
import com.fenvetro.tos.ui.user.regsheet.QuoteDisplayControl;

public class QuoteDisplayControlWithoutPrefix extends QuoteDisplayControl {

    public QuoteDisplayControlWithoutPrefix(ContextDescriptor cd, QuotePriceType priceType) {
        super(cd, priceType);
    }

    /**
     * Overrides the base factory so each inner control is created with the false flag instead of
     * the base's own choice.
     */
    @Override
    protected FullQuoteControl getFullQuoteControl(FullQuoteColoring colorIndex){
        return UIName.set(new FullQuoteControl(cd, colorIndex, false), "QuoteDisplayControlWithoutPrefix.1");
    }
}
