/*
 * Supplies the news alert parts of a popup alert editor. The base class calls these factory
 * methods to get a new model bound to the context, a validator built with no arguments, and a
 * conditions panel over that model that is tagged with a fixed UI name.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertBookConditionPanel;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.NewsAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;

/**
 * Popup state for news alerts: the compact sources and notification type panel. It uses the base
 * empty indicator panel.
 */
public class NewsState extends PopupEditorState<NewsAlertModel, NewsAlertValidator> {

    protected NewsState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        super(cd, alertActionContext);
    }

    @Override
    protected NewsAlertModel createAlertModel(ContextDescriptor cd) {
        return new NewsAlertModel(cd, null);
    }

    @Override
    protected NewsAlertValidator createAlertValidator(ContextDescriptor cd) {
        return new NewsAlertValidator();
    }

    @Override
    protected JComponent createConditionsPanel(ContextDescriptor cd) {
        // The panel is handed the inherited alertModel field, so it sees the model only if the
        // base class has filled that field before asking for the panel.
        return UIName.set(new NewsAlertBookConditionPanel(alertModel), "NewsState.1");
    }
}
