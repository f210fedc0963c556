/*
 * A symbol action labelled "Quick Quote" that opens the quick quote gadget in a GadgetStackPanel
 * and passes it the chosen symbol.
 */
package com.fenvetro.tos.ui.user.mticker;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.GadgetStackPanel;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.Util;

public class SymbolQuickQuoteActionItem extends SymbolActionItem {
	private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.mticker.SymbolQuickQuoteActionItem.ActionName", "Quick Quote"); //$NON-NLS-1$ //$NON-NLS-2$
	private final GadgetStackPanel panel;

	public SymbolQuickQuoteActionItem(GadgetStackPanel panel) {
		super(ACTION_NAME, true);
		this.panel = panel;
	}

	@Override
	protected void executeSymbolAction(String symbol, ActionContext actionContext) {
		// When showGadget returns null, no symbol is set and the panel is not brought to front;
		// otherwise the symbol is handed over before the panel is raised.
		SwitchableTraderInterfacePanel gadgetPanel = panel.showGadget(GadgetType.QUICK_QUOTE);
		if (gadgetPanel != null) {
			gadgetPanel.setQuickQuoteSymbol(symbol);
			Util.toFront(panel);
		}
	}
}
