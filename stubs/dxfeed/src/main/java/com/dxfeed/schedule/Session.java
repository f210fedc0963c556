// Stand-in for com.dxfeed.schedule.Session of the outside dxFeed API, which no registry serves.
package com.dxfeed.schedule;

/**
 * A part of a day of a {@link Schedule}, from its start time (inclusive) to its end time
 * (exclusive), of one {@link SessionType}. The sessions of a day follow each other without gaps.
 */
public final class Session {

    private final Day day;
    private final int index;
    private final SessionType type;
    private final long startTime;
    private final long endTime;

    Session(Day day, int index, SessionType type, long startTime, long endTime) {
        this.day = day;
        this.index = index;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Day getDay() {
        return day;
    }

    public boolean isTrading() {
        return type.isTrading();
    }

    /**
     * @return the start, in milliseconds since the epoch
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the end (exclusive), in milliseconds since the epoch
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * @return the first session after this one (of this day or the days after) that the filter
     * selects, or null when there is none within a year
     */
    public Session findNextSession(SessionFilter filter) {
        Day d = day;
        int i = index + 1;
        for (int n = 0; n <= Schedule.SEARCH_DAYS; n++) {
            for (; i < d.getSessions().size(); i++) {
                Session s = d.getSessions().get(i);
                if (filter.accept(s))
                    return s;
            }
            d = d.getNextDay();
            i = 0;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Session(" + type + " " + startTime + "-" + endTime + ")";
    }
}
