/*
 * Toggles expansion of a received-lineage line only when it is a shown parent line, refreshes the
 * line's model and reports the toggle. Any other line is left unchanged.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigReceivedLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

public class ExpandSharedConfigReceivedLineageAction extends SharedConfigReceivedLineageColActionItem {

    public static final ActionKey KEY = new ActionKey("EXPAND_RECIEVED_LINEAGE_SHARED_CONFIG", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigReceivedLineageLine selectedItem = getSelectedItem(actionContext);
        // This uses isShownParentLine, so a parent line that is not shown cannot be expanded or
        // collapsed here.
        if (selectedItem.isShownParentLine()) {
            // Flipping before updateModel means two activations return the line to its first
            // state.
            selectedItem.setExpanded(!selectedItem.isExpanded());
            selectedItem.updateModel();
            SharedConfigurationsClickStreamReporter.reportExpandLine(actionContext.getContextDescriptor(), selectedItem);
        }
    }

}
