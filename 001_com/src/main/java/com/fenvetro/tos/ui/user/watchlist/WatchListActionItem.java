/*
 * Menu action for watch lists that produces a menu item only when the action context carries a
 * usable watch list id. SHOW_IN_SIDEBAR is an action key in the local group.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.util.List;

import javax.swing.JMenuItem;

public class WatchListActionItem extends AbstractActionItem {
	public static final ActionKey SHOW_IN_SIDEBAR = new ActionKey("SHOW_IN_SIDEBAR", ActionGroup.LOCAL, 10);

	public WatchListActionItem(String name) {
		super(name);
	}

	@Override
	public JMenuItem createActionMenu(ActionContext actionContext) {
		List<Integer> ids = actionContext.getWatchlistIds();
		// An empty id list, or a first id of 0, yields no menu item.
		if (ids.isEmpty() || ids.get(0) == 0)
			return null;

		return createSimpleActionMenu(actionContext);
	}
}
