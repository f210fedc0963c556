/*
 * Builds the menu items and the drop-down button that let a user choose which symbol group, or
 * link, a context belongs to. The action menu and the button both take their items from
 * createSymbolGroupMenu, where every item writes its SymbolProperty into the context's
 * SymbolGroupProperty. The button also listens on the context. A change of group redraws its icon,
 * and a change to the group property the context is currently linked to brings the button forward
 * when TheLink reports only one link for that group.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.TheLink;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

public class SymbolGroupActionItem extends AbstractActionItem {

    /**
     * LINK_TO must stay above BIND_GROUP, because static fields initialize in textual order; if it
     * were declared lower, BIND_GROUP would be built with a null name.
     */
    private static final String LINK_TO = LocalizerHook.getString_u("userbase.util.SymbolGroupActionItem.LinkTo", "Link To");
    public static final SymbolGroupActionItem BIND_GROUP = new SymbolGroupActionItem(LINK_TO);
    private static final String TOOLTIP = LocalizerHook.getString_u("userbase.util.SymbolGroupActionItem.Tooltip", "Symbol Link");
    private static final SeahorseCharacterIcon UNLINK_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.UNLINK);

    public SymbolGroupActionItem(String name) {
        super(name);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // No menu is offered unless the action's data container is a SymbolActionMenuButton;
        // callers get null in every other case.
        if (!(actionContext.getDataContainer() instanceof SymbolActionMenuButton)) {
            return null;
        }
        JMenu menu = UIName.set(new JMenu(name), "SymbolGroupActionItem.2");
        JPopupMenu popup = createSymbolGroupMenu(actionContext.getContextDescriptor());

        // Items are moved from a freshly built popup into the JMenu. The cast holds because
        // createSymbolGroupMenu adds only JMenuItem instances.
        MenuElement[] s = popup.getSubElements();
        for (MenuElement value : s) {
            menu.add((JMenuItem) value);
        }
        return menu;
    }

    private static JPopupMenu createSymbolGroupMenu(ContextDescriptor cd) {
        JPopupMenu popup = UIName.set(new JPopupMenu(), "SymbolGroupActionItem.3");
        for (final SymbolProperty sp : SymbolProperty.GROUPS) {
            // If SymbolProperty.KEY is among the groups, its entry is drawn with the unlink icon
            // instead of its own icon.
            JMenuItem mi = UIName.set(new JMenuItem(sp.getName(), sp == SymbolProperty.KEY ? UNLINK_ICON : sp.getIcon()),
                    "SymbolGroupActionItem.4");
            // Each listener captures its own sp and the same cd, so choosing an item links this
            // context to that item's group.
            mi.addActionListener(e -> SymbolGroupProperty.KEY.setSymbolGroupKey(cd, sp));
            popup.add(mi);
        }
        return popup;
    }

    public static FlatDropDownButton createSymbolGroupButton(ContextDescriptor cd) {
        FlatDropDownButton result = UIName.set(new FlatDropDownButton(), "SymbolGroupActionItem.1");
        result.setBorder(new SeahorseEmptyBorder(0));
        result.setToolTipText(TOOLTIP);
        result.setPopupMenu(createSymbolGroupMenu(cd));

        // KEY gets no bring-to-front listener, and tryToFront rejects KEY as well.
        for (SymbolProperty colorGroup : SymbolProperty.GROUPS) {
            if (colorGroup != SymbolProperty.KEY) {
                cd.addListener(colorGroup, key -> tryToFront(key, cd, result));
            }
        }
        // Registered with addAndFireListener, so the button's icon is meant to match the current
        // group from the start and to follow later changes.
        cd.addAndFireListener(SymbolGroupProperty.KEY, key -> changeGroupIcon(cd, result));

        return result;
    }

    public static void tryToFront(final PropertyKey<?> key, ContextDescriptor cd, FlatDropDownButton result) {
        final SymbolProperty cur = SymbolGroupProperty.KEY.getSymbolGroupKey(cd);
        // All three conditions must hold: the fired key is not KEY, it is the group this context
        // is linked to, and only one link of that group exists.
        if (key != SymbolProperty.KEY && key == cur && TheLink.thereIsOnlyOneLink(cur))
            Util.toFront(result);
    }

    public static void changeGroupIcon(final ContextDescriptor cd, final FlatDropDownButton result) {
        SymbolProperty symbolGroup = SymbolGroupProperty.KEY.getSymbolGroupKey(cd);
        // A context with no group, meaning null, shows KEY's icon.
        result.setIcon(symbolGroup == null ? SymbolProperty.KEY.getIcon() : symbolGroup.getIcon());
    }

}
