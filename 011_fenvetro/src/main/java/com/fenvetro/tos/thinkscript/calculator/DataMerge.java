/*
 * Merges stored records with new ones by loading both into a temporary Data with an empty symbol,
 * one-minute period and new VersionFamily, then reading its records back.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

import java.util.List;

class DataMerge {
    private DataMerge() {
    }

    public static List<MIRecord> merge(DataStorage currentData,
                                       List<MIRecord> records)
    {
        Data d = new Data("", ChartAggregationPeriod.MIN1, new VersionFamily());
        // The stored data is added first and the new records second.
        d.addRecords(currentData.asMiRecordList());
        d.addRecords(records);
        return d.toMiRecords();
    }
}
