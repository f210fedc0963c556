/*
 * Keeps an estimate of the offset between the client clock and the server clock, plus latency
 * statistics, by pinging the server from a background thread. run() ticks once a second and hands
 * each tick to Threads.invokeLater. There onTimer counts down timeToNextPing, sends a ping when
 * the countdown reaches zero while connected, and republishes the offset, the last large
 * adjustment and the statistics through ServerTime. requestCompleted takes each ping reply, rearms
 * the countdown, updates the offset and feeds one-way latency estimates into two 30-minute
 * StatisticsCollector windows. The constructor adds a connection-status listener that tracks
 * disconnected time; cleanup() removes it.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.monitoring.PingStatistics;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Pair;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public abstract class ServerTimer extends Thread implements RequestListener<Request> {
    private static final Logging log = Logging.getLogging(ServerTimer.class);
    private static final Boolean DEBUG_PINGS = Boolean.getBoolean("ping.requests.debug");

    private static final long PERIOD = 1000; // 1s
    /**
     * Bounds both the round trip accepted for an offset update and how far a tick may stray from
     * PERIOD before a quick recheck is scheduled.
     */
    private static final long MAX_ACCEPTABLE_PERIOD = 3000; // 3s
    /**
     * A new offset that differs from the previous one by more than this is recorded in
     * lastTimeAdjustment.
     */
    private static final long ACCEPTABLE_TIME_ADJUSTMENT = 5 * 60 * 1000; // 5m

    private static final long GOOD_RESPONSE_PERIOD = 3000; // 3s
    private static final long CHECK_PING_PERIOD = 3000; // 3s
    /**
     * The countdown starts here, so the first ping goes out on the fifth tick after run() starts,
     * if connected.
     */
    private static final long INITIAL_PING_PERIOD = 5000; // 5s
    private static final long PING_STATISTICS_AGGREGATION_PERIOD_MS = TimeUnit.MINUTES.toMillis(30); // 30m
    private final StatisticsCollector<Long> pingToServerStatistics;
    private final StatisticsCollector<Long> pingFromServerStatistics;
    private final PropertyListener connectionStatusListener;

    protected final ContextDescriptor cd;

    private final PingTimes pingTimes;

    private boolean pingRequested;
    private boolean firstPing = true;
    /**
     * Milliseconds left until the next ping; held at Long.MAX_VALUE while a ping is outstanding.
     */
    private long timeToNextPing = INITIAL_PING_PERIOD;

    /**
     * Estimated server clock minus local clock in milliseconds; zero until the first reply with an
     * acceptable round trip.
     */
    private long timeError;

    private long lastTimeAdjustment;

    protected volatile PingStatistics pingStatistics;
    protected long lastSuccessfullReconnectTime;
    protected long millisDisconnected;
    private long lastDisconnectTime;

    private volatile boolean running = true;

    protected ServerTimer(ContextDescriptor cd, PingTimes pingTimes) {
        this(cd, pingTimes, true);
    }

    protected ServerTimer(ContextDescriptor cd, PingTimes pingTimes, boolean bindServerTime) {
        super("ServerTimer");
        this.cd = cd;
        this.pingTimes = pingTimes;
        if (bindServerTime)
            cd.bind(ServerTime.KEY);

        this.pingToServerStatistics =
            new StatisticsCollector<>(PING_STATISTICS_AGGREGATION_PERIOD_MS, Long::longValue);
        this.pingFromServerStatistics =
            new StatisticsCollector<>(PING_STATISTICS_AGGREGATION_PERIOD_MS, Long::longValue);
        // On CONNECTED, the time since the last RECONNECTING or DISCONNECTED is added to
        // millisDisconnected and a connection statistics request is sent; a CONNECTED with no
        // earlier disconnect recorded only sets lastDisconnectTime to now.
        this.connectionStatusListener = key -> {
            ConnectionStatus newStatus = ConnectionStatus.KEY.getValue(cd);
            if (newStatus == ConnectionStatus.CONNECTED) {
                lastSuccessfullReconnectTime = TradingTime.getMillis();
                if (lastDisconnectTime == 0) {
                    lastDisconnectTime = TradingTime.getMillis();
                } else {
                    millisDisconnected += TradingTime.getMillis() - lastDisconnectTime;
                }
                // The reply comes back to requestCompleted, where isPingRequestCompleted decides
                // whether it is handled as a ping.
                createConnectionStatisticsRequest().setListener(this).send();
            }
            if (newStatus == ConnectionStatus.RECONNECTING || newStatus == ConnectionStatus.DISCONNECTED) {
                lastDisconnectTime = TradingTime.getMillis();
            }
        };
        cd.addListener(ConnectionStatus.KEY, connectionStatusListener);
    }

    public static class PingTimes {
        public long normalPingPeriod;
        public long errorPingPeriod;
    }

    @Override
    public void requestCompleted(Request request) {
        if (isPingRequestCompleted(request)) {

            if (log.debugEnabled() && DEBUG_PINGS)
                log.debug(String.format("Ping request received, sent=%d, received=%d, error=%s, server=%d",
                    request.getTimeSent(), request.getTimeReceived(), request.checkError(), request.checkError() ? -1 : (long)request.getResult())
                );

            pingRequested = false;
            // While a ping is outstanding the countdown is Long.MAX_VALUE, so this normally rearms
            // it to the error or normal period; a shorter CHECK_PING_PERIOD set by a late tick in
            // the meantime is kept.
            timeToNextPing = Math.min(timeToNextPing, request.checkError() ? pingTimes.errorPingPeriod : pingTimes.normalPingPeriod);
            if (!request.checkError()) {
                long serverTime = (long) request.getResult();
                // Both one-way estimates use the offset from before this reply. Example: sent
                // 1000, received 1200, server 5150 and timeError 4000 give pingToServer 150 and
                // pingFromServer 50.
                long pingToServer = serverTime - (request.getTimeSent() + timeError);
                long pingFromServer = request.getTimeReceived() + timeError - serverTime;
                updatePingStatistics(pingToServer, pingFromServer);
                long responsePeriod = request.getTimeReceived() - request.getTimeSent();
                // Replies with a negative round trip, or one of 3000 ms or more, still update the
                // statistics but not the offset.
                if (responsePeriod >= 0 && responsePeriod < MAX_ACCEPTABLE_PERIOD) {
                    long oldTimeError = timeError;
                    // clock offset: server time minus the middle of the request round trip
                    timeError = serverTime - (request.getTimeSent() + request.getTimeReceived()) / 2;
                    // Continuing the example, the new offset is 5150 - 1100 = 4050. With
                    // oldTimeError at zero no adjustment time is recorded, so the first offset
                    // never counts as an adjustment.
                    if (oldTimeError != 0 && Math.abs(timeError - oldTimeError) > ACCEPTABLE_TIME_ADJUSTMENT)
                        lastTimeAdjustment = System.currentTimeMillis();
                }
            }
        }
    }

    protected abstract boolean isPingRequestCompleted(Request request);
    protected abstract Request createConnectionStatisticsRequest();
    protected abstract Request createPingRequest();

    @Override
    public void run() {
        // Starting one period back gives the first tick an exact PERIOD gap, so that tick does not
        // trigger the late-tick check.
        long time = System.currentTimeMillis() - 1000;
        while (running) {
            long currentTime = System.currentTimeMillis();
            // Captured on each iteration so that each queued onTimer call keeps its own pair of
            // times, even if it runs after later iterations.
            long previousTime = time;
            // A PropertyNotBoundException is rethrown only while the timer is still running.
            Threads.invokeLater(() -> {
                try {
                    onTimer(currentTime, previousTime);
                } catch (PropertyContext.PropertyNotBoundException e) {
                    // Prevent exceptions after terminate
                    if (running)
                        throw e;
                }
            });
            time = currentTime;
            try {
                Thread.sleep(PERIOD);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    private void onTimer(long currentTime, long previousTime) {
        if (!pingRequested) {
            timeToNextPing -= PERIOD;
            // While disconnected the countdown keeps going below zero, so a ping goes out on the
            // first tick after the connection returns.
            if (timeToNextPing <= 0 && Connection.lookup(cd).isConnected()) {
                Request pingRequest = createPingRequest();
                pingRequest.setListener(this).send();
                pingRequested = true;
                // Freezes the countdown until requestCompleted rearms it; the countdown is also
                // not decremented while pingRequested is set.
                timeToNextPing = Long.MAX_VALUE;
            }
        }
        // the timer was late or the clock jumped: ping again soon
        if (Math.abs(currentTime - previousTime - PERIOD) > MAX_ACCEPTABLE_PERIOD) {
            // Example: a tick that arrives 5000 ms after the previous one deviates by 4000 ms, so
            // the countdown is lowered to at most 3000 ms.
            timeToNextPing = Math.min(timeToNextPing, CHECK_PING_PERIOD);
        }
        // Runs on every tick, so ServerTime reflects the latest offset and statistics within about
        // one period.
        ServerTime.setTimes(cd, timeError, lastTimeAdjustment, pingStatistics);
    }

    public void terminate() {
        if (running) {
            // The loop sees the flag only after its current sleep; the thread is not interrupted
            // here.
            running = false;
        }
    }

    public void cleanup() {
        cd.removeListener(ConnectionStatus.KEY, connectionStatusListener);
    }

    /**
     * Updates ping statistics with new values received from server ping responses.
     *
     * @param pingToServer an estimated ping from client to server
     * @param pingFromServer an estimated ping from server to client
     */
    private void updatePingStatistics(long pingToServer, long pingFromServer) {
        // A sample with a non-positive estimate in either direction is dropped and does not use up
        // the first-sample skip.
        if (pingFromServer <= 0 || pingToServer <= 0)
            return;

        if (firstPing) { // do not collect first ping data
            firstPing = false;
            return;
        }

        pingToServerStatistics.add(pingToServer);
        pingFromServerStatistics.add(pingFromServer);
        // A fresh PingStatistics is built from both windows and assigned to the volatile field,
        // which onTimer passes to ServerTime on the next tick.
        pingStatistics = new PingStatistics(PING_STATISTICS_AGGREGATION_PERIOD_MS,
            pingToServerStatistics.getSize(),
            Math.round(pingToServerStatistics.getAvg()), pingToServerStatistics.getMin(), pingToServerStatistics.getMax(),
            Math.round(pingFromServerStatistics.getAvg()), pingFromServerStatistics.getMin(), pingFromServerStatistics.getMax()
        );
        log.info("Ping statistics updated:" + pingStatistics.toString());
    }

    /**
     * A statistics collector for registering latest stored elements and updating it with actual statistical data (min/max/average).
     *
     * @param <T> a rank type
     */
    private static final class StatisticsCollector<T> {
        private final long maxStoreDuration;
        /**
         * Each element is paired with the TradingTime millis at which it was added, oldest first.
         */
        private final LinkedList<Pair<T, Long>> elements;
        private final Function<T, Long> rankAccessor;
        private T min;
        private T max;
        private double avg;

        /**
         * Creates new statistics collector with the corresponding rank accessor.
         *
         * @param maxStoreDuration max store duration for elements
         * @param rankAccessor a rank accessor
         * @throws IllegalArgumentException if a store duration is not positive
         * @throws NullPointerException if a rank accessor is null
         */
        StatisticsCollector(long maxStoreDuration, Function<T, Long> rankAccessor) {
            if (maxStoreDuration <= 0) // do not store any data
                throw new IllegalArgumentException("Illegal store duration:" + maxStoreDuration + "ms");
            if (rankAccessor == null)
                throw new NullPointerException();
            this.maxStoreDuration = maxStoreDuration;
            this.rankAccessor = rankAccessor;
            this.elements = new LinkedList<>();
        }

        /**
         * Adds the element to the list, evict old outdated and recalculate actual statistical data
         *
         * @param element element to be added
         */
        public void add(T element) {
            long now = TradingTime.getMillis();
            addWithTime(element, now);
            evictOutdated(now);
            recalculateStatistics();
        }

        public T getMin() {
            return min;
        }

        public T getMax() {
            return max;
        }

        public double getAvg() {
            return avg;
        }

        public long getSize() {
            return elements.size();
        }

        private void recalculateStatistics() {
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;
            T minEl = null;
            T maxEl = null;
            double avg = 0;
            long avgCount = 0;

            for (Pair<T, Long> pair: elements) {
                T elem = pair.first;
                long val = rankAccessor.apply(elem);
                // Because the comparisons use >= and <=, the last of several equal ranks becomes
                // the stored max or min element.
                if (val >= max) {
                    max = val;
                    maxEl = elem;
                }
                if (val <= min) {
                    min = val;
                    minEl = elem;
                }
                // Running mean: with a mean of 100 after one value, adding 200 gives (100 * 1 +
                // 200) / 2 = 150.
                avg *= avgCount;
                avg += val;
                avgCount++;
                avg /= avgCount;
            }

            this.min = minEl;
            this.max = maxEl;
            this.avg = avg;
        }

        /**
         * Scans the whole list. The element just added has age zero and is never evicted, so the
         * list is never empty after add.
         */
        private void evictOutdated(long latestTime) {
            ListIterator<Pair<T, Long>> it = elements.listIterator();
            while(it.hasNext()){
                Pair<T, Long> pair = it.next();
                long diff = latestTime - pair.second;
                if (diff > maxStoreDuration)
                    it.remove();
            }
        }

        private void addWithTime(T element, long latestTime) {
            elements.addLast(new Pair<>(element, latestTime));
        }
    }
}
