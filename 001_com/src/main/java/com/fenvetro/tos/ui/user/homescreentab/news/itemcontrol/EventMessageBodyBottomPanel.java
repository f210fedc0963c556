/*
 * Shows the bottom row of an event news feed entry: a time label kept in step with server time, a
 * create-alert button and, for events not from the home screen, a details button. Clicking a
 * button first looks up the event's source. Home screen events are found through
 * HomeScreenWidgetsCentral, and other events through a calendar activity filter chosen by item
 * type. Recurring activities are moved forward to the first occurrence at or after the item
 * timestamp. If no source is found, only an error is logged.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.newsfeed.items.MarketEventNewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertActionContext;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertActionContext;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CorporateCalendarActivityFilter;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CustomCalendarActivityFilterByEventId;
import com.fenvetro.tos.ui.user.calendar.activityfilter.EconodayCalendarActivityFilter;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RecurringActivityCopier;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.homescreentab.news.NewsFeedPanelUtil;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.util.Filter;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class EventMessageBodyBottomPanel extends JPanel implements ServerTimeListener {
    @NonNls
    private static final Logging log = Logging.getLogging(EventMessageBodyBottomPanel.class);

    private final ContextDescriptor cd;
    private final EventNewsFeedTimeLabel timeLabel;
    private JButton createAlertButton;

    public EventMessageBodyBottomPanel(ContextDescriptor cd, EventNewsFeedItem item) {
        super(NewsFeedPanelUtil.createBottomPanelLayout());
        this.cd = cd;
        setBorder(NewsFeedPanelUtil.createBottomPanelBorder());
        timeLabel = UIName.set(new EventNewsFeedTimeLabel(item.getEventTimestamp()), "EventMessageBodyBottomPanel.2");
        add(timeLabel);
        add(createActionIconsPanel(cd, item));
        // This must run after createActionIconsPanel, which assigns createAlertButton; if called
        // earlier, the field would still be null.
        updateAlertsButtonVisibility();
    }

    @Override
    public void processServerTimeChange(long serverTime, TimeZone zone) {
        timeLabel.processServerTimeChange(serverTime, zone);
    }

    void updateAlertsButtonVisibility() {
        // The button is hidden in on-demand mode, when the context has no AlertCentral, or when
        // that central does not allow event and time alerts; the null check comes before the call,
        // so a missing central gives false rather than an exception.
        createAlertButton.setVisible(!OnDemandModeProperty.KEY.isOnDemand(cd)
            && AlertCentral.lookup(cd) != null
            && AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed());
    }

    private JPanel createActionIconsPanel(ContextDescriptor cd, EventNewsFeedItem item) {
        JPanel actionIconsPanel = NewsFeedPanelUtil.createActionIconsPanel();
        // The button is kept in a field so updateAlertsButtonVisibility can toggle it later.
        createAlertButton = createAlertButton(cd, item);
        actionIconsPanel.add(createAlertButton);
        // Home screen events get no details button, because showEventDetails only searches
        // calendar activities.
        if (!item.isHomescreenEvent()) {
            actionIconsPanel.add(createDetailsButton(cd, item));
        }

        return actionIconsPanel;
    }

    private JButton createAlertButton(ContextDescriptor cd, EventNewsFeedItem item) {
        final JButton button = UIName.set(new IconButton(IconFontCharacter.CREATE_ALERT), "EventMessageBodyBottomPanel.1");
        final AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:homescreen");
        button.addActionListener(e -> {
            // The analytics report follows the attempt and is sent even when the event is not
            // found and nothing opens.
            createAlert(cd, item);
            reporter.report("general", "home screen", "news feed", "create alert");
        });
        return button;
    }

    /**
     * Home screen events open the alert editor directly with a time alert context; other events go
     * through AlertDialogUtil with an event alert context for the calendar activity that was
     * found.
     */
    private void createAlert(ContextDescriptor cd, final EventNewsFeedItem item) {
        if (item.isHomescreenEvent()) {
            HomeScreenWidgetsCentral widgetsCentral = HomeScreenWidgetsCentral.lookup(cd);
            Optional<EventSummary> optional = widgetsCentral.findEvent(item.getHomescreenEventId());
            if (optional.isPresent()) {
                AlertEditorDialog alertEditor = AlertEditorDialog.getOrCreate(cd);
                TimeAlertActionContext actionContext = new TimeAlertActionContext(createAlarmData(optional.get()));
                // The editor's ActionContext takes a mouse event, so a synthetic release is built
                // with this panel as source, at (0,0), with one click and the current time.
                MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 1, false);
                alertEditor.showDialog(new ActionContext(cd, ActionGroup.ALERT, actionContext, me));
            } else {
                logNotFoundError(item);
            }
        } else {
            Optional<CalendarActivity> calendarActivityOptional = findActivity(cd, item);
            if (calendarActivityOptional.isPresent()) {
                CalendarActivity calendarActivity = calendarActivityOptional.get();
                AlertDialogUtil.showEditorDialog(cd, this, new EventAlertActionContext(calendarActivity));
            } else {
                logNotFoundError(item);
            }
        }
    }

    /**
     * Builds a time alert whose text is the event name and whose scheduled time is the event time,
     * in the user's current time zone.
     */
    private AlertData createAlarmData(EventSummary event) {
        AlertData alarmData = new AlertData();
        alarmData.setField(AlertField.TIME);
        alarmData.setNotificationText(event.getName());
        alarmData.setScheduledTime(event.getEventTime());

        TimeZone timeZone = TimeZoneManager.getCurrentTimeZone(cd);
        alarmData.setTimeZone(timeZone);

        // The start day is the day_id of the event time under the Timing for that same zone, so
        // the day and the time zone agree.
        Timing timing = TimeDef.getTiming(timeZone);
        alarmData.setStartDay(timing.getByTime(event.getEventTime()).day_id);
        return alarmData;
    }

    private static JButton createDetailsButton(ContextDescriptor cd, final EventNewsFeedItem item) {
        final JButton button = new IconButton(IconFontCharacter.SMALL_DOTS);
        // The clicked button is used as the popup parent for the details.
        button.addActionListener(e -> showEventDetails(cd, item, (JComponent)e.getSource()));
        return button;
    }

    private static void showEventDetails(ContextDescriptor cd, EventNewsFeedItem item, JComponent parent) {
        Optional<CalendarActivity> calendarActivityOptional = findActivity(cd, item);
        if (calendarActivityOptional.isPresent()) {
            CalendarActivity calendarActivity = calendarActivityOptional.get();
            CalActivityListUtil.popupActivityDetails(cd, calendarActivity, parent);
        } else {
            logNotFoundError(item);
        }
    }

    @NonNls
    private static void logNotFoundError(EventNewsFeedItem item) {
        String message;
        if (item.isHomescreenEvent()) {
            String itemString = String.format("SourceId=%d, Timestamp=%d, eventId=%d, Title=%s, Text=%s",
                item.getSourceId(), item.getTimestamp(), item.getHomescreenEventId(), item.getTitle(), item.getText());
            message = "Homescreen event not found for EventNewsFeedItem: " + itemString;
        } else {
            String itemString = String.format("SourceId=%d, Timestamp=%d, Posthash()=%d, Title=%s, Text=%s",
                item.getSourceId(), item.getTimestamp(), item.getPostHash(), item.getTitle(), item.getText());
            message = "CalendarActivity not found for EventNewsFeedItem: " + itemString;
        }
        log.error(message);
    }

    private static Optional<CalendarActivity> findActivity(ContextDescriptor cd, final EventNewsFeedItem item) {

        // A MarketEventNewsFeedItem that is a market event matches corporate activities by symbol
        // and event timestamp. One that is not matches Econoday activities by its custom calendar
        // event id. Any other item matches custom activities by that id.
        Filter<CalendarActivity> filter;
        if (item instanceof MarketEventNewsFeedItem) {
            if (item.isMarketEvent()) {
                String symbol = ((MarketEventNewsFeedItem) item).getSymbol();
                filter = new CorporateCalendarActivityFilter(symbol, item.getEventTimestamp(), null);
            } else {
                filter = new EconodayCalendarActivityFilter(item.getCustomCalendarEventId());
            }
        } else {
            filter = new CustomCalendarActivityFilterByEventId(item.getCustomCalendarEventId());
        }
        Optional<CalendarActivity> activityOpt = CalendarActivityHub.findActivity(cd, filter);
        if (activityOpt.isPresent()) {
            // A found activity may be replaced by a later occurrence; an empty result is returned
            // unchanged.
            CalendarActivity activity = getUpcomingActivity(cd, activityOpt.get(), item);
            activityOpt = Optional.of(activity);
        }
        return activityOpt;
    }

    /**
     * Only a recurrent activity that starts before the item timestamp is expanded into copies. The
     * first copy, in list order, that starts at or after that timestamp wins; if there is none,
     * the original is kept. Example: copies starting at days 0, 7 and 14 with the item timestamp
     * at day 10 give the day 14 copy, while a non-recurrent activity at day 0 stays at day 0.
     */
    private static CalendarActivity getUpcomingActivity(ContextDescriptor cd, CalendarActivity initialActivity, EventNewsFeedItem newsFeedItem) {
        long upcomingTime = newsFeedItem.getTimestamp();
        if (initialActivity.getStart() < upcomingTime && initialActivity.isRecurrent()) {
            List<CalendarActivity> activities = RecurringActivityCopier.copyRecurringActivities(cd, Collections.singletonList(initialActivity));
            return activities.stream().filter(a -> a.getStart() >= upcomingTime).findFirst().orElse(initialActivity);
        }
        return initialActivity;
    }
}
