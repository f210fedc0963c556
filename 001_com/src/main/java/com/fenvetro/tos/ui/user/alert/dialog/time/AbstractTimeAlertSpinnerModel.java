/*
 * Backs the alert time spinner: values move in steps of `extent` minutes, snapped to that grid,
 * and are shown in the application's current time zone. Every constructor chains to the
 * five-argument one. It builds the "hh:mm a" formatter in that zone and registers a listener that
 * reapplies the zone when it changes. getPreviousValue clamps to `minimum` only when the alert's
 * day is today or earlier, while getNextValue always clamps to `maximum`.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class AbstractTimeAlertSpinnerModel extends TimeUpDownSpinnerModel {
    private static final long serialVersionUID = -1323426374546457888L;

    public static final int STEP_MINUTES = 5;

    protected final TimeAlertModel alertModel;

    protected AbstractTimeAlertSpinnerModel(ContextDescriptor cd, TimeAlertModel alertModel) {
        this(cd, alertModel, new Date());
    }

    protected AbstractTimeAlertSpinnerModel(ContextDescriptor cd, TimeAlertModel alertModel, Date initialDate) {
        this(cd, null, null, alertModel, initialDate);
    }

    protected AbstractTimeAlertSpinnerModel(
        ContextDescriptor cd, Date min, Date max, TimeAlertModel alertModel, Date initialDate)
    {
        // The formatter comes from a static helper because nothing on the instance can be used
        // before the superclass constructor returns.
        super(STEP_MINUTES, min, max, initialDate, getFormatter(cd));
        this.alertModel = alertModel;

        // Updates date format everytime when time zone was changed
        cd.addAndFireListener(TimeZoneManager.CURRENT_TIMEZONE, key -> updateTimeZone(cd));
    }

    private void updateTimeZone(ContextDescriptor cd) {
        // While the root context is not connected for this descriptor, the zone read at
        // construction stays in use.
        if (SystemContext.ROOT.isConnected(cd)) {
            setTimeZone(getApplicationTimeZone(cd));
        }
    }

    private static DateFormat getFormatter(ContextDescriptor cd) {
        DateFormat format = new SimpleDateFormat(DateViewType.TIME_PATTERN);
        format.setTimeZone(getApplicationTimeZone(cd));
        return format;
    }

    @Override
    public Date getPreviousValue() {
        long dayStart = alertModel.getDayStart();
        long todayStart = new Timing(getTimeZone()).today().day_start;

        Calendar calendar = Calendar.getInstance(getTimeZone());

        calendar.setTime(getValue());

        // The remainder is how far the time sits past the last grid mark; with an extent of 5 and
        // a minute of 17 it is 2, so the step lands on :15.
        int roundingExtent = calendar.get(Calendar.MINUTE) % extent;

        // A time already on the grid, such as :15, has remainder 0 and must step back a whole
        // extent to :10, or it would not move.
        if (roundingExtent == 0) {
            roundingExtent = extent;
        }

        calendar.add(Calendar.MINUTE, -roundingExtent);

        Date result = calendar.getTime();

        // Check if we can decrease current date; only days up to today are clamped to "minimum"
        if (dayStart <= todayStart && (!result.before(getValue()) || result.before(minimum))) {
            return createDate(minimum);
        } else {
            return result;
        }
    }

    @Override
    public Date getNextValue() {
        Calendar calendar = Calendar.getInstance(getTimeZone());

        calendar.setTime(getValue());

        // With an extent of 5, minute 17 gives 5 - 2 = 3 and lands on :20, and minute 15 gives a
        // full 5, also landing on :20.
        int roundingExtent = extent - calendar.get(Calendar.MINUTE) % extent;

        calendar.add(Calendar.MINUTE, roundingExtent);

        Date obj = calendar.getTime();

        // Check if we can increase current date
        if (!obj.after(getValue()) || obj.after(maximum)) {
            // A new Date is returned so the caller never holds the `maximum` field itself.
            obj = new Date(maximum.getTime());
        }

        return obj;
    }

    protected static TimeZone getApplicationTimeZone(ContextDescriptor cd) {
        return TimeZoneManager.CURRENT_TIMEZONE.getValue(cd);
    }
}
