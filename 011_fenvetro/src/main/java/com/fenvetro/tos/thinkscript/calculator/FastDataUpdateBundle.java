/*
 * Sits in front of another CalculationBundle and batches incoming data before passing it on.
 * addData first merges each update into pending maps under pendingDataLock. It forwards the
 * pending data only if it gets the main lock without waiting and the wrapped bundle is not
 * calculating. Otherwise the data waits for the next reinit, calculate, setupBeginDate or addData
 * that flushes it through processDataUpdates while holding the main lock. The main lock is always
 * taken before pendingDataLock, never the other way round. Static counters record how often
 * calculate finds more than one non-empty update merged since the previous calculate.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.TickerData;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public class FastDataUpdateBundle implements CalculationBundle {
    private static final Logging log = Logging.getLogging(FastDataUpdateBundle.class);

    /**
     * Shared by every instance in the process; getSkipRatio divides the skipped count by the total
     * count.
     */
    private static final AtomicLong TOTAL_EVENT_COUNTER = new AtomicLong();
    private static final AtomicLong SKIPPED_EVENT_COUNTER = new AtomicLong();

    private final CalculationBundle calculationBundle;
    /**
     * Serializes calls into the wrapped bundle, while pendingDataLock guards the pending maps;
     * addData releases pendingDataLock before calling tryLock, which keeps the lock order one-way.
     */
    private final Lock lock = new ReentrantLock();
    private final Object pendingDataLock = new Object();

    /**
     * Pending market data and corporate actions per subscription, held in plain HashMaps, so every
     * read and write happens inside pendingDataLock.
     */
    private final Map<TimeMachineSubscription, DataStorage> marketData = new HashMap<>();
    private final Map<TimeMachineSubscription, CorpActionsHolder> corpData = new HashMap<>();

    /**
     * Pending ticker data for the primary subscription; it is reset to an empty value rather than
     * null, so processDataUpdates can call isEmpty on it.
     */
    private final AtomicReference<TickerData> tickerData = new AtomicReference<>(TickerData.empty());
    /**
     * Latest pending DV value per symbol, forwarded under a subscription built from that symbol
     * and the primary period.
     */
    private final Map<CompositeCandleSymbol, Double> dvData = new HashMap<>();
    /**
     * Null means no option parameters are pending.
     */
    private final AtomicReference<OptionParameters> optionParameters = new AtomicReference<>(null);

    /**
     * Set by the merge methods when something new is pending and cleared after a flush or reinit;
     * currentState reads it to report pending work.
     */
    private final AtomicBoolean hasDataToProcess = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Number of non-empty updates merged since the last calculate, reset to zero by calculate.
     */
    private final AtomicInteger dataUpdateCounter = new AtomicInteger();

    /**
     * Maps each outside listener to the delegate registered on the wrapped bundle, so
     * removeListener can unregister that same delegate.
     */
    private final ConcurrentMap<BundleListener, ListenerDelegate> listeners = new ConcurrentHashMap<>();

    /**
     * Set by reinit; ticker data and option parameters are sent under this key, and it supplies
     * the period for DV subscriptions.
     */
    private TimeMachineSubscription primaryKey;

    public FastDataUpdateBundle(CalculationBundle calculationBundle) {
        this.calculationBundle = calculationBundle;
    }

    public CalculationBundle getCalculationBundleForUnitTest() {
        return calculationBundle;
    }

    @Override
    public EntityTag key() {
        return calculationBundle.key();
    }

    @Override
    public ScriptPublicApi script() {
        return calculationBundle.script();
    }

    @Override
    public ScriptState currentState() {
        lock();
        try {
            /*
            A calculated script with pending, not yet processed data is reported as waiting for recalculation.
             */
            ScriptState scriptState = calculationBundle.currentState();

            boolean hasDataToProcess = this.hasDataToProcess.get();
            // For example, CALCULATED with pending data becomes WAITING_FOR_RECALCULATION, while
            // CALCULATING or any other state is returned unchanged.
            if (!hasDataToProcess || !scriptState.equals(ScriptState.CALCULATED))
                return scriptState;
            return ScriptState.WAITING_FOR_RECALCULATION;
        } finally {
            unlock();
        }
    }

    @Override
    public void reinit(CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        if (closed.get())
            return;

        lock();
        try {
            // Pending data belongs to the old symbol and period, so it is dropped before the
            // wrapped bundle is reinitialized.
            synchronized (pendingDataLock) {
                clearPendingData();
                hasDataToProcess.set(false);
            }
            this.primaryKey = new TimeMachineSubscription(symbol, period);
            calculationBundle.reinit(symbol, period);
            // Data merged by a concurrent addData after the clear is flushed into the
            // reinitialized bundle.
            processDataUpdates();
        } finally {
            unlock();
        }
    }

    @Override
    public void calculate() {
        if (closed.get())
            return;

        lock();
        try {
            // More than one update since the last calculate means several were merged into one
            // pass; for example, three addData calls and then calculate raise the skipped count by
            // one and the total count by one.
            if (dataUpdateCounter.get() > 1) SKIPPED_EVENT_COUNTER.incrementAndGet();
            dataUpdateCounter.set(0);
            TOTAL_EVENT_COUNTER.incrementAndGet();
            // Pending data is flushed before calculating, so the calculation sees every update
            // merged so far.
            processDataUpdates();
            calculationBundle.calculate();
        } finally {
            unlock();
        }
    }

    @Override
    public void interrupt() {
        // Takes no lock, so it reaches the wrapped bundle even while calculate holds the lock.
        calculationBundle.interrupt();
    }

    @Override
    public void setupBeginDate(long beginDate) {
        if (closed.get())
            return;

        lock();
        try {
            processDataUpdates();
            calculationBundle.setupBeginDate(beginDate);
        } finally {
            unlock();
        }
    }

    @Override
    public void addData(CalculationBundleData data) {
        if (closed.get())
            return;

        // Listeners are told here about each raw update, because ListenerDelegate drops onAddData
        // from the wrapped bundle, which only sees merged batches.
        for (BundleListener listener : listeners.keySet()) { listener.onAddData(data); }

        // Merging comes before the lock attempt, so an update is kept even when the lock is busy.
        mergeDataIntoStorage(data);
        // Does not wait; if another thread holds the lock, the data stays pending until a later
        // call flushes it.
        boolean isUnlocked = tryLock();

        if (log.debugEnabled())
            log.trace("addData isUnlocked=" + isUnlocked + ": " + data.getMarketData().size());

        if (isUnlocked) {
            try {
                // While the wrapped bundle is calculating, data is not forwarded and stays
                // pending.
                if (calculationBundle.currentState() != ScriptState.CALCULATING) {
                    processDataUpdates();
                }
            } finally {
                unlock();
            }
        }
    }

    private void lock() {
        lock.lock();
    }

    private boolean tryLock() {
        return lock.tryLock();
    }

    private void unlock() {
        lock.unlock();
    }

    @Override
    public List<ThinkScriptArgumentException> getScriptErrors() {
        lock();
        try {
            return calculationBundle.getScriptErrors();
        } finally {
            unlock();
        }
    }

    /**
     * Callers hold pendingDataLock; hasDataToProcess is left for the caller to reset.
     */
    private void clearPendingData() {
        marketData.clear();
        corpData.clear();
        tickerData.set(TickerData.empty());
        dvData.clear();
        optionParameters.set(null);
    }

    /**
     * Every caller holds the main lock. It builds one CalculationBundleData for each subscription
     * that has anything pending, passes it to the wrapped bundle and then empties the pending
     * state.
     */
    private void processDataUpdates() {
        if (closed.get())
            return;

        synchronized (pendingDataLock) {
            // Snapshot of the values to forward; after the loop the pending state is cleared as a
            // whole.
            TickerData currentTickerData = this.tickerData.get(); // not merged yet
            OptionParameters currentOptionParameters = this.optionParameters.get(); // not merged yet

            Set<TimeMachineSubscription> keys = new HashSet<>(marketData.keySet());
            keys.addAll(corpData.keySet());
            // Ticker data and option parameters force the primary key into the set, even when that
            // subscription has no pending market data.
            if (!currentTickerData.isEmpty() || currentOptionParameters != null) {
                keys.add(primaryKey);
            }
            dvData.keySet().forEach(dvSymbol -> {
                // For example, a DV value for symbol X with primary period P yields the key (X,
                // P).
                keys.add(new TimeMachineSubscription(dvSymbol, primaryKey.getPeriod()));
            });

            // pass all pending data of a subscription as a single bundle
            for (TimeMachineSubscription key : keys) {
                CompositeCandleSymbol symbol = key.getSymbol();

                // An empty holder is sent when the subscription has no pending corporate actions.
                CorpActionsHolder subscriptionCorpData = Optional.ofNullable(corpData.get(key))
                        .orElse(new CorpActionsHolder());

                DataStorage subscriptionMarketData = marketData.get(key);
                List<MIRecord> records =
                        (subscriptionMarketData != null) ? subscriptionMarketData.asMiRecordList() : Collections.emptyList();

                CalculationBundleDataBuilder updatedDatabuilder = CalculationBundleDataBuilder.createBuilderFor(key)
                        .withCorpActions(subscriptionCorpData)
                        .withMarketData(records);

                if (key.equals(primaryKey)) {
                    updatedDatabuilder.withTickerData(currentTickerData);
                    if (currentOptionParameters != null)
                        updatedDatabuilder.withOptionParameters(currentOptionParameters);
                }

                if (dvData.containsKey(symbol)) {
                    // Removing the entry attaches a DV value to only one key, even when several
                    // keys share the symbol with different periods.
                    updatedDatabuilder.withDV(symbol, dvData.remove(symbol));
                }
                calculationBundle.addData(updatedDatabuilder.build());
            }
            // Runs only after every key has been forwarded, so anything merged before the lock was
            // taken goes out in this pass.
            clearPendingData();
            hasDataToProcess.set(false);
        }
    }

    private void mergeDataIntoStorage(CalculationBundleData data) {
        synchronized (pendingDataLock) {
            // Counts every non-empty update, even one whose values match the pending ones.
            if (!data.isEmpty()) dataUpdateCounter.incrementAndGet();
            mergeMarketData(data);
            mergeCorpData(data);
            mergeTickerData(data);
            mergeDVData(data);
            mergeOptionParameters(data);
        }
    }

    private void mergeTickerData(CalculationBundleData data) {
        if (data.getTickerData().isEmpty()) return;

        hasDataToProcess.set(true);
        TickerData prevData = tickerData.get();
        TickerData newData = TickerData.merge(prevData, data.getTickerData());
        // Every write to tickerData happens inside pendingDataLock, so the compare-and-set is
        // expected to succeed.
        boolean correct = tickerData.compareAndSet(prevData, newData);
        assert correct;
    }

    private void mergeCorpData(CalculationBundleData data) {
        if (data.getCorpActionsHolder().isEmpty()) return;

        hasDataToProcess.set(true);
        TimeMachineSubscription key = data.getKey();

        CorpActionsHolder corpActionsHolder = corpData.get(key);

        if (corpActionsHolder != null) {
            corpActionsHolder.addAll(data.getCorpActionsHolder());
        } else {
            // A new holder owned by this bundle is filled, and the incoming holder is not stored.
            corpActionsHolder = new CorpActionsHolder();
            corpActionsHolder.addAll(data.getCorpActionsHolder());
            corpData.put(key, corpActionsHolder);
        }
    }

    private void mergeMarketData(CalculationBundleData data) {
        if (data.getMarketData().isEmpty()) return;

        hasDataToProcess.set(true);
        TimeMachineSubscription key = data.getKey();

        DataStorage dataStorage = marketData.get(key);

        if (dataStorage != null) {
            // Records for the same subscription are combined by DataMerge and then rebuilt into a
            // new storage object.
            List<MIRecord> mergedRecords = DataMerge.merge(dataStorage, data.getMarketData());
            dataStorage = Data.asStorage(mergedRecords);
        } else {
            dataStorage = Data.asStorage(data.getMarketData());
        }
        marketData.put(key, dataStorage);
    }

    private void mergeDVData(CalculationBundleData data) {
        Map<CompositeCandleSymbol, Double> dataMap = data.getDvDataMap();
        if (dataMap.isEmpty()) return;

        boolean shouldBeProcessed = false;
        for (Map.Entry<CompositeCandleSymbol, Double> entry : dataMap.entrySet()) {
            Double newValue = entry.getValue();
            Double prevValue = dvData.put(entry.getKey(), newValue);
            // Only a new or changed value raises the flag; for example, 0.25 arriving twice stores
            // the value again but does not set hasDataToProcess the second time.
            shouldBeProcessed = shouldBeProcessed || prevValue == null || !prevValue.equals(newValue);
        }
        if (shouldBeProcessed) {
            hasDataToProcess.set(true);
        }
    }

    private void mergeOptionParameters(CalculationBundleData data) {
        if (data.getOptionParameters() != null) {
            // The latest parameters replace any pending ones.
            optionParameters.set(data.getOptionParameters());
            hasDataToProcess.set(true);
        }
    }

    @Override
    public List<CalculationResult> calculationResults() throws ThinkScriptArgumentException {
        lock();
        try {
            return calculationBundle.calculationResults();
        } finally {
            unlock();
        }
    }

    @Override
    public void close() {
        // Set before waiting for the lock, so calls arriving now return early, while a running
        // calculate finishes before the wrapped bundle is closed.
        closed.set(true);
        lock();
        try {
            calculationBundle.close();
        } finally {
            unlock();
        }
        listeners.clear();
        synchronized (pendingDataLock) {
            clearPendingData();
        }
    }

    @Override
    public DataSnapshot createScriptSnapshot() {
        lock();
        try {
            return calculationBundle.createScriptSnapshot();
        } finally {
            unlock();
        }
    }

    @Override
    public void addListener(BundleListener listener) {
        ListenerDelegate delegate = new ListenerDelegate(listener);
        // A listener registered twice is ignored the second time, so the wrapped bundle gets only
        // one delegate per listener.
        if (listeners.putIfAbsent(listener, delegate) == null) {
            calculationBundle.addListener(delegate);
        }
    }

    @Override
    public void removeListener(BundleListener listener) {
        ListenerDelegate delegate = listeners.remove(listener);
        if (delegate != null)
            calculationBundle.removeListener(delegate);
    }

    @Override
    public void notifyListeners(Consumer<BundleListener> action) {
        calculationBundle.notifyListeners(action);
    }

    public static double getSkipRatio() {
        long total = TOTAL_EVENT_COUNTER.get();
        // NaN until calculate has run at least once anywhere in the process.
        return total != 0 ? 1.0 * SKIPPED_EVENT_COUNTER.get() / total : Double.NaN;
    }

    /**
     * Forwards every callback to the wrapped listener except onAddData, which the outer bundle
     * delivers itself.
     */
    private static class ListenerDelegate implements BundleListener {

        private final BundleListener delegate;

        private ListenerDelegate(BundleListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAddData(CalculationBundleData bundleData) {
            // listeners are notified of added data by the outer bundle
        }

        @Override
        public void onInitialization(CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
            delegate.onInitialization(symbol, period);
        }

        @Override
        public void onCalculate() {
            delegate.onCalculate();
        }

        @Override
        public void onInterrupt() {
            delegate.onInterrupt();
        }

        @Override
        public void onSetupBeginDate(long beginDate) {
            delegate.onSetupBeginDate(beginDate);
        }

        @Override
        public void onClose() {
            delegate.onClose();
        }
    }
}
