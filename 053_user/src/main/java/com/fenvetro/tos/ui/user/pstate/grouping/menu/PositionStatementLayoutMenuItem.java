/*
 * Builds the pair of radio menu items that switch the positions statement between its new and old
 * layouts. Each item wraps its own PositionStatementLayoutSelectionModel built from the context
 * and a flag, where true means the old layout. The static factory puts both items into one
 * ButtonGroup, so choosing one deselects the other.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.menu;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.user.pstate.PositionList.isOldLayoutAllowed;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionStatementLayoutSelectionModel;

import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;

/**
 * A positions statement menu item with a specific layout selection model
 * @see PositionStatementLayoutSelectionModel
 */
public class PositionStatementLayoutMenuItem extends SelectableRadiobuttonMenuItem<PositionStatementLayoutSelectionModel> {
    private static final String NEW_LAYOUT = getString_u("usermonitor.pstate.grouping.menu.PositionStatementLayoutMenuItem.NewLayout", "New layout");
    private static final String OLD_LAYOUT = getString_u("usermonitor.pstate.grouping.menu.PositionStatementLayoutMenuItem.OldLayout", "Old layout");

    public PositionStatementLayoutMenuItem(ContextDescriptor cd, String str, boolean isOldLayout) {
        super(str, new PositionStatementLayoutSelectionModel(cd, isOldLayout));
    }

    public static List<JMenuItem> createLayoutMenuGroup(ContextDescriptor cd) {
        // Returns null, not an empty list, when the context does not allow the old layout, so
        // callers must check for null before adding the items to a menu.
        if (!isOldLayoutAllowed(cd))
            return null;
        ButtonGroup layoutsModelGroup = new ButtonGroup();
        PositionStatementLayoutMenuItem newLayout = set(new PositionStatementLayoutMenuItem(cd, NEW_LAYOUT, false), "PositionStatementLayoutMenuItem.2");
        layoutsModelGroup.add(newLayout);
        PositionStatementLayoutMenuItem oldLayout = set(new PositionStatementLayoutMenuItem(cd, OLD_LAYOUT, true), "PositionStatementLayoutMenuItem.1");
        layoutsModelGroup.add(oldLayout);
        return Arrays.asList(newLayout, oldLayout);
    }
}
