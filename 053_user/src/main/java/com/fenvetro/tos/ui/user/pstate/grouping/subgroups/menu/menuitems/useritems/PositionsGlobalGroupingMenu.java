/*
 * Builds the global grouping submenu. The rule entries come from the shared grouping menu base,
 * and a fixed Spreads entry is appended that opens a spread-watching dialog instead of choosing a
 * rule. Because the base rebuilds its rule entries on every data change, this class re-adds the
 * Spreads entry afterwards so it stays at the bottom.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.AbstractPositionsGrouping;
import com.fenvetro.tos.ui.user.pstate.grouping.AcceptorGroupingRule;
import com.fenvetro.tos.ui.user.pstate.grouping.WatchSpreadsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

public class PositionsGlobalGroupingMenu extends PositionsGroupingMenu<AcceptorGroupingRule> {
    public PositionsGlobalGroupingMenu(String title, ContextDescriptor cd, AbstractPositionsGrouping<AcceptorGroupingRule> globalGrouping) {
        super(title, cd, globalGrouping);
        // Created after super has already added the current rule entries, so the Spreads entry
        // starts out last.
        spreadsMenuItem = new SpreadsMenuItem(cd);

        add(spreadsMenuItem);
    }

    public PositionsGlobalGroupingMenu(ContextDescriptor cd, AbstractPositionsGrouping<AcceptorGroupingRule> globalGrouping) {
        this(TITLE, cd, globalGrouping);
    }

    @Override
    public void dataChanged() {
        // super.dataChanged removes and re-appends the rule entries, which would leave Spreads
        // above them; removing and adding it again moves it back to the end.
        super.dataChanged();

        remove(spreadsMenuItem);
        add(spreadsMenuItem);
    }

    private static final String TITLE = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.PositionsGlobalGroupingMenu.Title", "Group symbols by");
    private static final String SPREADS = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.SpreadsMenuItem.Spreads", "Spreads...");

    private final SpreadsMenuItem spreadsMenuItem;

    /**
     * Used as a plain action entry. It is not in the base's item map, so the base never checks or
     * clears it when the selected rule changes.
     */
    private static class SpreadsMenuItem extends JRadioButtonMenuItem implements ActionListener {
        private final ContextDescriptor cd;

        public SpreadsMenuItem(ContextDescriptor cd) {
            super(SPREADS);
            this.cd = cd;

            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final WatchSpreadsDialog dialog = UIName.set(new WatchSpreadsDialog(cd), "PositionsGlobalGroupingMenu.1");
            Dialogs.showDialog(dialog);
        }
    }
}
