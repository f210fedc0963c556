/*
 * Collects RMI request statistics per bean and method, plus raw traffic byte counts, into two
 * stats packages: a running total since construction and the current aggregation period. Both are
 * posted through the publisher. The static entry points look up the one active instance and return
 * quietly when none has been started. They read the values on the caller's thread and pass the
 * counting to executeAsync. Each update goes into both packages, and postPackages publishes the
 * period snapshot before opening the next period.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.io.Marshalled;
import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIRequest;
import com.fenvetro.tos.analytics.stats.qd.StatsPublisher;
import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsPackage;
import com.fenvetro.tos.analytics.stats.qd.data.Measure;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNode;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNodeType;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPackage;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPackageType;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPeriodType;
import com.fenvetro.tos.analytics.stats.qd.gather.AbstractStatsGatherer;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.util.TradingTime;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;

/**
 * Gathers RMI statistics and posts them to the stats publisher.
 */
@ThreadSafe
@NonNls
public class RMIStatsGatherer extends AbstractStatsGatherer {

    private static final Logging log = Logging.getLogging(RMIStatsGatherer.class);

    /**
     * Holds the started gatherer, or null when stopped; start and stop swap it atomically so that
     * at most one instance is installed.
     */
    private static final AtomicReference<RMIStatsGatherer> INSTANCE = new AtomicReference<>();

    private static final StatsPackageType PACKAGE_TYPE = StatsPackageType.RMI;

    private static final String TRAFFIC_NODE_NAME = "RMIWithOverhead";
    private static final String RECEIVED_OBJECT_COUNT = "receivedObjectCount";
    private static final String RECEIVED_BYTES = "receivedBytes";
    private static final String SENT_BYTES = "sentBytes";

    private static final String THREAD_NAME = "QDRMIStatsCounter";

    /**
     * Captured once at construction; the total package and the first period package both start at
     * this time.
     */
    private final long totalStart = TradingTime.getMillis();
    private final StatsPackage totalPackage = new StatsPackage(PACKAGE_TYPE, StatsPeriodType.TOTAL, totalStart);

    private StatsPackage latestPackage;

    public RMIStatsGatherer(StatsPublisher publisher, long aggregationMillis) {
        super(publisher, aggregationMillis, THREAD_NAME);
        this.latestPackage = new StatsPackage(PACKAGE_TYPE, StatsPeriodType.LAST, totalStart, aggregationMillis);
    }

    public long getTotalStart() {
        return totalStart;
    }

    /**
     * All values are pulled from the request objects now, so the queued task only captures strings
     * and ints.
     */
    public void addRequestAsync(Request request, RMIRequest<?> rmiRequest) {
        BeanMethod method = request.getMethod();
        String beanName = getSimpleName(method.getBeanDescriptor().getBeanName());
        String methodName = method.getMethodName();
        int volume = getResponseVolume(rmiRequest);
        int objectCount = getReceivedObjectCount(request);
        executeAsync(() -> addRequest(beanName, methodName, volume, objectCount));
    }

    /**
     * Applies one request to the total and the current period package alike, so the total always
     * includes every period's data.
     */
    void addRequest(String beanName, String methodName, int volume, int objectCount) {
        addRequestToPackage(totalPackage, beanName, methodName, volume, objectCount);
        addRequestToPackage(latestPackage, beanName, methodName, volume, objectCount);
    }

    /**
     * Builds a two-level tree, bean node then method child, so repeated calls to the same method
     * accumulate on one measure.
     */
    private static void addRequestToPackage(StatsPackage statsPackage, String beanName, String methodName, int volume,
        int objectCount)
    {
        //bean node
        StatsNode parentNode = statsPackage.computeNodeIfAbsent(beanName, StatsNodeType.BEAN);
        //method node + measure
        StatsNode measureNode = parentNode.computeChildIfAbsent(methodName, StatsNodeType.METHOD);
        Measure measure = measureNode.getMeasure();

        measure.addData(1, volume);
        // The -1 sentinel skips the custom count entirely, while an empty collection or map still
        // records 0.
        if (objectCount > -1) {
            measure.addCustomInt(RECEIVED_OBJECT_COUNT, objectCount);
        }
    }

    private static int getResponseVolume(RMIRequest<?> rmiRequest) {
        // Any runtime failure reading the marshalled response is logged and counted as 0 bytes, so
        // the request is still counted.
        try {
            Marshalled<?> result = rmiRequest.getResponseMessage().getMarshalledResult();
            return result.getBytes().length;
        } catch (RuntimeException e) {
            log.error("Failed to get volume, 0 will be used", e);
            return 0;
        }
    }

    private static int getReceivedObjectCount(Request request) {
        Object result = request.getResult();
        if (result instanceof Collection) {
            return ((Collection) result).size();
        }
        if (result instanceof Map) {
            return ((Map) result).size();
        }
        // -1 when the result is neither a collection nor a map
        return -1;
    }

    /**
     * For example "com.x.QuoteBean" gives "QuoteBean"; a name without a dot is returned unchanged.
     */
    private static String getSimpleName(String className) {
        int lastIndex = className.lastIndexOf('.');
        return lastIndex > -1 ? className.substring(lastIndex + 1) : className;
    }

    private void addTrafficAsync(int receivedBytes, int sentBytes) {
        executeAsync(() -> addTraffic(receivedBytes, sentBytes));
    }

    private void addTraffic(int receivedBytes, int sentBytes) {
        addTrafficToPackage(totalPackage, receivedBytes, sentBytes);
        addTrafficToPackage(latestPackage, receivedBytes, sentBytes);
    }

    /**
     * All traffic goes to one fixed node, separate from the bean nodes, and accumulates received
     * and sent bytes as custom ints.
     */
    private static void addTrafficToPackage(StatsPackage statsPackage, int receivedBytes, int sentBytes) {
        StatsNode node = statsPackage.computeNodeIfAbsent(TRAFFIC_NODE_NAME, StatsNodeType.TRAFFIC);
        Measure measure = node.getMeasure();
        measure.addCustomInt(RECEIVED_BYTES, receivedBytes);
        measure.addCustomInt(SENT_BYTES, sentBytes);
    }

    @Override
    protected void postPackages() {
        try {
            // The period ends at its start plus aggregationMillis, not at the current clock, so
            // consecutive periods stay contiguous.
            long periodEndTime = latestPackage.getStartTime() + aggregationMillis;
            totalPackage.setDuration(periodEndTime - totalStart);
            publisher.postStats(ImmutableStatsPackage.from(latestPackage));
            // Only on the first post do the durations match. With 60000 ms aggregation, the first
            // post gives the total 60000 ms, equal to the period, so only the period is posted.
            // The second gives the total 120000 ms, so both are posted.
            if (totalPackage.getDuration() != latestPackage.getDuration()) {
                publisher.postStats(ImmutableStatsPackage.from(totalPackage));
            }
            // The next period starts exactly where this one ended; if posting throws, this line is
            // skipped and the same package is posted again next time.
            latestPackage = new StatsPackage(PACKAGE_TYPE, StatsPeriodType.LAST, periodEndTime, aggregationMillis);

        } catch (Throwable e) {
            log.error("Failed to post: latestPackage=" + latestPackage + "; totalPackage=" + totalPackage, e);
        }
    }

    public static void addRequestStats(Request request, RMIRequest<?> rmiRequest) {
        RMIStatsGatherer gatherer = INSTANCE.get();
        // Stats are dropped silently when no gatherer is started.
        if (gatherer == null) {
            return;
        }
        try {
            gatherer.addRequestAsync(request, rmiRequest);
        } catch (Throwable e) {
            log.error("Failed to add request stats: " + request, e);
        }
    }

    public static void addTrafficStats(int receivedBytes, int sentBytes) {
        RMIStatsGatherer gatherer = INSTANCE.get();
        if (gatherer == null) {
            return;
        }
        try {
            gatherer.addTrafficAsync(receivedBytes, sentBytes);
        } catch (Throwable e) {
            log.error("Failed to add traffic stats: receivedBytes=" + receivedBytes
                + ", sentBytes=" + sentBytes, e);
        }
    }

    public static void start(StatsPublisher publisher, long aggregationMillis) {
        RMIStatsGatherer newInstance = new RMIStatsGatherer(publisher, aggregationMillis);
        // Only the first start wins; a second start closes the instance it just built and leaves
        // the running one in place.
        boolean success = INSTANCE.compareAndSet(null, newInstance);
        if (!success) {
            newInstance.close();
        }
    }

    public static void stop() {
        // getAndSet ensures only one concurrent stop call closes the instance.
        RMIStatsGatherer gatherer = INSTANCE.getAndSet(null);
        if (gatherer != null) {
            gatherer.close();
        }
    }
}
