/*
 * Shows a centered hint above a symbol selector that works directly on the caller's context
 * descriptor. The symbol the selector loads is published under a shared property key.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/**
 * Allows the user to set symbol for quote widget.
 */
class QuoteSymbolSelectorView extends CustomPanel {

  private static final String ENTER_SYMBOL_HINT =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuoteSymbolSelectorView.EnterSymbolHint",
          "<html><body style='text-align: center'>Enter a symbol<br>below:");

  /**
   * Public static key so other classes can read the loaded symbol. The single instance is shared
   * by every view.
   */
  public static final PropertyKey<String> LOADED_SYMBOL_PROPERTY_KEY = new PropertyKey<>();

  public QuoteSymbolSelectorView(ContextDescriptor cd) {
    super(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    // REMAINDER makes each added component end its row, so the hint and the selector stack in one
    // column.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(UIName.set(new JLabel(ENTER_SYMBOL_HINT), "QuoteSymbolSelectorView.1"), gbc);
    SymbolSelector symbolSelector = new SymbolSelector(
        cd, SymbolValidator.COMPOSITE, PopupPosition.FLOATING, false, WatchListMenuMode.NO_MENU);
    symbolSelector.setLoadedSymbolProperty(LOADED_SYMBOL_PROPERTY_KEY);
    // Both components are added with the same constraints object, so they take the same layout
    // settings.
    add(symbolSelector.getSelectorComponent(), gbc);
  }
}
