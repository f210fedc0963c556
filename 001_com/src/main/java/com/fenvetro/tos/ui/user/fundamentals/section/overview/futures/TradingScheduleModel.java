/*
 * Turns an instrument's exchange trading-hours definition into five display strings for a view:
 * the week's opening and closing weekday, the daily open and close times, and the daily pauses. A
 * symbol given to setSymbol, or a change reported through the ObservableInstrument callback, leads
 * to update. update re-parses only when the trading-hours string differs from the last one seen.
 * Parsing goes to TradingScheduleParser with times shown in the Timing.EST zone, and each value
 * falls back to "-" when it cannot be derived. After recomputing, the change listener runs so the
 * view can read the getters again.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.util.Pair;
import com.fenvetro.util.Timing;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

class TradingScheduleModel {

    /**
     * Short localized time style, so the output follows the JVM's default locale, for example
     * "9:30 AM" under a US locale.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
    private static final ZoneId TIME_ZONE = Timing.EST.getZoneId();

    private final ObservableInstrument instrument;
    private final Runnable changeListener;
    /**
     * Last trading-hours string processed, null until data arrives; update compares against it to
     * skip redundant parsing and notifications.
     */
    private String exchangeTradingHours;

    /**
     * "-" is the placeholder shown before any schedule is known and whenever a value cannot be
     * derived.
     */
    private String weekOpen = "-";
    private String weekClose = "-";
    private String dailyOpen = "-";
    private String dailyClose = "-";
    private String dailyPause = "-";

    public TradingScheduleModel(ContextDescriptor cd, Runnable changeListener) {
        this.changeListener = changeListener;
        this.instrument = new ObservableInstrument(cd, this::update);
    }

    /* Controller API */

    public void setSymbol(String symbol) {
        instrument.setSymbol(symbol);
        // Called directly as well as through the callback; if the hours string is unchanged, the
        // equality check in update makes this a no-op.
        update();
    }

    /* View API */

    public String getWeekOpen() {
        return this.weekOpen;
    }

    public String getWeekClose() {
        return this.weekClose;
    }

    public String getDailyOpen() {
        return this.dailyOpen;
    }

    public String getDailyClose() {
        return this.dailyClose;
    }

    public String getDailyPause() {
        return this.dailyPause;
    }

    /* Private API */

    private void update() {
        String newExchangeTradingHours = instrument.getValue()
                .map(Instrument::getExchangeTradingHours)
                .orElse(null);

        // Objects.equals treats two nulls as equal, so going from no data to no data returns early
        // and does not notify the listener.
        if (Objects.equals(this.exchangeTradingHours, newExchangeTradingHours)) {
            return;
        }

        this.exchangeTradingHours = newExchangeTradingHours;

        // A null hours string gives an empty Optional, which resets all five fields to "-".
        Optional<TradingScheduleParser> parsedSchedule = Optional.ofNullable(this.exchangeTradingHours)
                .map(this::parseSchedule);
        this.weekOpen = calcWeekOpen(parsedSchedule);
        this.weekClose = calcWeekClose(parsedSchedule);
        this.dailyOpen = calcDailyOpen(parsedSchedule);
        this.dailyClose = calcDailyClose(parsedSchedule);
        this.dailyPause = calcDailyPause(parsedSchedule);

        // Runs only after all five fields are assigned, so the view never reads a half-updated
        // mix.
        changeListener.run();
    }

    private TradingScheduleParser parseSchedule(String scheduleDefinition) {
        TradingScheduleParser parser = new TradingScheduleParser(TIME_ZONE);
        parser.parse(scheduleDefinition);

        return parser;
    }

    private String calcWeekOpen(Optional<TradingScheduleParser> parsedSchedule) {
        return parsedSchedule.map(TradingScheduleParser::getWeekOpen)
                .map(this::formatWeekDay)
                .orElse("-");
    }

    private String calcWeekClose(Optional<TradingScheduleParser> parsedSchedule) {
        return parsedSchedule.map(TradingScheduleParser::getWeekClose)
                .map(this::formatWeekDay)
                .orElse("-");
    }

    private String calcDailyOpen(Optional<TradingScheduleParser> parsedSchedule) {
        return parsedSchedule.map(TradingScheduleParser::getDailyOpen)
                .map(this::formatTime)
                .orElse("-");
    }

    private String calcDailyClose(Optional<TradingScheduleParser> parsedSchedule) {
        return parsedSchedule.map(TradingScheduleParser::getDailyClose)
                .map(this::formatTime)
                .orElse("-");
    }

    private String calcDailyPause(Optional<TradingScheduleParser> parsedSchedule) {
        return parsedSchedule.map(TradingScheduleParser::getDailyPauseList)
                .map(this::formatTimeIntervalList)
                .orElse("-");
    }

    private String formatTime(LocalTime time) {
        return TIME_FORMATTER.format(time);
    }

    private String formatTimeIntervalList(List<Pair<LocalTime, LocalTime>> intervals) {
        // Returning null rather than an empty string makes the Optional.map in calcDailyPause
        // empty, so the view shows "-" when there are no pauses.
        if (intervals.isEmpty()) {
            return null;
        }

        // Two pauses, 12:00–12:15 and 15:15–15:30, give "12:00 PM - 12:15 PM, 3:15 PM - 3:30 PM"
        // under a US locale.
        return intervals.stream()
                .map(interval -> formatTimeInterval(interval.getFirst(), interval.getSecond()))
                .collect(Collectors.joining(", "));
    }

    private String formatTimeInterval(LocalTime start, LocalTime end) {
        return String.format("%s - %s", formatTime(start), formatTime(end));
    }

    private String formatWeekDay(DayOfWeek dayOfWeek) {
        // Full weekday name in the default locale, for example SUNDAY becomes "Sunday" in English.
        return dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault());
    }
}
