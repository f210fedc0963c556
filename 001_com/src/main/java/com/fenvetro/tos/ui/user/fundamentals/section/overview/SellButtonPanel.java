/*
 * The bid side of a price button row. It shows a red "Sell" button beside the "Bid:" caption and
 * the bid price in the down-price colour, and its button actions use SymbolActionItem.BID as their
 * key.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.RedButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

public class SellButtonPanel extends PriceButtonPanel {

  SellButtonPanel(ContextDescriptor cd) {
    // LABEL_TEXT is declared lower down, but static fields are set up before any constructor runs,
    // so it is ready here.
    super(cd, SymbolActionItem.BID, LABEL_TEXT);
  }

  @Override
  protected PriceLabel createPriceLabel() {
    // The empty name leaves this label without a caption, because the panel's own name label shows
    // "Bid:".
    return (PriceLabel) UIName.set(new PriceLabel("", PriceLabel.DOWN_PRICE_COLOR_GETTER) {
      @Override
      String getFormattedValue(FullQuote fullQuote) {
        // Formats the bid with the formatter the quote supplies, not with a fixed pattern.
        return fullQuote.getQuoteFormat(true).format(fullQuote.getBid());
      }
    }, "SellButtonPanel.1");
  }

  @Override
  protected CustomButton createButton() {
    return (CustomButton) UIName.set(new RedButton(SELL), "SellButtonPanel.2");
  }

  private static final String LABEL_TEXT = LocalizerHook.getString_u("userbase.fundamentals.section.overview.SellButtonPanel.BidLabelText",
      "Bid:");
  private static final String SELL = LocalizerHook.getString_u("userbase.fundamentals.section.overview.SellButtonPanel.Sell", "Sell");
}
