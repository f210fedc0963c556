/*
 * Presents a chart data series with a configurable number of leading bars hidden, so index 0 is
 * the first visible bar and every size, time and value read is shifted by historicalBarsCount. It
 * registers itself as a listener on the wrapped data and re-broadcasts each event to its own
 * listeners, translating changed-from indices into visible coordinates. When a ChartRange is set,
 * incoming updates can move the begin date later; the hidden-bar count is then recomputed by
 * binary search on bar times and a full update replaces the original event. Price, derived-price
 * and ticker-based fundamentals are handed out as holders that read through this shifting.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.data.FundamentalDataProvider;
import com.fenvetro.tos.thinkscript.data.HL2DataHolder;
import com.fenvetro.tos.thinkscript.data.HLC3DataHolder;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.NamedDataHolderImpl;
import com.fenvetro.tos.thinkscript.data.OHLC4DataHolder;
import com.fenvetro.tos.thinkscript.data.TickerData;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.data.TickerDataHolder;
import com.fenvetro.tos.thinkscript.data.TickerListener;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimeMachine implements ITimeMachine, TSDataListener, FundamentalDataProvider {
    public static final Logging log = Logging.getLogging(TimeMachine.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Indexed by FundamentalType ordinal, matching the lookup in provide; the TIME slot stays null
     * because provide rejects TIME before reaching this array.
     */
    protected final IFundamentalDataHolder[] holders = new IFundamentalDataHolder[FundamentalType.DIMENSION];
    /**
     * Number of leading bars of the wrapped data hidden from callers; read at every access, so
     * changing it re-indexes all holders at once.
     */
    protected int historicalBarsCount;
    private final AbstractData data;
    private final ChartRange range;

    private final IFundamentalDataHolder hl2;
    private final IFundamentalDataHolder hlc3;
    private final IFundamentalDataHolder ohlc4;
    private final Map<FundamentalType, TickerDataHolder> tickerData;
    /**
     * Parsed once from the data's symbol name and reused by ticker holders and by range begin-date
     * calculations.
     */
    private CompositeCandleSymbol cachedCompositeSymbol;
    /**
     * Copy-on-write, so listeners may add or remove themselves while an event is being delivered
     * without disturbing the iteration in progress.
     */
    private final CopyOnWriteArrayList<TSDataListener> dataListeners = new CopyOnWriteArrayList<>();

    public TimeMachine(AbstractData data, ChartRange range) {
        this(data, 0, range);
    }

    public TimeMachine(AbstractData data, ChartRange range, TickerDataClientProvider tickerDataProvider) {
        this(data, 0, range, tickerDataProvider);
    }

    protected TimeMachine(AbstractData data, int historicalBarsCount, ChartRange range, TickerDataClientProvider tickerDataProvider) {
        this.historicalBarsCount = historicalBarsCount;
        this.data = data;
        this.cachedCompositeSymbol = CompositeCandleSymbol.parseComposite(data.getSymbolName());
        this.range = range;
        // Without a provider the map is empty, so provide returns null for the ticker-based types.
        if (tickerDataProvider != null) {
            TickerListener tickerDataUpdateListener = new TickerDataUpdateListener(this);
            this.tickerData = new EnumMap<>(FundamentalType.class);
            for (FundamentalType type : TickerDataHolder.SUPPORTED_DATA_TYPES) {
                tickerData.put(type, new TickerDataHolder(this.cachedCompositeSymbol, type, tickerDataProvider, tickerDataUpdateListener));
            }
        } else {
            this.tickerData = Collections.emptyMap();
        }
        // Registering here routes every data event through this machine's callbacks, which shift
        // indices before forwarding.
        data.addMiDataListener(this);
        for (int i = 0; i < holders.length; i++) {
            // Slot i is filled for the type whose ordinal is i, so provide can read
            // holders[type.ordinal()].
            FundamentalType type = FundamentalType.values()[i];
            if (type != FundamentalType.TIME) {
                holders[i] = new OffsetDataHolder(this.data.provide(type), type);
            }
        }
        // These derived holders receive this machine rather than the raw data and are created only
        // after the per-type holders above are filled.
        hl2 = new HL2DataHolder(this);
        hlc3 = new HLC3DataHolder(this);
        ohlc4 = new OHLC4DataHolder(this);
    }

    protected TimeMachine(AbstractData data, int historicalBarsCount, ChartRange range) {
        this(data, historicalBarsCount, range, null);
    }

    @Override
    public ChartRange getChartRange() {
        return range;
    }

    @Override
    public AbstractData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TimeMachine" + "{" +
                "historicalBarsCount=" + historicalBarsCount +
                ", range=" + range +
                ", size()=" + getSize() +
                '}';
    }

    /**
     * Moves beginDate earlier by the time span that historicalOffset bars of the given period
     * cover, as computed by ThinkScriptUtils.calcTimeByBarsCount.
     */
    public static long shiftBeginDate(ChartAggregationPeriod aggregationPeriod, long beginDate, int historicalOffset) {
        long aggregation_period = aggregationPeriod.getValue();
        if (log.debugEnabled())
            log.debug("Was " + new Date(beginDate));
        long result = beginDate - ThinkScriptUtils.calcTimeByBarsCount(aggregation_period, historicalOffset);
        if (log.debugEnabled())
            log.debug("Shifted " + new Date(result));
        return result;
    }

    private static void addDateShiftingListener(TimeMachine machine, AbstractData data, long beginDate) {
        data.setFirstDataListener(machine.createDateShiftingListener(beginDate));
    }

    /**
     * The listener only recomputes historicalBarsCount and fires nothing itself; events reach this
     * machine's listeners through the machine's own callbacks.
     */
    private TSDataListener createDateShiftingListener(long newBeginDate) {
        return new TSDataListenerAdapter() {
            @Override
            public void onIncrementalChange(Timeline source) {
                // With no visible bars there is no first visible time to read, so the check is
                // skipped.
                if (historicalBarsCount >= data.getSize())
                    return;
                long firstVisibleTime = data.getTime(historicalBarsCount);
                // On incremental updates, the offset is recomputed only when a bar earlier than
                // the begin date has become visible; data and full changes always recompute.
                if (firstVisibleTime < newBeginDate)
                    refreshOffsetInternal(newBeginDate);
            }

            @Override
            public void onDataChanged(Timeline source, int newChangedFrom) {
                refreshOffsetInternal(newBeginDate);
            }

            @Override
            public void onFullDataChange(Timeline source) {
                refreshOffsetInternal(newBeginDate);
            }
        };
    }

    @Override
    public void establishDateShiftingListener(long newBeginDate) {
        addDateShiftingListener(this, getData(), newBeginDate);
    }

    public void setHistoricalBarsCount(int historicalBarsCount) {
        // With a range present the count is derived from the range's begin date, so manual values
        // are ignored.
        if (range != null) return;
        updateHistoricalBarsCount(historicalBarsCount);
    }

    public void updateHistoricalBarsCount(int historicalBarsCount) {
        this.historicalBarsCount = historicalBarsCount;
        // Bumping the data's version makes consumers that compare versions treat the shifted view
        // as changed.
        incVersion();
    }

    @Override
    public final int getHistoricalBarsCount() {
        return historicalBarsCount;
    }

    @Override
    public void refreshOffset(long newBeginDate) {
        // Listeners get a full update only when the hidden-bar count actually moved.
        boolean historicalBarsChanged = refreshOffsetInternal(newBeginDate);
        if (!historicalBarsChanged)
            return;
        fireFullDataUpdate(data);
    }

    private boolean refreshOffsetInternal(long newBeginDate) {
        boolean historicalBarsChanged = false;
        int index = data.binarySearchTime(newBeginDate);
        // A negative search result is decoded as -(insertion point) - 1. For example, -3 becomes
        // index 2: the first two bars are hidden and the first bar at or after newBeginDate
        // becomes visible bar 0.
        index = (index < 0) ? -(index + 1) : index;
        if (historicalBarsCount != index) {
            updateHistoricalBarsCount(index);
            historicalBarsChanged = true;
            if (log.debugEnabled())
                log.debug("Shift bars to new begin date: " + new Date(newBeginDate)
                        + " historical bars: " + historicalBarsCount);
        }
        if (log.debugEnabled()) {
            log.debug("Historical bars amount changed: " + historicalBarsChanged);
            if (data.getSize() > 0)
                log.debug("Min " + new Date(data.getTime(0)) + " begin_date " + new Date(newBeginDate));
            log.debug("historicalBarsCount: " + historicalBarsCount);
        }
        return historicalBarsChanged;
    }


    protected final void fireFullDataUpdate(AbstractData source) {
        for (TSDataListener listener : dataListeners) {
            listener.onFullDataChange(source);
        }
    }

    /**
     * A listener exception stops delivery to the remaining listeners and is rethrown after the
     * listener order is optionally logged.
     */
    protected final void fireDataChanged(Timeline source, int changedFrom) {
        try {
            for (TSDataListener listener : dataListeners) {
                listener.onDataChanged(source, changedFrom);
            }
        } catch (RuntimeException e) {
            if (log.debugEnabled())
                log.debug("Got exception during listeners invocation. Listeners are in order: " + dataListeners);
            throw e;
        }
    }

    protected final void fireIncrementalDataChanged(Timeline source) {
        try {
            for (TSDataListener listener : dataListeners) {
                listener.onIncrementalChange(source);
            }
        } catch (RuntimeException e) {
            if (log.debugEnabled())
                log.debug("Got exception during listeners invocation. Listeners are in order: " + dataListeners);
            throw e;
        }
    }

    @Override
    public final int getSize() {
        int result = data.getSize();
        // An empty underlying series reports 0 regardless of the hidden-bar count.
        if (result == 0)
            return 0;
        return result - historicalBarsCount;
    }

    @Override
    public String getSymbolName() {
        return data.getSymbolName();
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return data.getAggregationPeriod();
    }

    @Override
    public void addMiDataListener(TSDataListener tsDataListener) {
        dataListeners.addIfAbsent(tsDataListener);
    }

    @Override
    public void addMiDataListenerToHead(TSDataListener tsDataListener) {
        // Removing first keeps the listener unique, and inserting at 0 makes it the first
        // notified.
        dataListeners.remove(tsDataListener);
        dataListeners.add(0, tsDataListener);
    }

    @Override
    public boolean removeMiDataListener(TSDataListener tsDataListener) {
        return dataListeners.remove(tsDataListener);
    }

    @Override
    public void enableCorrection() {
        data.enableCorrection();
    }

    @Override
    public void disableCorrection() {
        data.disableCorrection();
    }

    @Override
    public IFundamentalDataHolder provide(FundamentalType type) {
        if (type == FundamentalType.TIME) {
            throw new UnsupportedOperationException("time");
        }
        switch (type) {
            case HL2:
                return hl2;
            case HLC3:
                return hlc3;
            case OHLC4:
                return ohlc4;
            case BID:
            case ASK:
            case DELTA:
            case GAMMA:
            case THETA:
            case RHO:
            case VEGA:
                // These types come from the ticker holders built in the constructor rather than
                // from the bar data.
                return tickerData.get(type);
            default:
                return holders[type.ordinal()];
        }
    }

    @Override
    public void addRecords(List<MIRecord> records) {
        int beforeAdd = data.getSize();
        data.addRecords(records);
        if (log.debugEnabled())
            log.debug("addRecords " + getSymbolName() + ": was " + beforeAdd + " now " + data.getSize());
    }

    @Override
    public final boolean isQdSnapshotFullyLoaded(long sinceTime) {
        return data.isQdSnapshotFullyLoaded(sinceTime);
    }

    @Override
    public long getTime(int index) {
        // Out-of-range positions return 0 instead of throwing. With 10 hidden bars, index -3 reads
        // bar 7, while index -11 maps to -1 and returns 0.
        int shiftedIndex = index + getHistoricalBarsCount();
        if (shiftedIndex < 0 || shiftedIndex >= data.getSize()) {
            return 0;
        }
        return data.getTime(shiftedIndex);
    }

    @Override
    public void onError(Timeline source) {
        for (TSDataListener listener : dataListeners) {
            listener.onError(source);
        }
    }

    @Override
    public void onCorpActionsChange(Timeline source) {
        for (TSDataListener listener : dataListeners) {
            listener.onCorpActionsChange(source);
        }
    }

    @Override
    public void onDataChanged(Timeline source, int changedFrom) {
        // If the range moved the begin date, listeners get a full update instead. Otherwise
        // changedFrom is translated, for example 120 with 100 hidden bars becomes 20.
        if (!refreshOffsetIfNeeded(source)) {
            fireDataChanged(source, changedFrom - getHistoricalBarsCount());
        }
    }

    private boolean refreshOffsetIfNeeded(Timeline source) {
        if (range == null)
            return false;
        // The begin date is recalculated from the newest bar's time.
        int size = source.getSize();
        long lastTime = source.getTime(size - 1);
        if (getHistoricalBarsCount() >= size)
            return false;
        long firstVisibleTime = source.getTime(getHistoricalBarsCount());
        long newBeginTime = range.getBeginDate(lastTime, cachedCompositeSymbol);
        // Only a later begin date triggers a shift; an earlier one leaves the hidden bars as they
        // are.
        if (newBeginTime > firstVisibleTime) {
            refreshOffset(newBeginTime);
            return true;
        }
        return false;
    }

    @Override
    public void onFullDataChange(Timeline source) {
        for (TSDataListener listener : dataListeners) {
            listener.onFullDataChange(source);
        }
    }

    @Override
    public void onIncrementalChange(Timeline source) {
        if (range == null) {
            fireIncrementalDataChanged(source);
            return;
        }
        if (!refreshOffsetIfNeeded(source)) {
            fireIncrementalDataChanged(source);
        }
    }

    @Override
    public ICorpActionHolder provideSplitActions() {
        return data.provideSplitActions();
    }

    @Override
    public ICorpActionHolder provideDividendActions() {
        return data.provideDividendActions();
    }

    @Override
    public ICorpActionHolder provideEarningsActions() {
        return data.provideEarningsActions();
    }

    @Override
    public ICorpActionHolder provideConferenceCallActions() {
        return data.provideConferenceCallActions();
    }

    @Override
    public void addCorpActions(CorpActionsHolder holder) {
        // Empty holders are not passed on to the data.
        if (!holder.isEmpty()) {
            data.addCorpActions(holder);
        }
    }

    @Override
    public void setFirstDataListener(TSDataListener firstDataListener) {
        data.setFirstDataListener(firstDataListener);
    }

    @Override
    public void dispose() {
        // Ticker holders are closed as well, since they hold subscriptions through the ticker
        // provider.
        data.dispose();
        for (TickerDataHolder holder : tickerData.values()) {
            holder.close();
        }
    }

    @Override
    public long getVersion() {
        return data.getVersion();
    }

    @Override
    public void incVersion() {
        data.incVersion();
    }

    @Override
    public boolean isHasError() {
        return data.isHasError();
    }

    @Override
    public void setHasError(boolean has_error) {
        data.setHasError(has_error);
    }

    @Override
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        return provide(type);
    }

    /**
     * Reads from the underlying per-type holder at the index plus the current hidden-bar count,
     * evaluated on every call.
     */
    protected class OffsetDataHolder extends NamedDataHolderImpl implements IFundamentalDataHolder {
        private final IFundamentalDataHolder dataHolder;

        OffsetDataHolder(IFundamentalDataHolder holder, FundamentalType type) {
            super(type.getName());
            dataHolder = holder;
        }

        @Override
        public double takeValue(int index) throws ThinkScriptArgumentException {
            return take(index);
        }

        @Override
        public double take(int index) {
            int shiftedIndex = index + getHistoricalBarsCount();
            return dataHolder.take(shiftedIndex);
        }

        @Override
        public String toString() {
            return "dataHolder=" + dataHolder;
        }
    }

    private static class TickerDataUpdateListener implements TickerListener {

        private final TimeMachine timeMachine;
        /**
         * Volatile so the last seen update is visible across threads that deliver ticker updates.
         */
        private volatile TickerData prevData;

        public TickerDataUpdateListener(TimeMachine timeMachine) {
            this.timeMachine = timeMachine;
        }

        @Override
        public void onTickerDataUpdated(CompositeCandleSymbol symbol, TickerData update) {
            // Repeated identical updates are dropped; Objects.equals also handles a null first or
            // current value.
            if (!Objects.equals(prevData, update)) {
                prevData = update;
                // No event is fired while there are no bars to recompute.
                if (timeMachine.getData().getSize() > 0) {
                    timeMachine.fireFullDataUpdate(timeMachine.getData());
                }
            }
        }
    }
}
