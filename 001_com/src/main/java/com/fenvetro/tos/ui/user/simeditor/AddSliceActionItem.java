/*
 * Menu action that adds a slice to the chart model given at construction, with a localized "Add
 * slice" label and the add icon.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

public class AddSliceActionItem extends SimulationPanelActionItem {
    private static final String ADD_SLICE = LocalizerHook.getString_u(
        "userbase.simeditor.AddSliceActionItem.AddSlice", "Add slice");

    public AddSliceActionItem(ChartModel chart_model) {
        super(ADD_SLICE, chart_model);
        setIcon(TosIconFactory.getAddIcon());
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // chart_model is the model handed to the superclass constructor.
        chart_model.addSlice();
    }
}
