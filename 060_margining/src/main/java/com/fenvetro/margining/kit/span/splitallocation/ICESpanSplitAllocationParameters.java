/*
 * Groups split allocation records into lists keyed by the contract code of each record's original
 * position, all built once in the constructor. Records sharing a code keep the order the given
 * collection yields them in, and EMPTY maps nothing.
 */
package com.fenvetro.margining.kit.span.splitallocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The split allocation records of ICE Europe SPAN, by the code of their original contract.
 */
public final class ICESpanSplitAllocationParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ICESpanSplitAllocationParameters EMPTY = new ICESpanSplitAllocationParameters(Collections.emptyList());

    private final Map<String, List<ICESpanSplitAllocationRecord>> recordsByOriginalContractCode = new HashMap<>();

    public ICESpanSplitAllocationParameters(Collection<ICESpanSplitAllocationRecord> records) {
        // Each record lands in the list of its original contract code; computeIfAbsent creates
        // that list on the first record of a code, so no code maps to an empty list.
        for (ICESpanSplitAllocationRecord record : records)
            recordsByOriginalContractCode.computeIfAbsent(record.getOriginalPosition().getContractCode(), k -> new ArrayList<>()).add(record);
    }

    public Map<String, List<ICESpanSplitAllocationRecord>> getRecordsByOriginalContractCode() {
        return recordsByOriginalContractCode;
    }
}
