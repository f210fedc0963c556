/*
 * Menu action, labeled "Reorder slices by price", that sorts the chart model's slices.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

public class SortByPriceActionItem extends SimulationPanelActionItem {

    private static final String REORDER_SLICES_BY_PRICE = LocalizerHook.getString_u("userbase.simeditor.SortByPriceActionItem.ReorderSlicesByPrice",
            "Reorder slices by price");

    public SortByPriceActionItem(ChartModel chart_model) {
        super(REORDER_SLICES_BY_PRICE, chart_model);
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // Ignores the action context and sorts the whole model given at construction.
        chart_model.sort();
    }

}
