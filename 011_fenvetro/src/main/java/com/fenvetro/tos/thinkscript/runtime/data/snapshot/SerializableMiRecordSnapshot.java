/*
 * Holds a symbol, a chart aggregation period and an MiRecordDataSnapshot together as one
 * serializable value. Two instances are equal when all three parts are equal, and the hash code is
 * built from the same three parts, so they can be used as map keys.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.io.Serializable;

public class SerializableMiRecordSnapshot implements Serializable {
    private final String symbol;
    private final ChartAggregationPeriod aggregationPeriod;
    private final MiRecordDataSnapshot dataSnapshot;

    public SerializableMiRecordSnapshot(String symbol, ChartAggregationPeriod aggregationPeriod, MiRecordDataSnapshot dataSnapshot) {
        this.symbol = symbol;
        this.aggregationPeriod = aggregationPeriod;
        this.dataSnapshot = dataSnapshot;
    }

    public String getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public MiRecordDataSnapshot getDataSnapshot() {
        return dataSnapshot;
    }

    /**
     * Every field must be non-null, because equals calls equals on each field directly. The
     * cheaper period and snapshot checks run before the symbol check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SerializableMiRecordSnapshot that = (SerializableMiRecordSnapshot) o;
        if (!aggregationPeriod.equals(that.aggregationPeriod)) {
            return false;
        }
        if (!dataSnapshot.equals(that.dataSnapshot)) {
            return false;
        }
        return symbol.equals(that.symbol);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain over symbol, period and snapshot, in that order. It
        // covers the same fields as equals, so equal objects get equal hashes.
        int result = symbol.hashCode();
        result = 31 * result + aggregationPeriod.hashCode();
        result = 31 * result + dataSnapshot.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SerializableMiRecordSnapshot{" +
                "symbol='" + symbol + '\'' +
                ", aggregationPeriod=" + aggregationPeriod +
                ", dataSnapshot=" + dataSnapshot +
                '}';
    }
}
