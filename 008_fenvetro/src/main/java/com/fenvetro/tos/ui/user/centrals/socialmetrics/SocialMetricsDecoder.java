/*
 * Collects social-metric snapshots from a data provider into a map keyed by regional symbol. As a
 * RecordVisitor, it turns each visited metrics record into a SocialMetrics. SocialMetricsCentral
 * creates one decoder per incoming batch and reads the map after processData returns.
 */
package com.fenvetro.tos.ui.user.centrals.socialmetrics;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.LikefolioMetricsRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.HashMap;
import java.util.Map;

import static com.fenvetro.tos.qdext.records.DataRecordHelper.getRegionalSymbol;
import static java.util.Collections.unmodifiableMap;

class SocialMetricsDecoder extends RecordVisitor {

    private final Map<String, SocialMetrics> result = new HashMap<>();

    @Override
    public void visitLikefolioMetricsRecord(LikefolioMetricsRecord rec, RecordCursor cur) {
        // A later record for the same symbol replaces the earlier one, so the last record in a
        // batch wins.
        result.put(getRegionalSymbol(rec, cur), parseLikefolio(rec, cur));
    }

    private static SocialMetrics parseLikefolio(LikefolioMetricsRecord rec, RecordCursor cur) {
        double hourToWeekRatio = rec.getHourToWeekRatio(cur);
        double dayToWeekRatio = rec.getDayToWeekRatio(cur);
        double dayToEightWeeksRatio = rec.getDayToEightWeeksRatio(cur);
        double weekToEightWeeksRatio = rec.getWeekToEightWeeksRatio(cur);
        double averageMentionsPerHour = rec.getAverageMentionsPerHour(cur);
        int lastHourMentions = rec.getLastHourMentions(cur);
        int lastDayMentions = rec.getLastDayMentions(cur);
        return new SocialMetrics(
            hourToWeekRatio,
            dayToWeekRatio,
            dayToEightWeeksRatio,
            weekToEightWeeksRatio,
            averageMentionsPerHour,
            lastHourMentions,
            lastDayMentions
        );
    }

    public Map<String, SocialMetrics> getResult() {
        // Returns a read-only view of the live map, not a copy.
        return unmodifiableMap(result);
    }

}
