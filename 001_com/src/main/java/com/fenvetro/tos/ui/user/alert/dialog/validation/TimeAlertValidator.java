package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertDataModel;
import com.fenvetro.util.Timing;

import java.util.Date;

/**
 * Validates Time Alert Data. Valid if and only if provided with
 * {@link #setDataModel(TimeAlertDataModel) {@code TimeAlertDataModel}} with
 * <ul>
 *     <li>not empty text</li>
 *     <li>text of at most 1024 characters</li>
 *     <li>date which is not earlier than today</li>
 *     <li>valid time offset</li>
 * </ul>
 *
 * The time offset is valid if and only if one of the following conditions is met:
 * <ul>
 *     <li>alert is a repeatable one</li>
 *     <li>date is invalid</li>
 *     <li>offset, added to date is not earlier than now</li>
 * </ul>
 */
public class TimeAlertValidator extends TypedAlertValidator implements TimeAlertDataModel.DataListener {

    protected final ContextDescriptor cd;
    private TimeAlertDataModel data;
    /**
     * 0 means use live server time. Any other value fixes "now", as getServerTime shows.
     */
    private long fixedServerTime;

    public TimeAlertValidator(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Registers as a data listener, so later model edits notify the facade. Registering itself
     * does not notify.
     */
    public void setDataModel(TimeAlertDataModel data) {
        this.data = data;
        data.addDataListener(this);
    }

    /**
     * Checks the absolute time dayStart + offset. For example, a day start plus 9 h (32,400,000
     * ms) must not be earlier than server now.
     */
    public boolean isDayOffsetValid() {
        if (data.isRepeat() || !isDateValid()) {
            return true;
        }
        return isTimeBiggerThanNow(data.getOffset() + data.getDayStart());
    }

    private boolean isTimeBiggerThanNow(long time) {
        Date now = new Date(getServerTime().getTime());
        Date toCheck = new Date(time);
        // An instant exactly equal to now still counts as valid.
        return toCheck.compareTo(now) >= 0;
    }

    @Override
    public void dataChanged(TimeAlertDataModel data) {
        fireParameterChanged();
    }

    /**
     * Today's start is computed in the server time zone, so any time on today's server date
     * passes.
     */
    public boolean isDateValid() {
        Date now = getServerTime();
        Date todayStart = new Date(new Timing(ServerTimeManager.KEY.getTimeZone(cd)).getByTime(now.getTime()).day_start);
        return data.getDayStart() >= todayStart.getTime();
    }

    protected Date getServerTime() {
        return fixedServerTime != 0 ? new Date(fixedServerTime) : new Date(ServerTime.getServerTime(cd));
    }

    public boolean isTextValid() {
        return !(isTextEmpty() || isTextTooLong());
    }

    public boolean isTextEmpty() {
        return data.getNotificationText() == null || data.getNotificationText().isEmpty();
    }

    /**
     * A text of 1024 characters is accepted; 1025 is too long.
     */
    public boolean isTextTooLong() {
        return data.getNotificationText() != null && data.getNotificationText().length() > 1024;
    }

    @Override
    protected void fillConditionsFromOriginal() {
        // nothing to fill
    }

    /**
     * Does not call the base check, so a time alert is never rejected for matching its original.
     */
    @Override
    public boolean isValid() {
        return data != null && isTextValid() && isDateValid() && isDayOffsetValid();
    }

    public void setFixedServerTime(long fixedServerTime) {
        this.fixedServerTime = fixedServerTime;
    }
}
