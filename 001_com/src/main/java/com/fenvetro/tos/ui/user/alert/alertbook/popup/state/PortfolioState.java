/*
 * Shows a portfolio alert's editor with a live indicator of the chosen account field's current
 * value, refreshed by a Swing timer every 500 ms. The timer is built in createIndicatorPanel while
 * the base constructor runs and is stopped in dispose, which must be called or the repeating timer
 * keeps firing.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.AlertColumnFormatter;
import com.fenvetro.tos.ui.user.alert.PortfolioFieldsValueCalculator;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

class PortfolioState extends PopupEditorState<PortfolioAlertModel, PriceAlertValidator> {
    /**
     * Set during the base constructor; it has no initializer, so that assignment is not
     * overwritten afterwards.
     */
    private Timer indicatorTimer;

    protected PortfolioState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    public void dispose() {
        // Assumes createIndicatorPanel has already run, which the base constructor ensures.
        indicatorTimer.stop();
    }

    @Override
    protected PortfolioAlertModel createAlertModel(ContextDescriptor cd) {
        return new PortfolioAlertModel(cd, null);
    }

    @Override
    protected PriceAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new PriceAlertValidator();
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        return (JComponent) UIName.set(new PortfolioAlertConditionPanel(cd, alertModel), "PortfolioState.1");
    }

    @Override
    protected JPanel createIndicatorPanel(ContextDescriptor cd) {
        CurrentValuePanel currentValuePanel = (CurrentValuePanel) UIName.set(new CurrentValuePanel(), "PortfolioState.2");
        indicatorTimer = new Timer(500, e -> updatePortfolioLabel(cd, currentValuePanel));
        // Filling the label once before starting the timer avoids a blank value for the first 500
        // ms.
        updatePortfolioLabel(cd, currentValuePanel);
        indicatorTimer.start();
        return currentValuePanel;
    }

    private void updatePortfolioLabel(ContextDescriptor cd, CurrentValuePanel currentValuePanel) {
        // The account is looked up by key again on every tick, so the shown value follows whatever
        // account and field the model currently holds.
        Account account = AccountAgent.getAccount(cd, alertModel.getAccount().getAccountKey());
        AlertField alertField = alertModel.getField().getField();
        double value = PortfolioFieldsValueCalculator.getFieldValue(account, CurrencyConverterProperty.getCurrencyConverter(cd), alertField);
        DoubleFormatGroup dfg = alertField.getFormatGroup();
        // Greeks use a format that depends on the context; every other group uses its own format.
        DoubleFormat doubleFormat = dfg == DoubleFormatGroup.GREEKS ? AlertColumnFormatter.getGreeksFormat(cd) : dfg.getFormat();
        currentValuePanel.setValue(doubleFormat.format(value));
    }
}
