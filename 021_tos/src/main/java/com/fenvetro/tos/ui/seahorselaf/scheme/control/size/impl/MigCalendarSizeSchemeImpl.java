/*
 * Gives fixed sizing values for a calendar control. Every getter returns a constant float and the
 * class holds no fields, so all instances give the same results.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MigCalendarSizeScheme;

/**
 * Sample {@link MigCalendarSizeScheme} implementation.
 */
public class MigCalendarSizeSchemeImpl implements MigCalendarSizeScheme {

    /**
     * Left column width and its hour inset, 4.2 and 0.5, are separate constants. Changing one does
     * not adjust the other.
     */
    @Override
    public float getLeftColumnWidth() {
        return 4.2f;
    }

    @Override
    public float getLeftColumnHourInset() {
        return 0.5f;
    }

    @Override
    public float getHourRowWidth() {
        return 1.7f;
    }

    @Override
    public float getWeekDayHeight() {
        return 2.1f;
    }

    /**
     * Month day size 4 is the value the month grid gets; the inset 0.7 is read through its own
     * getter.
     */
    @Override
    public float getMonthDaySize() {
        return 4f;
    }

    @Override
    public float getMonthDayInset() {
        return 0.7f;
    }

}
