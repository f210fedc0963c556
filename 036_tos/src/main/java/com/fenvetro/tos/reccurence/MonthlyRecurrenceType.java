/*
 * How a monthly recurrence chooses its day, with NONE for every other frequency.
 */
package com.fenvetro.tos.reccurence;

public enum MonthlyRecurrenceType {
    CONCRETE_DAY_IN_MONTH,
    DAY_OF_WEEK,
    NONE
}
