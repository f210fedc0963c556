package com.fenvetro.tos.util.timepattern.impl.finders;

import com.fenvetro.util.BusinessSchedule;

import java.util.ArrayList;
import java.util.Collections;

public class HolidayFinder extends IntArrayFinder {

    /**
     * The mode of operation.
     */
    public enum Mode {
        /**
         * Returns only trading days, but not holidays
         */
        TRADING_DAYS,
        /**
         * Returns only holidays, but not trading days.
         */
        HOLIDAYS
    }

    /**
     * The mode of operation.
     */
    private Mode mode;

    /**
     * Constructs the HolidayFinder with mode and business calendar instance
     *
     * @param country Identifier of the country for holidays source
     * @param mode The mode in which new instance operates.
     */
    public HolidayFinder(String country, Mode mode) {
        // The super constructor needs a list, so it gets an empty one; the holiday list set just
        // below replaces it.
        super(Collections.<Integer>emptyList());
        values = new ArrayList<Integer>(BusinessSchedule.getInstance(country).getHolidays().size());
        for (Long dayCode : BusinessSchedule.getInstance(country).getHolidays())
            values.add(dayCode.intValue());
        // Day codes arrive in no guaranteed order, and the inherited binary search needs a sorted
        // list.
        Collections.sort(values);
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public int findNext(int value) {
        int result = super.findNext(value);
        switch (mode) {
            case HOLIDAYS:
                // The inherited search wraps to the smallest holiday past the last one. A result
                // below the argument means no holiday at or after it, so this returns MAX_VALUE.
                if (result < value)
                    return Integer.MAX_VALUE;
                return result;
            default:
                // A day that is not a holiday is itself the answer. Otherwise check the next day,
                // one call per consecutive holiday.
                if (result != value)
                    return value;
                return findNext(value + 1);
        }
    }

    @Override
    public int findPrevious(int value) {
        int result = super.findPrevious(value);
        switch (mode) {
            case HOLIDAYS:
                // A result above the argument means the search wrapped, so there is no earlier
                // holiday.
                if (result > value)
                    return 0;
                return result;
            default:
                if (result != value)
                    return value;
                return findPrevious(value - 1);
        }
    }
}
