/*
 * Holds the editable state of the scan alert dialog: it loads that state from an AlertData, lets
 * the widgets change it, and builds one AlertData back from it for sending. setAlertContext and
 * setOrderEntity both copy fields in setParamsFromAlertData. They then notify model-setup
 * listeners before alert listeners, so views have refreshed from the model by the time per-alert
 * handlers run. The setters for watch list id, event type and new scan name also pass the value to
 * a WatchListAlertValidator found for the context, when there is one. sendAlert routes alerts with
 * watch list id 0 through AlertCentral together with a new WatchList built from name and formula.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.enums.NotificationFrequency;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.WatchListAlertValidator;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.time.Instant;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model for Create / Edit Alert dialog for scan alerts
 *
 */
public class WatchListAlertModel extends AlertModel {
    //   ====================== instance fields =========================

    //  primary alert properties
    private WatchListEventType eventType;       // event type
    /**
     * Negative ids are resolved by name lookup in updateAndGetWatchListId, and getConfiguredAlerts
     * sends anything below 1 as 0.
     */
    private int watchListId;                    // ID of an existing scan; 0 or negative for a new scan
    private String newWatchListName;            // non-null for New scan (scanQuery). scanName equivalent
    private String formula;                     // non-null for New scan (scanQuery). scan-query
    private AlertField alertField;              // DYNAMIC_WATCHLIST or DIGEST_WATCHLIST
    private long scheduledTime;                 // when scan should be started (epoch milliseconds)
    private RecurrenceRule recurrenceRule;
    private long refAlertId;

    /**
     * Listeners are only ever added, never removed, and are called in the order they were
     * registered.
     */
    private final List<ModelSetupListener> modelSetupListeners;

    private final List<AlertListener> alertListeners = new ArrayList<>();
    //   ====================== constructors =========================

    public WatchListAlertModel(ContextDescriptor desc, AlertOptionsModel optionsModel) {
        super(desc, optionsModel);
        modelSetupListeners = new ArrayList<>();
    }

    /**
     * Leaves every field as it is, so closing and reopening keeps the previous values until a new
     * context or order entity is set.
     */
    @Override
    public void reset() {
    }

    @Override
    public void setAlertContext(AlertActionContext actionContextData) {
        // Contexts of any other type are ignored entirely; even the base class is not updated.
        if (!(actionContextData instanceof WatchListActionContext))
            return;

        super.setAlertContext(actionContextData);
        WatchListActionContext context = (WatchListActionContext) actionContextData;
        AlertData alert = context.getAlertData();
        setParamsFromAlertData(alert);

        // Id 0 means the alert targets a scan that does not exist yet, so the formula must come
        // from the context; without one an IllegalStateException is thrown after the fields above
        // were already overwritten.
        if (alert.getWatchListId() == 0) {
            if (context.getFormula() == null) {
                throw new IllegalStateException("Trying to create alert on illegal scan");
            }

            formula = context.getFormula();
        }
        // Setup listeners refill the widgets first, then alert listeners get the raw AlertData.
        fireModelSetup();
        fireAlertSet(alert);
    }

    public void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
        WatchListAlertValidator validator = AlertEditorValidator.getValidatorOfType(WatchListAlertValidator.class, cd);
        if (validator != null) {
            validator.setWatchListId(watchListId);
        }
    }

    public int getWatchListId() {
        return watchListId;
    }

    /**
     * A negative id stands for a personal scan known only by name. If a scan with newWatchListName
     * is found, its real id is stored through setWatchListId, which keeps the validator in step.
     * Otherwise the negative id stays and is returned unchanged.
     */
    public int updateAndGetWatchListId() {
        if (watchListId < 0) {
            WatchList watchList = WatchListAgent.getPersonalWatchList(cd, getNewWatchListName());
            if (watchList != null) {
                setWatchListId(watchList.getWatchListId());
            }
        }
        return watchListId;
    }

    public void setEventType(WatchListEventType eventType) {
        this.eventType = eventType;
        WatchListAlertValidator validator = AlertEditorValidator.getValidatorOfType(WatchListAlertValidator.class, cd);
        if (validator != null) {
            validator.setWatchListEventType(eventType);
        }
    }

    public WatchListEventType getEventType() {
        return eventType;
    }

    public void setNewWatchListName(String newWatchListName) {
        this.newWatchListName = newWatchListName;
        WatchListAlertValidator validator = AlertEditorValidator.getValidatorOfType(WatchListAlertValidator.class, cd);
        if (validator != null) {
            validator.setWatchListName(newWatchListName);
        }
    }

    public String getNewWatchListName() {
        return newWatchListName;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public void setAlertField(AlertField alertField) {
        this.alertField = alertField;
    }

    public AlertField getAlertField() {
        return alertField;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void setRecurrenceRule(RecurrenceRule recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    public RecurrenceRule getRecurrenceRule() {
        return recurrenceRule;
    }

    @Override
    public void setOrderEntity(OrderDataNode orderDataNode) {
        super.setOrderEntity(orderDataNode);
        // Same loading path as setAlertContext, but with no check for id 0 or formula.
        AlertData alertData = orderDataNode.convertAsAlert();
        setParamsFromAlertData(alertData);
        fireModelSetup();
        fireAlertSet(alertData);
    }

    // ====================== protected methods =========================

    /**
     * @return a single-element list with the alert configured from the current model state.
     */
    @Override
    protected List<AlertData> getConfiguredAlerts() {
        AlertData alertData = new AlertData();
        alertData.setWatchListEventType(eventType);
        alertData.setRefAlertId(refAlertId);

        // Clamping turns an unresolved negative id, for example -1, into 0, which sendAlert treats
        // as a new scan to create from newWatchListName and formula.
        int watchListId = Math.max(0, updateAndGetWatchListId());
        alertData.setWatchListId(watchListId);

        // Any other value, including null, produces a digest alert.
        if (alertField == AlertField.DYNAMIC_WATCHLIST)
            configureDynamicAlert(alertData);
        else
            configureDigestAlert(alertData);

        return Collections.singletonList(alertData);
    }

    public interface AlertListener {
        void alertSet(AlertData alert);
    }

    @Override
    protected void sendAlert(List<AlertData> alertsList, String note) {
        // Only the first alert's type is checked, and the list must not be empty, because get(0)
        // throws on an empty list.
        AlertData firstAlert = alertsList.get(0);
        AlertType firstAlertType = firstAlert.getField().getAlertType();
        if (firstAlertType != AlertType.DIGEST_WATCHLIST && firstAlertType != AlertType.DYNAMIC_WATCHLIST)
            throw new IllegalArgumentException("Incompatible type of alert: " + firstAlertType);

        // Id 0 means there is no stored scan yet, so the scan is created together with the alerts.
        if (firstAlert.getWatchListId() == 0) {
            AlertCentral.lookup(cd).createAlerts(alertsList, note, getConfiguredWatchList());
        } else {
            super.sendAlert(alertsList, note);
        }
    }

    // ====================== private methods =========================

    private WatchList getConfiguredWatchList() {
        int userId = CurrentUserProperty.KEY.getUserId(cd);
        // Builds the scan to create from the current user's id, newWatchListName and formula, with
        // zero for the other numeric arguments.
        return new WatchList(0, userId, 0L, 0, newWatchListName, formula);
    }

    private void setParamsFromAlertData(AlertData alert) {
        alertField = alert.getField();
        eventType = alert.getWatchListEventType();
        watchListId = alert.getWatchListId();

        scheduledTime = alert.getScheduledTime();
        recurrenceRule = alert.getRecurrenceRule();

        refAlertId = alert.getRefAlertId();

        // Only the id is pushed to the validator here; event type and name reach it only through
        // their setters.
        WatchListAlertValidator validator = AlertEditorValidator.getValidatorOfType(WatchListAlertValidator.class, cd);
        if (validator != null) {
            validator.setWatchListId(watchListId);
        }
    }

    private void configureDynamicAlert(AlertData alertData) {
        alertData.setField(AlertField.DYNAMIC_WATCHLIST);
        alertData.setNotificationFrequency(NotificationFrequency.NOTIFY_ON_EACH_EVENT);
    }

    private void configureDigestAlert(AlertData alertData) {
        alertData.setField(AlertField.DIGEST_WATCHLIST);
        alertData.setNotificationFrequency(NotificationFrequency.DIGEST_NOTIFICATION);
        alertData.setRecurrenceRule(recurrenceRule);
        alertData.setScheduledTime(scheduledTime);

        // The offset is the scheduled time of day in the server time zone. For example, an instant
        // that falls at 09:30:00.000 there gives 9*3600000 + 30*60000 = 34200000 ms.
        alertData.setTimeZone(ServerTimeManager.KEY.getTimeZone(cd));
        ZoneId zoneId = alertData.getTimeZone().toZoneId();
        OffsetTime offsetTime = OffsetTime.ofInstant(Instant.ofEpochMilli(scheduledTime), zoneId);
        int offsetMillis = offsetTime.get(ChronoField.MILLI_OF_DAY);
        alertData.setOffset(offsetMillis);
    }

    public void addModelSetupListener(ModelSetupListener modelSetupListener) {
        modelSetupListeners.add(modelSetupListener);
    }

    private void fireModelSetup() {
        modelSetupListeners.forEach(ModelSetupListener::modelSetup);
    }

    public void addAlertListener(AlertListener alertListener) {
        alertListeners.add(alertListener);
    }

    /**
     * Public so alert listeners can also be triggered from outside the two loading paths.
     */
    public void fireAlertSet(AlertData alert) {
        alertListeners.forEach((l) -> l.alertSet(alert));
    }

    public interface ModelSetupListener {
        void modelSetup();
    }
}
