/*
 * Holds the editable state of one Rating Change alert: symbol, watch list id, rating providers,
 * what the alert covers, notification type and a reference alert id. It is filled either from
 * existing alert data or from a preset symbol and provider, and turns its state back into a single
 * new AlertData for saving. Most setters first hand the value to the dialog's validator when one
 * is found, then store it and notify the matching listener list; panels register through the
 * addAndFire methods so they sync at once.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.RatingChangeAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 *  holds alert parameters
 */
public class RatingChangeAlertModel extends AlertModel {

    public static final PropertyKey<OrderDataNode> CONTEXT_KEY = new AlwaysFirePropertyKey<>(OrderDataNode.class, false);

    /**
     * Starting values for a fresh model: coverage of all symbols and notification on each change,
     * which maps to a repeating alert.
     */
    public static final RatingChangeForType DEFAULT_RATING_FOR = RatingChangeForType.ALL_SYMBOLS;
    private static final RatingChangeAlertNotificationType DEFAULT_NOTIFICATION_TYPE = RatingChangeAlertNotificationType.EACH;

    /**
     * One listener list per property; each fire call notifies every listener in that list in
     * registration order.
     */
    private final List<SymbolListener> symbolListeners = new ArrayList<>();
    private final List<RatingChangeForListener> ratingChangeForListeners = new ArrayList<>();
    private final List<NotificationTypeListener> notificationTypeListeners = new ArrayList<>();
    private final List<WatchListListener> watchListListeners = new ArrayList<>();
    private final List<RatingProvidersListener> ratingProvidersListeners = new ArrayList<>();
    private final List<AlertListener> alertListeners = new ArrayList<>();

    /**
     * Platform type read once in the constructor; used both to parse providers from an alert
     * expression and to write them back.
     */
    private final PlatformDcType pType;
    private String symbol;
    /**
     * 0 means no watch list; together with a null or empty symbol it marks an alert over all
     * symbols.
     */
    private int watchListId = 0;
    /**
     * Starts as an empty set, not null, and is replaced by whatever set is passed to
     * setRatingProviders.
     */
    private Set<RatingChange.Provider> sources = Collections.emptySet();
    private RatingChangeForType ratingChangeForType = DEFAULT_RATING_FOR;
    private RatingChangeAlertNotificationType notificationType = DEFAULT_NOTIFICATION_TYPE;
    /**
     * Reference id written into the created alert; stays 0 unless the model was filled from alert
     * data whose own alert id is 0.
     */
    private long refAlertId;

    /**
     * Constructs the instance
     * @param cd               The context descriptor
     * @param alertOptionsModel The option model
     */
    public RatingChangeAlertModel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(cd, alertOptionsModel);
        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);
        SymbolFilterProperty.bind(cd);
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        pType = gp.getPlatformDc();
    }

    @Override
    public void reset() {}

    @Override
    public void setOrderEntity(OrderDataNode orderDataNode) {
        super.setOrderEntity(orderDataNode);
        // The node is converted to AlertData, the fields are loaded from it, then alert listeners
        // receive that same data.
        AlertData alert = orderDataNode.convertAsAlert();
        setParamsFromAlertData(alert);
        fireAlertSet(alert);
    }

    @Override
    public void setAlertContext(AlertActionContext actionContextData) {
        super.setAlertContext(actionContextData);
        AlertData alertData = actionContextData.getAlertData();

        // Existing alert data takes precedence; the cast to the rating context and the preset
        // symbol and provider are reached only when there is none.
        if (alertData != null) {
            setParamsFromAlertData(alertData);
        } else {
            RatingChangeAlertActionContext actionContext = (RatingChangeAlertActionContext) actionContextData;
            setSymbol(actionContext.getSymbol());
            // The preset case starts from a single provider, and refAlertId is reset to 0.
            setRatingProviders(Collections.singleton(actionContext.getProvider()));
            setRefAlertId(null);
        }
        // In the preset case alert listeners receive null.
        fireAlertSet(alertData);
    }

    private void setParamsFromAlertData(@NotNull AlertData alertData) {
        String symbol = alertData.getSymbol();
        int watchListId = alertData.getWatchListId();

        // Example: a null symbol and watch list 0 give ALL_SYMBOLS; any nonempty symbol or a watch
        // list id of 5 gives SYMBOL_OR_WATCHLIST.
        if ((symbol == null || symbol.isEmpty()) && watchListId == 0) {
            setRatingChangeForType(RatingChangeForType.ALL_SYMBOLS);
        } else {
            setRatingChangeForType(RatingChangeForType.SYMBOL_OR_WATCHLIST);
        }

        // The coverage type is set before symbol and watch list, so their own switch to
        // SYMBOL_OR_WATCHLIST never changes the choice made above.
        setSymbol(symbol);
        setWatchListId(watchListId);
        // Providers are parsed from the alert's expression string using the platform type.
        setRatingProviders(RatingChangeAlertUtils.resolveRatingProviders(alertData.getExpressionAndAP(), pType));
        setRefAlertId(alertData);
    }

    @Override
    protected List<AlertData> getConfiguredAlerts() {
        // Always a list of exactly one alert built from the current fields.
        return Collections.singletonList(createNewAlert());
    }

    private AlertData createNewAlert() {
        AlertData alertData = new AlertData();

        alertData.setStatus(AlertStatus.NEW);
        alertData.setTimeZone(ServerTimeManager.KEY.getTimeZone(cd));
        alertData.setField(AlertField.RATING_CHANGE);
        // EACH writes repeat true, NEXT writes false.
        alertData.setRepeat(notificationType.repeatIfSelected());
        // Operator is fixed to TRUE; the selected providers are encoded into the expression string
        // below.
        alertData.setOperator(ConditionOperator.TRUE);

        alertData.setSymbol(symbol);
        alertData.setWatchListId(watchListId);
        // Providers are written with the same platform type used when reading them.
        alertData.setExpressionAndAP(RatingChangeAlertUtils.convertRatingProvidersToString(sources, pType));
        alertData.setRefAlertId(refAlertId);

        return alertData;
    }

    public RatingChangeAlertValidator getValidator() {
        // The setters that call this check its result for null and then only update the model.
        return AlertEditorValidator.getValidatorOfType(RatingChangeAlertValidator.class, cd);
    }

    public long getRefAlertId() {
        return refAlertId;
    }

    /**
     * Example: data with alert id 0 and ref id 42 gives 42; data with alert id 7 gives 0, and so
     * does null.
     */
    public void setRefAlertId(AlertData alertData) {
        if (alertData == null) {
            refAlertId = 0;
        } else {
            if (alertData.getAlertId() == 0) {
                refAlertId = alertData.getRefAlertId();
            } else {
                refAlertId = 0;
            }
        }
    }

    public void setRatingProviders(Set<RatingChange.Provider> providers) {
        // The validator gets the value before the field is stored and before listeners fire.
        RatingChangeAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setSources(providers);
        }

        // The set is stored as passed, not copied.
        this.sources = providers;
        fireRatingProvidersChanged();
    }

    public Set<RatingChange.Provider> getRatingSources() {
        return sources;
    }

    private void fireRatingProvidersChanged() {
        ratingProvidersListeners.forEach(RatingProvidersListener::ratingProvidersChanged);
    }

    /**
     * Registers and then fires to the whole list, so the new listener syncs to the current
     * providers and earlier listeners are notified again.
     */
    public void addAndFireRatingChangeSourcesListeners(RatingProvidersListener listener) {
        ratingProvidersListeners.add(listener);
        fireRatingProvidersChanged();
    }

    public RatingChangeForType getRatingChangeForType() {
        return ratingChangeForType;
    }

    public void setRatingChangeForType(RatingChangeForType ratingChangeForType) {
        // Unlike the symbol, watch list, provider and notification setters, this one does not pass
        // the value to the validator.
        this.ratingChangeForType = ratingChangeForType;
        fireRatingChangeForChanged();
    }

    public void addAndFireRatingChangeForListener(RatingChangeForListener listener) {
        ratingChangeForListeners.add(listener);
        fireRatingChangeForChanged();
    }

    private void fireRatingChangeForChanged() {
        ratingChangeForListeners.forEach(RatingChangeForListener::ratingChangeForChanged);
    }

    public void setNotificationType(RatingChangeAlertNotificationType notificationType) {
        RatingChangeAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setNotificationType(notificationType);
        }

        this.notificationType = notificationType;
        fireNotificationTypeChanged();
    }

    public RatingChangeAlertNotificationType getNotificationType() {
        return notificationType;
    }

    private void fireNotificationTypeChanged() {
        notificationTypeListeners.forEach(NotificationTypeListener::typeChanged);
    }

    public void addAndFireNotificationTypeChangeListener(NotificationTypeListener listener) {
        notificationTypeListeners.add(listener);
        fireNotificationTypeChanged();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        RatingChangeAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setSymbol(symbol);
        }

        this.symbol = symbol;
        fireSymbolChanged();

        // The switch goes only from ALL_SYMBOLS; clearing the symbol later does not switch back.
        if (this.symbol != null && !this.symbol.isEmpty() && ratingChangeForType == RatingChangeForType.ALL_SYMBOLS) {
            setRatingChangeForType(RatingChangeForType.SYMBOL_OR_WATCHLIST);
        }
    }

    private void fireSymbolChanged() {
        symbolListeners.forEach(SymbolListener::symbolChanged);
    }

    public void addAndFireSymbolChangeListener(SymbolListener listener) {
        symbolListeners.add(listener);
        fireSymbolChanged();
    }

    public int getWatchListId() {
        return watchListId;
    }

    public void setWatchListId(int watchListId) {
        RatingChangeAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setWatchListId(watchListId);
        }

        this.watchListId = watchListId;
        fireWatchListChanged();

        // Example: watch list 12 while covering all symbols switches to SYMBOL_OR_WATCHLIST, whose
        // listeners fire after the watch list listeners.
        if (this.watchListId != 0 && ratingChangeForType == RatingChangeForType.ALL_SYMBOLS) {
            setRatingChangeForType(RatingChangeForType.SYMBOL_OR_WATCHLIST);
        }
    }

    private void fireWatchListChanged() {
        watchListListeners.forEach(WatchListListener::watchListChanged);
    }

    public void addAndFireWatchListChangeListener(WatchListListener listener) {
        watchListListeners.add(listener);
        fireWatchListChanged();
    }

    /**
     * Registers without firing; alert listeners hear only later fireAlertSet calls.
     */
    public void addAlertListener(AlertListener listener) {
        alertListeners.add(listener);
    }

    public void fireAlertSet(AlertData alert) {
        alertListeners.forEach(listener -> listener.alertSet(alert));
    }

    /**
     * Callbacks carry no value; listeners read the current state back through the getters.
     */
    interface SymbolListener {
        void symbolChanged();
    }

    interface RatingChangeForListener {
        void ratingChangeForChanged();
    }

    interface NotificationTypeListener {
        void typeChanged();
    }

    interface WatchListListener {
        void watchListChanged();
    }

    interface RatingProvidersListener {
        void ratingProvidersChanged();
    }

    interface AlertListener {
        void alertSet(AlertData alertData);
    }
}
