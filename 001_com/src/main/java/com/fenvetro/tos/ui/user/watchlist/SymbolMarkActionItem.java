/*
 * Supplies a right-click menu item that marks or unmarks the symbol of the first entity in the
 * action context through a shared SymbolMarkHelper. The label and the action are chosen when the
 * menu is built, from whether the helper reports the symbol as marked at that moment.
 */
package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.SymbolMarkHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Mark/Unmark symbol option for RightClickMenu
 *
 */
public class SymbolMarkActionItem extends AbstractActionItem {
    /**
     * Key for this item in the LOCAL action group.
     */
    public static final ActionKey SYMBOL_MARK = new ActionKey("SYMBOL_MARK", ActionGroup.LOCAL, 10);

    private static final String MARK_UNMARK_SYMBOL = LocalizerHook.getString_u(
            "userbase.watchlist.SymbolMarkActionItem.MarkUnmarkSymbol",
            "Mark / Unmark Symbol");

    private static final String UNMARK_ROW = LocalizerHook.getString_u(
            "userbase.watchlist.SymbolMarkActionItem.UnmarkRow",
            "Unmark row");
    private static final String MARK_ROW = LocalizerHook.getString_u(
            "userbase.watchlist.SymbolMarkActionItem.MarkRow",
            "Mark row");

    private final SymbolMarkHelper helper;

    /**
     * <p>
     * Creates a new action item with a given values.
     * </p>
     */
    public SymbolMarkActionItem(SymbolMarkHelper helper) {
        super(MARK_UNMARK_SYMBOL);
        this.helper = helper;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // Only the first entity counts; an absent or empty list, or a blank first symbol, gives
        // null instead of an item.
        List<FullQuoteEntity> entities = action_context.getFullQuoteEntities();

        if (entities == null || entities.size() < 1)
            return null;

        String symbol = entities.get(0).getSymbol();
        if (symbol == null || symbol.isEmpty())
            return null;

        {
            // Captured once when the menu is built, so a click toggles from this state even if the
            // mark changed while the menu was open.
            final boolean marked = helper.isMarked(symbol);
            JMenuItem mi = UIName.set(new JMenuItem(marked ? UNMARK_ROW : MARK_ROW), "SymbolMarkActionItem.1");
            mi.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (marked) {
                        helper.unmark(symbol);
                    } else {
                        helper.mark(symbol);
                    }
                }
            });
            // The accelerator is set only when the helper supplies a shortcut key.
            ShortcutKey key = helper.getShortcutKey();
            if (key != null)
                mi.setAccelerator(key.toStroke());

            return mi;
        }
    }
}
