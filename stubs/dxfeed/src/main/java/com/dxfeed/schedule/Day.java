// Stand-in for com.dxfeed.schedule.Day of the outside dxFeed API, which no registry serves.
package com.dxfeed.schedule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One day of a {@link Schedule}: the time from the end of the day before to the end of this day,
 * covered by its sessions without gaps. A day without trading has one session without trading.
 */
public final class Day {

    private final Schedule schedule;
    private final LocalDate date;
    private final long startTime;
    private final long endTime;
    private final boolean trading;
    private List<Session> sessions;

    Day(Schedule schedule, LocalDate date, long startTime, long endTime, boolean trading) {
        this.schedule = schedule;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trading = trading;
    }

    public boolean isTrading() {
        return trading;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * @return the sessions of the day in time order
     */
    List<Session> getSessions() {
        if (sessions == null)
            sessions = Collections.unmodifiableList(buildSessions());
        return sessions;
    }

    private List<Session> buildSessions() {
        List<Session> result = new ArrayList<>();
        long time = startTime;
        if (trading) {
            for (Schedule.SessionSpec spec : schedule.getSessionSpecs(date)) {
                long start = Math.max(schedule.toTime(date, spec.startDayShift, spec.startSecond), startTime);
                long end = Math.min(schedule.toTime(date, spec.endDayShift, spec.endSecond), endTime);
                if (end <= start || start < time)
                    continue;
                if (start > time)
                    result.add(new Session(this, result.size(), SessionType.NO_TRADING, time, start));
                result.add(new Session(this, result.size(), spec.type, start, end));
                time = end;
            }
        }
        if (time < endTime)
            result.add(new Session(this, result.size(), SessionType.NO_TRADING, time, endTime));
        return result;
    }

    /**
     * @return the first session of the day that the filter selects, or null
     */
    public Session findFirstSession(SessionFilter filter) {
        for (Session s : getSessions()) {
            if (filter.accept(s))
                return s;
        }
        return null;
    }

    /**
     * @return the last session of the day that the filter selects, or null
     */
    public Session findLastSession(SessionFilter filter) {
        List<Session> list = getSessions();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (filter.accept(list.get(i)))
                return list.get(i);
        }
        return null;
    }

    /**
     * @return the first day after this one that the filter selects, or null when there is none
     * within a year
     */
    public Day findNextDay(DayFilter filter) {
        Day d = this;
        for (int n = 0; n < Schedule.SEARCH_DAYS; n++) {
            d = d.getNextDay();
            if (filter.accept(d))
                return d;
        }
        return null;
    }

    /**
     * @return the last day before this one that the filter selects, or null when there is none
     * within a year
     */
    public Day findPrevDay(DayFilter filter) {
        Day d = this;
        for (int n = 0; n < Schedule.SEARCH_DAYS; n++) {
            d = d.getPrevDay();
            if (filter.accept(d))
                return d;
        }
        return null;
    }

    Day getNextDay() {
        return schedule.getDay(date.plusDays(1));
    }

    Day getPrevDay() {
        return schedule.getDay(date.minusDays(1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Day && ((Day) o).schedule == schedule && ((Day) o).date.equals(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "Day(" + date + (trading ? " trading" : " non-trading") + ")";
    }
}
