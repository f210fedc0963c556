package com.fenvetro.tos.enums;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Number of days whose average daily volume a volume alert compares today's volume with. The
 * alert's expression, like a HighLowType one, is a daily script:
 * {@code ;plot defaultPlot = \nvolume >= 1.5 * Average(volume, 20)[1]\n|$;D} triggers when today's
 * volume reaches 1.5 times (the threshold) the average of the 20 days before.
 */
public enum VolumeDaysAverage {

    DAYS_10(10),
    DAYS_20(20),
    DAYS_30(30),
    DAYS_50(50);

    private static final Pattern EXPRESSION_PATTERN =
        Pattern.compile(";plot defaultPlot = \nvolume >= (\\d+(?:\\.\\d+)?) \\* Average\\(volume, (\\d+)\\)\\[1\\]\n\\|\\$;D");

    private final int days;

    VolumeDaysAverage(int days) {
        this.days = days;
    }

    /**
     * The averaging period the expression uses, or null when the expression is no volume alert
     * expression or uses another number of days.
     */
    @Nullable
    public static VolumeDaysAverage volumeDaysAverageFromExpression(String expression) {
        Matcher matcher = match(expression);
        if (matcher == null)
            return null;
        int days = Integer.parseInt(matcher.group(2));
        for (VolumeDaysAverage value : values()) {
            if (value.days == days)
                return value;
        }
        return null;
    }

    /**
     * The multiple of the average volume the expression triggers at, or null when the expression is
     * no volume alert expression.
     */
    @Nullable
    public static Double volumeThresholdFromExpression(String expression) {
        Matcher matcher = match(expression);
        return matcher == null ? null : Double.valueOf(matcher.group(1));
    }

    @Nullable
    private static Matcher match(String expression) {
        if (expression == null)
            return null;
        Matcher matcher = EXPRESSION_PATTERN.matcher(expression);
        return matcher.matches() ? matcher : null;
    }
}
