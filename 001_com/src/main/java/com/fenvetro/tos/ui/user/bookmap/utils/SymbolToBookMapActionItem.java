/*
 * Action item that opens a symbol in the book map layout. It is offered only when the base layout
 * action allows it, book map is allowed for the context and on-demand mode is off. Running it
 * hands the symbol to the layout's current BookMapPanel.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolToLayoutActionItem;
import com.fenvetro.tos.ui.user.bookmap.grid.BookMapPanel;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapModel;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

public class SymbolToBookMapActionItem extends SymbolToLayoutActionItem {
	private final static Logging log = Logging.getLogging(SymbolToBookMapActionItem.class);

	public SymbolToBookMapActionItem() {
		super(LayoutType.BOOK_MAP);
	}

	@Override
	protected boolean isAvailableFor(String symbol, ActionContext context) {
		ContextDescriptor cd = context.getContextDescriptor();
		return super.isAvailableFor(symbol, context) &&
				BookMapModel.isBookMapAllowed(cd) &&
				!OnDemandModeProperty.KEY.isOnDemand(cd);
	}

	@Override
	protected void executeSymbolAction(String syms, ActionContext context) {
		// Resolves the tab bound to the book map layout in this context. A null symbol, or a tab
		// that is not a BookMapPanel, only logs a skip.
		ConfigurableTab layout = layoutType.getKey().getValue(context.getContextDescriptor());
		if (syms != null && layout instanceof BookMapPanel) {
			BookMapPanel bookMapPanel = (BookMapPanel) layout;
			Util.toFront(bookMapPanel);
			// The panel is brought to front right away, while setSymbol is deferred through
			// Threads.invokeLater.
			Threads.invokeLater(() -> bookMapPanel.setSymbol(syms));

			log.info("executeSymbolAction: " + syms);
		} else {
			log.info("executeSymbolAction: skipped, symbol: " + syms);
		}
	}
}
