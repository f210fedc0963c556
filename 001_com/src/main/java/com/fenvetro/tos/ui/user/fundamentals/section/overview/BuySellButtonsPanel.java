/*
 * Places a sell panel and a buy panel in one row, centered with no gap, under a size scheme that
 * both share. Quote updates and text reads go straight to the matching side: setFullQuote gives
 * the same quote to both panels, and each text getter reads only its own panel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

class BuySellButtonsPanel extends CustomPanel {
    /**
     * This scheme is built once and shared by every instance, so changing these sizes changes
     * every overview button row.
     */
    private static final ResourceGetter<LayoutSizeScheme> BUTTONS_SIZE_GETTER =
        new FixedResourceGetter<>(
            new LayoutSizeSchemeImpl(
                new FontSizeDimension(31F, 10F)
            )
        );
    private final PriceButtonPanel bidPricePanel;
    private final PriceButtonPanel askPricePanel;

    BuySellButtonsPanel(ContextDescriptor cd) {
        setLayout(new SeahorseHorizontalLineLayout(0, HorizontalAlign.CENTER));
        setLayoutSizeSchemeGetter(BUTTONS_SIZE_GETTER);

        // The sell panel is added first, so it comes before the buy panel in the row. The field
        // names follow the bid or ask side that each panel quotes.
        bidPricePanel = UIName.set(new SellButtonPanel(cd), "BuySellButtonsPanel.1");
        add(bidPricePanel);
        askPricePanel = UIName.set(new BuyButtonPanel(cd), "BuySellButtonsPanel.2");
        add(askPricePanel);
    }

    void setFullQuote(FullQuote fullQuote) {
        bidPricePanel.setFullQuote(fullQuote);
        askPricePanel.setFullQuote(fullQuote);
    }

    String getBidValueText() {
        return bidPricePanel.getValueText();
    }

    String getAskValueText() {
        return askPricePanel.getValueText();
    }
}
