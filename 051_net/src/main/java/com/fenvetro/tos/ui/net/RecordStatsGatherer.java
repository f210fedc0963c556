/*
 * Counts records received from the server by record type and by symbol, or by topic for MESSAGE
 * records. The counts go into a running total package and a current aggregation-period package,
 * and both are posted through the publisher. Callers use the static addRecordStats, which finds
 * the one started instance and queues the update through executeAsync. postPackages posts the
 * period package, then posts the total once it covers more than one period, and opens the next
 * period where the last ended.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.stats.qd.StatsPublisher;
import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsPackage;
import com.fenvetro.tos.analytics.stats.qd.data.Measure;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNode;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNodeType;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPackage;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPackageType;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPeriodType;
import com.fenvetro.tos.analytics.stats.qd.gather.AbstractStatsGatherer;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.util.TradingTime;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Gathers stats about records from server.
 */
public class RecordStatsGatherer extends AbstractStatsGatherer {

    private static final Logging log = Logging.getLogging(RecordStatsGatherer.class);

    private static final AtomicReference<RecordStatsGatherer> INSTANCE = new AtomicReference<>();

    private static final StatsPackageType PACKAGE_TYPE = StatsPackageType.RECORD;

    private static final String THREAD_NAME = "QdRecordsStatsCounter";

    /**
     * Set once at construction; both the total package and the first period package start at this
     * time.
     */
    private final long totalStart = TradingTime.getMillis();
    private final StatsPackage totalPackage = new StatsPackage(PACKAGE_TYPE, StatsPeriodType.TOTAL, totalStart);

    private StatsPackage latestPackage;

    /**
     * Private, so instances are created only through start.
     */
    private RecordStatsGatherer(StatsPublisher publisher, long aggregationMillis) {
        super(publisher, aggregationMillis, THREAD_NAME);
        this.latestPackage = new StatsPackage(PACKAGE_TYPE, StatsPeriodType.LAST, totalStart,
            aggregationMillis);
    }

    private void addStatsAsync(MarketFieldRecord recordType, String symbol, long volume) {
        executeAsync(() -> addStats(recordType, symbol, volume));
    }

    /**
     * Each record updates both packages, keeping the total a superset of every period.
     */
    private void addStats(MarketFieldRecord recordType, String symbol, long volume) {
        addStatsToPackage(totalPackage, recordType, symbol, volume);
        addStatsToPackage(latestPackage, recordType, symbol, volume);
    }

    /**
     * The type node and its child both get the record's count and volume, so the type node sums
     * its children. Two records of one type for symbols A and B with volumes 10 and 20 give the
     * type node count 2 and volume 30, and each symbol node count 1.
     */
    private static void addStatsToPackage(StatsPackage pack, MarketFieldRecord recordType, String symbol, long volume) {
        StatsNode typeNode = pack.computeNodeIfAbsent(recordType.getName(), StatsNodeType.ENTITY_TYPE);
        updateNodeMeasure(typeNode.getMeasure(), volume);
        StatsNodeType childNodeType = recordType == MarketFieldRecord.MESSAGE ? StatsNodeType.TOPIC : StatsNodeType.SYMBOL;
        StatsNode childNode = typeNode.computeChildIfAbsent(symbol, childNodeType);
        updateNodeMeasure(childNode.getMeasure(), volume);
    }

    private static void updateNodeMeasure(Measure measure, long volume) {
        measure.addCount(1);
        measure.addVolume(volume);
    }

    @Override
    protected void postPackages() {
        try {
            long periodEndTime = latestPackage.getStartTime() + aggregationMillis;
            totalPackage.setDuration(periodEndTime - totalStart);
            publisher.postStats(ImmutableStatsPackage.from(latestPackage));
            // Durations match only on the first post, when the total covers a single period, so
            // the duplicate total is not posted.
            if (totalPackage.getDuration() != latestPackage.getDuration()) {
                publisher.postStats(ImmutableStatsPackage.from(totalPackage));
            }
            // The new period begins at the computed end, not the current time; if posting failed,
            // the old package is kept and retried.
            latestPackage = new StatsPackage(PACKAGE_TYPE, StatsPeriodType.LAST, periodEndTime, aggregationMillis);
        } catch (Throwable e) {
            log.error("Failed to post: latestPackage=" + latestPackage + "; totalPackage=" + totalPackage, e);
        }
    }

    /**
     * Lets callers skip building record arguments when no gatherer is started.
     */
    public static boolean isActive() {
        return INSTANCE.get() != null;
    }

    public static void addRecordStats(MarketFieldRecord recordType, String symbol, long volume) {
        RecordStatsGatherer gatherer = INSTANCE.get();
        if (gatherer == null) {
            return;
        }
        try {
            gatherer.addStatsAsync(recordType, symbol, volume);
        } catch (Throwable e) {
            log.error("Failed to add record stats: type=" + recordType +
                ", symbol=" + symbol + ", volume=" + volume, e);
        }
    }

    /**
     * If an instance is already installed, the new one is closed and the running one stays.
     */
    public static void start(StatsPublisher publisher, long aggregationMillis) {
        RecordStatsGatherer newInstance = new RecordStatsGatherer(publisher, aggregationMillis);
        boolean success = INSTANCE.compareAndSet(null, newInstance);
        if (!success) {
            newInstance.close();
        }
    }

    public static void stop() {
        RecordStatsGatherer gatherer = INSTANCE.getAndSet(null);
        if (gatherer != null) {
            gatherer.close();
        }
    }
}
