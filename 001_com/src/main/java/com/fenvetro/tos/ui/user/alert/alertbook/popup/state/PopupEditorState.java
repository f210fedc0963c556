/*
 * Bundles, for one alert being edited in a popup, a validator, an alert model and two Swing
 * panels, all built by a type-specific subclass that createState picks from the alert type. The
 * base constructor fills all four final fields through the abstract create methods, so subclasses
 * finish their setup inside these callbacks before their own constructors run. Callers read the
 * parts through the getters and call dispose when the popup closes, so that subclasses can stop
 * background updates.
 */
package com.fenvetro.tos.ui.user.alert.alertbook.popup.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TypedAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class PopupEditorState<M extends AlertModel, V extends TypedAlertValidator> {
    protected final V validator;
    protected final M alertModel;
    protected final JComponent conditionsPanel;
    protected final JPanel indicatorsPanel;

    /**
     * Order matters here: the model is created and given its context before either panel, because
     * subclass panel factories read alertModel. Any subclass field set inside these callbacks must
     * have no initializer, or that initializer would run after this constructor and overwrite the
     * value.
     */
    protected PopupEditorState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        validator = createAlertValidator(cd);
        validator.setOriginal(alertActionContext.getAlertData());
        alertModel = createAlertModel(cd);
        alertModel.setAlertContext(alertActionContext);
        conditionsPanel = createConditionsPanel(cd);
        indicatorsPanel = createIndicatorPanel(cd);
    }

    /**
     * Both watchlist types share one state class; any type not listed ends in
     * IllegalStateException.
     */
    public static PopupEditorState<?, ?> createState(ContextDescriptor cd, AlertActionContext alertActionContext) {
        switch (alertActionContext.getAlertType()) {
            case MARKET_DATA:
                return new MarketState(cd, alertActionContext);
            case PORTFOLIO:
                return new PortfolioState(cd, alertActionContext);
            case DRAWING:
                return new DrawingState(cd, alertActionContext);
            case EVENT:
                return new EventState(cd, alertActionContext);
            case THINKSCRIPT:
                return new ThinkScriptState(cd, alertActionContext);
            case DIGEST_WATCHLIST:
            case DYNAMIC_WATCHLIST:
                return new WatchListState(cd, alertActionContext);
            case NEWS:
                return new NewsState(cd, alertActionContext);
            case RATING_CHANGE:
                return new RatingChangeState(cd, alertActionContext);
            default:
                throw new IllegalStateException("Unsupported alert type.");
        }
    }

    public M getAlertModel() {
        return alertModel;
    }

    public V getValidator() {
        return validator;
    }

    public JComponent getConditionsPanel() {
        return conditionsPanel;
    }

    public JPanel getIndicatorsPanel() {
        return indicatorsPanel;
    }

    public void dispose() {}

    protected abstract M createAlertModel(ContextDescriptor cd);

    protected abstract V createAlertValidator(ContextDescriptor cd);

    protected abstract JComponent createConditionsPanel(ContextDescriptor cd);

    protected JPanel createIndicatorPanel(ContextDescriptor cd) {
        return UIName.set(new JPanel(), "PopupEditorState.1");
    }
}
