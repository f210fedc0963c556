package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import com.fenvetro.tos.ui.user.datepicker.TimingHolder;
import com.fenvetro.tos.util.PatternNotFoundException;
import com.fenvetro.tos.util.ShortestDateFormat;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Steps by whole days in the model's time zone. Missing bounds default to the epoch and to a date
 * near the calendar's largest year.
 */
public class DateUpDownSpinnerModel extends AbstractBoundedUpDownSpinnerModel<Date, Integer> {
    ////////////////////////////////////////////////////////////////////
    //	Fields
    ////////////////////////////////////////////////////////////////////

    //	Formatter used for converting between String's and Date's.
    protected final DateFormat formatter;
    protected final DateFormat shortestFormatter;

    //	The timezone for this model
    private TimeZone tz;

    //	Data members
    protected int extent;
    protected Date minimum, maximum;
    private Date value;
    private final TimingHolder timingHolder;

    public interface Listener {

        void onTimingChanged();

    }

    ////////////////////////////////////////////////////////////////////
    //	Member methods
    ////////////////////////////////////////////////////////////////////


    /*----- constructors -----*/

    public DateUpDownSpinnerModel(Date value) {
        // Step of one day and default bounds. The minimum passed on is null, so value must not be
        // null.
        this(1, null, null, value);
    }

    public DateUpDownSpinnerModel(Date value, DateFormat formatter) {
        this(1, null, null, value, formatter);
    }

    /**
     * Make a DateUpDownSpinnerModel with the specified range and the "MM/dd/yyyy" format.
     *
     * @param extent    The step in days
     * @param min       The newly constructor's minimum value
     * @param max       The newly constructor's maximum value
     * @param value     The newly constructor's current value
     */
    public DateUpDownSpinnerModel(int extent, Date min, Date max, Date value) {
        this(extent, min, max, value, new SimpleDateFormat("MM/dd/yyyy"));
    }

    /**
     * Make a DateUpDownSpinnerModel with the specified range and DateFormat.
     *
     * @param extent    The step in days
     * @param min       The newly constructor's minimum value
     * @param max       The newly constructor's maximum value
     * @param value     The newly constructor's current value
     * @param formatter The DateFormat used for string conversion
     */
    public DateUpDownSpinnerModel(int extent, Date min, Date max, Date value, DateFormat formatter) {
        // The model's zone starts as the formatter's own zone, so the formatter must not be null.
        this(extent, min, max, value, formatter, formatter.getTimeZone());
    }

    public DateUpDownSpinnerModel(int extent, Date min, Date max, Date value, DateFormat formatter, TimeZone tmZn) {
        //	Initialize data members
        this.extent = extent;
        this.minimum = min;

        // A missing minimum becomes the epoch, new Date(0).
        if (minimum == null)
            minimum = new Date(0);
        this.maximum = max;
        if (maximum == null) {
            // Default maximum: December 31 of the year before the calendar's maximum year
            Calendar calendar = Calendar.getInstance();
            // The time of day stays at the current time, since the calendar is never cleared.
            calendar.set(0, 11, 31);
            calendar.set(1, calendar.getMaximum(Calendar.YEAR) - 1);
            maximum = calendar.getTime();
        }
        this.value = value;
        if (this.value == null)
            this.value = min;
        // Both bounds are inclusive, so a value equal to minimum or maximum is accepted.
        if (this.value.before(minimum) || this.value.after(maximum))
            throw new IllegalArgumentException("Must be minimum <= value <= maximum");
        this.formatter = formatter;
        // Created before setTimeZone below, which applies the zone to both formatters.
        shortestFormatter = createShortestDateFormat();

        // Set the timezone
        setTimeZone(tmZn);
        this.timingHolder = new TimingHolder();
    }

    ////////////////////////////////////////////////////////////////////
    //	Member methods
    ////////////////////////////////////////////////////////////////////

    /**
     * Sets the timezone for the model
     *
     * @param tmZn The new timezone
     */
    public void setTimeZone(TimeZone tmZn) {
        tz = tmZn;
        // The formatter is the caller's own object, so its zone changes for every other user of it
        // too.
        formatter.setTimeZone(tmZn);
        if (shortestFormatter != null)
            shortestFormatter.setTimeZone(tmZn);
    }

    /**
     * Gets the timezone for the model
     *
     * @return The timezone for the model
     */
    public TimeZone getTimeZone() {
        return tz;
    }

    /**
     * Returns the stored instance, not a copy.
     */
    public Date getInternalValue() {
        return value;
    }

    public Timing getTiming() {
        return timingHolder.getTiming();
    }

    public void setTiming(Timing timing) {
        TimeZone timingTZ = timing.getTimeZone();
        setTimeZone(timingTZ);
        timingHolder.setTiming(timing);
    }

    /**
     * Moves to the start of the given day in the current timing. setValue clamps it to the bounds
     * and fires a change.
     */
    public void setDayId(int dayId) {
        Timing timing = timingHolder.getTiming();
        long time = timing.getById(dayId).day_start;
        setValue(new Date(time));
    }

    public void setListener(Listener listener) {
        timingHolder.setListener(listener);
    }


    /**
     * Blank text gives minimum. The main format is tried first, then the shortest locale pattern.
     * If that fallback is absent, a failed parse returns null rather than throwing.
     */
    @Override
    public Date stringToValue(String text) throws ParseException {
        Date dt = null;
        String s = text.trim();
        if (s.isEmpty())
            return minimum;

        try {
            dt = formatter.parse(s);
        } catch (ParseException pe) {
            // Fall back to the shortest locale pattern (without a year)
            if (shortestFormatter != null) {
                dt = shortestFormatter.parse(s);
                dt = setCurrentYear(dt);
            }
        }
        return dt;
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        String result = formatter.format(value);

        return result;
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        String result = formatter.format(value);

        return result;
    }

    /**
     * Set the current value for this model.
     *
     * @param result The current value for this model
     * @see #getValue
     * @see javax.swing.SpinnerModel#setValue
     */
    @Override
    public void setValue(Object result) {
        // Acts only if the new value is a different instance with a different millisecond time.
        // Null is stored as is, and other non-Date objects are ignored while a value is set.
        if ((value != result) && ((value == null) || (result == null) || ((result instanceof Date) && (value.getTime() != ((Date) result).getTime())))) {
            if (result != null) {
                // Out-of-range dates are clamped, and the bound instance itself becomes the value.
                if (((Date) result).before(minimum))
                    result = minimum;
                else if (((Date) result).after(maximum))
                    result = maximum;
            }
            value = (Date) result;
            fireStateChanged();
        }
    }

    /**
     * Neither re-clamps the current value nor fires a change. The same holds for setMaximum.
     */
    @Override
    public void setMinimum(Date min) {
        minimum = min;
    }

    @Override
    public void setMaximum(Date max) {
        maximum = max;
    }


    @Override
    public void setExtent(Integer extent) {
        this.extent = extent;
    }

    @Override
    public Date getMinimum() {
        return minimum;
    }

    @Override
    public Date getMaximum() {
        return maximum;
    }

    @Override
    public Integer getExtent() {
        return extent;
    }

    /**
     * Uses the default locale and returns null when that locale has no shortest pattern. The zone
     * is set later by setTimeZone.
     */
    private static DateFormat createShortestDateFormat() {
        DateFormat df = null;
        try {
            df = new SimpleDateFormat(ShortestDateFormat.getPattern(Locale.getDefault()));
        } catch (PatternNotFoundException e) {
            // no shortest pattern for this locale
        }
        return df;
    }

    /**
     * Day and month are read in the model's zone. They are then set on a new calendar in the model's
     * zone holding the current instant, so year and time of day come from now.
     */
    private Date setCurrentYear(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(tz);
        c.setTime(dt);
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH);
        c = Calendar.getInstance();
        c.setTimeZone(tz);
        c.set(Calendar.DATE, day);
        c.set(Calendar.MONTH, month);
        return c.getTime();
    }



    /*----- AbstractUpDownSpinnerModel methods -----*/

    /**
     * Return the current value of this model.
     *
     * @return the current <code>value</code>
     * @see #getNextValue
     * @see #getPreviousValue
     */
    @Override
    public Date getValue() {
        return getInternalValue();
    }

    /**
     * Return the date one <I>extent</I> (in days) after the current <code>value</code>,
     * or the current <code>value</code> if that date doesn't fall within the range
     * defined by <code>minimum</code> and <code>maximum</code>.
     *
     * @return the next legal date or the current <code>value</code>
     * @see #getValue
     * @see #getPreviousValue
     */
    @Override
    public Object getNextValue() {
        // Adds extent calendar days in the model's zone, so a step across a daylight-saving change
        // keeps the local time of day. Returns the current value, not null, when the step does not
        // move forward or passes maximum.
        Date result = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);
        calendar.setTime(value);
        calendar.add(Calendar.DATE, extent);
        result = calendar.getTime();
        if (!result.after(value) || result.after(maximum))
            result = value;
        return result;
    }

    /**
     * Return the date one <I>extent</I> (in days) before the current <code>value</code>,
     * or the current <code>value</code> if that date doesn't fall within the range
     * defined by <code>minimum</code> and <code>maximum</code>.
     *
     * @return the previous legal date or the current <code>value</code>
     * @see #getValue
     * @see #getNextValue
     */
    @Override
    public Object getPreviousValue() {
        // Mirror of getNextValue. With extent 7 and the value 3 days after minimum, the value
        // stays unchanged.
        Date result = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);
        calendar.setTime(value);
        calendar.add(Calendar.DATE, -extent);
        result = calendar.getTime();
        if (!result.before(value) || result.before(minimum))
            result = value;
        return result;
    }

}
