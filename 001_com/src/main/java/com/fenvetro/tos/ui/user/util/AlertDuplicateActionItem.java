/*
 * Creates a new alert similar to an existing one and opens it in the alert editor through the
 * inherited editable-action flow. Before editing, a calendar-event alert is checked against the
 * context's calendars, and an error dialog is shown if its event no longer exists. A field that
 * AlertCentral disallows stops the action without a message. createNewAlert supplies the copy,
 * marked new, with its reference order cleared and its price fixed.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CalendarActivityFilterVisitor;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CustomCalendarActivityFilterByEventId;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.util.Optional;

public class AlertDuplicateActionItem extends AlertEditableActionItem {
    public AlertDuplicateActionItem() {
        super(CREATE_SIMILAR_ALERT);
    }

    /**
     * An event id of 0 means any subtype: the alert's calendar id must then match exactly one
     * custom calendar, so a count of 0 or of 2 both fail. Otherwise the event must be found among
     * the calendar activities by its id.
     */
    private static boolean isCustomCalendarEventExist(ContextDescriptor cd, OrderDataNode alert) {
        int eventId = alert.getAlertCustomEventId();
        boolean isAnySubtype = eventId == 0;

        if (isAnySubtype) {
            long calendarCount = RealCalendarActivityHub.HOLDER.getHub(cd).getCustomCalendars().stream().
                filter(calendar -> calendar.getId() == alert.getCalendarId()).count();
            return calendarCount == 1L;
        } else {
            CalendarActivityFilterVisitor filter = new CustomCalendarActivityFilterByEventId(eventId);
            Optional<CalendarActivity> calendarActivity = CalendarActivityHub.findActivity(cd, filter);

            return calendarActivity.isPresent();
        }
    }

    // ACTION_NAME
    public static final String CREATE_SIMILAR_ALERT = LocalizerHook.getString_u(
        "userbase.util.AlertDuplicateActionItem.CreateSimilarAlert", "Create similar alert"
    );
    public static final String THIS_EVENT_DOESN_T_EXIST = LocalizerHook.getString_u(
        "userbase.util.AlertDuplicateActionItem.ThisEventDoesnTExist", "This event doesn't exist."
    );

    @Override
    public void executeAction(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        OrderDataNode alert = getAlert(getComposite(actionContext));

        // The dialog offers only a Close button and is placed under the context's window header;
        // the action then stops without editing.
        if (alert.getAlertField() == AlertField.CALENDAR_EVENT && !isCustomCalendarEventExist(cd, alert)) {
            DialogBuilder.createDialog(DialogBuilder.DialogType.ERROR, THIS_EVENT_DOESN_T_EXIST)
                .options(-1, new Object[]{ Buttons.CLOSE }, Buttons.CLOSE)
                .placeUnder(DialogBuilder.windowHeader(cd))
                .show(null);

            return;
        }

        if (!AlertCentral.lookup(cd).isAllowed(alert.getAlertField())) {
            return;
        }

        super.executeAction(actionContext);
    }

    @Override
    public boolean isEnabledFor(ActionContext actionContext, Composite<?> composite) {
        return super.isEnabledFor(actionContext, composite)
            && isAlertEditingAllowed(actionContext, composite);
    }

    @Override
    protected OrderDataNode createNewAlert(OrderDataNode alert) {
        // A null result from the factory is passed through unchanged. A non-null copy is marked
        // new, with its reference order id set to 0 and its price fixed.
        OrderDataNode result = OrderDataNodeFactory.createNewSimilarOrderAsAlert(alert);
        if (result != null) {
            result.setPriceFixed(true);
            result.setRefOrderId(0L);
            result.setAlertStatus(AlertStatus.NEW);
        }
        return result;
    }

    @Override
    protected boolean checkAvailability(ActionContext actionContext,
        Composite<?> composite)
    {
        // Simplified contexts skip the on-demand and subclass checks; they are available unless
        // their field is a drawing.
        if (composite instanceof SimplifiedAlertActionContext) {
            return !((SimplifiedAlertActionContext) composite).getAlertField().isDrawing();
        } else {
            return super.checkAvailability(actionContext, composite);
        }
    }

}
