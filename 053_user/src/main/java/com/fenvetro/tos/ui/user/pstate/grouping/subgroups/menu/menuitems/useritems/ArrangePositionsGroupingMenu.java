/*
 * Offers the local position grouping's choices as a titled submenu of radio items. It reuses the
 * generic grouping menu unchanged and only supplies a localized title.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionsLocalGrouping;

public class ArrangePositionsGroupingMenu extends PositionsGroupingMenu<PositionGrouping> {
    public ArrangePositionsGroupingMenu(ContextDescriptor cd, PositionsLocalGrouping localGrouping) {
        super(TITLE, cd, localGrouping);
    }

    /**
     * Static, so it is initialized when the class loads, before any constructor passes it to
     * super.
     */
    private static final String TITLE = LocalizerHook.getString_u("usermonitor.pstate.grouping.subgroups.menu.menuitems.useritems.ArrangePositionsGroupingMenu.Title", "Arrange positions");
}
