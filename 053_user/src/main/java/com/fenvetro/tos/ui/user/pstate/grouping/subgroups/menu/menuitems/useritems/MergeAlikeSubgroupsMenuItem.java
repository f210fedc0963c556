/*
 * Menu entry bound to a merge-alike selection model. Its toggling behaviour comes from the
 * selectable subgroup item base, and this class only adds a visibility rule tied to subgroups
 * mode.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.MergeAlikeSubgroupsSelectionModel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.SelectableSubgroupMenuItem;
import com.fenvetro.tos.ui.user.util.PositionsSubgroupUiUtils;

import javax.swing.JMenuItem;

public class MergeAlikeSubgroupsMenuItem extends SelectableSubgroupMenuItem<MergeAlikeSubgroupsSelectionModel> {

    public MergeAlikeSubgroupsMenuItem(ContextDescriptor cd, MergeAlikeSubgroupsSelectionModel model) {
        super(MERGE_SIMILAR_GROUPS, cd, model);
    }

    /**
     * Returns this item only while subgroups mode is on for the context, and null otherwise.
     */
    @Override
    public JMenuItem createMenuItem() {
        if (!PositionsSubgroupUiUtils.isSubgroupsModeOn(cd)) {
            return null;
        }
        return this;
    }

    private static final String MERGE_SIMILAR_GROUPS = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.MergeAlikeSubgroupsMenuItem.MergeSimilarGroups", "Merge similar groups");
}
