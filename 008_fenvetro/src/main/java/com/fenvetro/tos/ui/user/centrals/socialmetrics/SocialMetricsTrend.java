/*
 * Immutable set of seven trend directions, one per SocialMetrics field, computed by
 * SocialMetricsCentral each time new metrics for a symbol arrive. The ratio trends reflect the new
 * ratio's distance from 1.0. The average and count trends reflect change from the previous
 * snapshot.
 */
package com.fenvetro.tos.ui.user.centrals.socialmetrics;

import com.fenvetro.tos.ui.user.TrendDirection;

import static com.fenvetro.tos.ui.user.TrendDirection.NEUTRAL;

public class SocialMetricsTrend {

    /**
     * All-neutral trend returned for symbols with no cached data, either before any update or
     * after the symbol was unsubscribed.
     */
    public static final SocialMetricsTrend NULL = new SocialMetricsTrend(
        NEUTRAL,
        NEUTRAL,
        NEUTRAL,
        NEUTRAL,
        NEUTRAL,
        NEUTRAL,
        NEUTRAL
    );

    private final TrendDirection hourToWeekRatioTrend;
    private final TrendDirection dayToWeekRatioTrend;
    private final TrendDirection dayToEightWeeksRatioTrend;
    private final TrendDirection weekToEightWeeksRatioTrend;
    /**
     * Derived from the relative change of the hourly average, so a rise from 10 to 15 passes 0.5.
     */
    private final TrendDirection averageMentionsPerHourTrend;
    /**
     * The two count trends come from a plain integer difference, which is 0 whenever either
     * snapshot has a zero count.
     */
    private final TrendDirection lastHourMentionsTrend;
    private final TrendDirection lastDayMentionsTrend;

    public SocialMetricsTrend(
        TrendDirection hourToWeekRatioTrend,
        TrendDirection dayToWeekRatioTrend,
        TrendDirection dayToEightWeeksRatioTrend,
        TrendDirection weekToEightWeeksRatioTrend,
        TrendDirection averageMentionsPerHourTrend,
        TrendDirection lastHourMentionsTrend,
        TrendDirection lastDayMentionsTrend
    ) {
        this.hourToWeekRatioTrend = hourToWeekRatioTrend;
        this.dayToWeekRatioTrend = dayToWeekRatioTrend;
        this.dayToEightWeeksRatioTrend = dayToEightWeeksRatioTrend;
        this.weekToEightWeeksRatioTrend = weekToEightWeeksRatioTrend;
        this.averageMentionsPerHourTrend = averageMentionsPerHourTrend;
        this.lastHourMentionsTrend = lastHourMentionsTrend;
        this.lastDayMentionsTrend = lastDayMentionsTrend;
    }

    public TrendDirection getHourToWeekRatioTrend() {
        return hourToWeekRatioTrend;
    }

    public TrendDirection getDayToWeekRatioTrend() {
        return dayToWeekRatioTrend;
    }

    public TrendDirection getDayToEightWeeksRatioTrend() {
        return dayToEightWeeksRatioTrend;
    }

    public TrendDirection getWeekToEightWeeksRatioTrend() {
        return weekToEightWeeksRatioTrend;
    }

    public TrendDirection getAverageMentionsPerHourTrend() {
        return averageMentionsPerHourTrend;
    }

    public TrendDirection getLastHourMentionsTrend() {
        return lastHourMentionsTrend;
    }

    public TrendDirection getLastDayMentionsTrend() {
        return lastDayMentionsTrend;
    }

}
