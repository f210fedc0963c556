/*
 * Decodes a history delivery into a FundamentalsHistoryCache of per-symbol entries.
 * retrieveHistoryData copies records from the provider into a pooled buffer, resets the reusable
 * visitor, lets it walk the buffer and releases the buffer. It returns the visitor's own cache
 * object.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.fundamentals.FundamentalHistoryData;
import com.fenvetro.tos.data.fundamentals.FundamentalsHistoryCache;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.Collections;

public class FundamentalsHistoryDataRetriever {
    private final HistoryDataVisitorImpl historyRecordVisitor;

    public FundamentalsHistoryDataRetriever() {
        this.historyRecordVisitor = new HistoryDataVisitorImpl();
    }

    public FundamentalsHistoryCache retrieveHistoryData(com.fenvetro.qd.DataProvider provider) {
        RecordBuffer buffer = RecordBuffer.getInstance();
        provider.retrieveData(buffer);
        // The cache is cleared before visiting, so the result holds only this delivery.
        historyRecordVisitor.clear();
        historyRecordVisitor.process(buffer);
        buffer.release();
        // The same instance is returned on every call and cleared on the next, so callers must
        // consume it before the next retrieval.
        return historyRecordVisitor.getUpdatedMap();
    }

    private static class HistoryDataVisitorImpl extends RecordVisitor {
        private final FundamentalsHistoryCache cache;

        public HistoryDataVisitorImpl() {
            this.cache = new FundamentalsHistoryCache();
        }

        public void clear() {
            cache.clear();
        }

        public FundamentalsHistoryCache getUpdatedMap() {
            return cache;
        }

        @Override
        public void visitFundamentalHistoryRecord(FundamentalHistoryRecord rec, RecordCursor cur) {
            final String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
            final FundamentalHistoryData data = new FundamentalHistoryData(rec, cur);
            // Each record is passed as a one-element list under its regional symbol.
            cache.putSymbolData(symbol, Collections.singletonList(data));
        }
    }
}
