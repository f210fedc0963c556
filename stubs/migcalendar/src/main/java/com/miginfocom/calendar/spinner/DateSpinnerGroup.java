// Stand-in for com.miginfocom.calendar.spinner.DateSpinnerGroup of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.spinner;

import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.util.dates.DateRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * Keeps date spinners on one date and drives a date area with it: the area is shown the range of
 * the boundary type (44 day by default, 43 week, 42 month, ...) that holds the date.
 */
public class DateSpinnerGroup {
    private final List<JComponent> spinners = new ArrayList<>();
    private final TimeZone timeZone;
    private final Locale locale;
    private int boundaryType = 44;
    private DateAreaBean connectedDateArea;

    public DateSpinnerGroup(JComponent[] spinners, TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone;
        this.locale = locale;
        for (JComponent spinner : spinners) {
            if (spinner instanceof SlimDateSpinner)
                ((SlimDateSpinner) spinner).setDateGroupConnector(this);
            else
                this.spinners.add(spinner);
        }
    }

    public JComponent[] getSpinners() {
        return spinners.toArray(new JComponent[0]);
    }

    public void removeSpinner(JComponent spinner) {
        spinners.remove(spinner);
        if (spinner instanceof SlimDateSpinner)
            ((SlimDateSpinner) spinner).leave(this);
    }

    void join(SlimDateSpinner spinner) {
        if (!spinners.contains(spinner))
            spinners.add(spinner);
    }

    public int getBoundaryType() {
        return boundaryType;
    }

    public void setBoundaryType(int boundaryType) {
        this.boundaryType = boundaryType;
    }

    public void setConnectedDateArea(DateAreaBean dateArea) {
        this.connectedDateArea = dateArea;
    }

    /**
     * Puts every spinner on the date and shows its range on the connected date area.
     */
    public void setDate(Date date) {
        Calendar cal = Calendar.getInstance(timeZone, locale);
        cal.setTime(date);
        for (JComponent spinner : spinners) {
            if (spinner instanceof SlimDateSpinner)
                ((SlimDateSpinner) spinner).setDate(cal);
        }
        showOnDateArea(date.getTime());
    }

    /**
     * A spinner's arrow moved it: the others follow and the date area shows the new date.
     */
    void spun(SlimDateSpinner source) {
        Calendar cal = source.getDate();
        for (JComponent spinner : spinners) {
            if (spinner != source && spinner instanceof SlimDateSpinner)
                ((SlimDateSpinner) spinner).setDate(cal);
        }
        showOnDateArea(cal.getTimeInMillis());
    }

    private void showOnDateArea(long millis) {
        if (connectedDateArea != null)
            connectedDateArea.getDateArea().setVisibleDateRange(
                    new DateRange(millis, timeZone, locale).roundExpand(boundaryType));
    }
}
