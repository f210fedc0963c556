/*
 * Shows a bold Stock price caption above a FullQuoteControl for the given context. The control is
 * built with the COLORING_LAST coloring and drawn in a large bold font.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteControl;

class QuotePanel extends EarningsControlPanel {

    /**
     * Font size for the quote figure; the caption keeps the standard bold font settings.
     */
    private static final FontSize VERY_BIG_FONT_SIZE = new FontSize(2.46f);

    public QuotePanel(ContextDescriptor cd) {
        super(new SeahorseVerticalLineLayout(0.5f));
        CustomLabel stockPriceLabel = UIName.set(new CustomLabel(STOCK_PRICE), "QuotePanel.1");
        stockPriceLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        add(stockPriceLabel);
        FullQuoteControl fullQuoteControl = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_LAST), "QuotePanel.2");
        fullQuoteControl.setFontSettings(new FontSettings(VERY_BIG_FONT_SIZE, FontStyle.BOLD));
        add(fullQuoteControl);
    }

    /**
     * Declared after the constructor, but because it is static it is set when the class loads,
     * before any QuotePanel is built.
     */
    private static final String STOCK_PRICE = LocalizerHook.getString_u("userbase.earnings.fitall.QuotePanel.StockPrice", "Stock price");
}
