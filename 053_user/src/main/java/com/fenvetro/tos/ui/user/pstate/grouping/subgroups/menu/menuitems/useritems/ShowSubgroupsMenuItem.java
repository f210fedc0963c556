/*
 * Labels a selectable subgroup menu item "Show groups" and binds it to a groups selection model.
 * Its toggling and visibility behaviour come entirely from the base class, since nothing is
 * overridden here.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupsSelectionModel;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.SelectableSubgroupMenuItem;

public class ShowSubgroupsMenuItem extends SelectableSubgroupMenuItem<GroupsSelectionModel> {

    public ShowSubgroupsMenuItem(ContextDescriptor cd, GroupsSelectionModel model) {
        super(SHOW_GROUPS, cd, model);
    }

    private static final String SHOW_GROUPS = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ShowSubgroupsMenuItem.ShowGroups", "Show groups");
}
