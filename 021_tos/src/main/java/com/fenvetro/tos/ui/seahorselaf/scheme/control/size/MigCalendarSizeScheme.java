package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Every value is in font units, so the whole calendar grid scales together when the font size
 * changes.
 */
public interface MigCalendarSizeScheme {

    /**
     * Returns left column (for displaying hours) width in font units.
     */
    float getLeftColumnWidth();

    /**
     * Returns left column hour labels text right inset in font units.
     */
    float getLeftColumnHourInset();

    /**
     * Returns single hour row height in font units.
     */
    float getHourRowWidth();

    /**
     * Returns weekday bar height in font units.
     */
    float getWeekDayHeight();

    /**
     * Returns a size of a day's square in font units.
     */
    float getMonthDaySize();

    /**
     * Returns a day number text inset from the top-left corner of a day's square in font units.
     */
    float getMonthDayInset();
}
