/*
 * Edits a script-based alert and shows the script's live computed value. The indicator panel
 * subscribes a ScriptCalculatorAgent to the single key derived from the model's first alert, and
 * updates the panel both from agent callbacks and when the alert's conditions change. dispose
 * detaches the agent and clears the field.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.AlertColumnFormatter;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.alertbook.popup.thinkscript.ThinkScriptAlertModel;
import com.fenvetro.tos.ui.user.alert.alertbook.popup.thinkscript.ThinkScriptConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ThinkScriptState extends PopupEditorState<ThinkScriptAlertModel, PriceAlertValidator> {
    /**
     * Assigned inside the base constructor, so it must keep no initializer; it is null after
     * dispose, which the conditions listener checks.
     */
    private ScriptCalculatorAgent scriptCalculatorAgent;

    protected ThinkScriptState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected ThinkScriptAlertModel createAlertModel(ContextDescriptor cd) {
        return new ThinkScriptAlertModel(cd);
    }

    @Override
    protected PriceAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new PriceAlertValidator();
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        return (JComponent) UIName.set(new ThinkScriptConditionPanel(cd, alertModel), "ThinkScriptState.1");
    }

    @Override
    protected JPanel createIndicatorPanel(ContextDescriptor cd) {
        CurrentValuePanel currentValuePanel = (CurrentValuePanel)
            UIName.set(new CurrentValuePanel(), "ThinkScriptState.2");
        // Assumes the model holds at least one alert; only the first one drives the indicator.
        AlertData alertData = alertModel.getAlerts().get(0);
        OrderDataNode order = OrderDataNode.valueOf(alertData);
        order.setTicketId(alertData.getRefAlertId());
        String scriptCalculatorKey = order.getScriptCalculatorKey();
        scriptCalculatorAgent = new ScriptCalculatorAgent(cd);
        scriptCalculatorAgent.setSubscription(Collections.singleton(scriptCalculatorKey));
        scriptCalculatorAgent.setListener(((symbol, value) -> {
            // The callback receives a symbol with each value; only updates for this alert's key
            // reach the panel.
            if (scriptCalculatorKey.equals(symbol)) {
                currentValuePanel.setValue(getCurrentValue(cd, value));
            }
        }));
        alertModel.addAndFireConditionsChangedListener(() -> {
            if (scriptCalculatorAgent != null) {
                // Reads the agent's latest value for the key, so a condition change such as a new
                // operator redisplays it in the matching form.
                double value = scriptCalculatorAgent.getValue(scriptCalculatorKey);
                currentValuePanel.setValue(getCurrentValue(cd, value));
            }
        });
        return currentValuePanel;
    }

    /**
     * Boolean operators show a localized true or false: 1.0 or any other non-zero value gives
     * TRUE, 0.0 gives FALSE. NaN, or any non-boolean operator, falls through to the field's number
     * format, which requires the alert data to be a Composite.
     */
    private String getCurrentValue(ContextDescriptor cd, double curValue) {
        AlertData alertData = alertModel.getAlerts().get(0);
        if (alertData.getOperator().isBoolean() && !Double.isNaN(curValue)) {
            return curValue != 0 ? ConditionOperator.TRUE.getLocalizedMessage() : ConditionOperator.FALSE.getLocalizedMessage();
        } else {
            DoubleFormat curValueFormat = AlertColumnFormatter.getCurValueFormat(cd, alertData.getField(), (Composite) alertData);
            return curValueFormat.format(curValue);
        }
    }

    @Override
    public void dispose() {
        scriptCalculatorAgent.removeListener();
        // Nulling the field makes the conditions listener skip any later changes.
        scriptCalculatorAgent = null;
    }
}
