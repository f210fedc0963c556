/*
 * Holds editor state for one think-script alert: a single entity in a portfolio entity agent, the
 * expression text taken from the script body, and listeners run when conditions change.
 * setAlertContext either resets to a blank alert or loads the given data through setOrderEntity.
 * getConfiguredAlerts later reads the first entity back out as the alert to send. The data
 * provider and entity agent are built once in the constructor and are shared with the condition
 * panel's threshold table through the getters.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.thinkscript;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertFieldDataProvider;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.ProfitLossAlertInverter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThinkScriptAlertModel extends AlertModel {

  private final PortfolioAlertFieldDataProvider dataProvider;
  private final EditorEntityAgent entityAgent;

  private final List<Runnable> conditionsChangedListeners = new LinkedList<>();

  private String expression;

  public ThinkScriptAlertModel(ContextDescriptor cd) {
    super(cd, null);
    // The provider is fixed to the THINKSCRIPT field and never asks for value inversion.
    dataProvider = new PortfolioAlertFieldDataProvider() {
      @Override
      public boolean isInvertValue() {
        return false;
      }

      @Override
      public AlertField getField() {
        return AlertField.THINKSCRIPT;
      }
    };
    entityAgent = new PortfolioEntityAgent(cd, dataProvider);
  }

  @Override
  public void reset() {
    // Only the entity list is replaced here, with exactly one entry built from an empty alert.
    entityAgent.setEntities(Collections.singletonList(OrderDataNode.valueOf(new AlertData())));
  }

  @Override
  public void setOrderEntity(OrderDataNode orderDataNode) {
    super.setOrderEntity(orderDataNode);

    // Parses the stored expression-and-parameters string, then keeps only the expression part of
    // its formula for display.
    ThinkScriptRequest scriptRequest = ThinkScriptRequest.parse(orderDataNode.getAlertExpressionAndAP());
    expression = ScriptBodyUtils.extractExpressionFromScriptBody(scriptRequest.getFormula());
    entityAgent.setEntities(Collections.singletonList(orderDataNode));
  }

  @Override
  public void setAlertContext(AlertActionContext actionContext) {
    // Any other context type is rejected, so callers must wrap the alert data in
    // ThinkScriptAlertActionContext.
    if (!(actionContext instanceof ThinkScriptAlertActionContext)) {
      throw new IllegalStateException();
    }
    // Null alert data means a new alert, so the model starts from an empty one.
    if (actionContext.getAlertData() == null) {
      reset();
    } else {
      setOrderEntity(OrderDataNode.valueOf(actionContext.getAlertData()));
    }
  }

  public PortfolioAlertFieldDataProvider getDataProvider() {
    return dataProvider;
  }

  public EditorEntityAgent getEntityAgent() {
    return entityAgent;
  }

  public String getExpression() {
    return expression;
  }

  /**
   * Returns a list with a single, properly inverted thresholds of the underlying model.
   */
  @Override
  protected List<AlertData> getConfiguredAlerts() {
    // Relies on the list being non-empty; reset and setOrderEntity each leave exactly one entry,
    // and get(0) would throw on an empty list.
    OrderDataNode dataNode = entityAgent.getEntityList().get(0);
    AlertData alert = dataNode.convertAsAlert();
    // The price is replaced by the price with offset before the profit/loss inversion is applied.
    alert.setPrice(dataNode.getAlertPriceWithOffset());
    alert = ProfitLossAlertInverter.invertPLAlert(alert);

    return Collections.singletonList(alert);
  }

  public void fireConditionsChanged() {
    conditionsChangedListeners.forEach(Runnable::run);
  }

  /**
   * Runs the listener once right away so it sees the current state before any later change.
   */
  public void addAndFireConditionsChangedListener(Runnable r) {
    conditionsChangedListeners.add(r);
    r.run();
  }

}
