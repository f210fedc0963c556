/*
 * Popup editor state for drawing alerts, supplying a drawing alert model, its validator and a
 * condition panel bound to that model to the base editor state.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.drawing.DrawingAlertConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.drawing.DrawingAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.DrawingAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;

/**
 * Popup state for drawing alerts: the condition row without the note panel. It uses the base
 * empty indicator panel.
 */
public class DrawingState extends PopupEditorState<DrawingAlertModel, DrawingAlertValidator> {

    protected DrawingState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected DrawingAlertModel createAlertModel(ContextDescriptor cd) {
        // The model is created with a null second argument.
        return new DrawingAlertModel(cd, null);
    }

    @Override
    protected DrawingAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new DrawingAlertValidator();
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        // The panel is built on the inherited alertModel field, so that field must already be set
        // when this method runs.
        return UIName.set(new DrawingAlertConditionPanel(cd, alertModel, null), "DrawingState.1");
    }
}
