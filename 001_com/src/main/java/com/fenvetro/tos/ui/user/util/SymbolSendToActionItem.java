/*
 * Sends a symbol to one of the symbol groups by setting that group's symbol property. The static
 * block makes one instance and one key per group, kept at the same index in ITEMS and KEYS. Only
 * the index 0 instance builds a menu: a submenu with one entry per group from index 1 up, each
 * created from the matching ITEMS instance, which sets its group when run. Index 0 itself never
 * sets a group.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.util.FutureUtil;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class SymbolSendToActionItem extends SymbolActionItem {

    public SymbolSendToActionItem(int groupIndex) {
        super(ACTION_NAME, CursorInfo.TOS_SEND_TO.getCursor(), true);
        this.groupIndex = groupIndex;
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        // Group 0 is only the menu host, so running it changes nothing.
        if (groupIndex > 0)
            SymbolProperty.GROUPS[groupIndex].setValue(actionContext.getContextDescriptor(), symbol);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        String symbol = getSymbol(actionContext);

        // Only the group 0 instance builds the submenu; the per-group instances appear only as its
        // entries.
        if (groupIndex > 0 || !isAvailableFor(symbol, actionContext))
            return null;

        String text = String.format(SEND_SYMBOL_TO_MSG, FutureUtil.dropDefaultNamespace(symbol));
        JMenu menu = UIName.set(new JMenu(text), "SymbolSendToActionItem.1");
        // Starts at 1, so group 0 gets no entry of its own.
        for (int i = 1; i < KEYS.length; i++) {
            JMenuItem mi = ITEMS[i].createSimpleActionMenu(actionContext);
            mi.setText(SymbolProperty.GROUPS[i].getName());
            mi.setIcon(SymbolProperty.GROUPS[i].getIcon());
            menu.add(mi);
        }
        menu.setIcon(SymbolProperty.KEY.getIcon());
        return menu;
    }


    /**
     * Sized from SymbolProperty.GROUPS so that index i of KEYS, ITEMS and GROUPS all refer to the
     * same group.
     */
    public static final ActionKey[] KEYS = new ActionKey[SymbolProperty.GROUPS.length];
    public static final SymbolSendToActionItem[] ITEMS = new SymbolSendToActionItem[KEYS.length];
    @NonNls private static final String SYMBOL_SEND_KEY_FORMAT = "SYMBOL_SEND_TO_%s";

    /**
     * Must stay declared above the static block, because the constructors called there read
     * ACTION_NAME and would see null otherwise.
     */
    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.SymbolSendToActionItem.ActionName", "Send To");
    private static final String SEND_SYMBOL_TO_MSG = LocalizerHook.getString_u("userbase.util.SymbolSendToActionItem.SendSymbolToMsg", "Send %s to");

    static {
        for (int i = 0; i < KEYS.length; i++) {
            KEYS[i] = new ActionKey(String.format(SYMBOL_SEND_KEY_FORMAT, SymbolProperty.GROUPS[i].getName()), ActionGroup.SYMBOL, 0);
            ITEMS[i] = new SymbolSendToActionItem(i);
        }
        // Overwrites the generated key for group 0 with the inherited SEND_TO key after the loop,
        // so the submenu is reached under that key.
        KEYS[0] = SEND_TO;
    }

    private final int groupIndex;
}
