/*
 * Menu item that deletes a custom merged-alike subgroup after the user confirms. A click reaches
 * actionPerformed, which calls deleteGroup. That method checks that the subgroup is custom, asks
 * for confirmation and removes the subgroup from the shared SubgroupUiCache. It then passes the
 * removed name to the column override manager for this context, if one exists.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.MergedAlikeColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class RemoveMergedAlikeSubgroupMenuItem extends AbstractSubgroupMenuItem implements ActionListener {
    private static final String DELETE_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.RemoveMergedAlikeSubgroupMenuItem.DeleteGroup",
            "Delete group");
    private static final String CONFIRM_WANT_TO_DELETE_SUBGROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.RemoveMergedAlikeSubgroupMenuItem.PleaseConfirmThatYouWantToDeleteSubgroup",
            "Please, confirm that you want to delete subgroup \"%s\"");

    private final SubgroupUiCache cache;
    private final CompositePositionsSubgroup compositeSubgroup;

    public RemoveMergedAlikeSubgroupMenuItem(ContextDescriptor cd, SubgroupUiCache cache, CompositePositionsSubgroup compositeSubgroup) {
        super(DELETE_GROUP, cd);
        this.cache = cache;
        this.compositeSubgroup = compositeSubgroup;
        // The item registers itself as its own listener, so the delete runs from its own clicks.
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from any other source are ignored, so only a click on this item can delete.
        if (e.getSource() != this)
            return;
        deleteGroup();
    }

    @Override
    public JMenuItem createMenuItem() {
        JMenuItem menuItem = super.createMenuItem();
        // The parent's createMenuItem may give null, so the remove icon is set only when an item
        // was actually built.
        if (menuItem != null)
            menuItem.setIcon(TosIconFactory.getRemoveIcon());
        return menuItem;
    }

    private void deleteGroup() {
        // A subgroup that is not custom is left alone without any dialog being shown.
        if (!PositionsSubgroup.isCustomSubgroup(compositeSubgroup))
            return;
        // The subgroup name fills the %s in the localized text, so a group named X produces a
        // prompt ending in subgroup "X".
        String message = String.format(CONFIRM_WANT_TO_DELETE_SUBGROUP, compositeSubgroup.getName());
        int option = Dialogs.showConfirm(this, message, Dialogs.CONFIRM_TITLE, 0);
        // Any option other than 0 cancels the delete, and neither the cache nor the columns are
        // touched.
        if (option != 0)
            return;
        cache.removeSubgroup(compositeSubgroup);
        // The column manager is told only after the cache removal, using the name still held by
        // the composite subgroup object.
        updateCompositeSubgroupsColumns(compositeSubgroup.getName());
    }

    private void updateCompositeSubgroupsColumns(String subgroupName) {
        MergedAlikeColumnOverrideManager manager = MergedAlikeColumnOverrideManager.lookup(cd);
        // When no manager is registered for cd the column step is skipped, but the cache removal
        // still stands.
        if (manager != null)
            manager.onSubgroupRemoved(subgroupName);
    }
}
