/*
 * Holds a captured data repository and converts it to and from live and stored forms. makeSnapshot
 * reads every time machine of a TimeMachineRepository into a SerializableMiRecordSnapshot, and
 * fillRepository rebuilds time machines from those records. writeSnapshot and readSnapshot pass
 * snapshots through streams via DataRepositoryDumpUtils. Symbol, period, range, tick size and data
 * are fixed at construction; the corporate-action lists start as null and are set separately.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DataRepositorySnapshotImpl implements DataRepositorySnapshot {
    private final String primarySymbol;
    private final double tickSize;
    private final ChartAggregationPeriod primaryPeriod;
    private final ChartRange range;
    private final List<SerializableMiRecordSnapshot> data;
    private List<CorporateAction> dividendList;
    private List<CorporateAction> earningsList;
    private List<CorporateAction> splitList;
    private List<CorporateAction> conferenceCallList;

    public DataRepositorySnapshotImpl(String primarySymbol, double tickSize, ChartAggregationPeriod primaryPeriod,
                                      ChartRange range, List<SerializableMiRecordSnapshot> data)
    {
        this.primarySymbol = primarySymbol;
        this.tickSize = tickSize;
        this.primaryPeriod = primaryPeriod;
        this.range = range;
        // Wraps the list rather than copying it: callers cannot modify it through getData, but
        // later changes to the passed list still show through, and a null list throws
        // NullPointerException.
        this.data = Collections.unmodifiableList(data);
    }

    @Override
    public List<SerializableMiRecordSnapshot> getData() {
        return data;
    }

    @Override
    public ChartRange getRange() {
        return range;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DataRepositorySnapshotImpl snapshot = (DataRepositorySnapshotImpl) o;
        if (!data.equals(snapshot.data)) {
            return false;
        }
        if (!primaryPeriod.equals(snapshot.primaryPeriod)) {
            return false;
        }
        if (!primarySymbol.equals(snapshot.primarySymbol)) {
            return false;
        }
        return range.equals(snapshot.range);
    }

    @Override
    public int hashCode() {
        int result = primarySymbol.hashCode();
        result = 31 * result + primaryPeriod.hashCode();
        result = 31 * result + range.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataRepositorySnapshot{" +
            "data=" + data +
            '}';
    }

    /**
     * Closing the buffer flushes it and also closes the caller's stream; an IOException is
     * rethrown unchecked.
     */
    public static void writeSnapshot(DataRepositorySnapshot snapshot, OutputStream stream) {
        try {
            final BufferedOutputStream out = new BufferedOutputStream(stream);
            DataRepositoryDumpUtils.dumpDataRepositoryToStream(out, snapshot);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes with the platform default charset and closes the caller's stream after a successful
     * read.
     */
    public static DataRepositorySnapshot readSnapshot(InputStream stream) {
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            DataRepositorySnapshot snapshot = DataRepositoryDumpUtils.readSnapshotFromStream(in);
            stream.close();
            return snapshot;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces one record per subscription that currently has a time machine, in the set's
     * iteration order; the corporate-action lists stay null.
     */
    public static DataRepositorySnapshot makeSnapshot(String primarySymbol, double tickSize,
                                                      ChartAggregationPeriod period, ChartRange range,
                                                      TimeMachineRepository<TimeMachine> repository)
    {
        Set<TimeMachineSubscription> existedTimeMachines = repository.getSubscriptionsWithTimeMachines();
        List<SerializableMiRecordSnapshot> data = new ArrayList<>(existedTimeMachines.size());
        for (TimeMachineSubscription key : existedTimeMachines) {
            TimeMachine machine = repository.getTimeMachine(key);

            // The symbol is stored as its string form, and fillRepository parses it back with
            // CompositeCandleSymbol.parseComposite, so that text must stay parseable.
            data.add(new SerializableMiRecordSnapshot(key.getSymbol().toString(), key.getPeriod(),
                DataRepositoryDumpUtils.createSnapshotFromTimeMachine(machine)));
        }
        return new DataRepositorySnapshotImpl(primarySymbol, tickSize, period, range, data);
    }

    /**
     * For each record, any time machine already under that key is removed and disposed, then
     * replaced by a new one loaded from the record. Keys absent from the snapshot are left as they
     * are, and the corporate-action lists are not used.
     */
    public static void fillRepository(DataRepositorySnapshot snapshot, TimeMachineRepository<TimeMachine> repository,
                                      VersionFamily family)
    {
        List<SerializableMiRecordSnapshot> snapshotData = snapshot.getData();
        for (SerializableMiRecordSnapshot record : snapshotData) {
            TimeMachineSubscription key = new TimeMachineSubscription(
                CompositeCandleSymbol.parseComposite(record.getSymbol()),
                record.getAggregationPeriod());

            repository.removeAndDisposeTimeMachine(key);

            // The Data uses only the base symbol of the composite key, and the time machine gets
            // null as its second argument.
            TimeMachine timeMachine = new TimeMachine(
                new Data(key.getSymbol().getBaseSymbol(), key.getPeriod(), family),
                null);

            DataRepositoryDumpUtils.loadSnapshotIntoTimeMachine(timeMachine, record.getDataSnapshot());
            repository.addTimeMachine(key, timeMachine);
        }
    }

    /**
     * For callers without a version family: every rebuilt Data receives this one fixed family.
     */
    public static void fillRepository(DataRepositorySnapshot snapshot, TimeMachineRepository<TimeMachine> repository) {
        fillRepository(snapshot, repository, new VersionFamily("Fake family"));
    }

    @Override
    public String getPrimarySymbol() {
        return primarySymbol;
    }

    @Override
    public double getTickSize() {
        return tickSize;
    }

    @Override
    public ChartAggregationPeriod getPrimaryPeriod() {
        return primaryPeriod;
    }

    @Override
    public List<CorporateAction> getDividendList() {
        return dividendList;
    }

    @Override
    public void setDividendList(List<CorporateAction> dividendList) {
        this.dividendList = dividendList;
    }

    @Override
    public List<CorporateAction> getEarningsList() {
        return earningsList;
    }

    @Override
    public void setEarningsList(List<CorporateAction> earningsList) {
        this.earningsList = earningsList;
    }

    @Override
    public List<CorporateAction> getSplitList() {
        return splitList;
    }

    @Override
    public void setSplitList(List<CorporateAction> splitList) {
        this.splitList = splitList;
    }

    @Override
    public List<CorporateAction> getConferenceCallList() {
        return conferenceCallList;
    }

    @Override
    public void setConferenceCallList(List<CorporateAction> conferenceCallList) {
        this.conferenceCallList = conferenceCallList;
    }
}
