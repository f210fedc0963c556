package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.io.Serializable;
import java.util.List;

/**
 * A interface for MiRecord snapshots, which could be serialized
 */
public interface MiRecordDataSnapshot extends Serializable {
    /**
     * Records captured for a single time machine.
     */
    List<MIRecord> getData();

    int getHistoricalBarsCount();
}
