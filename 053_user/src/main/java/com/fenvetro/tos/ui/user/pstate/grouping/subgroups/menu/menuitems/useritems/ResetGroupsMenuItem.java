/*
 * Menu item that asks for a yes/no confirmation and then removes subgroups through the section
 * manager. It removes only the context's current subgroup when one is defined, and otherwise
 * removes all of them.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSectionManager;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ResetGroupsMenuItem extends AbstractSubgroupMenuItem implements ActionListener {
    public ResetGroupsMenuItem(ContextDescriptor cd, PositionsSectionManager manager) {
        super(RESET_GROUPS, cd);
        this.manager = manager;

        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The prompt is parented to the component stored under this context's detached frame key.
        // The same text is shown whether one subgroup or all of them will be removed.
        int option = Dialogs.showConfirm((Component) DetachedFrame.KEY.getValue(cd), SURE_YOU_WANT_TO_REMOVE_ALL,
            RESET_CONFIRMATION, JOptionPane.YES_NO_OPTION);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        // Read only after the user confirms, so it is the current subgroup at the moment of the
        // answer.
        PositionsSubgroup subgroup = CurrentSubgroupProperty.KEY.getValue(cd);

        // isDefined sets the scope. A defined subgroup limits removal to that one, and any other
        // value clears every group.
        if (PositionsSubgroup.isDefined(subgroup)) {
            manager.removeGroup(subgroup);
        } else {
            manager.removeGroups();
        }
    }

    private static final String RESET_GROUPS = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetGroupsMenuItem.ResetGroups", "Reset groups");
    private static final String SURE_YOU_WANT_TO_REMOVE_ALL = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetGroupsMenuItem.AreYouSureYouWantToRemoveAllSubgroups", "Are you sure you want to remove all subgroups?");
    private static final String RESET_CONFIRMATION = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetGroupsMenuItem.ResetConfirmation", "Reset confirmation");

    private final PositionsSectionManager manager;
}
