/*
 * Builds a "Setup Spread Groups" menu with one item for each visible spread, except forex spreads
 * and those in SKIP. Each item toggles a SPREAD custom acceptor in the context's
 * PositionGroupManager. Clicking adds a new acceptor with an empty name, or removes the existing
 * one.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SetupSpreadGroupsActionItem extends AbstractActionItem {
    public SetupSpreadGroupsActionItem() {
        super(SETUP_SPREAD_GROUPS);
    }

    public JMenuItem createActionMenu(ActionContext action_context) {
        PositionGroupManager manager = PositionGroupManager.lookup(
            action_context.getContextDescriptor());
        // With no manager bound to the context, no menu is built.
        if (manager == null)
            return null;

        JMenu spreads_menu = UIName.set(new JMenu(SETUP_SPREAD_GROUPS), "SetupSpreadGroupsActionItem.3");
        for (Spread spread : Spread.VISIBLE_VALUES) {
            JMenuItem item = createSpreadMenuItem(manager, spread, true);
            if (item != null)
                spreads_menu.add(item);
        }
        return spreads_menu;
    }

    private static final String SETUP_SPREAD_GROUPS = LocalizerHook.getString_u("usermonitor.pstate.grouping.SetupSpreadGroupsActionItem.SetupSpreadGroups", "Setup Spread Groups");

    private static final Collection<Spread> SKIP = Arrays.asList(Spread.FUTURE, Spread.FUND, Spread.BOND, Spread.CUSTOM);
    private static final String SPREAD_GROUP = LocalizerHook.getString_u("usermonitor.pstate.grouping.SetupSpreadGroupsActionItem.SpreadGroup", "Spread Group (%s)");

    public static JMenuItem createSpreadMenuItem(PositionGroupManager manager, Spread spread, boolean checkbox_style) {
        // Returns null for forex spreads and for spreads in SKIP, so callers must ignore null
        // items, as createActionMenu does.
        if (spread.isForex())
            return null;
        if (SKIP.contains(spread))
            return null;

        // Looked up once, when the item is built; the checkbox starts checked only if an acceptor
        // exists for the spread at that moment.
        CustomAcceptor acceptor = manager.getSpreadAcceptor(spread);
        JMenuItem item;
        if (checkbox_style)
            item = UIName.set(new JCheckBoxMenuItem(spread.toString(), acceptor != null), "SetupSpreadGroupsActionItem.1");
        else
            item = UIName.set(new JMenuItem(String.format(SPREAD_GROUP, spread.toString())), "SetupSpreadGroupsActionItem.2");

        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The captured acceptor, not a fresh lookup, decides the action at click time. A
                // new acceptor has an empty name, which addAcceptorInternal never rejects, so the
                // add always succeeds and is stored.
                if (acceptor == null) {
                    CustomAcceptor a = new CustomAcceptor(CustomAcceptor.Type.SPREAD, "");
                    a.setSpread(spread);
                    manager.addCustomAcceptor(a);
                } else
                    manager.removeCustomAcceptor(acceptor);
            }
        });
        return item;
    }
}
