/*
 * Builds a centered column that lets the user set a FRED series symbol on the given context: a
 * hint label, a symbol selector field and a "Browse symbols" link. The selector is created with a
 * FredSymbolValidator, the FRED namespace and WatchListMenuMode.NO_MENU, and is given
 * LOADED_SYMBOL_PROPERTY_KEY as its loaded symbol property. Each click on the link opens a new
 * modal BrowseEconomicDataSeriesDialog on the same context.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.fred.FredSymbolValidator;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * User interface component for entering or browsing a series symbol
 */
class EconomicDataSymbolSelectorView extends CustomPanel {

	private static final String ENTER_SYMBOL_HINT = LocalizerHook.getString_u("userbase.homescreentab.widgets" +
		".economicdata.EconomicDataSymbolSelectorView.EnterSymbolHint", "Enter a series symbol below");
	private static final String BROWSE_SYMBOLS = LocalizerHook.getString_u("userbase.homescreentab.widgets" +
		".economicdata.EconomicDataSymbolSelectorView.BrowseSymbols", "Browse symbols");

	/**
	 * Public and static, so every instance and any outside code share this one key object.
	 */
	public static final PropertyKey<String> LOADED_SYMBOL_PROPERTY_KEY = new PropertyKey<>();

	public EconomicDataSymbolSelectorView(ContextDescriptor cd) {
		super(new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));

		// "Enter a series symbol below" hint
		add(UIName.set(new JLabel(ENTER_SYMBOL_HINT), "EconomicDataSymbolSelectorView.2"));
		add(SeahorseBox.createVerticalStrut(0.2f));

		// symbol selector text field
		SymbolSelector symbolSelector = new SymbolSelector(cd, new FredSymbolValidator(),
			PopupPosition.FLOATING, false, WatchListMenuMode.NO_MENU, InstrumentNamespace.FRED);
		symbolSelector.setLoadedSymbolProperty(LOADED_SYMBOL_PROPERTY_KEY);
		add(symbolSelector.getSelectorComponent());
		add(SeahorseBox.createVerticalStrut(1.6f));

		// "Browse symbols" link to open Fred panel
		BlueLinkLabel link = UIName.set(new BlueLinkLabel(BROWSE_SYMBOLS), "EconomicDataSymbolSelectorView.1");
		// Each click creates a new dialog, which derives its own context from cd and detaches that
		// context when disposed.
		link.addActionListener(e -> Dialogs.showDialog(
			(JDialog) UIName.set(new BrowseEconomicDataSeriesDialog(cd), "EconomicDataSymbolSelectorView.3")));
		add(link);
	}

}
