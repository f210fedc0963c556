package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertTriggerPanel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.MarketAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;

/**
 * Popup state for market data alerts: the alert book variant of the trigger panel, with the field
 * as fixed text. It uses the base empty indicator panel.
 */
public class MarketState extends PopupEditorState<MarketAlertModel, MarketAlertValidator> {

    protected MarketState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected MarketAlertModel createAlertModel(ContextDescriptor cd) {
        return new MarketAlertModel(cd, null);
    }

    @Override
    protected MarketAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new MarketAlertValidator();
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        return UIName.set(new MarketAlertTriggerPanel(cd, alertModel, true), "MarketState.1");
    }
}
