/*
 * Builds one daily-period time machine from the supplied records and keeps it as the only entry of
 * a repository, which callers read through getDataRepository or getTimeMachineRepository. Until
 * setData runs, the repository is empty. Every later call discards the earlier machine. The symbol
 * is fixed to "Null", and the right expansion is zero.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;

import java.util.List;

public class CoreApiImpl extends BaseCoreApi {

    private final TimeMachineRepository<TimeMachine> repository = new TimeMachineRepository<>();
    private final DataInfo dataInfo = new DataInfoImpl();

    public CoreApiImpl(StrategyConfiguration strategySettings) {
        super(ChartAggregationPeriod.DAY, strategySettings);
    }

    @Override
    public int getRightExpansion() {
        return 0;
    }

    public void setData(List<MIRecord> records, int miDataOffset) {
        final String symbol = getSymbol();
        // data for aggregation period ChartAggregationPeriod.DAY
        final Data data = new Data(symbol, ChartAggregationPeriod.DAY,
            dataInfo.getPrimaryMiDataGroupVersion());
        final TimeMachine timeMachine = new TimeMachine(data, null);
        timeMachine.addRecords(records);
        // The offset is passed on as the historical bar count, and this happens only after the
        // records are loaded into the machine.
        timeMachine.updateHistoricalBarsCount(miDataOffset);
        // primary subscription
        final TimeMachineSubscription key = TimeMachineSubscription.createPrimaryKey(this);
        // Clearing and disposing before the add leaves exactly one machine, stored under this
        // instance's primary key, so repeated setData calls replace the data instead of adding to
        // it.
        repository.clearAndDispose();
        repository.addTimeMachine(key, timeMachine);
    }

    @Override
    public String getSymbol() {
        return "Null";
    }

    @Override
    public <T extends ITimeMachine> TimeMachineRepository<T> getDataRepository() {
        return (TimeMachineRepository<T>)repository;
    }

    public TimeMachineRepository<TimeMachine> getTimeMachineRepository() {
        return repository;
    }
}
