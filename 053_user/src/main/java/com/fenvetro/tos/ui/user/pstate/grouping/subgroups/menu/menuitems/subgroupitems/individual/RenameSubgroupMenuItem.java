/*
 * Renames a custom positions subgroup through the subgroups editor dialog. On a click, a
 * non-custom subgroup is ignored. Otherwise the dialog is opened preloaded with the subgroup, and
 * its update is read after showDialog returns. If the update is UNDEFINED, nothing changes;
 * otherwise only the new name is applied through the cache.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsSubgroupsUpdate;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The menu item to rename an existing positions subgroup.
 *
 * This menu item is part of a context menu which is associated with single custom positions subgroup.
 */
public class RenameSubgroupMenuItem extends AbstractSubgroupMenuItem implements ActionListener {

    /**
     * The account key is used only to build the editor dialog.
     */
    public RenameSubgroupMenuItem(ContextDescriptor cd, SubgroupUiCache cache, PositionsSubgroup subgroup,
                                  AccountKey accountKey) {
        super(RENAME_GROUP, cd);
        this.cache = cache;
        this.subgroup = subgroup;
        this.accountKey = accountKey;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from other sources are ignored.
        if (e.getSource() != this) {
            return;
        }
        renameGroup();
    }

    private void renameGroup() {
        // Only custom subgroups may be renamed; any other subgroup returns before a dialog is
        // created.
        if (!PositionsSubgroup.isCustomSubgroup(subgroup)) {
            return;
        }
        // UIName.set gives the dialog a fixed component name and returns that same dialog, so it
        // can be used directly.
        PositionsSubgroupsEditorDialog dialog = UIName.set(
            new PositionsSubgroupsEditorDialog(cd, this, accountKey), "RenameSubgroupMenuItem.1");
        // Preloading makes the dialog edit this subgroup instead of starting empty.
        dialog.setPositionsSubgroup(subgroup);
        Dialogs.showDialog(dialog);
        PositionsSubgroupsUpdate update = dialog.getPositionsSubgroupUpdate();
        // UNDEFINED means the dialog produced no update, so the cache is not touched.
        if (update == PositionsSubgroupsUpdate.UNDEFINED) {
            return;
        }
        // Only the name is taken from the new subgroup; any other fields it carries are not
        // applied.
        cache.renameSubgroup(subgroup, update.getNewSubgroup().getName());
    }

    private static final String RENAME_GROUP = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.RenameSubgroupMenuItem.RenameGroup",
        "Rename group...");

    private final SubgroupUiCache cache;
    private final PositionsSubgroup subgroup;
    private final AccountKey accountKey;

}
