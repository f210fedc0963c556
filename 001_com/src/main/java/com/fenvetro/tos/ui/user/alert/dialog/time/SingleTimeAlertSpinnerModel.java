/*
 * Spinner model for one-off alerts. Its minimum is kept one minute past server time and is
 * recomputed whenever server time changes. Values are converted by the superclass only when the
 * alert's day is today or earlier.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.util.Timing;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SingleTimeAlertSpinnerModel extends AbstractTimeAlertSpinnerModel {
    private static final long serialVersionUID = -675927869695419987L;

    public SingleTimeAlertSpinnerModel(ContextDescriptor cd, TimeAlertModel alertModel) {
        super(cd, alertModel);

        // Both constructors register this listener, so the minimum follows server time whichever
        // one is used.
        cd.addAndFireListener(ServerTime.KEY, key -> updateMinimumTime(cd));
    }

    protected SingleTimeAlertSpinnerModel(ContextDescriptor cd, TimeAlertModel alertModel, Date initialDate) {
        super(cd, alertModel, initialDate);

        cd.addAndFireListener(ServerTime.KEY, key -> updateMinimumTime(cd));
    }

    private void updateMinimumTime(ContextDescriptor cd) {
        setMinimum(calculateMinimumTime(cd, getTimeZone()));
    }

    protected Date calculateMinimumTime(ContextDescriptor cd, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(ServerTime.getServerTime(cd));
        // Server time 10:00:30 gives a minimum of 10:01:30, so an alert cannot be set for the
        // current minute.
        calendar.add(Calendar.MINUTE, 1);

        return calendar.getTime();
    }

    @Override
    protected Date toInternalValue(Date obj) {
        long dayStart = alertModel.getDayStart();
        long todayStart = new Timing(getTimeZone()).today().day_start;

        // A day after today has no clash with the current time, so the value is kept as given.
        if (dayStart > todayStart) {
            return obj;
        } else {
            return super.toInternalValue(obj);
        }
    }
}
