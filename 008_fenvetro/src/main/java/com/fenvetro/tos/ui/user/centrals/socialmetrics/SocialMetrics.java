/*
 * Holds one immutable snapshot of social-mention metrics for a symbol: four period-to-period
 * ratios, an hourly mention average and two raw mention counts. Instances are built by
 * SocialMetricsDecoder, cached per symbol in SocialMetricsCentral, and compared pairwise there to
 * derive a SocialMetricsTrend.
 */
package com.fenvetro.tos.ui.user.centrals.socialmetrics;

import static java.lang.Double.NaN;

public class SocialMetrics {

    /**
     * Placeholder for symbols with no data yet, with NaN ratios and average and zero counts.
     * Because the counts are zero, changeIgnoringZeros in SocialMetricsCentral reports no change
     * on a symbol's first update.
     */
    public static final SocialMetrics NULL = new SocialMetrics(NaN, NaN, NaN, NaN, NaN, 0, 0);

    private final double hourToWeekRatio;
    private final double dayToWeekRatio;
    private final double dayToEightWeeksRatio;
    private final double weekToEightWeeksRatio;
    /**
     * This average is compared as a relative change against the previous snapshot. The four ratios
     * are instead measured against 1.0.
     */
    private final double averageMentionsPerHour;
    private final int lastHourMentions;
    private final int lastDayMentions;

    public SocialMetrics(double hourToWeekRatio, double dayToWeekRatio, double dayToEightWeeksRatio,
                         double weekToEightWeeksRatio, double averageMentionsPerHour,
                         int lastHourMentions, int lastDayMentions)
    {
        this.hourToWeekRatio = hourToWeekRatio;
        this.dayToWeekRatio = dayToWeekRatio;
        this.dayToEightWeeksRatio = dayToEightWeeksRatio;
        this.weekToEightWeeksRatio = weekToEightWeeksRatio;
        this.averageMentionsPerHour = averageMentionsPerHour;
        this.lastHourMentions = lastHourMentions;
        this.lastDayMentions = lastDayMentions;
    }

    public double getHourToWeekRatio() {
        return hourToWeekRatio;
    }

    public double getDayToWeekRatio() {
        return dayToWeekRatio;
    }

    public double getDayToEightWeeksRatio() {
        return dayToEightWeeksRatio;
    }

    public double getWeekToEightWeeksRatio() {
        return weekToEightWeeksRatio;
    }

    public double getAverageMentionsPerHour() {
        return averageMentionsPerHour;
    }

    public int getLastHourMentions() {
        return lastHourMentions;
    }

    public int getLastDayMentions() {
        return lastDayMentions;
    }

}
