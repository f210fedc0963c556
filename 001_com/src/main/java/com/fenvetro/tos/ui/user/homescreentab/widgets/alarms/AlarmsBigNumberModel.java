package com.fenvetro.tos.ui.user.homescreentab.widgets.alarms;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertHelper;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeIntervalFormatter;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Provides a list of time alerts data to be displayed in the "Alarms" home screen widget.
 */
class AlarmsBigNumberModel extends BaseBigNumberModel<AlertData, AlarmTitle, String> {

    // time interval formatter to transform remaining millis to human-readable format
    private static final TimeIntervalFormatter FORMATTER = new TimeIntervalFormatter.Builder()
        .setLabels(TimeIntervalFormatter.SHORT)
        .setRoundThreshold(86_400_000L)
        .build();

    private final ContextDescriptor cd;
    private final AlertAgent agent;
    private final AnalyticsReporter reporter;

    public AlarmsBigNumberModel(ContextDescriptor cd) {
        this.cd = cd;
        this.agent = new AlertAgent(cd);
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");

        // Any alert change only raises a keys event; getKeys then filters and sorts again from the
        // agent.
        agent.setListener(alerts -> fireKeysChanged());
        // A server time update changes every remaining interval, so titles and values are
        // refreshed while the key set is kept.
        cd.addListener(ServerTimeManager.KEY, this::processTimeUpdate);
    }

    /**
     * The list is rebuilt on every call. The sort computes the next start time for each
     * comparison, so the earliest alarm comes first.
     */
    @Override
    public List<AlertData> getKeys() {
        // Will fetch all alerts from AlertAgent, keep only active time alerts and sort them by next start time
        return agent.getAlerts().stream()
            .filter(TimeAlertHelper::isActiveTimeAlert)
            .sorted(Comparator.comparingLong(this::getAlertTime))
            .collect(Collectors.toList());
    }

    @Override
    public AlarmTitle getTitle(AlertData alertData) {
        String text = TimeAlertHelper.getShortDescription(cd, alertData);
        // Only alerts with a recurrence rule get the icon flag.
        boolean hasIcon = alertData.getRecurrenceRule() != null;
        return new AlarmTitle(text, hasIcon);
    }

    @Override
    public String getValue(AlertData alertData) {
        // Will show time till the next alert fires
        TimeZone serverTimeZone = ServerTimeManager.KEY.getTimeZone(cd);
        // get the next alert time, its day start and the offset within the day
        long nextStartTime = TimeAlertHelper.getNextStartTime(cd, alertData);
        // Day start and offset are taken in the server time zone, not the local one, to match the
        // server clock.
        long dayStart = TimeAlertHelper.getDayStartWithTimeZone(nextStartTime, serverTimeZone);
        long offset = TimeAlertHelper.getOffset(nextStartTime, serverTimeZone);

        // Now get the time left before the alert will be fired
        long timeTillAlert = TimeAlertHelper.getTimeTillAlert(cd, dayStart, offset, alertData.getRecurrenceRule());
        // The formatter uses short labels and a round threshold of 86_400_000 ms, which is 24
        // hours.
        return FORMATTER.format(timeTillAlert);
    }

    @Override
    public boolean hasAction(AlertData alertData) {
        // Should show edit dialog for the AlertData when user presses on it
        return true;
    }

    @Override
    public void executeAction(AlertData alertData) {
        // Clicks do nothing when event and time alert creation is not allowed, even though
        // hasAction is always true.
        if (AlertCentral.lookup(cd).isEventAndTimeAlertCreationAllowed()) {
            TimeAlertHelper.showTimeAlertEditDialog(cd, alertData, (Component) DetachedFrame.KEY.getValue(cd));
            reporter.report("dock", "widget", "widget activity", "Alarms", "edit alarm");
        }
    }

    // --- PRIVATE METHODS ---

    /**
     * Listener for server time updates.
     * If server time was updated - need to update the values of entries because they are all
     * presented as time intervals.
     */
    private void processTimeUpdate(PropertyKey<?> key) {
        // Only server time changes refresh the values.
        if (key == ServerTimeManager.KEY) {
            fireTitlesAndValuesChanged();
        }
    }

    /**
     * Returns the alert time used for sorting.
     */
    private long getAlertTime(AlertData alertData) {
        // get the next start time
        return TimeAlertHelper.getNextStartTime(cd, alertData);
    }

    /**
     * Notifies model listeners that values and titles of model elements were changed.
     */
    private void fireTitlesAndValuesChanged() {
        // Events go to the keys of a fresh getKeys call, title first and then value.
        getKeys().forEach(key -> {
            fireTitleChanged(key);
            fireValueChanged(key);
        });
    }
}
