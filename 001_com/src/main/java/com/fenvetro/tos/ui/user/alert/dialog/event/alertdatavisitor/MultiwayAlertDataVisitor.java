package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertSubtype;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.Collections;
import java.util.List;

/**
 * Base visitor for calendar categories where ANY field can be used
 * @param <T> the type of activity
 */
abstract class MultiwayAlertDataVisitor<T extends CalendarActivity> extends AbstractEventAlertDataVisitor<T> {
    /**
     * Field put on alerts that are not tied to one activity.
     */
    protected final AlertField multiwayField;

    MultiwayAlertDataVisitor(
        ContextDescriptor cd, EventAlertModel model, AlertField defaultField,
        AlertField multiwayField, Class<T> tClass, CalendarCategoryType type)
    {
        super(cd, model, defaultField, tClass, type);
        this.multiwayField = multiwayField;
    }

    @Override
    public List<AlertData> getAlerts() {
        // The model's flag decides; the ANY branch builds exactly one alert whatever the activity
        // list holds.
        if (model.isConcrete()) {
            return super.getAlerts();
        } else {
            return Collections.singletonList(getMultiEventAlert(createNewAlert(), multiwayField));
        }
    }

    @Override
    void customizeConcreteAlert(AlertData alertData, T activity) {
        // A concrete alert fires once, at the activity start.
        alertData.setRepeat(false);
        alertData.setScheduledTime(activity.getStart());
    }

    /**
     * Customize alert if isn't concrete
     *
     * @param alertData alert data for customizing
     * @param field alert field
     * @return customized alert data
     */
    protected AlertData getMultiEventAlert(AlertData alertData, AlertField field) {
        // createNewAlert sets no field, so the ANY field is always set here.
        alertData.setField(field);
        alertData.setRepeat(false);
        return alertData;
    }

    @Override
    public void setParamsFromAlertData(AlertData alertData) {
        // The subtype is taken from the stored alert's scheduled time, the same test that decided
        // whether an activity was restored.
        super.setParamsFromAlertData(alertData);
        //If isConcrete, then subtype=CONCRETE else subtype=ANY
        model.setEventAlertSubtype(isConcreteAlertData(alertData) ? EventAlertSubtype.CONCRETE
            : EventAlertSubtype.ANY);
    }
}
