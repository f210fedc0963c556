/*
 * Runnable base whose subclasses decode a ticker delivery into a per-symbol map of fundamental
 * info. retrieveInfoData resets the single reusable visitor, lets it walk the provider's records
 * and returns a read-only view of its map.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.FundamentalInfoRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class FundamentalsCurrentInfoRetriever implements Runnable {
    private final InfoRecordVisitorImpl infoRecordVisitor = new InfoRecordVisitorImpl();

    public Map<String, FundamentalInfoData> retrieveInfoData(com.fenvetro.qd.DataProvider provider) {
        // The visitor and its map are reused, so without clearing them first, symbols from the
        // previous delivery would appear in this result.
        infoRecordVisitor.clear();
        infoRecordVisitor.processData(provider);
        return infoRecordVisitor.getUpdatedMap();
    }

    private static class InfoRecordVisitorImpl extends RecordVisitor {

        private final Map<String, FundamentalInfoData> updatedMap = new HashMap<>();

        public void clear() {
            updatedMap.clear();
        }

        public Map<String, FundamentalInfoData> getUpdatedMap() {
            // This is a view, not a copy, so a later retrieveInfoData on the same instance changes
            // what an earlier caller holds.
            return Collections.unmodifiableMap(updatedMap);
        }

        @Override
        public void visitFundamentalInfoRecord(FundamentalInfoRecord rec, RecordCursor cur) {
            String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
            FundamentalInfoData data = new FundamentalInfoData(rec, cur);
            // If one delivery has two records for the same symbol, the last one wins.
            updatedMap.put(symbol, data);
        }
    }
}
