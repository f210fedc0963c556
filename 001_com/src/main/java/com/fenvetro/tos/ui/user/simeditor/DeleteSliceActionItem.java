/*
 * Action item that removes the price slice carried by the action context from the chart model, and
 * does nothing when the context holds no slice.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

/**
 * Action item that deletes the price slice of the action context.
 */
public class DeleteSliceActionItem extends SimulationPanelActionItem {

  public DeleteSliceActionItem(ChartModel chartModel) {
    super(DELETE_SLICE, chartModel);
    setIcon(TosIconFactory.getRemoveIcon());
  }

  @Override
  public void executeAction(ActionContext actionContext) {
    // The action can be invoked without a slice under the pointer. In that case it returns early
    // and the chart model is not touched.
    PriceSliceEntity entity = actionContext.getPriceSliceEntity();
    if (entity == null) {
      return;
    }
    chart_model.deleteSlice(entity);
  }

  private static final String DELETE_SLICE =
      LocalizerHook.getString_u("userbase.simeditor.DeleteSliceActionItem.DeleteSlice", "Delete slice");
}
