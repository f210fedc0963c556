/*
 * Builds the ask side of the overview's price buttons. It gives the shared price-button base the
 * ask action item and the localized "Ask:" caption, then supplies the two parts that differ by
 * side: a price label that formats the quote's ask and a green "Buy" button.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

class BuyButtonPanel extends PriceButtonPanel {
    BuyButtonPanel(ContextDescriptor cd) {
        super(cd, SymbolActionItem.ASK, LABEL_TEXT);
    }

    @Override
    protected PriceLabel createPriceLabel() {
        // The anonymous label reads the ask from each quote it receives, formats it with that
        // quote's own format, and colors it with the up-price color getter.
        return UIName.set(
            new PriceLabel("", PriceLabel.UP_PRICE_COLOR_GETTER) {
                @Override
                String getFormattedValue(FullQuote fullQuote) {
                    return fullQuote.getQuoteFormat(true).format(fullQuote.getAsk());
                }
            },
            "BuyButtonPanel.1"
        );
    }

    @Override
    protected CustomButton createButton() {
        return UIName.set(
            new GreenButton(BUY_LABEL),
            "BuyButtonPanel.2"
        );
    }

    private static final String LABEL_TEXT = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.BuyButtonPanel.AskLabel", "Ask:");
    private static final String BUY_LABEL = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.BuyButtonPanel.BuyLabel", "Buy");
}
