/*
 * Adapts a `Date`-based up/down spinner model so that it works in integer day ids on the local
 * calendar (`Timing.LOCAL`). Each value, bound and text conversion is translated between a day id
 * and a `Date`, then delegated to the wrapped `DateUpDownSpinnerModel`. Day id 0 means "no date":
 * it shows and edits as an empty string, and empty text parses back to 0. When the value is 0,
 * stepping up or down jumps to `initial` instead of moving from a date.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DateUpDownSpinnerModel;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.util.Timing;

import java.text.ParseException;
import java.util.Date;

public class DayIdUpDownModel extends AbstractUpDownSpinnerModel<Integer> {
    /**
     * Sentinel for "no date". `dayIdToTime` maps it to time 0, and `valueToDisplay` and
     * `valueToEdit` map it to empty text.
     */
    private static final int NULL_DAY_ID = 0;
    private static final long NULL_TIME = 0;

    private final int initial;
    private final DateUpDownSpinnerModel dateModel;

    public DayIdUpDownModel(int initial) {
        // The date model is seeded from the raw argument before the sentinel is replaced. With 0
        // it therefore starts at `new Date(0)`, while `initial` becomes today's local day id.
        dateModel = new DateUpDownSpinnerModel(dayIdToDate(initial));
        // `initial` is never 0, so `getNextValue` and `getPreviousValue` always have a real day to
        // jump to from an empty value.
        this.initial = initial != NULL_DAY_ID ? initial : Timing.LOCAL.today().day_id;
    }

    public Integer getValue() {
        return dateToDayId(dateModel.getInternalValue());
    }

    @Override
    public Integer stringToValue(String text) throws ParseException {
        // Empty text is the null value, not a parse error, so clearing the field is allowed.
        if (text.isEmpty()) {
            return NULL_DAY_ID;
        }
        return dateToDayId(dateModel.stringToValue(text));
    }

    public String valueToDisplay(Object value) throws ParseException {
        if (value == null || ((Integer)value).intValue() == NULL_DAY_ID)
            return "";

        return dateModel.valueToDisplay(dayIdToDate((Integer) value));
    }

    public String valueToEdit(Object value) throws ParseException {
        if (value == null || ((Integer)value).intValue() == NULL_DAY_ID)
            return "";

        return dateModel.valueToEdit(dayIdToDate((Integer) value));
    }

    /**
     * A `String` is parsed first, and a `ParseException` is rethrown unchecked. A `FormattedValue`
     * is read as a millisecond time through `Number`, so it must also be a `Number`. An `Integer`
     * is taken as a day id. Anything else, including null, becomes 0.
     */
    public void setValue(Object value) {
        if (value instanceof String) {
            try {
                value = stringToValue((String) value);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        int val = NULL_DAY_ID;
        if (value instanceof FormattedValue) {
            long time = ((Number) value).longValue();
            val = timeToDayId(time);
        } else if (value instanceof Integer) {
            val = (Integer) value;
        }
        dateModel.setValue(dayIdToDate(val));
    }

    public void setMinimum(Integer minimum) {
        dateModel.setMinimum(dayIdToDate(minimum));
    }

    public void setMaximum(Integer maximum) {
        dateModel.setMaximum(dayIdToDate(maximum));
    }

    public Integer getMinimum() {
        return dateToDayId(dateModel.getMinimum());
    }

    public Integer getMaximum() {
        return dateToDayId(dateModel.getMaximum());
    }

    /**
     * Extent is passed through unchanged, so its unit is whatever the date model uses, not days.
     */
    public Integer getExtent() {
        return dateModel.getExtent();
    }

    public void setExtent(Integer extent) {
        dateModel.setExtent(extent);
    }

    public static int timeToDayId(long time) {
        return Timing.LOCAL.getByTime(time).day_id;
    }

    public static int dateToDayId(Date date) {
        return date != null ? timeToDayId(date.getTime()) : NULL_DAY_ID;
    }


    /**
     * Day id 0 maps to time 0; any other id maps to the start of that day on the local calendar.
     */
    public static long dayIdToTime(int dayId) {
        return dayId != NULL_DAY_ID ? Timing.LOCAL.getById(dayId).day_start : NULL_TIME;
    }

    public static Date dayIdToDate(int dayId) {
        return new Date(dayIdToTime(dayId));
    }

    /**
     * Day id 0 is not special-cased here: it formats time 0 rather than returning an empty string.
     */
    public static String dayIdToString(int dayId) {
        return CommonFormatters.formatDate(dayIdToTime(dayId));
    }

    @Override
    public Object getNextValue() {
        // From an empty value both directions land on `initial`, for example today, rather than
        // stepping from the sentinel.
        if (getValue() == NULL_DAY_ID) {
            return initial;
        }
        Date next = (Date) dateModel.getNextValue();
        // A null from the date model, meaning no further value, is passed on as null, and the
        // spinner treats that as no step.
        return next != null ? dateToDayId(next) : null;
    }

    @Override public Object getPreviousValue() {
        if (getValue() == NULL_DAY_ID) {
            return initial;
        }
        Date previous = (Date) dateModel.getPreviousValue();
        return previous != null ? dateToDayId(previous) : null;
    }
}
