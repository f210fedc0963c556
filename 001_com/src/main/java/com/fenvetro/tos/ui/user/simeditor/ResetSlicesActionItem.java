/*
 * Adds a "Reset slices" action with the reset icon that calls resetSlices on the shared chart
 * model.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

public class ResetSlicesActionItem extends SimulationPanelActionItem {

    public ResetSlicesActionItem(ChartModel chart_model) {
        super(RESET_SLICES, chart_model);
        setIcon(TosIconFactory.getResetIcon());
    }

    @Override
    public void executeAction(ActionContext action_context) {
        chart_model.resetSlices();
    }

    /**
     * The localized label is passed to the superclass constructor as the action's name.
     */
    private static final String RESET_SLICES =
        LocalizerHook.getString_u("userbase.simeditor.ResetSlicesActionItem.ResetSlices", "Reset slices");

}
