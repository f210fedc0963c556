/*
 * Menu subgroup that creates a new submenu with a fixed localized "Analyze" title, ignoring the
 * action context; ActionRegistry gathers its keys under it.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;

import javax.swing.JMenu;

public class AnalysisMenuSubgroup implements ActionMenuSubgroup {
    @Override
    public JMenu createMenu(ActionContext actionContext) {
        return UIName.set(new JMenu(NAME), "AnalysisMenuSubgroup.1");
    }

    private static final String NAME =
            LocalizerHook.getString_u("userbase.actions.AnalysisMenuSubgroup.Name", "Analyze");
}
