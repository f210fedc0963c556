/*
 * Data context for evaluating a script on one symbol. It keeps the aggregation period, begin date,
 * symbol name, base time-machine data and primary version family given to the constructor, and the
 * DataContextImpl getters return them unchanged.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.datetime.DefaultRanges;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

public class TSDataContext extends DataContextImpl {

    private final ChartAggregationPeriod aggregationPeriod;
    private final ChartRange range;
    private final long beginDate;
    private final String symbol;
    private final TimeMachine baseMiData;
    private final VersionFamily primaryMiDataGroupVersion;

    public TSDataContext(ChartAggregationPeriod aggregationPeriod, long beginDate, String symbol,
        TimeMachine baseMiData, VersionFamily primaryMiDataGroupVersion) {
        this.aggregationPeriod = aggregationPeriod;
        // The range is not passed in; it is taken from DefaultRanges for the given aggregation
        // period, so two contexts with the same period get the same range.
        this.range = DefaultRanges.getDefaultRange(aggregationPeriod);
        this.beginDate = beginDate;
        this.symbol = symbol;
        this.baseMiData = baseMiData;
        this.primaryMiDataGroupVersion = primaryMiDataGroupVersion;
    }

    @Override
    public VersionFamily getPrimaryMiDataGroupVersion() {
        return primaryMiDataGroupVersion;
    }

    @Override
    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    @Override
    public ChartRange getDateRange() {
        return range;
    }

    @Override
    public long getBeginDate() {
        return beginDate;
    }

    @Override
    public String getSymbolName() {
        return symbol;
    }

    /**
     * Returns the time-machine object passed to the constructor as base data, with no copy made.
     */
    @Override
    public TimeMachine getMiData() {
        return baseMiData;
    }

}
