package com.fenvetro.tos.ui.user.industrycategories;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NonNls;

/**
 * Follows the links of the category panes: a link "SYMBOL:&lt;symbol&gt;" selects the symbol, any
 * other link is the name of an industry whose symbols are then shown.
 */
class IndustryCategoriesLinkListener implements HyperlinkListener {

    @NonNls
    private static final String SYMBOL_PREFIX = "SYMBOL:";

    private final IndustryCategoriesModel model;

    IndustryCategoriesLinkListener(IndustryCategoriesModel model) {
        this.model = model;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getDescription() == null)
            return;
        String link = e.getDescription();
        if (link.startsWith(SYMBOL_PREFIX))
            model.setSymbol(link.substring(SYMBOL_PREFIX.length()));
        else
            model.setIndustry(link);
    }
}
