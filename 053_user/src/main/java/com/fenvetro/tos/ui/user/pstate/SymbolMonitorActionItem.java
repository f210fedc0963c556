/*
 * Menu action that opens a symbol's position summary. It brings the ActivityAndPositionLayout to
 * the front, then in a later task queued through Threads.invokeLater asks that layout's position
 * list to expand the drop-down for the symbol.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.util.Util;

public class SymbolMonitorActionItem extends SymbolActionItem {
    private static final String ACTION_NAME =  LocalizerHook.getString_u("usermonitor.pstate.SymbolMonitorActionItem.ActionName", "Position summary");

    private final ActivityAndPositionLayout activityAndPositionLayout;

    public SymbolMonitorActionItem(ActivityAndPositionLayout activityAndPositionLayout) {
        super(ACTION_NAME, false);
        this.activityAndPositionLayout = activityAndPositionLayout;
    }

    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        Util.toFront(activityAndPositionLayout);
        // Expansion is queued so it runs after the raising call returns; the position list is
        // fetched inside the task, when it runs.
        Threads.invokeLater(() -> {
            final PositionListCommons positionList = activityAndPositionLayout.getPositionList();
            positionList.setExpandedDropDownFor(symbol, true);
        });
    }
}
