/*
 * Keeps one editor state per alert type and tracks which one drives the create-alert dialog. The
 * constructor registers a State for each type the context permits, fills a combo box model with
 * the selectable types, and activates MARKET_DATA. switchAlertType then swaps the active state,
 * the dialog title and the typed validator behind one shared AlertEditorValidator. Each State
 * makes its validator when it is constructed but builds its AlertModel and panel only in build(),
 * so init() or getPanel() must run before any method that reads the active model.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.alert.AlertPermissionException;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.drawing.DrawingAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.drawing.DrawingAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.DrawingAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.EventAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.MarketAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.NewsAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.RatingChangeAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TimeAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TypedAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.WatchListAlertValidator;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.watchlist.WatchListAlertPanel;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;

public class AlertEditorDialogModel {

    /**
     * Receives a combo selection that differs from the active type; the model does not switch by
     * itself, since switching happens only through switchAlertType.
     */
    public interface AlertTypeListener {
        void alertTypeChanged(AlertType alertType);
    }

    /**
     * Per-type holder: the validator and options model are made eagerly, while the model and panel
     * are made lazily in build().
     */
    public abstract static class State {
        private final ContextDescriptor cd;
        private final AlertOptionsModel alertOptionsModel;
        private final AlertType alertType;
        private final TypedAlertValidator validator;
        private CreateAlertPanel<?> alertPanel;
        private AlertModel alertModel;

        /**
         * createValidator runs here from the superclass constructor, before any subclass body. The
         * inner subclasses reach the outer cd through their enclosing instance, so the outer
         * constructor must assign cd before it builds any State. The options model wraps the same
         * validator instance that getValidator returns.
         */
        protected State(ContextDescriptor cd, AlertType alertType) {
            this.alertType = alertType;
            // Keeps its own ContextDescriptor built from the given one; some subclasses use this
            // copy through getContextDescriptor(), and others use the outer cd.
            this.cd = new ContextDescriptor(cd);
            validator = createValidator();
            alertOptionsModel = new AlertOptionsModel(validator);
        }

        protected AlertOptionsModel getAlertOptionsModel() {
            return alertOptionsModel;
        }

        public ContextDescriptor getContextDescriptor() {
            return cd;
        }

        /**
         * Null until build() has run for this state.
         */
        public AlertModel getAlertModel() {
            return alertModel;
        }

        /**
         * Creates the model before the panel because every create() casts getAlertModel(); later
         * calls return the same panel without rebuilding.
         */
        public CreateAlertPanel<?> build() {
            if (alertModel == null) {
                alertModel = createModel();
            }
            if (alertPanel == null) {
                alertPanel = create();
            }
            return alertPanel;
        }

        protected abstract AlertModel createModel();

        protected abstract CreateAlertPanel<?> create();

        protected abstract TypedAlertValidator createValidator();

        protected abstract String getDialogTitle();

        public TypedAlertValidator getValidator() {
            return validator;
        }

        public AlertType getAlertType() {
            return alertType;
        }

        /**
         * Disposes only a panel that was built; the model and validator are left untouched, and a
         * state never built does nothing here.
         */
        public void dispose() {
            if (alertPanel != null) {
                alertPanel.dispose();
            }
        }
    }

    /**
     * Localized once at class load, with the English text as the fallback for the key.
     */
    private static final String TIME_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.AlertEditorDialogModel.TimeStateDialogTitle",
            "Create Alarm");
    private static final String PORTFOLIO_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.PortfolioState.PorfolioStateDialogTitle",
            "Create Alert on Portfolio Metric");
    private static final String MARKET_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.MarketState.MarketStateDialogTitle",
            "Create Alert on Price");
    private static final String EVENT_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.AlertEditorDialogModel.EventStateDialogTitle",
            "Create Alert on Calendar Event");
    private static final String WATCHLIST_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.AlertEditorDialogModel.WatchlistStateDialogTitle",
            "Create Alert");
    private static final String NEWS_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.NewsEditorDialogModel.NewsStateDialogTitle",
            "Create Alert on News");
    private static final String RATING_CHANGE_STATE_DIALOG_TITLE = LocalizerHook.getString_u("userbase.alert.dialog.AlertEditorDialogModel.RatingChangeStateDialogTitle",
            "Create Alert on Company Rating Change");

    /**
     * EnumMap, so values() iterates in AlertType declaration order; a type missing from this map
     * can never be activated.
     */
    private final Map<AlertType, State> alertDataMap = new EnumMap<>(AlertType.class);
    private final ContextDescriptor cd;
    private final DefaultComboBoxModel<AlertType> comboBoxModel;
    private final AlertEditorValidator validator;
    private final Consumer<String> descriptionLabelListener;
    /**
     * Null until switchAlertType runs at the end of the constructor; the combo listener and every
     * delegating method dereference it.
     */
    private State activeAlert;


    public AlertEditorDialogModel(ContextDescriptor cd, AlertTypeListener alertTypeListener,
            AlertEditorValidator.ValidatorListener validatorListener, Consumer<String> descriptionLabelListener) {
        this.cd = cd;
        this.descriptionLabelListener = descriptionLabelListener;
        // The single validator handed to the dialog; each switch points it at the active state's
        // typed validator.
        validator = new AlertEditorValidator(cd, validatorListener);
        alertDataMap.put(AlertType.MARKET_DATA, new MarketState(cd));
        // The same permission checks also decide what getAlertTypes offers, so the combo and the
        // map agree for these types.
        if (PortfolioAlertActionItem.portfolioAlertsAllowed(cd)) {
            alertDataMap.put(AlertType.PORTFOLIO, new PortfolioState(cd));
        }
        // DRAWING is registered unconditionally but is not offered in the combo, so only
        // switchAlertType can reach it; the same holds for TIME and both watchlist types.
        alertDataMap.put(AlertType.DRAWING, new DrawingsState(cd));
        if (AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed()) {
            alertDataMap.put(AlertType.EVENT, new EventState(cd));
            alertDataMap.put(AlertType.TIME, new TimeState(cd));
        }

        // One state serves both watchlist keys, so they share one model, panel and validator, and
        // the state reports DYNAMIC_WATCHLIST as its type for either key.
        WatchListState watchListState = new WatchListState(cd);
        alertDataMap.put(AlertType.DYNAMIC_WATCHLIST, watchListState);
        alertDataMap.put(AlertType.DIGEST_WATCHLIST, watchListState);

        if (AlertCentral.lookup(cd).isNewsAlertAllowed()) {
            alertDataMap.put(AlertType.NEWS, new NewsState(cd));
        }
        
        if (AlertCentral.lookup(cd).isRatingChangeAlertAllowed()) {
            alertDataMap.put(AlertType.RATING_CHANGE, new RatingChangeState(cd));
        }
        // Filled before the listener is attached: DefaultComboBoxModel auto-selects the first
        // element added and fires contentsChanged, which would otherwise reach the listener while
        // activeAlert is still null.
        comboBoxModel = new DefaultComboBoxModel<>();
        for (AlertType alertType : getAlertTypes()) {
            comboBoxModel.addElement(alertType);
        }
        comboBoxModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                // switchAlertType assigns activeAlert before it sets the selection, so its own
                // change matches here and is not reported back. Only a selection made elsewhere is
                // forwarded, e.g. NEWS picked while MARKET_DATA is active.
                if (activeAlert.getAlertType() != comboBoxModel.getSelectedItem()) {
                    alertTypeListener.alertTypeChanged((AlertType) comboBoxModel.getSelectedItem());
                }
            }
        });
        // MARKET_DATA is already selected by the first addElement, and DefaultComboBoxModel fires
        // only when the selection changes, so no event fires here; this call sets activeAlert, the
        // title and the typed validator.
        switchAlertType(AlertType.MARKET_DATA);
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are set. It
     * always yields MARKET_DATA first, then the permitted types in a fixed order; with only news
     * allowed, the result is [MARKET_DATA, NEWS].
     */
    protected AlertType[] getAlertTypes() {
        List<AlertType> types = new ArrayList<>();
        types.add(AlertType.MARKET_DATA);
        if (PortfolioAlertActionItem.portfolioAlertsAllowed(cd)) {
            types.add(AlertType.PORTFOLIO);
        }
        if (AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed()) {
            types.add(AlertType.EVENT);
        }
        if (AlertCentral.lookup(cd).isNewsAlertAllowed()) {
            types.add(AlertType.NEWS);
        }
        if (AlertCentral.lookup(cd).isRatingChangeAlertAllowed()) {
            types.add(AlertType.RATING_CHANGE);
        }
        return types.toArray(new AlertType[types.size()]);
    }

    public AlertType getActiveAlertType() {
        return activeAlert.getAlertType();
    }

    public State getActiveAlertState() {
        return activeAlert;
    }

    /**
     * The permission check runs before the registration check. Null or an unregistered type throws
     * IllegalArgumentException and leaves the active state unchanged. Nothing is built here, so
     * init() or getPanel() must follow before the new model is read.
     */
    public void switchAlertType(AlertType alertType) {
        AlertPermissionException.throwIfNeeded(alertType, cd);
        if (alertType != null && alertDataMap.containsKey(alertType)) {
            activeAlert = getAlert(alertType);
            comboBoxModel.setSelectedItem(alertType);
            // The title is stored per context through TITLE_KEY, not on this object.
            AlertEditorDialog.TITLE_KEY.setValue(cd, activeAlert.getDialogTitle());
            validator.setTypedValidator(activeAlert.getValidator());
        } else {
            throw new IllegalArgumentException("Unsupported alert type");
        }
    }

    /**
     * Resets only models that have already been built; states that were never built are skipped,
     * and panels and the active type stay as they are.
     */
    public void reset() {
        alertDataMap.values().forEach((State state) -> {
            AlertModel alertModel = state.getAlertModel();
            if (alertModel != null) {
                alertModel.reset();
            }
        });
    }

    /**
     * Must run before setAlertData, getAlertNote, sendAlert or getUserConfirmationText, because
     * those dereference getAlertModel(), which is null until the active state is built.
     */
    public void init() {
        activeAlert.build();
    }

    /**
     * Builds on the first call for this state; after that it returns the existing panel's
     * component.
     */
    public JComponent getPanel() {
        return activeAlert.build().getPanel();
    }

    private State getAlert(AlertType alertType) {
        return alertDataMap.get(alertType);
    }

    /**
     * Reads only the first composite. An OrderData is converted by createOrderAsAlert and an
     * ExecutionDataNode is wrapped around its order; any other composite sets no order, but the
     * chart time frame is still applied. Without composites, only AlertActionContext data is
     * passed on, and anything else is ignored.
     */
    public void setAlertData(ActionContext actionContext) {
        if (!actionContext.getComposites().isEmpty()) {
            Composite<?> composite = actionContext.getComposites().get(0);
            if (composite instanceof OrderData) {
                OrderDataNode orderAsAlert = OrderDataNodeFactory.createOrderAsAlert((OrderData) composite);
                activeAlert.getAlertModel().setOrderEntity(orderAsAlert);
            } else if (composite instanceof ExecutionDataNode) {
                activeAlert.getAlertModel().setOrderEntity(
                        new OrderDataNode(((ExecutionDataNode) composite).getOrder()));
            }
            activeAlert.getAlertModel().setChartTimeFrame(actionContext.getChartTimeFrame());
        } else if (actionContext.getData() instanceof AlertActionContext) {
            activeAlert.getAlertModel().setAlertContext((AlertActionContext) actionContext.getData());
        }
    }

    public String getAlertNote() {
        return activeAlert.getAlertModel().getAlertNote();
    }

    /**
     * Disposes the built panel of every registered state, not just the active one; the models
     * remain.
     */
    public void onClose() {
        alertDataMap.values().forEach(State::dispose);
    }

    /**
     * Delegates to the active model; its exceptions propagate unchanged.
     */
    public void sendAlert() throws InvalidStructureException, WarningAlertModelException {
        activeAlert.getAlertModel().sendAlert();
    }

    public String getUserConfirmationText() {
        return activeAlert.getAlertModel().getUserConfirmationText();
    }

    /**
     * Static and independent of the registered states, so the result may be a type this instance
     * lacks, and switchAlertType then throws. A thinkScript alert field maps to MARKET_DATA; any
     * other composite, or data that is not an AlertActionContext, also yields MARKET_DATA.
     */
    @NotNull
    public static AlertType defineAlertType(ActionContext actionContextData) {
        if (!actionContextData.getComposites().isEmpty()) {
            Composite<?> composite = actionContextData.getComposites().get(0);
            if (composite instanceof OrderDataNode) {
                // Wraps the composite in a fresh OrderDataNode only to read its alert field.
                AlertField field = new OrderDataNode((OrderData) composite).getAlertField();
                if (field.isThinkScriptAlert()) {
                    return AlertType.MARKET_DATA;
                } else {
                    return field.getAlertType();
                }
            }
            return AlertType.MARKET_DATA;
        } else if (actionContextData.getData() instanceof AlertActionContext) {
            return ((AlertActionContext) actionContextData.getData()).getAlertType();
        }
        return AlertType.MARKET_DATA;
    }

    /**
     * Uses the outer cd for its model, panel and validator rather than the state's copy, and is
     * the only state whose model receives descriptionLabelListener.
     */
    private class TimeState extends State {
        public TimeState(ContextDescriptor cd) {
            super(cd, AlertType.TIME);
        }

        @Override
        protected AlertModel createModel() {
            return new TimeAlertModel(AlertEditorDialogModel.this.cd, (TimeAlertValidator) getValidator(),
                    descriptionLabelListener);
        }

        @Override
        protected CreateAlertPanel<?> create() {
            return new TimeAlertPanel(AlertEditorDialogModel.this.cd, (TimeAlertModel) getAlertModel(), comboBoxModel,
                    getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new TimeAlertValidator(AlertEditorDialogModel.this.cd);
        }

        @Override
        protected String getDialogTitle() {
            return TIME_STATE_DIALOG_TITLE;
        }
    }

    /**
     * The model and panel share this state's cd copy and options model, so options edited in the
     * panel reach the model and its validator.
     */
    private class MarketState extends State {
        public MarketState(ContextDescriptor cd) {
            super(cd, AlertType.MARKET_DATA);
        }

        @Override
        protected AlertModel createModel() {
            return new MarketAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        protected CreateAlertPanel<?> create() {
            return new MarketAlertPanel(getContextDescriptor(), (MarketAlertModel) getAlertModel(), comboBoxModel,
                    getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new MarketAlertValidator();
        }

        @Override
        protected String getDialogTitle() {
            return MARKET_STATE_DIALOG_TITLE;
        }
    }

    /**
     * Validated by PriceAlertValidator; create() is public here, as it is in DrawingsState.
     */
    private class PortfolioState extends State {
        public PortfolioState(ContextDescriptor cd) {
            super(cd, AlertType.PORTFOLIO);
        }

        @Override
        protected AlertModel createModel() {
            return new PortfolioAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        public CreateAlertPanel<?> create() {
            return new PortfolioAlertPanel(getContextDescriptor(), (PortfolioAlertModel) getAlertModel(),
                    comboBoxModel, getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new PriceAlertValidator();
        }

        @Override
        protected String getDialogTitle() {
            return PORTFOLIO_STATE_DIALOG_TITLE;
        }
    }

    private class NewsState extends State {
        public NewsState(ContextDescriptor cd) {
            super(cd, AlertType.NEWS);
        }

        @Override
        protected AlertModel createModel() {
            return new NewsAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        protected CreateAlertPanel<?> create() {
            return new NewsAlertPanel(getContextDescriptor(), (NewsAlertModel) getAlertModel(), comboBoxModel,
                    getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new NewsAlertValidator();
        }

        @Override
        protected String getDialogTitle() {
            return NEWS_STATE_DIALOG_TITLE;
        }
    }

    /**
     * Its validator takes the outer cd; the model and panel use the state's copy.
     */
    private class RatingChangeState extends State {
        public RatingChangeState(ContextDescriptor cd) {
            super(cd, AlertType.RATING_CHANGE);
        }

        @Override
        protected AlertModel createModel() {
            return new RatingChangeAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        protected CreateAlertPanel<?> create() {
            return new RatingChangeAlertPanel(getContextDescriptor(), (RatingChangeAlertModel) getAlertModel(),
                    comboBoxModel, getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new RatingChangeAlertValidator(AlertEditorDialogModel.this.cd);
        }

        @Override
        protected String getDialogTitle() {
            return RATING_CHANGE_STATE_DIALOG_TITLE;
        }
    }

    /**
     * The title comes from DrawingAlertModel.TITLE_STRING rather than from a constant in this
     * class.
     */
    private class DrawingsState extends State {
        public DrawingsState(ContextDescriptor cd) {
            super(cd, AlertType.DRAWING);
        }

        @Override
        protected AlertModel createModel() {
            return new DrawingAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        public CreateAlertPanel<?> create() {
            return new DrawingAlertPanel(getContextDescriptor(), (DrawingAlertModel) getAlertModel(), comboBoxModel,
                    getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new DrawingAlertValidator();
        }

        @Override
        protected String getDialogTitle() {
            return DrawingAlertModel.TITLE_STRING;
        }
    }

    private class EventState extends State {
        public EventState(ContextDescriptor cd) {
            super(cd, AlertType.EVENT);
        }

        @Override
        protected AlertModel createModel() {
            return new EventAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        protected CreateAlertPanel<?> create() {
            return new EventAlertPanel(getContextDescriptor(), (EventAlertModel) getAlertModel(), comboBoxModel,
                    getAlertOptionsModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new EventAlertValidator();
        }

        @Override
        protected String getDialogTitle() {
            return EVENT_STATE_DIALOG_TITLE;
        }
    }

    /**
     * Registered under two keys but always reports DYNAMIC_WATCHLIST; its panel takes the model as
     * the last argument, unlike the other panels.
     */
    private class WatchListState extends State {
        public WatchListState(ContextDescriptor cd) {
            super(cd, AlertType.DYNAMIC_WATCHLIST);
        }

        @Override
        protected AlertModel createModel() {
            return new WatchListAlertModel(getContextDescriptor(), getAlertOptionsModel());
        }

        @Override
        protected CreateAlertPanel<?> create() {
            return new WatchListAlertPanel(getContextDescriptor(), comboBoxModel, getAlertOptionsModel(),
                    (WatchListAlertModel) getAlertModel());
        }

        @Override
        protected TypedAlertValidator createValidator() {
            return new WatchListAlertValidator(AlertEditorDialogModel.this.cd);
        }

        @Override
        protected String getDialogTitle() {
            return WATCHLIST_STATE_DIALOG_TITLE;
        }
    }

}
