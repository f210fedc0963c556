/*
 * Checks that a DatePickerSpinner change listener already sees the new day id when it is told of a
 * step back.
 */
package com.fenvetro.tos.ui.user.datepicker;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DatePickerSpinnerTest {
    @Test
    void aChangeListenerReadsTheDaySteppedTo() {
        DatePickerSpinner spinner = new DatePickerSpinner();
        int today = spinner.getDayId();
        // The one-element array lets the lambda store the day id it reads.
        int[] read = {0};
        spinner.addChangeListener(e -> read[0] = spinner.getDayId());

        spinner.setValue(spinner.getPreviousValue());

        assertEquals(today - 1, read[0]);
    }
}
