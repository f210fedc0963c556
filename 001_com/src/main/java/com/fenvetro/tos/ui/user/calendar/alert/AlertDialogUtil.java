/*
 * Static helpers that build Swing actions and menu items which open the alert editor for calendar
 * events, and that map calendar categories to corporate event types and back. Each action leads to
 * showEditorDialog with an EventAlertActionContext built from a symbol, an activity or a replacing
 * alert; the dialog is looked up per context descriptor and receives a synthetic mouse release
 * from the clicked component. findAllActiveAlerts reuses CalendarActivityMatchAlertDataFilter to
 * select the non-final alerts tied to one activity.
 */
package com.fenvetro.tos.ui.user.calendar.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.CorporateEventType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertActionContext;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static java.util.Comparator.comparingLong;
import static java.util.stream.Collectors.toList;

public class AlertDialogUtil {
    private AlertDialogUtil() {
    }

    /**
     * The symbol is read from the context only when the item is clicked, so the dialog opens for
     * whatever symbol the context holds at that moment.
     */
    public static JMenuItem createOpenDialogAction(final ContextDescriptor cd) {
        return UIName.set(new JMenuItem(createAction(cd, CREATE_ALERT_ON_EVENT)), "AlertDialogUtil.1");
    }

    /**
     * Builds the new alert through the AlertData constructor, then sets its id to 0 and points
     * refAlertId at the old id; replacing alert 42 gives alertId 0 and refAlertId 42.
     */
    public static AlertData createReplacingAlert(AlertData toReplace) {
        AlertData forReplace = new AlertData(toReplace);
        forReplace.setAlertId(0);
        forReplace.setRefAlertId(toReplace.getAlertId());
        return forReplace;
    }

    /**
     * Localized labels, each looked up once when the class loads and paired with an English
     * default.
     */
    private static final String CREATE_ALERT_ON_EVENT = getString_u("userbase.calendar.alert.AlertDialogUtil.CreateAlertOnEvent", "Create alert on event...");
    private static final String CHANGE = getString_u("userbase.calendar.alert.AlertDialogUtil.Change", "Change");
    private static final String CREATE_ALERT = getString_u("userbase.calendar.alert.AlertDialogUtil.CreateAlert", "Create alert");

    /**
     * With an existing alert, the dialog starts from a replacing alert that refers back to the old
     * one; with null, it starts from the activity alone.
     */
    public static Action createChangeAction(final ContextDescriptor cd, CalendarActivity activity, AlertData existingAlert) {
        EventAlertActionContext actionContext;
        if (existingAlert != null) {
            actionContext = new EventAlertActionContext(createReplacingAlert(existingAlert));
        } else {
            actionContext = new EventAlertActionContext(activity);
        }
        return createAction(cd, CHANGE, actionContext);
    }

    public static Action createAction(final ContextDescriptor cd, final CalendarActivity activity) {
        return createAction(cd, CREATE_ALERT, new EventAlertActionContext(activity));
    }

    /**
     * The action context is built once, when the action is created, so every firing of this action
     * reuses the same context object.
     */
    private static Action createAction(final ContextDescriptor cd, String name, EventAlertActionContext actionContext) {
        return new AbstractAction(name, SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The event source is cast to Component, so the action has to be fired by a
                // component such as a menu item or button.
                showEditorDialog(cd, (Component) e.getSource(), actionContext);
            }
        };
    }

    private static Action createAction(ContextDescriptor cd, String name) {
        return new AbstractAction(name, SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                String symbol = SymbolProperty.KEY.getValue(cd);
                showEditorDialog(cd, (Component) e.getSource(), new EventAlertActionContext(symbol));
            }
        };
    }

    public static void showEditorDialog(ContextDescriptor cd, Component source, EventAlertActionContext actionContext) {
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        // With no editor dialog for this context, the click is simply ignored.
        if (editor == null)
            return;

        // A single-click release at point (0, 0) of the source, stamped with the current time and
        // not a popup trigger, stands in for a real mouse event because ActionContext takes one.
        MouseEvent me = new MouseEvent(source, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 1, false);
        editor.showDialog(new ActionContext(cd, ActionGroup.ALERT, actionContext, me));
    }


    /**
     * Walks every alert in the context's AlertCentral, drops those in a final status, keeps those
     * the filter ties to the activity, and sorts them by ascending offset; it returns an empty
     * list when none match.
     */
    @NotNull
    public static Collection<AlertData> findAllActiveAlerts(ContextDescriptor cd, CalendarActivity activity) {
        CalendarActivityMatchAlertDataFilter filter = new CalendarActivityMatchAlertDataFilter();
        return AlertCentral.lookup(cd).getAlerts().stream()
                .filter(alert -> !alert.getStatus().isFinal())
                .filter(alert -> filter.match(alert, activity))
                .sorted(comparingLong(AlertData::getOffset))
                .collect(toList());
    }

    /**
     * Both confirmed and unconfirmed earnings map to EARNING; any category other than the five
     * built-in ones checked here yields null.
     */
    public static CorporateEventType getCorporateEventTypeFromCalCategory(CalendarCategory category) {
        if (category.equals(BuiltInCalendarCategories.DIVIDENDS)) {
            return CorporateEventType.DIVIDEND;
        } else if (category.equals(BuiltInCalendarCategories.CONF_CALLS)) {
            return CorporateEventType.CONF_CALL;
        } else if (category.equals(BuiltInCalendarCategories.EARNINGS) || category.equals(BuiltInCalendarCategories.EARNINGS_UNCONFIRMED)) {
            return CorporateEventType.EARNING;
        } else if (category.equals(BuiltInCalendarCategories.SPLITS)) {
            return CorporateEventType.SPLIT;
        } else {
            return null;
        }
    }

    /**
     * True only for the five built-in categories that the method above maps to an event type.
     */
    public static boolean isCorpCalendarCategory(CalendarCategory calendarCategory) {
        return getCorporateEventTypeFromCalCategory(calendarCategory) != null;
    }


    /**
     * Reverses the mapping above for the four handled types, but EARNING always goes back to
     * EARNINGS and never to EARNINGS_UNCONFIRMED; any other value throws, and a null type fails in
     * the switch with a NullPointerException.
     */
    public static CalendarCategory getCorporateCategoryFromEventType(CorporateEventType eventType) {
        switch (eventType) {
            case DIVIDEND: return BuiltInCalendarCategories.DIVIDENDS;
            case EARNING: return BuiltInCalendarCategories.EARNINGS;
            case CONF_CALL: return BuiltInCalendarCategories.CONF_CALLS;
            case SPLIT: return BuiltInCalendarCategories.SPLITS;
            default:
                throw new IllegalArgumentException("Unexpected eventType: " + eventType);
        }
    }

}
