/*
 * Menu action that opens the symbol lookup popup for the action's data container, which must be a
 * SymbolRecipient. No menu item is created when the container is not a recipient, and the item is
 * disabled when the recipient cannot process. Running the action repeats both checks, so it does
 * nothing in those cases.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolRecipient;

import java.awt.Component;

import javax.swing.JMenuItem;

public class SymbolLookupActionItem extends AbstractActionItem {

	private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.slookup.SymbolLookupActionItem.ActionName","Symbol Lookup...");

	public SymbolLookupActionItem() {
		super(ACTION_NAME);
	}

	public void executeAction(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof SymbolRecipient))
			return;
		SymbolRecipient recipient = (SymbolRecipient)action_context.getDataContainer();
		if (!recipient.canProcess())
			return;
		// The mouse event source anchors the popup; without a mouse event the component is null.
		Component component = action_context.getMouseEvent() == null ? null :
				(Component) action_context.getMouseEvent().getSource();

		// The symbol taken from the action context is passed as the starting symbol, and the
		// recipient receives the chosen symbol.
		SymbolLookupDialog.showInContextAsPopup(action_context.getContextDescriptor(),SymbolActionItem.getSymbol(action_context),null, component,recipient);
	}

	public JMenuItem createActionMenu(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof SymbolRecipient))
			return null;
		SymbolRecipient recipient = (SymbolRecipient)action_context.getDataContainer();
		JMenuItem mi = createSimpleActionMenu(action_context);
		if (!recipient.canProcess())
			mi.setEnabled(false);
		return mi;
	}
}
