/*
 * Toggles expansion of a selected lineage parent line, refreshes the line's model and reports the
 * toggle. Selecting a line that is not a parent line does nothing.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

public class ExpandSharedConfigLineageAction extends SharedConfigLineageColActionItem {

    public static final ActionKey KEY = new ActionKey("EXPAND_LINEAGE_SHARED_CONFIG", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigLineageLine selectedItem = getSelectedItem(actionContext);
        actionContext.getContextDescriptor();
        if (selectedItem.isParentLine()) {
            // Each run flips the flag before updateModel is called, so a second activation
            // collapses what the first expanded.
            selectedItem.setExpanded(!selectedItem.isExpanded());
            selectedItem.updateModel();
            // Reported only when the state has actually changed, that is, for parent lines.
            SharedConfigurationsClickStreamReporter.reportExpandLine(actionContext.getContextDescriptor(), selectedItem);
        }
    }
}
