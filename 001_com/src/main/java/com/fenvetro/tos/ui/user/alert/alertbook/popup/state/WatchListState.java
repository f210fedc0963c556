/*
 * Supplies the parts for both digest and dynamic watchlist alerts, which createState maps here: a
 * model, a validator built with the context, and a named condition panel bound to the model, with
 * the base class's empty indicator panel and no-op dispose.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.validation.WatchListAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertBookConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;

public class WatchListState extends PopupEditorState<WatchListAlertModel, WatchListAlertValidator>{
    protected WatchListState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected WatchListAlertModel createAlertModel(ContextDescriptor cd) {
        // Built before the panel, which takes alertModel in its constructor; the base constructor
        // keeps that order.
        return new WatchListAlertModel(cd, null);
    }

    @Override
    protected WatchListAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new WatchListAlertValidator(cd);
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        return (JComponent) UIName.set(new WatchListAlertBookConditionPanel(alertModel), "WatchListState.1");
    }
}
