/*
 * Collects ETF records from a data provider into a map keyed by decoded symbol, which the central
 * then merges into its own data.
 */
package com.fenvetro.tos.ui.user.centrals.etfholding;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;
import com.fenvetro.tos.qdext.records.ExchangeTradedFundRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.HashMap;
import java.util.Map;

public class RecordDataVisitor extends RecordVisitor {
    private final Map<String, ExchangeTradedFund> data = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitExchangeTradedFundRecord(ExchangeTradedFundRecord rec, RecordCursor cur) {
        // If a symbol appears again during one pass, the later record replaces the earlier one.
        data.put(cur.getDecodedSymbol(), (ExchangeTradedFund) rec.getData(cur));
    }

    public Map<String, ExchangeTradedFund> getData() {
        return data;
    }
}
