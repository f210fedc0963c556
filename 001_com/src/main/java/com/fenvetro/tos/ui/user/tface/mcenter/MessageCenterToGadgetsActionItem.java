/*
 * An action that, when run, asks the given gadget stack panel to show the message center gadget.
 * Its display name is localized, with an English default.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.GadgetStackPanel;

public class MessageCenterToGadgetsActionItem extends AbstractActionItem {

	static final String NAME = LocalizerHook.getString_u(
			"userbase.tface.mcenter.MessageCenterToGadgetsActionItem.Name",
			"Add to Gadgets");

	/**
	 * The key puts this action in the hidden action group, with 800 as its third argument.
	 */
	public static final ActionKey KEY = new ActionKey("ADD_MC_TO_GADGETS", ActionGroup.HIDDEN, 800);

	private final GadgetStackPanel gadgetPanel;

	public MessageCenterToGadgetsActionItem(GadgetStackPanel gadgetPanel) {
		super(NAME);
		this.gadgetPanel = gadgetPanel;
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		gadgetPanel.showGadget(GadgetType.MESSAGE_CENTER);
	}
}
