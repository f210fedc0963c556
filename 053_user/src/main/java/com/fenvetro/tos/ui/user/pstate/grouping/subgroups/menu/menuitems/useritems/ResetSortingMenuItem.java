/*
 * Menu item that asks for a yes/no confirmation and, on Yes, has the section manager reset
 * sorting. The context and manager are supplied at construction and marked not null.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSectionManager;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

public class ResetSortingMenuItem extends AbstractSubgroupMenuItem implements ActionListener {
    public ResetSortingMenuItem(@NotNull ContextDescriptor cd, @NotNull PositionsSectionManager manager) {
        super(RESET_SORTING, cd);
        this.manager = manager;

        // Registers itself as its own action listener, so choosing the item goes straight to
        // actionPerformed.
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is parented to the component stored under this context's detached frame key.
        int option = Dialogs.showConfirm((Component) DetachedFrame.KEY.getValue(cd), SURE_YOU_WANT_TO_RESET_SORTING,
            RESET_CONFIRMATION, JOptionPane.YES_NO_OPTION);

        // Any answer other than Yes returns without touching the sorting.
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        manager.resetSorting();
    }

    private static final String RESET_SORTING = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetSortingMenuItem.ResetSorting", "Reset sorting");
    private static final String SURE_YOU_WANT_TO_RESET_SORTING = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetSortingMenuItem.AreYouSureYouWantToResetSorting", "Are you sure you want to reset sorting?");
    private static final String RESET_CONFIRMATION = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetSortingMenuItem.ResetConfirmation", "Reset confirmation");

    private final PositionsSectionManager manager;
}
