/*
 * Builds a dxFeed Schedule from a definition string through a shared GeneralScheduleFactory and
 * extracts representative daily and weekly trading times. Epoch-millisecond instants are converted
 * into the zone given to the constructor. parse must run before the getters; it fills all five
 * fields together, and getDailyPauseList wraps the list, which is null until then. Daily values
 * come from a trading day found by searching forward from the day that contains a fixed reference
 * instant. The week's open and close come from the trading days on either side of a non-trading
 * day found the same way. A value that cannot be found stays null, and the pause list is empty
 * instead.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.util.Pair;
import com.dxfeed.schedule.Day;
import com.dxfeed.schedule.DayFilter;
import com.dxfeed.schedule.Schedule;
import com.dxfeed.schedule.Session;
import com.dxfeed.schedule.SessionFilter;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class TradingScheduleParser {

    /**
     * Shared by every parser instance, since it is static.
     */
    private static final GeneralScheduleFactory GENERAL_SCHEDULE_FACTORY = new GeneralScheduleFactory();

    private final ZoneId resultTimeZone;

    private LocalTime dailyOpen;
    private LocalTime dailyClose;
    private List<Pair<LocalTime, LocalTime>> dailyPauseList;
    private DayOfWeek weekOpen;
    private DayOfWeek weekClose;

    public TradingScheduleParser(ZoneId resultTimeZone) {
        this.resultTimeZone = resultTimeZone;
    }

    public void parse(String scheduleDefinition) {
        Schedule schedule = GENERAL_SCHEDULE_FACTORY.createSchedule(scheduleDefinition);

        this.dailyOpen = calcDailyOpen(schedule);
        this.dailyClose = calcDailyClose(schedule);
        this.dailyPauseList = calcDailyPauseList(schedule);
        this.weekOpen = calcWeekOpen(schedule);
        this.weekClose = calcWeekClose(schedule);
    }

    public LocalTime getDailyOpen() {
        return dailyOpen;
    }

    public LocalTime getDailyClose() {
        return dailyClose;
    }

    public List<Pair<LocalTime, LocalTime>> getDailyPauseList() {
        // Read-only view, so callers cannot change the parser's stored pauses.
        return Collections.unmodifiableList(dailyPauseList);
    }

    public DayOfWeek getWeekOpen() {
        return weekOpen;
    }

    public DayOfWeek getWeekClose() {
        return weekClose;
    }

    private LocalTime calcDailyOpen(Schedule schedule) {
        // A null at any step (no trading day, or a day without a trading session) turns the
        // Optional empty, so the result is null.
        return Optional.ofNullable(findSomeTradingDay(schedule))
                .map(this::findDayOpen)
                .map(this::toLocalTime)
                .orElse(null);
    }

    private LocalTime calcDailyClose(Schedule schedule) {
        return Optional.ofNullable(findSomeTradingDay(schedule))
                .map(this::findDayClose)
                .map(this::toLocalTime)
                .orElse(null);
    }

    private List<Pair<LocalTime, LocalTime>> calcDailyPauseList(Schedule schedule) {
        return Optional.ofNullable(findSomeTradingDay(schedule))
                .map(this::findPauseSessions)
                .map(this::getOpenClosePairs)
                .orElse(Collections.emptyList());
    }

    private DayOfWeek calcWeekOpen(Schedule schedule) {
        // The first trading day after a non-trading gap marks the week's opening. Its weekday is
        // taken from the first session's start instant in resultTimeZone, so a session that opens
        // Sunday 18:00 in that zone reports SUNDAY.
        return Optional.ofNullable(findSomeNonTradingDay(schedule))
                .map(nonTradingDay -> nonTradingDay.findNextDay(DayFilter.TRADING))
                .map(this::findDayOpen)
                .map(this::toDayOfWeek)
                .orElse(null);
    }

    private DayOfWeek calcWeekClose(Schedule schedule) {
        // Mirror of calcWeekOpen: the last trading day before the non-trading gap, with the
        // weekday taken from its last trading session's end instant.
        return Optional.ofNullable(findSomeNonTradingDay(schedule))
                .map(nonTradingDay -> nonTradingDay.findPrevDay(DayFilter.TRADING))
                .map(this::findDayClose)
                .map(this::toDayOfWeek)
                .orElse(null);
    }

    private Day findSomeTradingDay(Schedule schedule) {
        // Fixed epoch-millisecond reference, so the chosen day does not depend on the current
        // clock.
        return schedule.getDayByTime(1_566_832_450_069L).findNextDay(DayFilter.TRADING);
    }

    private Day findSomeNonTradingDay(Schedule schedule) {
        return schedule.getDayByTime(1_566_832_450_069L).findNextDay(DayFilter.NON_TRADING);
    }

    private Long findDayOpen(Day day) {
        Session firstTradingSession = day.findFirstSession(SessionFilter.TRADING);
        // null when the day has no trading session, which empties the caller's Optional chain.
        return firstTradingSession != null ? firstTradingSession.getStartTime() : null;
    }

    private Long findDayClose(Day day) {
        Session lastTradingSession = day.findLastSession(SessionFilter.TRADING);
        return lastTradingSession != null ? lastTradingSession.getEndTime() : null;
    }

    private List<Session> findPauseSessions(Day day) {
        List<Session> pauseSessions = new ArrayList<>();

        // Starts from the day's first session of any kind, which may itself be non-trading.
        Session firstSession = day.findFirstSession(SessionFilter.ANY);
        // Each pause found becomes the starting point of the next search; the loop stops when
        // findNextPauseSession returns null.
        for (Session pauseSession = findNextPauseSession(firstSession); pauseSession != null; pauseSession = findNextPauseSession(pauseSession)) {
            pauseSessions.add(pauseSession);
        }

        return pauseSessions;
    }

    /* something like this: {"TRADING", "NO_TRADING", "TRADING"} */
    private Session findNextPauseSession(Session session) {
        // A pause counts only when trading, then no-trading, then trading again all fall on the
        // same day as the starting session. The pause search begins after the given session, so a
        // non-trading session that opens the day is not itself returned. With TRADING 09:30–12:00,
        // NO_TRADING 12:00–12:15 and TRADING 12:15–16:00, starting from the first session yields
        // the 12:00–12:15 session.
        Session tradingSession = SessionFilter.TRADING.accept(session) ? session : session.findNextSession(SessionFilter.TRADING);
        if (tradingSession == null || !session.getDay().equals(tradingSession.getDay())) {
            return null;
        }

        Session pauseSession = session.findNextSession(SessionFilter.NO_TRADING);
        if (pauseSession == null || !session.getDay().equals(pauseSession.getDay())) {
            return null;
        }

        Session tradingSessionAgain = pauseSession.findNextSession(SessionFilter.TRADING);
        if (tradingSessionAgain == null || !session.getDay().equals(tradingSessionAgain.getDay())) {
            return null;
        }

        return pauseSession;
    }

    private LocalTime toLocalTime(long time) {
        return toZonedDateTime(time).toLocalTime();
    }

    private DayOfWeek toDayOfWeek(long time) {
        return toZonedDateTime(time).getDayOfWeek();
    }

    private ZonedDateTime toZonedDateTime(long time) {
        // Interprets the dxFeed time as epoch milliseconds and places it in the zone chosen at
        // construction.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), resultTimeZone);
    }

    private List<Pair<LocalTime, LocalTime>> getOpenClosePairs(List<Session> sessionList) {
        // Each pause session becomes a pair of its start and end times of day in resultTimeZone.
        return sessionList.stream()
                .map(session -> Pair.of(toLocalTime(session.getStartTime()), toLocalTime(session.getEndTime())))
                .collect(Collectors.toList());
    }
}
