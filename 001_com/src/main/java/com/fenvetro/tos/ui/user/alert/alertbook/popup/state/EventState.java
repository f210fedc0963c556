/*
 * Popup editor state for event alerts, supplying an event alert model, its validator and the alert
 * book condition panel bound to that model to the base editor state.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertBookConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.EventAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;

/**
 * Popup state for event alerts: the single-row offset panel. It uses the base empty indicator
 * panel.
 */
public class EventState extends PopupEditorState<EventAlertModel, EventAlertValidator> {

    protected EventState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected EventAlertModel createAlertModel(ContextDescriptor cd) {
        // The model is created with a null second argument.
        return new EventAlertModel(cd, null);
    }

    @Override
    protected EventAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new EventAlertValidator();
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        // The panel reads the inherited alertModel field, which must already be set when this
        // method runs.
        return UIName.set(new EventAlertBookConditionPanel(cd, alertModel), "EventState.1");
    }
}
