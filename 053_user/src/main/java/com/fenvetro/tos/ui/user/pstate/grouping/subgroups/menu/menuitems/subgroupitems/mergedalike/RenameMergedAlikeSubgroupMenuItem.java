/*
 * Menu item that renames a custom merged-alike subgroup through an editor dialog. It then carries
 * the new name to each place this code keys by name: the SubgroupUiCache, the saved ordering
 * handled by SubgroupsOrderingManager, and the column override manager when one is registered for
 * the context. The old name is captured before the dialog runs, so the ordering and column updates
 * can map the old name to the new one.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SubgroupsOrderingManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsCompositeSubgroupsEditorDialog;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsSubgroupsEditorDialog;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.PositionsSubgroupsUpdate;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.MergedAlikeColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class RenameMergedAlikeSubgroupMenuItem extends AbstractSubgroupMenuItem implements ActionListener {
    private static final String RENAME_GROUP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.RenameMergedAlikeSubgroupMenuItem.RenameGroup",
            "Rename group...");

    private final SubgroupUiCache cache;
    private final CompositePositionsSubgroup compositeSubgroup;
    /**
     * The full list of composite subgroups is handed to the editor dialog along with the subgroup
     * being renamed.
     */
    private final List<CompositePositionsSubgroup> allSubgroups;

    public RenameMergedAlikeSubgroupMenuItem(ContextDescriptor cd, SubgroupUiCache cache,
        CompositePositionsSubgroup compositeSubgroup, List<CompositePositionsSubgroup> allSubgroups)
    {
        super(RENAME_GROUP, cd);
        this.cache = cache;
        this.compositeSubgroup = compositeSubgroup;
        this.allSubgroups = allSubgroups;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from other sources are ignored, so only a click on this item opens the rename
        // dialog.
        if (e.getSource() != this)
            return;
        renameSubgroup();
    }

    private void renameSubgroup() {
        // A subgroup that is not custom cannot be renamed, and no dialog appears for it.
        if (!PositionsSubgroup.isCustomSubgroup(compositeSubgroup))
            return;
        // The old name is kept here because the ordering and column entries are still stored under
        // it after the cache rename.
        String currentName = compositeSubgroup.getName();

        // The dialog gets this item, the context and all subgroups. UIName.set tags it with a
        // fixed component name, and the result is cast back to the editor dialog type.
        PositionsSubgroupsEditorDialog dialog = (PositionsSubgroupsEditorDialog) UIName.set(new PositionsCompositeSubgroupsEditorDialog(cd, this, allSubgroups), "RenameMergedAlikeSubgroupMenuItem.1");
        dialog.setPositionsSubgroup(compositeSubgroup);
        Dialogs.showDialog(dialog);
        PositionsSubgroupsUpdate update = dialog.getPositionsSubgroupUpdate();
        // UNDEFINED ends the rename with nothing changed in the cache, the ordering or the
        // columns.
        if (update == PositionsSubgroupsUpdate.UNDEFINED)
            return;

        // Only the name is taken from the subgroup the dialog produced.
        String newName = update.getNewSubgroup().getName();
        cache.renameSubgroup(compositeSubgroup, newName);

        // Order matters: the cache is renamed first, then the saved ordering maps the entry from
        // currentName to newName, for example "A" to "B", and the columns are updated last.
        updateCompositeSubgroupsOrdering(currentName, newName);
        updateCompositeSubgroupsColumns(currentName, newName);
    }

    private void updateCompositeSubgroupsOrdering(String currentName, String newName) {
        SubgroupsOrderingManager.renameSubgroup(cd, currentName, newName);
    }

    private void updateCompositeSubgroupsColumns(String currentName, String newName) {
        MergedAlikeColumnOverrideManager manager = MergedAlikeColumnOverrideManager.lookup(cd);
        // When no column manager exists for cd, the cache and ordering renames still apply.
        if (manager != null)
            manager.onSubgroupRenamed(currentName, newName);
    }
}
