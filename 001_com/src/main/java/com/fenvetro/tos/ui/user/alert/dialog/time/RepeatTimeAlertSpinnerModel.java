/*
 * Spinner model for repeating alerts, where only the time of day counts. The range runs from 1
 * January 1970 to 1 January 3000 in the application zone. Each value is rebuilt against 1 January
 * 2500 through initInternalValueCalendar, far from both bounds.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Calendar;
import java.util.Date;

public class RepeatTimeAlertSpinnerModel extends AbstractTimeAlertSpinnerModel {
    private static final int MIN_DATE_YEAR = 1970;
    private static final int MAX_DATE_YEAR = 3000;
    private static final int MIDDLE_DATE_YEAR = 2500;

    private static final long serialVersionUID = 8230589122461251329L;

    protected final Date middleDate;

    public RepeatTimeAlertSpinnerModel(ContextDescriptor cd, TimeAlertModel alertModel) {
        super(cd, getDate(cd, MIN_DATE_YEAR), getDate(cd, MAX_DATE_YEAR), alertModel, getDate(cd, MIDDLE_DATE_YEAR));
        // Computed again here because a field cannot be set before the superclass call; it equals
        // the initial date passed up.
        middleDate = getDate(cd, MIDDLE_DATE_YEAR);
    }

    @Override
    protected Date toInternalValue(Date obj) {
        Calendar timeCalendar = Calendar.getInstance(getTimeZone());
        timeCalendar.setTime(obj);
        Calendar midDateCalendar = initInternalValueCalendar(timeCalendar, middleDate);
        return midDateCalendar.getTime();
    }

    private static Date getDate(ContextDescriptor cd, int year) {
        Calendar cal = Calendar.getInstance(getApplicationTimeZone(cd));
        // Month 0 is January, and the time is set to midnight.
        cal.set(year, 0, 1, 0, 0, 0);
        // set(year, ...) leaves the current milliseconds in place, so they are cleared to make
        // each bound exact.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
