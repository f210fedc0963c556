/*
 * Deletes a custom positions subgroup after the user confirms. The item listens to its own clicks
 * and calls deleteGroup, which does nothing for non-custom subgroups. Otherwise it shows a yes/no
 * dialog naming the subgroup and removes the subgroup through the shared cache only on a yes
 * answer. createMenuItem also attaches the remove icon.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The menu item to delete existing positions subgroup.
 *
 * This menu item is part of a context menu which is associated with single custom positions subgroup.
 */
public class RemoveSubgroupMenuItem extends AbstractSubgroupMenuItem implements ActionListener {

    public RemoveSubgroupMenuItem(ContextDescriptor cd, SubgroupUiCache cache, PositionsSubgroup subgroup) {
        super(DELETE_GROUP, cd);
        this.cache = cache;
        this.subgroup = subgroup;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only clicks on this item trigger the deletion.
        if (e.getSource() != this) {
            return;
        }
        deleteGroup();
    }

    @Override
    public JMenuItem createMenuItem() {
        // The parent may return null; the icon is set only when a menu item was actually produced,
        // and null is passed through unchanged.
        JMenuItem menuItem = super.createMenuItem();
        if (menuItem != null) {
            menuItem.setIcon(TosIconFactory.getRemoveIcon());
        }
        return menuItem;
    }

    private void deleteGroup() {
        // Subgroups that are not custom cannot be deleted from here, so the click is ignored.
        if (!PositionsSubgroup.isCustomSubgroup(subgroup)) {
            return;
        }
        String message = String.format(CONFIRM_TO_DELETE, subgroup.getName());
        int option = Dialogs.showConfirm(this, message, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);
        // Any result other than YES_OPTION, such as a No answer, leaves the subgroup in place.
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        // Removal goes through the cache that was passed in, so this item holds no list of its
        // own.
        cache.removeSubgroup(subgroup);
    }

    private static final String DELETE_GROUP = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.RemoveSubgroupMenuItem.DeleteGroup",
        "Delete group");
    /**
     * The %s placeholder is filled with the subgroup's name by String.format.
     */
    private static final String CONFIRM_TO_DELETE = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.RemoveSubgroupMenuItem.PleaseConfirmThatYouWantToDeleteSubgroup",
        "Please, confirm that you want to delete subgroup \"%s\"");

    private final SubgroupUiCache cache;
    private final PositionsSubgroup subgroup;

}
