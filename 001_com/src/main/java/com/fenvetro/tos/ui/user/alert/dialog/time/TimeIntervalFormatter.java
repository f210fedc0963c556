/*
 * Turns a millisecond interval into localized text such as "in 1 day 2 hours". format splits the
 * interval greedily over the configured units, largest first, and rounds any leftover up into the
 * last unit used. It then drops zero parts and wraps the joined parts in the pattern; intervals
 * under the now threshold give the onNow text instead. Builder supplies thresholds, labels, units
 * and texts, and each instance reuses one result array that split fills on every call.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.Pair;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class TimeIntervalFormatter {

    public static class Builder {
        private long nowThreshold = DEFAULT_THRESHOLD;
        /**
         * Left at 0, any positive interval uses every unit, since findThresholdIndex then stops at
         * the last unit.
         */
        private long roundThreshold;
        private Map<TimeIntervalUnit, Pair<String, String>> labels = FULL;
        /**
         * Must run from largest to smallest because split divides greedily; values() gives DAY,
         * HOUR, MINUTE.
         */
        private TimeIntervalUnit[] units = TimeIntervalUnit.values();
        private String onNow = ON_NOW;
        private String pattern = IN_LABEL;

        public Builder setNowThreshold(long nowThreshold) {
            this.nowThreshold = nowThreshold;
            return this;
        }

        public Builder setRoundThreshold(long roundThreshold) {
            this.roundThreshold = roundThreshold;
            return this;
        }

        public Builder setLabels(Map<TimeIntervalUnit, Pair<String, String>> labels) {
            this.labels = labels;
            return this;
        }

        public Builder setUnits(TimeIntervalUnit... units) {
            this.units = units;
            return this;
        }

        public Builder setOnNow(String onNow) {
            this.onNow = onNow;
            return this;
        }

        public Builder setPattern(String pattern) {
            this.pattern = pattern;
            return this;
        }

        public TimeIntervalFormatter build() {
            return new TimeIntervalFormatter(nowThreshold, roundThreshold, labels, units, onNow, pattern);
        }
    }

    public String format(long interval) {
        if (interval < nowThreshold) {
            return onNow;
        }

        // When the interval is at or below the round threshold, every unit is kept. Example with a
        // round threshold of one hour: 90 minutes is above it, findThresholdIndex returns 2, and
        // the interval is shown in days and hours only.
        int end = interval > roundThreshold ? findThresholdIndex() : units.length;
        // With defaults, 30000 ms splits into 0 days, 0 hours and 0 minutes with 30000 left over,
        // which rounds minutes up to 1 and yields "in 1 minute".
        split(interval, end);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end; i++) {
            append(sb, result[i], labels.get(units[i]));
        }

        if (sb.length() > 0) {
            // Drops the trailing space that append leaves after the last part.
            sb.setLength(sb.length() - 1);
            return String.format(pattern, sb.toString());
        } else {
            // Reached when every part is zero, for example an interval of 0 with the now threshold
            // set to 0.
            return onNow;
        }
    }

    private int findThresholdIndex() {
        // Use units down to the smallest one that is not below the round threshold
        for (int i = units.length - 1; i >= 0; i--) {
            // Scanning from the smallest unit up, the first unit at least as large as the
            // threshold becomes the last unit used, so smaller units are cut off. Example: a
            // threshold of 3600000 skips MINUTE (60000), stops at HOUR and returns 2.
            if (units[i].getUnitValue() >= roundThreshold) {
                return i + 1;
            }
        }

        // No unit reaches the threshold: keep all units
        return result.length;
    }

    private void split(long interval, int end) {
        for (int index = 0; index < end; index++) {
            TimeIntervalUnit unit = units[index];
            // Each unit takes the whole count that fits and passes on the remainder. Example:
            // 93900000 ms gives 1 day, leaving 7500000, then 2 hours, leaving 300000, then 5
            // minutes with nothing left.
            result[index] = interval / unit.getUnitValue();
            interval -= result[index] * unit.getUnitValue();
        }

        // round
        if (interval != 0) {
            // Any leftover below the smallest unit used rounds that unit up, so 90 minutes cut at
            // hours becomes 2 hours.
            result[end - 1] += 1; //round up
        }
    }

    private static void append(StringBuilder sb, long value, Pair<String, String> unitDesc) {
        if (value != 0) {
            // Zero values are skipped. A value of exactly 1 uses the singular label (first),
            // others use the plural (second), and each is followed by a space.
            sb.append(String.format(value == 1 ? unitDesc.first : unitDesc.second, value)).append(" ");
        }
    }

    private final long nowThreshold;
    private final long roundThreshold;
    private final Map<TimeIntervalUnit, Pair<String, String>> labels;
    private final TimeIntervalUnit[] units;
    private final String onNow;
    private final String pattern;

    /**
     * Holds per-unit counts from the latest split; it is sized to units so the indexes match.
     */
    private final long[] result;

    private TimeIntervalFormatter(long nowThreshold, long roundThreshold,
                                  Map<TimeIntervalUnit, Pair<String, String>> labels,
                                  TimeIntervalUnit[] units, String onNow, String pattern)
    {
        this.nowThreshold = nowThreshold;
        this.roundThreshold = roundThreshold;
        this.units = units;
        this.labels = labels;
        this.onNow = onNow;
        this.pattern = pattern;

        this.result = new long[units.length];
    }

    private static final String ON_NOW =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.OnNow", "on now");
    private static final String IN_LABEL =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.InLabel", "in %s");

    private static final String DAY =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.Day", "%d day");
    private static final String DAYS =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.Days", "%d days");
    private static final String HOUR =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.Hour", "%d hour");
    private static final String HOURS =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.Hours", "%d hours");
    private static final String MINUTE =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.Minute", "%d minute");
    private static final String MINUTES =
                    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.Minutes", "%d minutes");

    private static final String SHORT_HOUR =
            LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.ShortHour", "%dh");
    private static final String SHORT_HOURS =
            LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.ShortHours", "%dh");
    private static final String SHORT_MINUTE =
            LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.ShortMinute", "%dm");
    private static final String SHORT_MINUTES =
            LocalizerHook.getString_u("userbase.alert.dialog.time.TimeIntervalFormatter.ShortMinutes", "%dm");

    // defaults
    private static final long DEFAULT_THRESHOLD = 29999; //round up from 30s to 1m
    public static final Map<TimeIntervalUnit, Pair<String, String>> FULL;
    public static final Map<TimeIntervalUnit, Pair<String, String>> SHORT;

    static {
        Map<TimeIntervalUnit, Pair<String, String>> fullDesc = new EnumMap<>(TimeIntervalUnit.class);
        fullDesc.put(TimeIntervalUnit.DAY, new Pair<>(DAY, DAYS));
        fullDesc.put(TimeIntervalUnit.HOUR, new Pair<>(HOUR, HOURS));
        fullDesc.put(TimeIntervalUnit.MINUTE, new Pair<>(MINUTE, MINUTES));
        FULL = Collections.unmodifiableMap(fullDesc);

        Map<TimeIntervalUnit, Pair<String, String>> shortDesc = new EnumMap<>(TimeIntervalUnit.class);
        // SHORT keeps the full day labels and abbreviates only hours and minutes.
        shortDesc.put(TimeIntervalUnit.DAY, new Pair<>(DAY, DAYS));
        shortDesc.put(TimeIntervalUnit.HOUR, new Pair<>(SHORT_HOUR, SHORT_HOURS));
        shortDesc.put(TimeIntervalUnit.MINUTE, new Pair<>(SHORT_MINUTE, SHORT_MINUTES));
        SHORT = Collections.unmodifiableMap(shortDesc);
    }
}
