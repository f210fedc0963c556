/*
 * Keeps per-symbol market data for one aggregation period: a Data object with MI records and a
 * corporate-actions holder, each in its own map keyed by symbol. Records arrive through addAll for
 * an initial batch or updateMiData for later appends, and both reach createData, which builds and
 * registers both entries for a symbol. Each map is guarded by synchronizing on the map itself;
 * updateMiData holds the miDatas lock while createData takes the corpActions lock, so nested
 * locking should keep that order.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.mars.common.MARSNode;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.MarketData;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.util.ObjectSizeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model of Thinkscript data. Holds MI data and corporate actions per symbol for a single aggregation period.
 * Access to the internal maps is synchronized on the maps themselves.
 */
public class ThinkScriptDataModel implements ThinkScriptDataModelMBean {
    private static final String AUTO_SAVE_FREQ_OPTION = "ThinkScriptDataIncremental.minutes";
    /**
     * Read once from the system property of that name, falling back to 30 when it is unset or not
     * an integer; the static block below logs the value at class load.
     */
    public static final int INCREMENTAL_FILE_SLEEP_MINUTES = Integer.getInteger(AUTO_SAVE_FREQ_OPTION, 30);
    private static final Logging log = Logging.getLogging(ThinkScriptDataModel.class);

    static {
        log.info(AUTO_SAVE_FREQ_OPTION + ": " + INCREMENTAL_FILE_SLEEP_MINUTES);
    }

    /**
     * Symbol to its MI data; every access must synchronize on this map, and subclasses reach it
     * directly.
     */
    protected final Map<String, Data> miDatas = new HashMap<String, Data>();
    private final Map<String, CorpActionsHolder> corpActions = new HashMap<String, CorpActionsHolder>();

    private final ChartAggregationPeriod aggregationPeriod;
    /**
     * Running total of symbols that arrived without a snapshot, across all addAll calls; nothing
     * here resets it.
     */
    private final AtomicInteger noDataCount = new AtomicInteger();

    public ThinkScriptDataModel(ChartAggregationPeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    /**
     * Builds and registers both the Data and the corporate-actions entry for a symbol, replacing
     * any entries already stored under it. The two maps are updated under separate locks, so
     * between them a reader can briefly find MI data for a symbol with no corporate actions yet.
     */
    @NotNull
    protected Data createData(String symbol, MarketData marketData) {
        Data miData = new Data(symbol, aggregationPeriod);
        miData.addRecords(marketData.getMiRecords());
        synchronized (miDatas) {
            miDatas.put(symbol, miData);
        }
        // Corporate actions go into a CopyOnWriteArrayList, so a reader iterating them sees a
        // fixed snapshot even while actions are added.
        CorpActionsHolder holder = new CorpActionsHolder() {
            @Override
            protected List<CorporateActionAdapter> createArray() {
                return new CopyOnWriteArrayList<CorporateActionAdapter>();
            }
        };
        holder.addAll(marketData.getCorpActionsHolder());
        synchronized (corpActions) {
            corpActions.put(symbol, holder);
        }
        return miData;
    }

    /**
     * Appends records to the existing data, creating it if absent
     */
    public void updateMiData(String symbol, List<MIRecord> miRecords) {
        // Holding the lock across lookup, creation and append makes get-or-create atomic for
        // callers that lock miDatas; createData re-enters this lock, which Java monitors allow.
        synchronized (miDatas) {
            Data midata = miDatas.get(symbol);
            if (midata == null) {
                // A first update for an unknown symbol starts from empty market data, then gets
                // these records appended below.
                midata = createData(symbol, MarketData.EMPTY);
            }
            midata.addRecords(miRecords);
        }
    }

    @Override
    @Nullable
    public CorpActionsHolder getCorpActions(String symbol) {
        synchronized (corpActions) {
            return corpActions.get(symbol);
        }
    }

    public DataStorage getDataStorage(String symbol) {
        synchronized (miDatas) {
            Data data = miDatas.get(symbol);
            // Null when the symbol was never added.
            return data == null ? null : data.getDataStorage();
        }
    }

    public List<String> getKeySet() {
        synchronized (miDatas) {
            // Copies the keys while locked, so later additions do not change the list the caller
            // holds.
            return Collections.unmodifiableList(new ArrayList<String>(miDatas.keySet()));
        }
    }

    /**
     * Gets the count of symbols the model holds
     */
    @Override
    public int getSize() {
        synchronized (miDatas) {
            return miDatas.size();
        }
    }

    public long calcReferencedSize() {
        // Measures what is reachable from the two maps, without the model's other fields.
        return ObjectSizeUtil.getObjectReferencedSize(new Object[]{miDatas, corpActions});
    }

    /**
     * Method to print some info regarding size of different objects managed by this model.
     */
    @Override
    public String printFullReferencedSizeTemp() {
        // Joins full reports for the MI map, the corporate-actions map and the whole model with
        // "<br>/"; the third report starts from this object, so it reaches both maps again.
        return ObjectSizeUtil.getObjectReferencedSizeFullReport(miDatas) + "<br>/"
                + ObjectSizeUtil.getObjectReferencedSizeFullReport(corpActions) + "<br>/"
                + ObjectSizeUtil.getObjectReferencedSizeFullReport(this);
    }

    /**
     * Adds MI and CA data for several symbols.
     *
     * @param initialData       market data by symbol
     * @param noDataCountNode   special mars node to indicate missing data in mars api
     */
    public void addAll(Map<String, MarketData> initialData, MARSNode noDataCountNode) {
        for (Map.Entry<String, MarketData> entry : initialData.entrySet()) {
            String symbol = entry.getKey();
            MarketData miRecordList = entry.getValue();
            // A null value means no snapshot came for the symbol: it gets no entry, and the node
            // is set to the running total, so two such symbols in one call and one more in a later
            // call leave the node at 3.
            if (miRecordList == null) {
                log.error("No snapshot data for " + symbol);
                noDataCountNode.setIntValue(noDataCount.incrementAndGet());
            } else {
                // A symbol already present has its data and corporate actions replaced, not
                // merged.
                createData(symbol, miRecordList);
            }
        }
    }

    @Override
    public int getTotalDataSize() {
        // Sum of the sizes of all per-symbol Data objects; 0 when no symbol is held.
        synchronized (miDatas) {
            int result = 0;
            Collection<Data> miDataVal = miDatas.values();
            for (Data data : miDataVal) {
                result += data.getSize();
            }
            return result;
        }
    }
}
