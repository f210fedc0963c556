package com.fenvetro.tos.data.mrp;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * A parameter value is a distance function, a time or a boolean. Equality and hashing use only
 * getText, so instances of different subclasses with equal text are equal.
 */
public abstract class MPPValues implements Serializable {

    private static final long serialVersionUID = 6677044752739364883L;

    // ========== public methods ==========

    /**
     * @return value of the first segment of the distance function
     */
    public double getValue() {
        // Index 0 is the segment below the first separator.
        return getDfunc().valueAt(0);
    }

    /**
     * @param price
     * @return value of the distance function segment covering this price
     */
    public double getValue(double price) {
        int distNum = price2distnum(price);
        return getDfunc().valueAt(distNum);
    }

    /**
     * @param price
     * @return true if there is a fixed segment covering this price
     */
    public boolean isFixed(double price) {
        int distNum = price2distnum(price);
        return getDfunc().isFixed(distNum);
    }

    public double[] getBreakPoints() {
        return getDfunc().getDistSeparators();
    }

    /**
     * Returns whether this value represents a distance function.
     *
     * @return whether this value represents a distance function.
     */
    public abstract boolean isDistFunction();

    /**
     * Returns whether this value represents a date/time value.
     *
     * @return whether this value represents a date/time value.
     */
    public abstract boolean isTime();

    /**
     * Returns whether this value represents a boolean value.
     *
     * @return whether this value represents a boolean value.
     */
    public abstract boolean isBoolean();


    /**
     * Returns a date/time value of this value.
     * It should be called only after {@link #isTime()}.
     *
     * @return a date/time value of this value.
     */
    @NotNull
    public abstract Date getTime();

    /**
     * Returns number of milliseconds since January 1, 1970, 00:00:00 GMT
     * @return number of milliseconds
     */
    public long getTimeInMillis() {
        return getTime().getTime();
    }

    /**
     * Returns a boolean value of this value.
     * It should be called only after {@link #isBoolean()}.
     *
     * @return a boolean value of this value.
     */
    public abstract boolean getBoolean();

    /**
     * Returns a parsed distance function.
     *
     * @return a parsed distance function.
     */
    @NotNull
    public abstract DistFunction getDfunc();

    /**
     * Time zone used to parse/format date/time values.
     */
    public static TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * Default date/time formats used to parse/format date values.
     */
    public static ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TIME_ZONE);
            return dateFormat;
        }
    };

    /**
     * Returns a text representation of this value.
     *
     * @return a text representation of this value.
     */
    @NotNull
    public abstract String getText();

    /**
     * This returns the first segment whose separator lies above the price plus 0.5e-8. A price at
     * a separator, or within 0.5e-8 below it, counts as the next segment. For separators [10, 20]
     * with 3 segments: 5 gives 0, 10 gives 1, 9.999999999 gives 1, and 25 gives 2. A function with
     * no segments gives -1.
     */
    private int price2distnum(double price) {
        int dCount = getDfunc().getDistancesCount();
        for (int i = 0; i < dCount - 1; i++) {
            if (getDfunc().separatorAt(i) > price + 0.5e-8) {
                return i;
            }
        }
        return dCount - 1;
    }

    // ========== Object methods ==========

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof  MPPValues)) {
            return false;
        }

        MPPValues that = (MPPValues) o;
        // Texts are compared regardless of subclass.
        return getText().equals(that.getText());
    }

    @Override
    public int hashCode() {
        return getText().hashCode();
    }
}
