/*
 * Supplies the rating-change alert parts: a model, a validator built with the context, and a
 * condition panel bound to that model, together with the base class's empty indicator panel and
 * no-op dispose.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertBookConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.RatingChangeAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;

public class RatingChangeState extends PopupEditorState<RatingChangeAlertModel, RatingChangeAlertValidator> {

    protected RatingChangeState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected RatingChangeAlertModel createAlertModel(ContextDescriptor cd) {
        // This model must exist before createConditionsPanel runs, since the panel receives
        // alertModel; the base constructor keeps that order.
        return new RatingChangeAlertModel(cd, null);
    }

    @Override
    protected RatingChangeAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new RatingChangeAlertValidator(cd);
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        return new RatingChangeAlertBookConditionPanel(alertModel, cd);
    }
}
