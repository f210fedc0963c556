package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time-of-day spinner stepping by minutes. Values are kept on minimum's calendar day, and dates
 * are copied on the way in and out.
 */
public class TimeUpDownSpinnerModel extends AbstractBoundedUpDownSpinnerModel<Date, Integer> {
    ////////////////////////////////////////////////////////////////////
    //	Fields
    ////////////////////////////////////////////////////////////////////

    //	Formatter used for converting between String's and Date's.
    protected final DateFormat formatter;

    //	Data members
    protected int extent;
    protected Date minimum,maximum;
    private Date value;
    private final Date initial;
    private final Date min, max;
    private DayLimitCalculator dayLimitCalculator;

    private static final long serialVersionUID = -3220434053693096486L;


    ////////////////////////////////////////////////////////////////////
    //	Member methods
    ////////////////////////////////////////////////////////////////////


    /*----- constructors -----*/

    /**
     * Important !!! values stored in the model are taken in current timezone(in this case the default one)
     */

    public TimeUpDownSpinnerModel(int extent, Date min, Date max, Date value) {
        this(extent, min, max, value, TimeZone.getDefault());
    }

    public TimeUpDownSpinnerModel(int extent, Date min, Date max, Date value, TimeZone tz) {
        // The zone lives only in the HH:mm:ss formatter, and getTimeZone reads it from there.
        this(extent, min, max, value, getFormatter(tz));
    }

    /**
     * Make a TimeUpDownSpinnerModel with the specified range and DateFormat.
     *
     * @param extent    The step in minutes
     * @param min       The newly constructor's minimum value
     * @param max       The newly constructor's maximum value
     * @param value     The newly constructor's current value
     * @param formatter The DateFormat used for string conversion
     */
    public TimeUpDownSpinnerModel(int extent, Date min, Date max, Date value, DateFormat formatter) {
        //	Initialize data members
        this.extent = extent;
        this.formatter = formatter;
        this.initial = createDate(value);
        this.min = createDate(min);
        this.max = createDate(max);
        // Must follow the formatter assignment, since getTimeZone reads it. Must precede
        // updateMinMax, which uses the calculator for missing bounds.
        this.dayLimitCalculator = new DayLimitCalculator(getTimeZone());
        updateMinMax();
        Calendar timeCalendar = Calendar.getInstance(getTimeZone());
        // A null value starts at minimum. Milliseconds are cleared because the format carries
        // whole seconds.
        timeCalendar.setTime(value == null ? minimum : value);
        timeCalendar.set(Calendar.MILLISECOND, 0);
        this.value = timeCalendar.getTime();
        if(!isDateWithinBounds(this.value))
            throw new IllegalArgumentException("Must be minimum <= value <= maximum");
    }

    protected boolean isDateWithinBounds(Date date){
        // Both ends are inclusive, and equals compares exact milliseconds.
        return date.equals(minimum) || date.equals(maximum) || (date.after(minimum) && date.before(maximum));
    }

    // Missing bounds default to the start and end of the initial day
    private void updateMinMax(){
        // The default maximum uses minimum's day. A given minimum of 09:30 on some day, with no
        // maximum, gives 23:59:59.000 of that same day.
        minimum = min != null ? min : dayLimitCalculator.getDayMinimum(initial);
        maximum = max != null ? max : dayLimitCalculator.getDayMaximum(minimum);
    }

    /**
     * Keeps the input's hour, minute and second on minimum's day, then clamps. With bounds 09:00
     * to 17:00, an input of 18:30 on any day yields 17:00 on minimum's day.
     */
    protected Date toInternalValue(Date obj) {
        if (obj == null)
            return null;

        Calendar timeCalendar = Calendar.getInstance(getTimeZone());
        timeCalendar.setTime(obj);
        Date val = initInternalValueCalendar(timeCalendar, minimum).getTime();
        if(val.before(minimum))
            val = createDate(minimum);
        else if(val.after(maximum))
            val = createDate(maximum);
        return val;
    }

    /**
     * Only hour, minute and second are copied. Day and millisecond stay those of date.
     */
    protected Calendar initInternalValueCalendar(Calendar timeCal, Date date){
        Calendar calendarWithRequiredDate = Calendar.getInstance(getTimeZone());
        calendarWithRequiredDate.setTime(date);
        calendarWithRequiredDate.set(java.util.Calendar.HOUR_OF_DAY, timeCal.get(java.util.Calendar.HOUR_OF_DAY));
        calendarWithRequiredDate.set(java.util.Calendar.MINUTE, timeCal.get(java.util.Calendar.MINUTE));
        calendarWithRequiredDate.set(java.util.Calendar.SECOND, timeCal.get(java.util.Calendar.SECOND));
        return calendarWithRequiredDate;
    }


    /*----- TimeUpDownSpinnerModel methods -----*/

    /**
     * Set the current value for this model.  If the value lies outside of this
     * model's range, set it to either <code>maximum</code> or <code>minimum</code>.
     *
     * @param value The current value for this model
     * @see #getValue
     * @see javax.swing.SpinnerModel#setValue
     */
    @Override
    public void setValue(Object value) {
        // Non-Date values are ignored, and a change fires even when the value is unchanged.
        if (value instanceof Date) {
            this.value = toInternalValue((Date) value);
            fireStateChanged();
        }
    }

    @Override
    public void setMinimum(Date min) {
        // Stores a copy without re-clamping or firing. setTimeZone later rebuilds the bounds from
        // the constructor arguments, dropping this value.
        minimum = createDate(min);
    }

    @Override
    public void setMaximum(Date max) {
        maximum = createDate(max);
    }

    @Override
    public void setExtent(Integer extent) {
        this.extent = extent;

    }

    @Override
    public Date getMinimum() {
        return createDate(minimum);
    }

    @Override
    public Date getMaximum() {
        return createDate(maximum);
    }

    @Override
    public Integer getExtent() {
        return extent;
    }

    private static DateFormat getFormatter(TimeZone tz){
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(tz);
        return format;
    }
    /**
     * Parses the specified text with the formatter and moves the parsed time
     * onto the day of <code>minimum</code>. Empty text gives <code>minimum</code>.
     */
    @Override
    public Date stringToValue(String str) throws ParseException {
        String s = str == null ? null : str.trim();
        if(s == null || s.isEmpty())
            return createDate(minimum);
        try {
            return toInternalValue(parseDate(s));
        }
        catch(ParseException pe){
            // Rethrown with offset 0, which loses the original error position.
            throw new ParseException(pe.getMessage(), 0);
        }
    }

    protected Date parseDate(String sourse) throws ParseException{
        return formatter.parse(sourse);
    }

    protected TimeZone getTimeZone(){
        return formatter.getTimeZone();
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        return formatter.format(value);
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        return formatter.format(value);
    }


    /**
     * Return a copy of the current value of this model.
     *
     * @return the current <code>value</code> property
     */
    @Override
    public Date getValue() {
        return createDate(value);
    }

    /**
     * Return the time <code>extent</code> minutes after the current value.
     *
     * @return currentValue + <code>extent</code>, or <code>null</code> if
     * the next <code>extent</code> would put the value out of range.
     */
    @Override
    public Date getNextValue() {
        // Returns null when the step does not move forward or passes maximum, unlike the date
        // model, which keeps the value. Extent 15 at 23:50 with the default maximum gives null.
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.setTime(value);
        cal.add(Calendar.MINUTE, extent);
        Date result = cal.getTime();
        if (!result.after(value) || result.after(maximum))
            result = null;
        return result;
    }

    /**
     * Return the time <code>extent</code> minutes before the current value.
     *
     * @return currentValue - <code>extent</code>, or <code>null</code> if
     * the previous <code>extent</code> would put the value out of range.
     */
    @Override
    public Date getPreviousValue() {
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.setTime(value);
        cal.add(Calendar.MINUTE, -extent);
        Date result = cal.getTime();
        if (!result.before(value) || result.before(minimum))
            result = null;
        return result;
    }

    /**
     * The calculator is rebuilt before updateMinMax so default bounds use the new zone's day. The
     * current value is neither moved nor clamped.
     */
    public void setTimeZone(TimeZone zone){
        formatter.setTimeZone(zone);
        dayLimitCalculator = new DayLimitCalculator(getTimeZone());
        updateMinMax();
        fireStateChanged();
    }

    /**
     * Null-safe copy, so callers and the model do not share a mutable Date.
     */
    protected static Date createDate(Date date){
        return date == null ? null : new Date(date.getTime());
    }

}
