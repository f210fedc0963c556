/*
 * Pairs a symbol's latest SocialMetrics with the trend derived against its previous snapshot. NULL
 * pairs the two placeholders for symbols with no data.
 */
package com.fenvetro.tos.ui.user.centrals.socialmetrics;

public class SocialMetricsEntity {

    public static final SocialMetricsEntity NULL = new SocialMetricsEntity(SocialMetrics.NULL, SocialMetricsTrend.NULL);

    private final SocialMetrics value;
    private final SocialMetricsTrend trend;

    public SocialMetricsEntity(SocialMetrics value, SocialMetricsTrend trend) {
        this.value = value;
        this.trend = trend;
    }

    public SocialMetrics getValue() {
        return value;
    }

    public SocialMetricsTrend getTrend() {
        return trend;
    }

}
