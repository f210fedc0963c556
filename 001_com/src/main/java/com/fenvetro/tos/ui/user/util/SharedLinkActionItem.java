/*
 * Opens a recognised shared-configuration link in a viewing dialog when the action runs; it offers
 * no menu entry of its own.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigUtil;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ThinkStuffActionItem;

import java.awt.Component;
import java.net.URL;

import javax.swing.JMenuItem;

public class SharedLinkActionItem extends ThinkStuffActionItem {
	private static final String NAME = "";

	public SharedLinkActionItem(ContextDescriptor cd) {
		super(NAME, OPEN_LINK, cd);
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		// Only the first URL is used; an empty list, or a first URL that is null or not a
		// shared-configuration item, does nothing.
		if (actionContext.getURLs().isEmpty())
			return;
		URL url = actionContext.getURLs().get(0);
		if (url != null && ShareConfigUtil.isSharedConfigurationItemUrl(url)) {
			// The dialog is owned by the mouse event's component when there is an event, otherwise
			// it has no owner.
			Component owner = actionContext.getMouseEvent() != null ? actionContext.getMouseEvent().getComponent() : null;
			ViewSharedConfigItemDialog dialog = UIName.set(new ViewSharedConfigItemDialog(owner, actionContext.getContextDescriptor(), url), "SharedLinkActionItem.1");
			dialog.showDialog();
		}
	}

	@Override
	public JMenuItem createActionMenu(ActionContext actionContext) {
		// Returning null means the item adds nothing to menus.
		return null;
	}
}
