/*
 * Registers a local action that takes a symbol string as its data, brings the all-products quote
 * and order layout to the front, and then sets that symbol on the layout. The layout is looked up
 * for the action's context; if it is absent, or the data is not a String, the action does nothing.
 * The action offers no menu item.
 */
package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.qsheet.QuoteOrderLayout;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class ShowAllProductsActionItem extends AbstractActionItem {
	@NonNls
	public static final ActionKey SHOW_ALLPRODUCTS = new ActionKey("SHOW_ALLPRODUCTS", ActionGroup.LOCAL, 501);

	public ShowAllProductsActionItem() {
		super(builder().setName(SHOW_ALLPRODUCTS_NAME));
	}

	@Override
	public JMenuItem createActionMenu(ActionContext context) {
		// No menu entry is built, so this action is only reached by running it directly.
		return null;
	}

	@Override
	public void executeAction(ActionContext context) {
		// The layout is found through the context descriptor, so each context gets its own
		// all-products window or none at all.
		QuoteOrderLayout allProducts = (QuoteOrderLayout) LayoutType.ALL_PRODUCTS.getKey().getValue(context.getContextDescriptor());
		if (allProducts == null) {
			return;
		}
		if (context.getData() instanceof String) {
			String symbol = (String) context.getData();
			Util.toFront(allProducts);
			// The symbol change runs later through Threads.invokeLater, after the window has been
			// raised.
			Threads.invokeLater(() -> allProducts.setSymbol(symbol));
		}
	}

	/**
	 * The display name is looked up once under this key, with the English text as the fallback.
	 */
	private static final String SHOW_ALLPRODUCTS_NAME =
		LocalizerHook.getString_u("userbase.homescreentab.ticker.ShowAllProductsActionItem.ShowAllProductsName",
			"Show All Products");
}
