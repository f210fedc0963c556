package com.fenvetro.tos.rules.impl.elements;

/**
 * Time of day written in a script as "01h05m30s", "05m30s" or "30s". Ordered by the time it
 * denotes, so the compare operators and "between" work on it.
 */
public class TimeConstant implements Comparable<TimeConstant> {

    private final int hours;
    private final int minutes;
    private final int seconds;

    public TimeConstant(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    private int getSecondOfDay() {
        return (hours * 60 + minutes) * 60 + seconds;
    }

    @Override
    public int compareTo(TimeConstant other) {
        return Integer.compare(getSecondOfDay(), other.getSecondOfDay());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TimeConstant && compareTo((TimeConstant) obj) == 0;
    }

    @Override
    public int hashCode() {
        return getSecondOfDay();
    }

    /**
     * Script form, e.g. "09h30m00s".
     */
    @Override
    public String toString() {
        return String.format("%02dh%02dm%02ds", hours, minutes, seconds);
    }
}
