/*
 * Copy Cell action that hands the whole action context to CopyCellActionUtil, offered only inside
 * a TosNodeTable.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.CopyCellActionUtil;

public class SymbolCopyCellActionItem extends SymbolActionItem {
    private static final String NAME = LocalizerHook.getString_u("userbase.actions.SymbolCopyCellActionItem.Name", "Copy Cell");

    public SymbolCopyCellActionItem() {
        super(NAME, true);
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        CopyCellActionUtil.copyCell(actionContext);
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
        // The table check comes first; the parent then still requires a non-null symbol, though
        // option symbols pass because the constructor allows them.
        if (!(actionContext.getDataContainer() instanceof TosNodeTable)) {
            return false;
        }
        return super.isAvailableFor(symbol, actionContext);
    }
}
