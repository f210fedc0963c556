/*
 * Carries a single name pattern that a data service can use to narrow the schedules it reads. The
 * private constructor leaves the createByNamePattern factory as the only way to make one, and the
 * value is stored as given, including null, and never changes.
 */
package com.fenvetro.tos.data.schedule;

import java.io.Serializable;

/**
 * Holds fields that data service can filter when reading schedules.
 */
public class ScheduleFilter implements Serializable {
    private static final long serialVersionUID = -9209462300204533431L;

    private final String namePattern;

    private ScheduleFilter(String namePattern) {
        this.namePattern = namePattern;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public static ScheduleFilter createByNamePattern(String namePattern) {
        return new ScheduleFilter(namePattern);
    }

    @Override
    public String toString() {
        return "ScheduleFilter{" +
                "namePattern='" + namePattern + '\'' +
                '}';
    }
}
