/*
 * Keeps one symbol's bar series as a DataStorage of MIRecord rows and folds incoming record
 * batches into it. addRecords sends a lone plain record that lands at or after the last row to
 * addIncrementalRecord, which either updates the last row in place or appends one. Other non-empty
 * batches go through mergeHistoricalRecords, which interleaves new and stored rows by time and
 * sequence, drops rows named by REMOVE_EVENT records and empty records, and may rebuild from a
 * snapshot. Each replacement storage passes through setData, which hands its values to the
 * per-fundamental holders and bumps the RecalculationVersion; listeners then hear either an
 * incremental change or a change from an index. Snapshot flags are tracked in qdFlags, and four
 * holders keep split, dividend, earnings and conference-call actions fed by addCorpActions.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.storage.BaseDataStorage;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorageFactory;
import com.fenvetro.tos.thinkscript.runtime.storage.DoubleDataStorage;
import com.fenvetro.tos.thinkscript.version.RecalculationVersion;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.ObjectSizeSkip;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

public class Data implements AbstractData {
    private static final Logging log = Logging.getLogging(Data.class);

    // ========== Fields ==========

    private static volatile DataStorageFactory factory;
    /**
     * Starts empty from the static factory; it is replaced through setData on merges, appends and
     * clear, and changed in place by updateLastRecord on a last-bar update.
     */
    protected DataStorage miData = getFactory().create(0);
    /**
     * Accumulates begin/end flags and the earliest time over all merges; it is replaced only when
     * fetchSnapshot restarts from a snapshot.
     */
    private QdEventFlagsState qdFlags = new QdEventFlagsState();
    private final ICorpActionHolder splitActionHolder = new ICorpActionHolderImpl();
    private final ICorpActionHolder dividendActionHolder = new ICorpActionHolderImpl();
    private final ICorpActionHolder earningsActionHolder = new ICorpActionHolderImpl();
    private final ICorpActionHolder confCallActionHolder = new ICorpActionHolderImpl();
    private final ChartAggregationPeriod aggregationPeriod;
    /**
     * Bumped in the constructor, before each merge or incremental add, and again in every setData,
     * so one merge raises it at least twice.
     */
    private final RecalculationVersion version;
    /**
     * One holder per FundamentalType ordinal; the TIME slot holds timeSource, which reads miData
     * directly, and provide refuses to hand it out.
     */
    private final IFundamentalDataHolder[] holders = new IFundamentalDataHolder[FundamentalType.DIMENSION];
    private final String symbolName;

    /**
     * Told before the listener set on data and incremental changes, but not on corporate-action
     * changes or errors.
     */
    @ObjectSizeSkip
    private TSDataListener firstDataListener;
    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop runs;
     * duplicates are ignored.
     */
    @ObjectSizeSkip
    private final Set<TSDataListener> dataListeners = new CopyOnWriteArraySet<>();

    protected boolean hasError;

    // ========== Constructors ==========
    @Deprecated
    public Data(String symbolName, ChartAggregationPeriod aggregationPeriod) {
        // Gives this data its own version family instead of sharing one with other data.
        this(symbolName, aggregationPeriod, new VersionFamily("void data"));
    }

    public Data(String symbolName, ChartAggregationPeriod aggregationPeriod, VersionFamily versionFamily) {
        this(symbolName, aggregationPeriod, new RecalculationVersion(versionFamily));
    }

    public Data(String symbolName, ChartAggregationPeriod aggregationPeriod, RecalculationVersion version) {
        if (version == null)
            throw new NullPointerException("version");
        // The version is bumped once before any field is stored.
        version.increment();
        this.symbolName = symbolName;
        this.aggregationPeriod = aggregationPeriod;
        this.version = version;

        // timeSource is an instance field initializer, and those run before this constructor body,
        // so it is already set when placed in the TIME slot.
        for (int i = 0; i < holders.length; i++) {
            if (i != FundamentalType.TIME.ordinal()) {
                // TimeFundamentalType is read-only: we should not update it explicitly, but _only_ through setData
                holders[i] = Data.getFactory().createArrayHolder();
            } else {
                holders[i] = timeSource;
            }
        }

    }

    /**
     * Exact time plus sequence is the identity used for filtering and merging; unlike
     * isTimeEquals, no aggregation bucket is applied.
     */
    private static boolean sameTimeAndSequence(@NotNull MIRecord first, @NotNull MIRecord second) {
        return first.getTime() == second.getTime() && first.getSequence() == second.getSequence();
    }

    /**
     * A REMOVE_EVENT record counts as a removal even when empty; only empty records without that
     * flag are dropped as junk.
     */
    private static boolean emptyRecordWithoutRemoveEvent(MIRecord record) {
        if (EventFlag.REMOVE_EVENT.in(record.getEventFlags()))
            return false;
        return record.isEmpty();
    }

    /**
     * Rebuilds the output from the batch alone, ignoring stored rows: removal and empty records
     * are filtered, consecutive records with the same time and sequence collapse to the last one,
     * and reading stops after the first SNAPSHOT_BEGIN record, which is kept.
     */
    private FilteringList fetchSnapshot(@NotNull Iterable<MIRecord> records) {
        FilteringList result = new FilteringList();
        MIRecord lastProcessedRecord = null;
        // Reset so that flags gathered from earlier batches no longer count toward snapshot
        // completion.
        qdFlags = new QdEventFlagsState();
        for (MIRecord record : records) {
            qdFlags.update(record);
            if (EventFlag.REMOVE_EVENT.in(record.getEventFlags())) {
                result.addRecordToFilter(record);
                continue;
            }
            if (emptyRecordWithoutRemoveEvent(record)) {
                log.info("fetchSnapshot: Empty record was skipped: " + getSymbolName() + " " + record);
                result.addRecordToFilter(record);
                continue;
            }
            // A record is written only once the next one has another key, so from A(t=5,s=0),
            // B(t=5,s=0), C(t=6,s=0) only B and C survive.
            if (lastProcessedRecord != null && !sameTimeAndSequence(lastProcessedRecord, record))
                //do not add record until the sameTimeAndSequence(lastProcessedRecord, record) will be false
                result.add(lastProcessedRecord);
            lastProcessedRecord = record;
            if (EventFlag.SNAPSHOT_BEGIN.in(record.getEventFlags()))
                break;
        }
        if (lastProcessedRecord != null)
            //always add last record
            result.add(lastProcessedRecord);
        return result;
    }

    @Override
    public String getSymbolName() {
        return symbolName;
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    /**
     * Add records to MIData - incremental data or updates.
     */
    @Override
    public void addRecords(List<MIRecord> records) {
        long now = System.currentTimeMillis();
        if (log.debugEnabled())
            log.debug("adding " + records.size() + " into " + symbolName);
        int records_amount = records.size();
        // An empty batch changes nothing: no version bump and no notification.
        if (records_amount == 0)
            return;
        // The fast path needs existing rows and a single plain record at or after the last row;
        // with a last row at t=100,s=2, a record t=100,s=2 takes it, while t=90 goes through a
        // full merge.
        if (getLastItemNumber() != -1 && isLastBarUpdate(records)) {
            MIRecord record = records.get(0);
            // A record the correction rule rejects is dropped here with no version change and no
            // notification.
            if (!isRecordRemovedByCorrection(record))
                addIncrementalRecord(record);
        } else {
            mergeHistoricalRecords(records);
        }
        Histogram.addValue("MIData.addRecords", System.currentTimeMillis() - now);
    }

    /**
     * Merge historical and current records
     */
    private void mergeHistoricalRecords(@NotNull Iterable<MIRecord> records) {
        // Works as a merge of two time-ordered sequences: oldDataCounter walks the stored rows
        // while the loop walks the batch, and whichever comes first is written, so each side is
        // visited once.
        long now = System.currentTimeMillis();
        FilteringList newRecords = new FilteringList();
        int oldDataCounter  = 0;
        // Index of the first row that may differ from before; it counts stored rows copied ahead
        // of the first surviving new record and is passed to listeners.
        int newChangedFrom = 0;
        boolean isFirstIteration = true;
        MIRecord lastMergedRecord = null;
        for ( MIRecord record : records) {
            qdFlags.update(record);
            // The FilteringList remembers the removal, deletes any earlier output row with the
            // same key and blocks later ones.
            if (EventFlag.REMOVE_EVENT.in(record.getEventFlags())) {
                newRecords.addRecordToFilter(record);
                continue;
            }
            if (emptyRecordWithoutRemoveEvent(record)) {
                log.info("mergeHistoricalRecords: Empty record was skipped: " + getSymbolName() + " " + record);
                newRecords.addRecordToFilter(record);
                continue;
            }
            // True only for the first record that survives filtering, so only stored rows copied
            // before it raise newChangedFrom.
            boolean beforeFirstElementOfNewData = isFirstIteration;
            isFirstIteration = false;

            // When the batch moves to a new key the previous record is final: it is corrected and
            // written, and a stored row with the same key is skipped so it is replaced, not
            // duplicated.
            if (lastMergedRecord != null && !sameTimeAndSequence(lastMergedRecord, record)) {
                // add processed record into list if and only if we know that we can't get more data with the same time/sequence for some Record instance
                if (!isRecordRemovedByCorrection(lastMergedRecord))
                    newRecords.add(applyCorrection(lastMergedRecord));

                if (oldDataCounter < getTimeLength() && sameTimeAndSequence(oldDataCounter, lastMergedRecord)) {
                    // move pointer to next record if oldData[i].sameTimeAndSequence(lastMergedRecord)
                    oldDataCounter++;
                }
            }
            lastMergedRecord = record;
                            /*  This is loop inside loop, but we always increment i (same as j). When current outter iteration of j
                            is finished and lastMergedRecord is changed, then inner loop continues with next oldData[i].
                            Each record is processed only once in each loop, so it is like single loop, because inner and outher loops
                            are depends on each other: every iteration of inner depends on current lastMergedRecord,
                            and all iterations of outter loop depends on state of inner loop. That means that complexity is O(newData.length+oldData.length)
                            or, skipping duplicated logic of inner loop O(newData.length)*/

            while (getTimeLength() > 0 && oldDataCounter < getTimeLength() && recordAfterIndex(record, oldDataCounter) && !sameTimeAndSequence(oldDataCounter, record)) {
                // Stored rows before the current record, by time then sequence, are copied as they
                // are; an equal stored row stops the loop and is skipped later. With stored
                // t=1,2,3, equal sequences and a new record t=2, row t=1 is copied, the loop stops
                // at t=2 and newChangedFrom becomes 1.
                newRecords.add(createMIRecordOnBaseOfMiDataIndex(oldDataCounter));
                oldDataCounter++;
                if (beforeFirstElementOfNewData) {
                    newChangedFrom++;// correct newChangedFrom for incremental updates
                }
            }
            // A SNAPSHOT_BEGIN record ends the walk over the batch.
            if (EventFlag.SNAPSHOT_BEGIN.in(record.getEventFlags()))
                break;
        }
        // The last pending record is written unless the correction rule rejects it, and only when
        // it is written is a stored row with the same key skipped.
        if (lastMergedRecord != null && !isRecordRemovedByCorrection(lastMergedRecord)) {
            newRecords.add(applyCorrection(lastMergedRecord));
            // move pointer to next record if oldData[i].sameTimeAndSequence(lastMergedRecord)
            if (oldDataCounter < getTimeLength() && sameTimeAndSequence(oldDataCounter, lastMergedRecord))
                oldDataCounter++;
        }
        // add rest of records
        for (; oldDataCounter < getTimeLength(); oldDataCounter++) {
            // Stored rows after the last new record are copied unchanged.
            newRecords.add(createMIRecordOnBaseOfMiDataIndex(oldDataCounter));
        }
        // After the copy loop oldDataCounter equals the stored row count, so this fires when the
        // batch ended at a SNAPSHOT_BEGIN and stored rows exist; the merged result is discarded,
        // rebuilt from the batch, and reported as changed from index 0.
        if (lastMergedRecord != null && EventFlag.SNAPSHOT_BEGIN.in(lastMergedRecord.getEventFlags()) && oldDataCounter > 0) {
            // restart snapshot, remove all received data before the last snapshot begin record
            newRecords = fetchSnapshot(records);
            newChangedFrom = 0;
        }

        // Bumped here and again inside setData.
        incVersion();
        setData(newRecords.getRecords());
        if (log.debugEnabled())
            log.debug("mergeHistoricalRecords new total: " + getSize());
        // An empty result sends no notification.
        if (getSize() != 0)
            onDataChanged(newChangedFrom);
        Histogram.addValue("MIData.mergeHistoricalRecords", System.currentTimeMillis() - now);
    }

    private boolean sameTimeAndSequence(int i, MIRecord record) {
        return getTimeValue(i) == record.getTime() && getSequenceValue(i) == record.getSequence();
    }

    /**
     * Rebuilds records from storage and restores snapshot markers that filtering dropped: if an
     * end flag was seen but the earliest row lacks one, an empty SNAPSHOT_END plus REMOVE_EVENT
     * record at qdFlags.minTime is put first; with no rows, one empty record carrying begin, end
     * and remove flags stands for an empty snapshot.
     */
    public List<MIRecord> toMiRecords() {
        List<MIRecord> records = toMiRecords(miData);
        if (!records.isEmpty()) {
            MIRecord earliestRecord = records.get(0);
            if (qdFlags.gotEnd && !QdEventFlagsState.hasEndFlag(earliestRecord)) {
                assert qdFlags.minTime < earliestRecord.getTime() : "empty record with end flag has been removed -> there should be no record with minTime in records list";
                records.add(0, MIRecord.createEmptyRecordWithFlags(qdFlags.minTime,
                        new EventFlag[]{EventFlag.SNAPSHOT_END, EventFlag.REMOVE_EVENT}));
            }
        } else {
            if (qdFlags.gotEnd) {
                assert qdFlags.gotBegin : "empty snapshot -> no record, but end and begin flags are registered";
                records.add(MIRecord.createEmptyRecordWithFlags(qdFlags.minTime,
                        new EventFlag[]{EventFlag.SNAPSHOT_END, EventFlag.REMOVE_EVENT, EventFlag.SNAPSHOT_BEGIN}));
            }
        }
        return records;
    }

    @Override
    public boolean isQdSnapshotFullyLoaded(long sinceTime) {
        // This block only logs; the result below does not depend on whether debug is enabled.
        if (log.debugEnabled()) {
            if (qdFlags.isQdSnapshotFinished(sinceTime)) {
                log.debug("Got QD snapshot for " + getSymbolName());
                if (miData.isEmpty())
                    log.debug("Got empty QD snapshot for " + getSymbolName());
            }
            if (qdFlags.gotBegin && !qdFlags.gotEnd) {
                log.debug("Got only EventFlag.SNAPSHOT_BEGIN");
            }
            if (!qdFlags.gotBegin && qdFlags.gotEnd) {
                log.debug("Got only EventFlag.SNAPSHOT_END");
            }
            if (qdFlags.minTime < sinceTime)
                log.debug("Special case: minTime less than sinceTime: " + Instant.ofEpochMilli(qdFlags.minTime) + " < " + Instant.ofEpochMilli(sinceTime));
        }
        return qdFlags.isQdSnapshotFinished(sinceTime);
    }

    /**
     * Copies every row of the given storage into a new record, in index order.
     */
    public static List<MIRecord> toMiRecords(DataStorage storage) {
        int size = storage.size();
        List<MIRecord> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
            result.add(Data.createMIRecordOnBaseOfMiDataIndex(i, storage));
        return result;
    }

    /**
     * Add single record to MIData: update or append new.
     */
    private void addIncrementalRecord(MIRecord record) {
        assert !isRecordRemovedByCorrection(record);
        // Empty non-removal records are dropped before the version bump, so they change nothing.
        if (emptyRecordWithoutRemoveEvent(record)) {
            log.info("addIncrementalRecord(): Empty record was skipped: " + getSymbolName() + " " + record);
            return;
        }
        long now = System.currentTimeMillis();
        incVersion();
        DataStorage newData;
        // A match with the last row updates it in place without swapping storage; otherwise a row
        // is appended, the storage replaced, and listeners told from the new last index.
        if (isUpdatingLastRecord(record)) {            // LAST_MI_ARRIVED
            if (log.debugEnabled())
                log.debug("addIncrementalRecord(): LAST_MI_ARRIVED " + getSymbolName() + " " + version);
            miData.updateLastRecord(record);
            fireIncrementalDataChanged();
        } else {                                       // NEW_MI_ARRIVED
            newData = miData.appendRecord(record);
            setData(newData);
            if (log.debugEnabled())
                log.debug("addIncrementalRecord(): NEW_MI_ARRIVED " + getSymbolName() + " " + record);
            // With n rows after the append, n-1 is passed, which isIncrementalChange treats as
            // incremental whenever rows existed before, as addRecords ensures.
            onDataChanged(getTimeLength() - 1);
        }
        Histogram.addValue("MIData.addIncrementalRecord", System.currentTimeMillis() - now);
    }

    /**
     * Time is compared by aggregation bucket and sequence exactly; with a period of 60000, times
     * 120000 and 150000 both fall in bucket 2 and match.
     */
    private boolean isUpdatingLastRecord(MIRecord record) {
        return isTimeEquals(record.getTime(), getTimeValue(getLastItemNumber())) && record.getSequence() == getSequenceValue(getLastItemNumber());
    }

    /**
     * The merge uses this as the stored row count.
     */
    protected int getTimeLength() {
        return getSize();
    }

    protected long getTimeValue(int index) {
        return miData.getTimeValue(index);
    }

    private MIRecord createMIRecordOnBaseOfMiDataIndex(int index) {
        return createMIRecordOnBaseOfMiDataIndex(index, miData);
    }

    /**
     * Field order follows the MIRecord constructor: time from getTimeValue, then sequence, OHLC,
     * volume, implied volatility, open interest, VWAP, tick count and event flags.
     */
    public static MIRecord createMIRecordOnBaseOfMiDataIndex(int index, DataStorage storage) {
        return new MIRecord(storage.getTimeValue(index),
                storage.getValue(index, FundamentalType.SEQUENCE),
                storage.getValue(index, FundamentalType.OPEN),
                storage.getValue(index, FundamentalType.HIGH),
                storage.getValue(index, FundamentalType.LOW),
                storage.getValue(index, FundamentalType.CLOSE),
                storage.getValue(index, FundamentalType.VOLUME),
                storage.getValue(index, FundamentalType.IMP_VOLATILITY),
                storage.getValue(index, FundamentalType.OPEN_INTEREST),
                storage.getValue(index, FundamentalType.VWAP),
                storage.getValue(index, FundamentalType.TICK_COUNT),
                storage.getEventFlags(index));
    }

    protected double getSequenceValue(int index) {
        return miData.getValue(index, FundamentalType.SEQUENCE);
    }

    /**
     * Correct microbar's data (change fundamental values) by corporate info if needed. By default no correction needed.
     */
    protected MIRecord applyCorrection(MIRecord record) {
        return record;
    }

    /**
     * Orders by time, then sequence, with an equal key counting as after: against a stored row
     * t=10,s=3, a record t=10,s=3 gives true and t=10,s=2 gives false.
     */
    private boolean recordAfterIndex(MIRecord record, int i) {
        if (record.getTime() < getTimeValue(i))
            return false;
        if (record.getTime() > getTimeValue(i))
            return true;

        return record.getSequence() >= getSequenceValue(i);//return true for equal sequence because record.getSequence() may have been changed
    }

    /**
     * Only a single record without SNAPSHOT_BEGIN or REMOVE_EVENT, at or after the last row,
     * qualifies; it is called only with rows present, since the last index would otherwise be -1.
     */
    private boolean isLastBarUpdate(List<MIRecord> records) {
        if (records.size() != 1)
            return false;
        MIRecord record = records.get(0);
        if (EventFlag.SNAPSHOT_BEGIN.in(record.getEventFlags()) || EventFlag.REMOVE_EVENT.in(record.getEventFlags()))
            return false;
        return recordAfterIndex(record, getLastItemNumber());
    }

    /**
     * The base class keeps every record; subclasses may reject some.
     */
    protected boolean isRecordRemovedByCorrection(MIRecord record) {
        return false;
    }

    /**
     * Gives -1 for empty storage, which addRecords checks before the fast path.
     */
    private int getLastItemNumber() {
        return miData.size() - 1;
    }

    @Override
    public long getVersion() {
        return version.getCurrentVersion();
    }

    @Override
    public void incVersion() {
        version.increment();
    }

    protected void setData(List<MIRecord> newRecords) {
        DataStorage newData = asStorage(newRecords);
        setData(newData);
    }

    /**
     * The new storage has one row per list entry, filled in list order.
     */
    public static DataStorage asStorage(List<MIRecord> records) {
        int size = records.size();
        DataStorage result = getFactory().create(size);

        for (int i = 0; i < size; i++) {
            MIRecord cur = records.get(i);
            BaseDataStorage.copyMIRecord(result, i, cur);
        }
        return result;
    }

    /**
     * Each non-TIME holder receives the new storage's values through assignValues; the holder
     * objects stay the same ones returned by provide.
     */
    public void setData(DataStorage newData) {
        miData = newData;
        for (int i = 0; i < holders.length; i++) {
            if (i != FundamentalType.TIME.ordinal()) // time is used from this, not from holder
                miData.assignValues(i, holders[i]);
        }
        incVersion();
    }

    /**
     * With a nonzero period, times match when integer division by the period gives the same
     * bucket, so with period 5 times 7 and 9 both give 1; with period zero they must be equal.
     */
    protected boolean isTimeEquals(long t1, long t2) {
        return aggregationPeriod.getValue() != 0 && t1/aggregationPeriod.getValue() == t2/aggregationPeriod.getValue()
            || aggregationPeriod.getValue() == 0 && t1 == t2;
    }

    @Override
    public IFundamentalDataHolder provide(FundamentalType type) {
        // Time is read through getTime, not through a holder.
        if (type == FundamentalType.TIME)
            throw new IllegalStateException();
        return holders[type.ordinal()];
    }

    @Override
    public long getTime(int index) {
        return getTimeForIndex(index);
    }

    /**
     * Read-only TIME holder over the current miData; takeValue2 reads index plus prefetch,
     * out-of-range indices throw through getTimeForIndex, and getName is unsupported.
     */
    private final IFundamentalDataHolder timeSource = new IFundamentalDataHolder() {
        @Override
        public double take(int index) {
            return getTimeForIndex(index);
        }

        @Override
        public String getName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public double takeValue(int index) {
            return take(index);
        }

        @Override
        public double takeValue2(int index, int prefetch) {
            return takeValue(index + prefetch);
        }

        @Override
        public String toString() {
            return "timeSource size=" + miData.size();
        }
    };

    static {
        // Runs once at class load, after log is set above, which setFactory needs, and before any
        // instance, so field initializers calling getFactory find a factory.
        setFactory(DoubleDataStorage.FACTORY);
        log.configureDebugEnabled(false);
    }

    /**
     * Bounds are checked against the current storage, so index -1 or size throws.
     */
    private long getTimeForIndex(int index) {
        if (index < 0 || index >= miData.size())
            throw new IllegalStateException("time request outside the range: " + index + " while " + miData.size());
        return miData.getTimeValue(index);
    }

    protected void onDataChanged(int newChangedFrom) {
        if (isIncrementalChange(newChangedFrom))
            fireIncrementalDataChanged();
        else
            fireDataChanged(newChangedFrom);
    }

    /**
     * Incremental means only the last row changed and earlier data existed: with 10 rows, 9
     * qualifies; 0 never does, even for a single-row storage.
     */
    protected boolean isIncrementalChange(int newChangedFrom) {
        boolean firstPortionOfData = newChangedFrom == 0;
        return getTimeLength() - newChangedFrom == 1 && !firstPortionOfData;
    }

    // ========== GETTERS SETTERS AND UTILS ==========

    public void clear() {
        // setData rebinds the holders and bumps the version, and the four corporate-action holders
        // are emptied; no listener is notified.
        DataStorage newData = getFactory().create(0);
        setData(newData);
        splitActionHolder.clear();
        dividendActionHolder.clear();
        earningsActionHolder.clear();
        confCallActionHolder.clear();
    }

    @Override
    public final int getSize() {
        return miData.size();
    }

    public DataStorage getDataStorage() {
        return miData;
    }


    @Override
    public ICorpActionHolder provideSplitActions() {
        return splitActionHolder;
    }

    @Override
    public ICorpActionHolder provideDividendActions() {
        return dividendActionHolder;
    }

    @Override
    public ICorpActionHolder provideEarningsActions() {
        return earningsActionHolder;
    }

    @Override
    public ICorpActionHolder provideConferenceCallActions() {
        return confCallActionHolder;
    }

    @Override
    public void addCorpActions(CorpActionsHolder holder) {
        if (holder == null)
            throw new NullPointerException("holder");

        addConfCallActions(holder.getConfCallRecords(), holder.getRemovedConfCallRecords());
        addDividendActions(holder.getDividendRecords(), holder.getRemovedDividendRecords());
        addEarningsActions(holder.getEarningsRecords(), holder.getRemovedEarningsRecords());
        addSplitActions(holder.getSplitRecords(), holder.getRemovedSplitRecords());
        onCorporateActionAdded();
    }

    /**
     * Only the listener set is told; firstDataListener is not.
     */
    private void onCorporateActionAdded() {
        incVersion();
        for (TSDataListener listener : dataListeners) {
            listener.onCorpActionsChange(this);
        }
    }

    private void addSplitActions(List<CorporateActionAdapter> added, List<CorporateActionAdapter> removed) {
        added.forEach(splitActionHolder::updateCorpActionRecord);
        removed.forEach(splitActionHolder::removeCorpActionRecord);
    }

    private void addDividendActions(List<CorporateActionAdapter> added, List<CorporateActionAdapter> removed) {
        added.forEach(dividendActionHolder::updateCorpActionRecord);
        removed.forEach(dividendActionHolder::removeCorpActionRecord);
    }

    private void addEarningsActions(List<CorporateActionAdapter> added, List<CorporateActionAdapter> removed) {
        // Update earnings (Processing earnings with CANCELLED status)
        for (CorporateActionAdapter action : added) {
            // A CANCELLED earnings action in the added list removes the stored one instead of
            // updating it.
            if (action.getStatus() == CorporateAction.Status.CANCELLED) {
                earningsActionHolder.removeCorpActionRecord(action);
            } else {
                earningsActionHolder.updateCorpActionRecord(action);
            }
        }
        removed.forEach(earningsActionHolder::removeCorpActionRecord);
    }

    private void addConfCallActions(List<CorporateActionAdapter> added, List<CorporateActionAdapter> removed) {
        added.forEach(confCallActionHolder::updateCorpActionRecord);
        removed.forEach(confCallActionHolder::removeCorpActionRecord);
    }

    @Override
    public void addMiDataListener(TSDataListener miDataListener) {
        dataListeners.add(miDataListener);
    }

    @Override
    public boolean removeMiDataListener(TSDataListener miDataListener) {
        return dataListeners.remove(miDataListener);
    }

    @Override
    public void enableCorrection() {
        // do nothing
    }

    @Override
    public void disableCorrection() {
        // do nothing
    }

    @Override
    public void setFirstDataListener(TSDataListener firstDataListener) {
        this.firstDataListener = firstDataListener;
    }

    @Override
    public void dispose() {
        // do nothing
    }

    /**
     * firstDataListener is told first, then each listener in the set.
     */
    protected void fireDataChanged(int index) {
        if (firstDataListener != null)
            firstDataListener.onDataChanged(this, index);
        for (TSDataListener listener : dataListeners) {
            listener.onDataChanged(this, index);
        }
    }

    protected void fireIncrementalDataChanged() {
        if (firstDataListener != null)
            firstDataListener.onIncrementalChange(this);
        for (TSDataListener listener : dataListeners) {
            listener.onIncrementalChange(this);
        }
    }

    @Override
    public boolean isHasError() {
        return hasError;
    }

    /**
     * Only setting true notifies, and only the listener set; clearing is silent.
     */
    @Override
    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        if (hasError) {
            for (TSDataListener dataListener : dataListeners) {
                dataListener.onError(this);
            }
        }
    }

    @Override
    public String toString() {
        return "Data{" + symbolName + ", " + miData.size() + "}";
    }

    public static DataStorageFactory getFactory() {
        return factory;
    }

    /**
     * The volatile field makes the new factory visible to other threads; storage created earlier
     * is unaffected.
     */
    public static void setFactory(DataStorageFactory factory) {
        log.info("setFactory " + factory);
        Data.factory = factory;
    }

    // ========== Static Classes ==========

    private static class FilteringList {
        /**
         * Honors removals in any order: a removal deletes earlier rows with its key and blocks
         * later adds, so add(t=5), remove(t=5), add(t=5) leaves nothing.
         */
        private final List<MIRecord> records = new ArrayList<>();
        private final List<MIRecord> removedRecords = new ArrayList<>();

        public void addRecordToFilter(MIRecord removedRecord) {
            removedRecords.add(removedRecord);
            records.removeIf(record -> sameTimeAndSequence(record, removedRecord));
        }

        public void add(MIRecord record) {
            if (removedRecords.isEmpty() || removedRecords
                    .stream()
                    .noneMatch(removedRecord -> sameTimeAndSequence(record, removedRecord))) {
                records.add(record);
            }
        }

        public List<MIRecord> getRecords() {
            return records;
        }
    }

    private static class QdEventFlagsState {
        /**
         * gotBegin and gotEnd stay true once set, until the whole object is replaced.
         */
        private boolean gotBegin;
        private boolean gotEnd;
        private long minTime = Long.MAX_VALUE;

        /**
         * SNAPSHOT_SNIP counts as an end just like SNAPSHOT_END.
         */
        public static boolean hasEndFlag(MIRecord record) {
            return EventFlag.SNAPSHOT_END.in(record.getEventFlags()) || EventFlag.SNAPSHOT_SNIP.in(record.getEventFlags());
        }

        void update(MIRecord record) {
            if (EventFlag.SNAPSHOT_BEGIN.in(record.getEventFlags()))
                gotBegin = true;
            if (hasEndFlag(record))
                gotEnd = true;
            // update runs before any filtering, so minTime covers removal and empty records as
            // well.
            minTime = Math.min(minTime, record.getTime());
        }

        /**
         * Needs a begin flag plus either an end flag or records reaching back to sinceTime: begin
         * seen, no end, minTime 50 and sinceTime 60 gives true; with no records minTime stays
         * Long.MAX_VALUE.
         */
        boolean isQdSnapshotFinished(long sinceTime) {
            return gotBegin && (gotEnd || minTime <= sinceTime);
        }
    }

}
