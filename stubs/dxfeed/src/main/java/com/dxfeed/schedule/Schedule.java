// Stand-in for com.dxfeed.schedule.Schedule of the outside dxFeed API, which no registry serves.
package com.dxfeed.schedule;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Trading days and sessions given by a schedule definition of the form
 * {@code NAME(key=value;key=value;...)}. Keys read:
 * <ul>
 * <li>{@code tz} the time zone (default GMT);</li>
 * <li>{@code td} the trading days of the week, 1 for Monday to 7 for Sunday (default 12345);</li>
 * <li>{@code hd} holidays, dates yyyyMMdd separated by commas (other entries are skipped);</li>
 * <li>{@code de} the end of the day, hhmm[ss]; a leading '+' puts it on the next date, '-' on the
 * date before (default +0000, midnight);</li>
 * <li>{@code 0} the sessions of every trading day, {@code 1} to {@code 7} those of one day of the
 * week: pairs of start and end times hhmm[ss], each with an optional leading '-' (date before) or
 * '+' (next date), each pair after an optional type letter p (pre-market), r (regular, the
 * default) or a (after-market). Times between sessions have no trading.</li>
 * </ul>
 */
public final class Schedule {

    static final int SEARCH_DAYS = 366;

    private static final Map<String, Schedule> INSTANCES = new ConcurrentHashMap<>();

    private final ZoneId zone;
    private final Set<DayOfWeek> tradingDays = EnumSet.noneOf(DayOfWeek.class);
    private final Set<LocalDate> holidays = new HashSet<>();
    private final int dayEndShift;
    private final int dayEndSecond;
    private final Map<Integer, List<SessionSpec>> sessions = new HashMap<>();
    private final Map<LocalDate, Day> days = new ConcurrentHashMap<>();

    /**
     * @throws IllegalArgumentException for a definition that cannot be read
     */
    public static Schedule getInstance(String definition) {
        return INSTANCES.computeIfAbsent(definition, Schedule::new);
    }

    private Schedule(String definition) {
        int open = definition.indexOf('(');
        int close = definition.lastIndexOf(')');
        if (open < 0 || close < open)
            throw new IllegalArgumentException("Bad schedule definition: " + definition);
        Map<String, String> params = new HashMap<>();
        for (String param : definition.substring(open + 1, close).split(";")) {
            int eq = param.indexOf('=');
            if (eq > 0)
                params.put(param.substring(0, eq), param.substring(eq + 1));
        }
        zone = ZoneId.of(params.getOrDefault("tz", "GMT"));
        for (char c : params.getOrDefault("td", "12345").toCharArray()) {
            if (c >= '1' && c <= '7')
                tradingDays.add(DayOfWeek.of(c - '0'));
        }
        for (String date : params.getOrDefault("hd", "").split(",")) {
            if (date.matches("\\d{8}"))
                holidays.add(LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE));
        }
        String de = params.getOrDefault("de", "+0000");
        int[] dayEnd = parseTime(de, 0, timeWidth(de));
        dayEndShift = dayEnd[0];
        dayEndSecond = dayEnd[1];
        for (int key = 0; key <= 7; key++) {
            String spec = params.get(String.valueOf(key));
            if (spec != null && !spec.isEmpty())
                sessions.put(key, parseSessions(spec));
        }
    }

    /**
     * @return the day that holds the time
     */
    public Day getDayByTime(long time) {
        LocalDate date = Instant.ofEpochMilli(time).atZone(zone).toLocalDate().minusDays(dayEndShift);
        Day day = getDay(date);
        while (time < day.getStartTime())
            day = getDay(date = date.minusDays(1));
        while (time >= day.getEndTime())
            day = getDay(date = date.plusDays(1));
        return day;
    }

    Day getDay(LocalDate date) {
        return days.computeIfAbsent(date, d -> new Day(this, d, dayEnd(d.minusDays(1)), dayEnd(d),
            tradingDays.contains(d.getDayOfWeek()) && !holidays.contains(d)));
    }

    private long dayEnd(LocalDate date) {
        return toTime(date, dayEndShift, dayEndSecond);
    }

    /**
     * @return the time of the second of the day at the date moved by the day shift
     */
    long toTime(LocalDate date, int dayShift, int secondOfDay) {
        return date.plusDays(dayShift).atStartOfDay(zone).plusSeconds(secondOfDay).toInstant().toEpochMilli();
    }

    List<SessionSpec> getSessionSpecs(LocalDate date) {
        List<SessionSpec> specs = sessions.get(date.getDayOfWeek().getValue());
        if (specs == null)
            specs = sessions.get(0);
        return specs == null ? Collections.emptyList() : specs;
    }

    private static List<SessionSpec> parseSessions(String spec) {
        int width = timeWidth(spec);
        List<SessionSpec> result = new ArrayList<>();
        int i = 0;
        while (i < spec.length()) {
            SessionType type = SessionType.REGULAR;
            char c = spec.charAt(i);
            if (c == 'p' || c == 'r' || c == 'a') {
                type = c == 'p' ? SessionType.PRE_MARKET : c == 'a' ? SessionType.AFTER_MARKET : SessionType.REGULAR;
                i++;
            }
            int[] start = parseTime(spec, i, width);
            i = start[2];
            int[] end = parseTime(spec, i, width);
            i = end[2];
            result.add(new SessionSpec(type, start[0], start[1], end[0], end[1]));
        }
        return result;
    }

    /**
     * @return 6 when the times of the text have seconds, else 4
     */
    private static int timeWidth(String text) {
        int digits = text.replaceAll("\\D", "").length();
        return digits % 12 == 0 && digits % 8 != 0 || digits == 6 ? 6 : 4;
    }

    /**
     * Reads [sign]hhmm[ss] at the position.
     *
     * @return the day shift, the second of the day and the position after the time
     */
    private static int[] parseTime(String text, int pos, int width) {
        int shift = 0;
        if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            shift = text.charAt(pos) == '+' ? 1 : -1;
            pos++;
        }
        if (pos + width > text.length())
            throw new IllegalArgumentException("Bad time in schedule: " + text);
        String digits = text.substring(pos, pos + width);
        if (!digits.matches("\\d+"))
            throw new IllegalArgumentException("Bad time in schedule: " + text);
        int second = Integer.parseInt(digits.substring(0, 2)) * 3600 + Integer.parseInt(digits.substring(2, 4)) * 60 +
            (width == 6 ? Integer.parseInt(digits.substring(4, 6)) : 0);
        return new int[] {shift, second, pos + width};
    }

    /**
     * A session of the definition: type, and start and end as day shift and second of the day.
     */
    static final class SessionSpec {
        final SessionType type;
        final int startDayShift;
        final int startSecond;
        final int endDayShift;
        final int endSecond;

        SessionSpec(SessionType type, int startDayShift, int startSecond, int endDayShift, int endSecond) {
            this.type = type;
            this.startDayShift = startDayShift;
            this.startSecond = startSecond;
            this.endDayShift = endDayShift;
            this.endSecond = endSecond;
        }
    }
}
