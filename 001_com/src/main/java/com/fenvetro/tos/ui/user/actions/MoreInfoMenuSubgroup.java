/*
 * Menu subgroup whose submenu title is the localized "More info on %s" format filled with the
 * context symbol after dropDefaultNamespace, computed anew on each createMenu call.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.FutureUtil;

import javax.swing.JMenu;

public class MoreInfoMenuSubgroup implements ActionMenuSubgroup {
    @Override
    public JMenu createMenu(ActionContext actionContext) {
        String symbol = FutureUtil.dropDefaultNamespace(SymbolActionItem.getSymbol(actionContext));
        String label = String.format(FORMAT_STRING, symbol);

        return UIName.set(new JMenu(label), "MoreInfoMenuSubgroup.1");
    }

    private static final String FORMAT_STRING =
            LocalizerHook.getString_u("userbase.actions.MoreInfoMenuSubgroup.FormatString", "More info on %s");
}
