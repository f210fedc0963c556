/*
 * Holds the state of the news alert dialog (symbol, watch list id, news sources, news-for choice,
 * notification type and reference alert id) and builds the NEWS AlertData to be saved. State comes
 * in from an order node or an action context through setParamsFromAlertData, or from the controls
 * through the setters. The sources, notification, symbol and watch list setters first pass the
 * value to the validator when one exists, then store it and notify their own listener list.
 * Setting a non-empty symbol or a non-zero watch list while news-for is ALL_SYMBOLS also switches
 * news-for to SYMBOL_OR_WATCHLIST. Listeners are notified synchronously, in the order they were
 * registered.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.NewsAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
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
 * Data model for the News alert dialog.
 */
public class NewsAlertModel extends AlertModel {

    public static final PropertyKey<OrderDataNode> CONTEXT_KEY = new AlwaysFirePropertyKey<>(OrderDataNode.class, false);

    public static final NewsForType DEFAULT_NEWS_FOR = NewsForType.ALL_SYMBOLS;

    /**
     * EACH maps to a repeating alert, so a new alert repeats unless the user picks NEXT.
     */
    private static final NewsAlertNotificationType DEFAULT_NOTIFICATION_TYPE = NewsAlertNotificationType.EACH;

    private final List<SymbolListener> symbolListeners = new ArrayList<>();
    private final List<NewsForListener> newsForListeners = new ArrayList<>();
    private final List<NotificationTypeListener> notificationTypeListeners = new ArrayList<>();
    private final List<WatchListListener> watchListListeners = new ArrayList<>();
    private final List<NewsSourcesListener> newsSourcesListeners = new ArrayList<>();

    /**
     * Unlike the other lists, these listeners are notified only by fireAlertSet and get no call
     * when they are added.
     */
    private final List<AlertListener> alertListeners = new ArrayList<>();

    private String symbol;

    private int watchListId = 0;

    /**
     * Starts as an empty set, not null. setNewsSources replaces it with whatever set the caller
     * passes.
     */
    private Set<NewsSource> sources = Collections.emptySet();

    private NewsForType newsForType = DEFAULT_NEWS_FOR;

    private NewsAlertNotificationType notificationType = DEFAULT_NOTIFICATION_TYPE;

    /**
     * Zero means no reference alert; see setRefAlertId.
     */
    private long refAlertId;

    public NewsAlertModel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(cd, alertOptionsModel);

        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);

        SymbolFilterProperty.bind(cd);

    }

    /**
     * Nothing is cleared here. The fields keep their values until the setters or the alert-loading
     * methods overwrite them.
     */
    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public void setOrderEntity(OrderDataNode orderDataNode) {
        super.setOrderEntity(orderDataNode);
        // convertAsAlert is called on the node, so orderDataNode must not be null.
        AlertData alert = orderDataNode.convertAsAlert();
        setParamsFromAlertData(alert);

        // Alert listeners are fired only after every field is set, so they see the finished state.
        fireAlertSet(alert);
    }

    @Override
    public void setAlertContext(AlertActionContext actionContextData) {
        super.setAlertContext(actionContextData);
        AlertData alertData = actionContextData.getAlertData();
        // Existing alert data takes precedence. Otherwise the context must be a
        // NewsAlertActionContext, because it is cast without a check.
        if (alertData != null){
            setParamsFromAlertData(alertData);
        } else {
            NewsAlertActionContext actionContext = (NewsAlertActionContext) actionContextData;
            setSymbol(actionContext.getSymbol());
            setWatchListId(actionContext.getWatchListId());
            // A fresh alert has no reference alert, so the id is cleared to 0. News-for is not
            // reset: it keeps its current value unless the symbol or watch list setter moves it
            // off ALL_SYMBOLS.
            setRefAlertId(null);
        }
        // In the fresh-alert branch, listeners receive null.
        fireAlertSet(alertData);
    }

    private void setParamsFromAlertData(@NotNull AlertData alertData) {
        String symbol = alertData.getSymbol();

        int watchListId = alertData.getWatchListId();

        // Example: no symbol (null or "") with watch list 0 gives ALL_SYMBOLS. Symbol "XYZ" with
        // watch list 0, or no symbol with watch list 5, gives SYMBOL_OR_WATCHLIST.
        if ((symbol == null || symbol.isEmpty()) && watchListId == 0){
            setNewsForType(NewsForType.ALL_SYMBOLS);
        } else {
            setNewsForType(NewsForType.SYMBOL_OR_WATCHLIST);
        }
        // News-for is set before symbol and watch list. Their setters only move it from
        // ALL_SYMBOLS to SYMBOL_OR_WATCHLIST, and here they find it already consistent.
        setSymbol(symbol);
        setWatchListId(watchListId);
        setNewsSources(NewsAlertUtils.resolveNewsSources(alertData.getExpressionAndAP()));
        // Same mapping as NewsAlertNotificationType.byRepeat: repeat true gives EACH, false gives
        // NEXT.
        setNotificationType(alertData.isRepeat() ? NewsAlertNotificationType.EACH : NewsAlertNotificationType.NEXT);
        setRefAlertId(alertData);

    }

    @Override
    protected List<AlertData> getConfiguredAlerts() {
        // Exactly one alert, built from the current fields.
        return Collections.singletonList(createNewAlert());
    }

    /**
     * newsForType itself is not written to the alert. When the alert is loaded again, news-for is
     * derived from whether a symbol or watch list id is set.
     */
    private AlertData createNewAlert() {
        AlertData alertData = new AlertData();
        alertData.setStatus(AlertStatus.NEW);
        alertData.setTimeZone(ServerTimeManager.KEY.getTimeZone(cd));
        alertData.setField(AlertField.NEWS);
        // The condition is fixed as field NEWS with operator TRUE. Only symbol, watch list,
        // sources, repeat and reference id vary.
        alertData.setOperator(ConditionOperator.TRUE);
        alertData.setRepeat(notificationType.repeatIfSelected());
        alertData.setSymbol(symbol);
        alertData.setWatchListId(watchListId);
        alertData.setExpressionAndAP(NewsAlertUtils.convertNewsSourcesToString(sources));
        alertData.setRefAlertId(refAlertId);
        return alertData;
    }

    public NewsAlertValidator getValidator() {
        // The setters treat a null result as "no validator" and skip it.
        return AlertEditorValidator.getValidatorOfType(NewsAlertValidator.class, cd);
    }

    public long getRefAlertId() {
        return refAlertId;
    }

    /**
     * Takes the reference alert id from an alert that has no id of its own; otherwise clears it.
     */
    public void setRefAlertId(AlertData alertData) {
        if (alertData == null){
            refAlertId = 0;
        } else if (alertData.getAlertId() == 0){
            refAlertId = alertData.getRefAlertId();
        } else {
            refAlertId = 0;
        }
    }

    ///////////////////////////////////////////// NEWS SOURCES API /////////////////////////////////////////////////////
    public void setNewsSources(Set<NewsSource> sources) {
        NewsAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setSources(sources);
        }

        // The validator sees the new value before the field and the listeners do.
        this.sources = sources;
        fireNewsSourcesChanged();
    }

    public Set<NewsSource> getNewsSources() {
        return sources;
    }

    interface NewsSourcesListener {
        void newsSourcesChanged();
    }


    private void fireNewsSourcesChanged() {
        newsSourcesListeners.forEach(NewsAlertModel.NewsSourcesListener::newsSourcesChanged);
    }

    /**
     * Adds the listener, then notifies every registered sources listener, not just the new one, so
     * the new listener starts in sync with the model.
     */
    public void addAndFireNewsSourcesListeners(NewsAlertModel.NewsSourcesListener listener) {
        newsSourcesListeners.add(listener);
        fireNewsSourcesChanged();
    }

    ///////////////////////////////////////////// NOTIFICATION TYPE API ////////////////////////////////////////////////

    interface NotificationTypeListener {
        void typeChanged();
    }

    public NewsAlertNotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NewsAlertNotificationType notificationType) {
        NewsAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setNotificationType(notificationType);
        }

        this.notificationType = notificationType;
        fireNotificationTypeChanged();
    }

    public void addAndFireNotificationTypeChangeListener(NotificationTypeListener listener){
        notificationTypeListeners.add(listener);
        fireNotificationTypeChanged();
    }

    private void fireNotificationTypeChanged() {
        notificationTypeListeners.forEach(NotificationTypeListener::typeChanged);
    }

    interface NewsForListener {
        void newsForChanged();
    }

    ///////////////////////////////////////////// NEWS FOR TYPE API /////////////////////////////////////////////////////
    public NewsForType getNewsForType() {
        return newsForType;
    }

    public void setNewsForType(NewsForType newsForType) {
        this.newsForType = newsForType;
        fireNewsForChanged();
    }

    public void addAndFireNewsForListener(NewsForListener listener) {
        newsForListeners.add(listener);
        fireNewsForChanged();
    }

    private void fireNewsForChanged() {
        newsForListeners.forEach(NewsForListener::newsForChanged);
    }

    ///////////////////////////////////////////// SYMBOL API ///////////////////////////////////////////////////////////
    interface SymbolListener {
        void symbolChanged();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        NewsAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setSymbol(symbol);
        }

        this.symbol = symbol;
        fireSymbolChanged();

        // The switch only goes away from ALL_SYMBOLS; clearing the symbol never switches back.
        // Symbol listeners fire before news-for listeners.
        if (this.symbol != null && !this.symbol.isEmpty() && newsForType == NewsForType.ALL_SYMBOLS){
            setNewsForType(NewsForType.SYMBOL_OR_WATCHLIST);

        }
    }

    private void fireSymbolChanged() {
        symbolListeners.forEach(SymbolListener::symbolChanged);
    }

    public void addAndFireSymbolChangeListener(SymbolListener listener) {
        symbolListeners.add(listener);
        fireSymbolChanged();
    }

    ///////////////////////////////////////////// WATCH LIST API ///////////////////////////////////////////////////////

    interface WatchListListener {
        void watchListChanged();
    }


    public int getWatchListId() {
        return watchListId;
    }

    public void setWatchListId(int watchListId) {
        NewsAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setWatchListId(watchListId);
        }

        this.watchListId = watchListId;
        fireWatchListChanged();

        // Same rule as for the symbol: a non-zero id while news-for is ALL_SYMBOLS switches it to
        // SYMBOL_OR_WATCHLIST.
        if (this.watchListId != 0 && newsForType == NewsForType.ALL_SYMBOLS){
            setNewsForType(NewsForType.SYMBOL_OR_WATCHLIST);
        }
    }

    private void fireWatchListChanged() {
        watchListListeners.forEach(WatchListListener::watchListChanged);
    }

    public void addAndFireWatchListChangeListener(WatchListListener listener) {
        watchListListeners.add(listener);
        fireWatchListChanged();
    }

    ///////////////////////////////////////////// ALERT API ////////////////////////////////////////////////////////////
    interface AlertListener {
        void alertSet(AlertData alertData);
    }

    public void addAlertListener(AlertListener listener) {
        alertListeners.add(listener);
    }

    /**
     * Fire all alert set listeners with the {@code AlertData} object.
     */
    public void fireAlertSet(AlertData alert) {
        // Null is passed through unchanged; setAlertContext sends null for a fresh alert.
        alertListeners.forEach(listener -> listener.alertSet(alert));
    }

}
