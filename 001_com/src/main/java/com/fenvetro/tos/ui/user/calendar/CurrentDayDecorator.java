/*
 * Draws an outline around today's cell in a date area, with today computed in the context's
 * current time zone. update() replaces the single decorator this object owns and runs again
 * whenever the user-properties key changes. The color and outline-mode setters take effect only on
 * the next update.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.decorators.DateRangeDecorator;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CurrentDayDecorator {

    private final DefaultDateArea area;
    private final ContextDescriptor cd;
    private DateRangeDecorator theDecorator;
    private Color color;
    private int outlineShapeMode = 102;

    public CurrentDayDecorator(DefaultDateArea area, ContextDescriptor cd) {
        this.area = area;
        this.cd = cd;

        cd.addListener((PropertyKey) UserProperties.KEY, (timeZone) -> {
            update();
        });
    }

    public void update() {
        // Removing the old decorator first keeps exactly one outline attached, so repeated updates
        // don't stack.
        if (theDecorator != null) {
            area.removeDecorator(theDecorator);
        }

        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        // With no time zone, the old outline is removed and nothing new is drawn.
        if (timeZone != null) {
            theDecorator = new DateRangeDecorator(area, 20);
            area.addDecorator(theDecorator);
            Calendar today = Calendar.getInstance(timeZone);
            // Truncating to midnight and adding 86,400,000 ms (24 × 60 × 60 × 1000) gives a range
            // covering that calendar day.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            theDecorator.setDateRange(new ImmutableDateRange(today.getTimeInMillis(), today.getTimeInMillis() + 86400000L, false,
                    timeZone, Locale.US));
            theDecorator.setOutlineShapeMode(outlineShapeMode);
            if (color != null) {
                theDecorator.setStrokePaint(color);
            }
        }
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setOutlineShapeMode(int outlineShapeMode) {
        this.outlineShapeMode = outlineShapeMode;
    }
}
