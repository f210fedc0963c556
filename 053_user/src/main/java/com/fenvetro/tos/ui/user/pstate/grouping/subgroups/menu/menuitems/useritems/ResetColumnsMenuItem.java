/*
 * Menu item that asks for a yes/no confirmation and then restores the section manager's group
 * columns to their defaults. After that it tells the merged-alike column override manager that the
 * columns were reset, when one is registered for the context.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.MergedAlikeColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSectionManager;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ResetColumnsMenuItem extends AbstractSubgroupMenuItem implements ActionListener {
    public ResetColumnsMenuItem(ContextDescriptor cd, PositionsSectionManager manager) {
        super(RESET_COLUMNS, cd);

        this.manager = manager;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The prompt is parented to the component stored under this context's detached frame key.
        // Any answer other than YES_OPTION leaves the columns untouched.
        int option = Dialogs.showConfirm((Component) DetachedFrame.KEY.getValue(cd), SURE_TO_RESET, RESET_CONFIRMATION,
            JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            manager.resetGroupColumns();
            // Runs after the reset, so the override manager reacts to columns that are already
            // restored.
            updateCompositeSubgroupsColumns();
        }
    }

    private void updateCompositeSubgroupsColumns() {
        // This local variable shadows the manager field. lookup may return null when no override
        // manager exists for the context, and then nothing is notified.
        MergedAlikeColumnOverrideManager manager = MergedAlikeColumnOverrideManager.lookup(cd);
        if (manager != null) {
            manager.onColumnsReset();
        }
    }

    private static final String RESET_COLUMNS = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetColumnsMenuItem.ResetColumns", "Reset columns");
    private static final String SURE_TO_RESET = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetColumnsMenuItem.AreYouSureYouWantToResetColumnsConfigurationToDefaults", "Are you sure you want to reset columns configuration to defaults?");
    private static final String RESET_CONFIRMATION = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ResetColumnsMenuItem.ResetConfirmation", "Reset confirmation");

    private final PositionsSectionManager manager;
}
