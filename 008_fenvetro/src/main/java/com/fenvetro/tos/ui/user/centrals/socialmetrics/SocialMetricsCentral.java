/*
 * Shares one data subscription for social metrics among all SocialMetricsAgent instances of a
 * context and caches the latest values and trends per symbol. resubscribeNow merges the agents'
 * symbol sets and hands them to qdAgent. Incoming data reaches tickerDataAvailable, which decodes
 * it with SocialMetricsDecoder, derives a trend from each symbol's old and new snapshot, stores
 * both and notifies only the agents whose symbols were touched. Agents read the cache back through
 * getMetricsEntity, and the metrics and trends maps are always changed together.
 */
package com.fenvetro.tos.ui.user.centrals.socialmetrics;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.qdext.records.LikefolioMetricsRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.fenvetro.logging.Logging.getLogging;
import static com.fenvetro.qd.ng.RecordMode.SUBSCRIPTION;
import static com.fenvetro.tos.util.SymbolUtil.dropExchange;
import static java.util.Collections.emptySet;
import static java.util.stream.Collectors.toSet;

public class SocialMetricsCentral extends BaseCentral<SocialMetricsAgent> {

    /**
     * Key under which the context holds this central; both lookup and the agent constructor use
     * it.
     */
    static final PropertyKey<SocialMetricsCentral> KEY = new PropertyKey<>(SocialMetricsCentral.class);

    private static final LikefolioMetricsRecord LIKEFOLIO_RECORD = LikefolioMetricsRecord.getInstance();
    /**
     * Tolerance passed to TrendDirection with each double deviation. For example, a ratio of 1.03
     * gives a deviation of 0.03.
     */
    private static final double TREND_ACCURACY = 0.05;

    @NonNls
    private final Logging log = getLogging(getClass());

    private final QDCentralAgent qdAgent;

    private Collection<String> subscription = emptySet();
    private final Map<String, SocialMetrics> metrics = new HashMap<>();
    private final Map<String, SocialMetricsTrend> trends = new HashMap<>();

    public static SocialMetricsCentral lookup(@NotNull ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public SocialMetricsCentral(@NotNull ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this::tickerDataAvailable);
    }

    @NotNull
    public SocialMetricsEntity getMetricsEntity(String symbol) {
        return new SocialMetricsEntity(
            metrics.getOrDefault(symbol, SocialMetrics.NULL),
            trends.getOrDefault(symbol, SocialMetricsTrend.NULL)
        );
    }

    @Override
    protected void resubscribeNow() {
        log.debug("Updating subscription");
        // Takes the union of all agents' symbols and drops null and empty ones, so a blank symbol
        // never reaches the subscription.
        Collection<String> newSubscription = agents.stream()
            .flatMap(agent -> agent.getSubscription().stream())
            .filter(symbol -> symbol != null && !symbol.isEmpty())
            .collect(toSet());
        // An unchanged set leaves the existing data subscription and the cache untouched.
        if (newSubscription.equals(subscription))
            return;
        subscription = newSubscription;
        RecordBuffer buffer = RecordBuffer.getInstance(SUBSCRIPTION);
        // Symbols are subscribed with the exchange part removed, while the stored set keeps them
        // as given.
        subscription.forEach(symbol -> LIKEFOLIO_RECORD.subscribe(buffer, dropExchange(symbol)));
        qdAgent.setTickerSubscription(buffer);
        buffer.release();
        // Drops cached values for symbols no longer wanted, so getMetricsEntity falls back to NULL
        // for them.
        metrics.keySet().retainAll(newSubscription);
        trends.keySet().retainAll(newSubscription);
    }

    private void tickerDataAvailable(@NotNull DataProvider provider) {
        SocialMetricsDecoder decoder = new SocialMetricsDecoder();
        decoder.processData(provider);
        Map<String, SocialMetrics> update = decoder.getResult();
        update.forEach((symbol, newMetrics) -> {
            SocialMetrics oldMetrics = metrics.getOrDefault(symbol, SocialMetrics.NULL);
            // The trend must be computed before put replaces the old snapshot. On a symbol's first
            // update, the old snapshot is SocialMetrics.NULL.
            SocialMetricsTrend trend = calculateTrend(oldMetrics, newMetrics);
            metrics.put(symbol, newMetrics);
            trends.put(symbol, trend);
        });
        // Notifies only agents that subscribe to at least one symbol in this update.
        agents.stream()
            .filter(agent -> intersect(agent.getSubscription(), update.keySet()))
            .forEach(SocialMetricsAgent::dataUpdated);
    }

    /**
     * The four ratios are judged on the new snapshot alone, by their distance from 1.0, so a ratio
     * of 1.2 passes 0.2. Only the average and the two counts use the previous snapshot.
     */
    private static SocialMetricsTrend calculateTrend(SocialMetrics from, SocialMetrics to) {
        TrendDirection hourToWeekRatioTrend = TrendDirection.valueOfDouble(
            to.getHourToWeekRatio() - 1.0,
            TREND_ACCURACY
        );
        TrendDirection dayToWeekRatioTrend = TrendDirection.valueOfDouble(
            to.getDayToWeekRatio() - 1.0,
            TREND_ACCURACY
        );
        TrendDirection dayToEightWeeksRatioTrend = TrendDirection.valueOfDouble(
            to.getDayToEightWeeksRatio() - 1.0,
            TREND_ACCURACY
        );
        TrendDirection weekToEightWeeksRatioTrend = TrendDirection.valueOfDouble(
            to.getWeekToEightWeeksRatio() - 1.0,
            TREND_ACCURACY
        );
        TrendDirection averageMentionsPerHourTrend = TrendDirection.valueOfDouble(relativeChange(
            to.getAverageMentionsPerHour(),
            from.getAverageMentionsPerHour()),
            TREND_ACCURACY
        );
        TrendDirection lastHourMentionsTrend = TrendDirection.valueOf(changeIgnoringZeros(
            to.getLastHourMentions(),
            from.getLastHourMentions()
        ));
        TrendDirection lastDayMentionsTrend = TrendDirection.valueOf(changeIgnoringZeros(
            to.getLastDayMentions(),
            from.getLastDayMentions()
        ));
        return new SocialMetricsTrend(
            hourToWeekRatioTrend,
            dayToWeekRatioTrend,
            dayToEightWeeksRatioTrend,
            weekToEightWeeksRatioTrend,
            averageMentionsPerHourTrend,
            lastHourMentionsTrend,
            lastDayMentionsTrend
        );
    }

    private static double relativeChange(double value, double previous) {
        // Example: 12 after 10 gives 0.2. A previous value of 0 gives 0. A NaN previous value, as
        // in SocialMetrics.NULL, is not equal to 0 and yields NaN.
        return previous == 0 ? 0 : value / previous - 1;
    }

    private static int changeIgnoringZeros(int value, int previous) {
        // Example: 5 after 3 gives 2. If either count is 0, as on a first update, the result is 0.
        return value == 0 || previous == 0 ? 0 : value - previous;
    }

    private static boolean intersect(@NotNull Collection<String> c1, @NotNull Set<String> c2) {
        // Returns false when c1 is empty.
        return c1.stream().anyMatch(c2::contains);
    }

}
