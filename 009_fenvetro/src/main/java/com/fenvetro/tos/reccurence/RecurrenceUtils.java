/*
 * Converts recurrence rules to and from a compact text pattern, and builds readable descriptions
 * of them. The pattern is ';'-separated: the first field names the frequency, and later fields
 * hold 'td' for trading days, 'interval=N', and 'byday=' and 'bymonthday=' values.
 * parseRecurrencePatten reads the fields by position, returns null for most shapes it does not
 * accept, and passes the values to the create factories, which fill a RecurrenceRule.Builder.
 * recurrenceRuleToPatten writes the fields in the same positions, so its output can be parsed
 * back. getRecurrenceRuleDescription renders a rule as English text.
 */
package com.fenvetro.tos.reccurence;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RecurrenceUtils {
    /**
     * The lengths of these prefixes (6, 9 and 11 characters) are the fixed substring offsets used
     * when parsing values.
     */
    public static final String BY_DAY = "byday=";
    public static final String INTERVAL = "interval=";
    public static final String BY_MONTH_DAY = "bymonthday=";
    /**
     * This field value restricts a rule to trading days; an empty field in that position means
     * calendar days.
     */
    private static final String TRADING_DAYS = "td";

    private RecurrenceUtils() {

    }

    /**
     * Returns null for null, empty or unrecognized input. Example: a DAY pattern whose later
     * fields are 'td' and 'interval=2' yields createDaily(true, 2); the same frequency with no
     * further fields yields createDaily(false, 1).
     */
    public static RecurrenceRule parseRecurrencePatten(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        // Pattern.split drops trailing empty strings, so input made only of ';' gives an empty
        // array.
        String[] strings = split(pattern, Character.toString(';'));
        if (strings.length == 0) {
            return null;
        }
        EventFrequency period = EventFrequency.parseString(strings[0]);
        if (period == null) {
            return null;
        }
        // Hourly rules take no further fields; anything after the frequency is ignored.
        if (period == EventFrequency.HOUR) {
            return createHourly();
        } else if (period == EventFrequency.DAY) {
            // Daily layout: field 1 is 'td' or empty, and field 2 is the interval. Missing fields
            // default to calendar days and interval 1.
            boolean tradingDays = strings.length >= 2 ? TRADING_DAYS.equals(strings[1]) : false;
            int interval = strings.length >= 3 ? parseInterval(strings[2]) : 1;
            return createDaily(tradingDays, interval);
        } else if (period == EventFrequency.WEEK) {
            if (strings[1].startsWith(BY_DAY)) {
                // Drops the 6-character 'byday=' prefix, which leaves a comma-separated list of
                // day ids. Any id that parseDayId rejects makes the whole pattern null.
                String daysString = strings[1].substring(6);
                String[] days = split(daysString, Character.toString(','));
                if (days.length == 0) {
                    return null;
                }
                // The EnumSet removes duplicate days and keeps them in enum declaration order, so
                // the array passed to createWeekly follows that order.
                Set<DayOfWeek> dayOfWeekSet = EnumSet.noneOf(DayOfWeek.class);
                for (String day : days) {
                    DayOfWeek dayOfWeek = DayOfWeek.parseDayId(day);
                    if (dayOfWeek == null) {
                        return null;
                    }
                    dayOfWeekSet.add(dayOfWeek);
                }
                // Weekly layout: field 2 is 'td' or empty, and field 3 is the interval.
                boolean tradingDays = strings.length >= 3 ? TRADING_DAYS.equals(strings[2]) : false;
                DayOfWeek[] dayOfWeekArray = dayOfWeekSet.toArray(new DayOfWeek[dayOfWeekSet.size()]);
                int interval = strings.length >= 4 ? parseInterval(strings[3]) : 1;
                return createWeekly(tradingDays, interval, dayOfWeekArray);
            }
        } else if (period == EventFrequency.MONTH) {
            // A monthly pattern must carry its interval in field 1; anything else there yields
            // null.
            if (strings[1].startsWith(INTERVAL)) {
                int interval = parseInterval(strings[1]);

                if (strings[2].startsWith(BY_MONTH_DAY)) {
                    int monthDay;
                    try {
                        // Skips the 11-character 'bymonthday=' prefix. A non-numeric value returns
                        // null through the catch. With exactly three fields, this is a
                        // day-of-month rule without trading days.
                        monthDay = Integer.parseInt(strings[2].substring(11));
                        if (strings.length == 3) {
                            return createMonthly(interval, monthDay);
                        }
                    } catch (Exception ignored) {
                        return null;
                    }
                    // A fourth field starting with 'byday=' makes this a weekday rule. The
                    // bymonthday value then holds the -3..3 shift and is passed as the offset
                    // argument of createMonthly.
                    if (strings[3].startsWith(BY_DAY)) {
                        String dayString = strings[3].substring(6);
                        if (dayString.isEmpty()) {
                            return null;
                        }
                        // dayString is a one-digit order, with a leading minus if present,
                        // followed by a day id. parseDayOfWeekOrder reads that order.
                        DayOfWeekOrder dayOfWeekOrder = parseDayOfWeekOrder(dayString);
                        if (dayOfWeekOrder == null) {
                            return null;
                        }
                        // Strips the order prefix: two characters when it is negative, one
                        // otherwise.
                        String dayOfWeek = dayString.startsWith("-") ? dayString.substring(2) : dayString.substring(1);

                        DayOfWeek day = DayOfWeek.parseDayId(dayOfWeek);
                        if (day == null) {
                            return null;
                        }

                        boolean tradingDays = strings.length >= 5 ? TRADING_DAYS.equals(strings[4]) : false;

                        return createMonthly(tradingDays, interval, monthDay, day, dayOfWeekOrder);
                    } else {
                        // Otherwise the fourth field is the trading-days marker of a day-of-month
                        // rule.
                        boolean tradingDays = TRADING_DAYS.equals(strings[3]);
                        return createMonthly(tradingDays, interval, monthDay);
                    }
                } else if (strings[2].startsWith(BY_DAY)) {
                    // An order without a weekday is accepted only when it is the last field; other
                    // field counts fall through to the final null.
                    DayOfWeekOrder dayOfWeekOrder = parseDayOfWeekOrder(strings[2].substring(6));

                    if (strings.length == 3) {
                        return createMonthly(interval, dayOfWeekOrder);
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Skips the first 9 characters ('interval=') without checking them. 'interval=3' gives 3,
     * while a non-numeric or too-short field falls back to 1.
     */
    private static int parseInterval(String string) {
        int interval;
        try {
            interval = Integer.parseInt(string.substring(9));
        } catch (Exception ignored) {
            interval = 1;
        }
        return interval;
    }

    /**
     * Writes fields in the positions parseRecurrencePatten reads. Example: a weekly rule on two
     * days, with trading days and interval 2, becomes the week id followed by
     * ';byday=<id>,<id>;td;interval=2'. Without trading days, the third field is empty.
     */
    public static String recurrenceRuleToPatten(RecurrenceRule rule) {
        if (rule == null) {
            return null;
        }
        switch (rule.getFrequency()) {
            case HOUR:
                StringBuilder builder = new StringBuilder(EventFrequency.HOUR.getId());
                return builder.toString();
            case DAY:
                builder = new StringBuilder(EventFrequency.DAY.getId());
                // appendTradingDays writes its own leading ';', so the daily layout is
                // id;td-or-empty;interval=N.
                appendTradingDays(builder, rule);
                builder.append(';');
                appendInterval(builder, rule);
                return builder.toString();
            case WEEK:
                builder = new StringBuilder(EventFrequency.WEEK.getId());
                builder.append(';');
                builder.append(BY_DAY);
                for (DayOfWeek dayOfWeek : rule.getDaysOfWeek()) {
                    builder.append(dayOfWeek.getId());
                    builder.append(',');
                }
                // Removes the comma after the last day id.
                builder.deleteCharAt(builder.length() - 1);
                appendTradingDays(builder, rule);
                builder.append(';');
                appendInterval(builder, rule);
                return builder.toString();
            case MONTH:
                builder = new StringBuilder(EventFrequency.MONTH.getId());
                builder.append(';');
                appendInterval(builder, rule);
                builder.append(';');

                // There are three monthly layouts: 'bymonthday=D' for a day of the month;
                // 'byday=<order>' when the day is 0; and 'bymonthday=<offset>;byday=<order><day
                // id>' when a weekday is set, which the parser reads back as an offset.
                if (rule.getDaysOfWeek().isEmpty()) {
                    if (rule.getDay() != 0) {
                        builder.append(BY_MONTH_DAY);
                        builder.append(Integer.toString(rule.getDay()));
                    } else {
                        builder.append(BY_DAY);
                        builder.append(Integer.toString(rule.getDayOrder().getOrder()));
                    }
                } else {
                    builder.append(BY_MONTH_DAY);
                    builder.append(Integer.toString(rule.getOffset()));
                    builder.append(';');
                    builder.append(BY_DAY);
                    builder.append(Integer.toString(rule.getDayOrder().getOrder()));
                    // Only the first weekday in the set is written, which matches the single
                    // weekday the monthly factory adds.
                    builder.append(rule.getDaysOfWeek().iterator().next().getId());
                }

                appendTradingDays(builder, rule);
                return builder.toString();
        }
        return "";
    }

    /**
     * Always appends the separator, even when the marker is absent, so the fields after it keep
     * their positions.
     */
    private static StringBuilder appendTradingDays(StringBuilder builder, RecurrenceRule rule) {
        builder.append(';');
        if (rule.isTradingDays()) {
            builder.append(TRADING_DAYS);
        }
        return builder;
    }

    private static void appendInterval(StringBuilder builder, RecurrenceRule rule) {
        builder.append(INTERVAL);
        builder.append(Integer.toString(rule.getInterval()));
    }

    public static RecurrenceRule createHourly() {
        return RecurrenceRule.createBuilder(EventFrequency.HOUR).createRule();
    }

    /**
     * The shorter overloads default to calendar days (tradingDays false) and, where the interval
     * is omitted, to interval 1.
     */
    public static RecurrenceRule createDaily() {
        return createDaily(false, 1);
    }

    public static RecurrenceRule createDaily(boolean tradingDays, int interval) {
        return RecurrenceRule.createBuilder(EventFrequency.DAY)
                .setTradingDays(tradingDays).setInterval(interval)
                .createRule();
    }

    public static RecurrenceRule createWeekly(DayOfWeek... weekdays) {
        return createWeekly(false, 1, weekdays);
    }

    public static RecurrenceRule createWeekly(boolean tradingDays, int interval, DayOfWeek... weekdays) {
        RecurrenceRule.Builder builder = RecurrenceRule.createBuilder(EventFrequency.WEEK);
        builder.addWeekdays(weekdays);
        builder.setTradingDays(tradingDays);
        builder.setInterval(interval);
        return builder.createRule();
    }

    public static RecurrenceRule createMonthly(int interval, int day) {
        return createMonthly(false, interval, day);
    }

    public static RecurrenceRule createMonthly(boolean tradingDays, int interval, int day) {
        RecurrenceRule.Builder builder = RecurrenceRule.createBuilder(EventFrequency.MONTH);
        builder.setTradingDays(tradingDays);
        builder.setInterval(interval);
        builder.setDay(day);
        return builder.createRule();
    }

    /**
     * Leaves trading days and weekdays unset on the builder.
     */
    public static RecurrenceRule createMonthly(int interval, DayOfWeekOrder dayOfWeekOrder) {
        RecurrenceRule.Builder builder = RecurrenceRule.createBuilder(EventFrequency.MONTH);
        builder.setInterval(interval);
        builder.setDayOrder(dayOfWeekOrder);
        return builder.createRule();
    }

    public static RecurrenceRule createMonthly(int interval, int offset, DayOfWeek weekday, DayOfWeekOrder dayOrder) {
        return createMonthly(false, interval, offset, weekday, dayOrder);
    }

    /**
     * offset is a DayOfWeekOffset value. The weekday is added as a one-element array, so the rule
     * holds a single day.
     */
    public static RecurrenceRule createMonthly(boolean tradingDays, int interval, int offset, DayOfWeek weekday,
                                               DayOfWeekOrder dayOrder) {
        RecurrenceRule.Builder builder = RecurrenceRule.createBuilder(EventFrequency.MONTH);
        builder.setTradingDays(tradingDays);
        builder.setInterval(interval);
        builder.setOffset(offset);
        builder.addWeekdays(new DayOfWeek[] {weekday});
        builder.setDayOrder(dayOrder);
        return builder.createRule();
    }


    /**
     * Compiles the delimiter as a regular expression on every call; ';' and ',' match literally.
     * Empty fields in the middle are kept, so an empty trading-days field still holds its
     * position.
     */
    private static String[] split(final String string, final String
            delimiter) {

        final Pattern pattern = Pattern.compile(delimiter);
        return pattern.split(string);

    }

    /**
     * Returns 'every ...' text, or 'never' for a null rule or for one whose frequency adds no
     * text, such as hourly. Example: a monthly rule for day 15 with interval 1 reads 'every 15 of
     * every 1 month'.
     */
    public static String getRecurrenceRuleDescription(RecurrenceRule rule) {
        if (rule == null) {
            return "never";
        }

        final StringBuilder sb = new StringBuilder();

        final EventFrequency period = rule.getFrequency();

        if (period == EventFrequency.DAY) {
            RecurrenceUtils.getDailyPatternDescription(sb);
        } else if (period == EventFrequency.WEEK) {
            RecurrenceUtils.getWeeklyPatternDescription(rule,sb);
        } else if (period == EventFrequency.MONTH) {
            RecurrenceUtils.getMonthlyPatternDescription(rule, sb);
        }

        return  (sb.length() > 0 ? "every " + sb : "never");
    }

    private static void getDailyPatternDescription(final StringBuilder sb) {
        sb.append("day");
    }

    private static void getWeeklyPatternDescription(RecurrenceRule rule, final StringBuilder sb) {
        sb.append(getDayOfWeekDesctiption(rule.getDaysOfWeek()));
    }

    /**
     * With English labels, a weekday rule reads like 'every 2 month, 1 days before first <day
     * name>': the interval, then the offset label, the order word and the day names.
     */
    private static void getMonthlyPatternDescription(RecurrenceRule rule, final StringBuilder sb) {
        if (rule.getDaysOfWeek().isEmpty()) {
            sb.append(rule.getDay());
            sb.append(" of every ");
            sb.append(rule.getInterval());
            sb.append(" month");
        } else {
            sb.append(rule.getInterval());
            sb.append(" month, ");
            sb.append(getOffsetDescription(rule.getOffset()));
            sb.append(' ');
            sb.append(getDayOfWeekDescription(rule.getDayOrder()));
            sb.append(' ');
            sb.append(getDayOfWeekDesctiption(rule.getDaysOfWeek()));
        }
    }

    /**
     * Iterates DayOfWeek.values() rather than the set, so names appear in declaration order,
     * joined by ', '. An empty set gives an empty string.
     */
    private static String getDayOfWeekDesctiption(Set<DayOfWeek> daysOfWeek) {
        return Arrays.stream( DayOfWeek.values() )
                .filter( daysOfWeek::contains )
                .map( DayOfWeek::getGuiName )
                .collect( Collectors.joining( ", " ) );
    }

    private static String getDayOfWeekDescription(DayOfWeekOrder dayOrder) {
        String retVal;
        // Only the five orders listed have words; any constant not listed throws
        // IllegalArgumentException.
        switch (dayOrder) {

            case FIRST:
                retVal = "first";
                break;
            case SECOND:
                retVal = "second";
                break;
            case THIRD:
                retVal = "third";
                break;
            case FORTH:
                retVal = "forth";
                break;
            case LAST:
                retVal = "last";
                break;
            default:
                throw new IllegalArgumentException("Unexpected week order [" + dayOrder + "]");
        }
        return retVal;
    }

    private static String getOffsetDescription(int offset) {
        // Throws IllegalArgumentException for an offset outside -3..3, because getByOffset finds
        // no constant.
        return DayOfWeekOffset.getByOffset(offset).getGuiName();
    }

    private static DayOfWeekOrder parseDayOfWeekOrder(String dayString) {
        // Takes the first character, or the first two when the string starts with '-': '-1' gives
        // -1 and '2' gives 2, so only one-digit orders are read. A non-numeric prefix returns
        // null.
        String dayOrderString = dayString.startsWith("-") ? dayString.substring(0, 2) : dayString.substring(0, 1);
        int dayOrder;

        try {
            dayOrder = Integer.parseInt(dayOrderString);
        } catch (Exception ignored) {
            return null;
        }

        return DayOfWeekOrder.valueByOrder(dayOrder);
    }
}
