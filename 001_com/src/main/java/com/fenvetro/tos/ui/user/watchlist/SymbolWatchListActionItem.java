/*
 * Builds the "Add <symbol> to watchlist" context menu and adds the symbol to the watch list the
 * user picks. createActionMenu gathers the personal watch lists, sorts them by name and hands them
 * to WatchListMenuConstructor together with a new ItemContext as listener. A click stores the
 * item's action command as the watch list id in that ItemContext and calls executeAction, which
 * reaches executeSymbolAction. There the id is read back from the field, checked for update rights
 * and passed to WatchListAgent.addSymbols.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Add Symbol To watch list right click action
 *
 */
public class SymbolWatchListActionItem extends SymbolActionItem {

    private static final String ACTION_NAME = LocalizerHook.getString_u(
            "userbase.watchlist.SymbolWatchListActionItem.AddToWatchlistName",
            "Add To Watchlist");

    private static final String ADD_TO_WATCHLIST = LocalizerHook.getString_u(
            "userbase.watchlist.SymbolWatchListActionItem.AddSymbolToWatchlist",
            "Add %s to watchlist");

    private static final String YOU_CANNOT_UPDATE_WATCHLIST = LocalizerHook.getString_u(
            "userbase.watchlist.SymbolWatchListActionItem.YouCannotUpdateWatchlist",
            "You cannot update watchlist");
    /**
     * Replaced each time a menu is built, so executeSymbolAction reads the id chosen in the most
     * recently built menu.
     */
    private ItemContext item_context;

    /**
     * <p>
     * Creates a new action item with a given values.
     * </p>
     */
    public SymbolWatchListActionItem() {
        super(ACTION_NAME, true);
    }

    @Override
    protected String getName(ActionContext context) {
        String symbol = getSymbol(context);
        // The symbol is shown with its default namespace dropped.
        return String.format(ADD_TO_WATCHLIST, FutureUtil.dropDefaultNamespace(symbol));
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        ContextDescriptor cd = action_context.getContextDescriptor();
        Map<Integer, WatchList> map = WatchListAgent.getPersonalWatchLists(cd, true, true);
        // Gives null when there are no personal watch lists or the symbol is not available for
        // this context.
        if (map.isEmpty() || !isAvailableFor(getSymbol(action_context), action_context))
            return null;

        ArrayList<WatchList> watch_lists = new ArrayList<>(map.values());
        Collections.sort(watch_lists, WatchList.NAME_COMPARATOR);
        return createTwoTierActionMenu(action_context, watch_lists);
    }

    protected JMenuItem createTwoTierActionMenu(ActionContext action_context,
        List<WatchList> watch_lists)
    {
        final JMenu menu;
        item_context = new ItemContext(action_context);
        // The sorted lists may be split across several menus; a single menu is returned as is,
        // otherwise the menus are nested under one parent menu with the same title.
        List<JMenu> menus = WatchListMenuConstructor.makeSplittedItems(getName(action_context), watch_lists, item_context, "");
        if (menus.size() == 1)
            return menus.get(0);
        WatchListMenuConstructor.addSplittedMenu(menu = UIName.set(new JMenu(getName(action_context)), "SymbolWatchListActionItem.1"), menus);
        return menu;
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext action_context) {
        // Falls back to id 0 when no menu has been built yet.
        final int watch_list_id = item_context == null ? 0 : item_context.watch_list_id;

        ContextDescriptor cd = action_context.getContextDescriptor();
        // Without update rights the symbol is not added and an error is shown instead.
        if (!WatchListAgent.isCanUpdateWatchList(cd, watch_list_id)) {
            WatchListAgent.showErrorLater(cd, null, YOU_CANNOT_UPDATE_WATCHLIST, watch_list_id);
            return;
        }

        WatchListAgent.addSymbols(cd, watch_list_id, Collections.singleton(symbol));
    }

    private class ItemContext implements ActionListener {

        private final ActionContext action_context;
        int watch_list_id;

        ItemContext(ActionContext ac) {
            this.action_context = ac;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The clicked item's action command is parsed as the watch list id, so it must be a
            // decimal integer or parseInt throws NumberFormatException.
            this.watch_list_id = Integer.parseInt(((JMenuItem) ae.getSource()).getActionCommand());
            executeAction(action_context);
        }
    }
}
