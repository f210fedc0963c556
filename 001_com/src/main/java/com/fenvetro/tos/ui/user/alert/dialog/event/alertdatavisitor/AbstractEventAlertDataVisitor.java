/*
 * Turns an event alert model into AlertData records, and loads a stored AlertData back into that
 * model, for one activity class and one category type. getAlerts builds one record per model
 * activity: createNewAlert fills the shared fields from the model, the field given to the
 * constructor is set, and the subclass's customizeConcreteAlert adds activity-specific values.
 * setParamsFromAlertData goes the other way: it copies values into the model and, for alerts with
 * a scheduled time, finds the matching activity through findActivity. Both directions read and
 * write the same mutable model, so what one call leaves there is what the next call sees.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertOffset;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Base visitor implementation
 */
abstract class AbstractEventAlertDataVisitor<T extends CalendarActivity> implements EventAlertDataVisitor {
    protected final ContextDescriptor cd;
    private final AlertField field;
    private final Class<T> activityClass;
    private final CalendarCategoryType type;
    protected EventAlertModel model;

    AbstractEventAlertDataVisitor(ContextDescriptor cd, EventAlertModel model, AlertField field, Class<T> activityClass,
        CalendarCategoryType type)
    {
        this.cd = cd;
        this.model = model;
        this.field = field;
        this.activityClass = activityClass;
        this.type = type;
    }

    @Override
    public List<AlertData> getAlerts() {
        final List<CalendarActivity> activities = model.getActivities();
        final List<AlertData> alerts = new ArrayList<>(activities.size());
        for (final CalendarActivity activity : activities) {
            // Every activity must be an instance of activityClass or a subclass of it. One
            // mismatch aborts the whole call, so no partial list is returned; an empty activity
            // list gives an empty result.
            if (!activityClass.isAssignableFrom(activity.getClass())) {
                throw new IllegalStateException("activities should be of specified type: " + activityClass);
            }
            final AlertData alertData = createNewAlert();

            alertData.setField(field);
            // The unchecked cast is backed by the isAssignableFrom check above.
            customizeConcreteAlert(alertData, (T) activity);
            alerts.add(alertData);
        }
        return alerts;
    }

    @Override
    public CalendarCategoryType getType() {
        return type;
    }

    /**
     * Set of specific fields of alert data
     */
    abstract void customizeConcreteAlert(AlertData alertData, T activity);

    /**
     * Initialize model from alert data
     */
    @Override
    public void setParamsFromAlertData(AlertData alertData) {
        model.setCalendarCategory(getCalendarCategory(alertData));
        model.setOffset(getEventAlertOffset(alertData.getOffset()));
        model.setRefAlertId(alertData);
        model.setSymbol(alertData.getSymbol());
        model.setCorporateEventDateType(alertData.getCorporateEventDateType());

        // A scheduled time of zero marks an ANY-style alert; only a nonzero time has a single
        // activity to look up.
        if (isConcreteAlertData(alertData)) {
            final Optional<CalendarActivity> activityOptional = findActivity(alertData);
            // If no activity matches, the model's existing activity list is left as it was.
            if (activityOptional.isPresent()) {
                model.setActivities(Collections.singletonList(createActivity((T) activityOptional.get(), alertData)));
            }
        } else {
            onNotConcreteAlertData(alertData);
        }
    }

    /**
     * Hook that lets subclasses replace the found activity before it is stored in the model; this
     * default keeps the same instance.
     */
    protected T createActivity(T activity, AlertData alertData) {
        // nothing to do
        return activity;
    }

    @Override
    public boolean isConcreteAlertData(AlertData alertData) {
        return alertData.getScheduledTime() != 0;
    }

    protected void onNotConcreteAlertData(AlertData alertData) {

    }

    /**
     * Linear scan over the enum values for an exact value match. An offset that matches no
     * constant falls back to EventAlertModel.DEFAULT_OFFSET instead of failing.
     */
    private static EventAlertOffset getEventAlertOffset(long offset) {
        for (final EventAlertOffset eventAlertOffset : EventAlertOffset.values()) {
            if (eventAlertOffset.getValue() == offset) {
                return eventAlertOffset;
            }
        }
        return EventAlertModel.DEFAULT_OFFSET;
    }

    /**
     * This method instantiates new AlertData and sets base fields that are common for all types
     * another fields are set on subclass
     */
    protected AlertData createNewAlert() {
        final AlertData alertData = new AlertData();
        alertData.setStatus(AlertStatus.NEW);
        // Reads the model's offset and reference id, so both must be set before alerts are built;
        // a null offset in the model makes this call fail.
        alertData.setOffset(model.getOffset().getValue());
        alertData.setRefAlertId(model.getRefAlertId());
        // The time zone comes from the server time manager for this context, not from the model.
        alertData.setTimeZone(ServerTimeManager.KEY.getTimeZone(cd));
        return alertData;
    }

    /**
     * Subclass lookup of the single activity an alert refers to; empty when nothing matches.
     */
    abstract Optional<CalendarActivity> findActivity(AlertData alertData);
}
