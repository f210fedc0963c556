/*
 * Passes the cursor's ticker symbol and the record's exchange to SymbolUtil.setExchange and
 * returns the resulting symbol.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.util.SymbolUtil;

public class DataRecordHelper {

    public static String getRegionalSymbol(DataRecordImpl dataRecord, RecordCursor cur) {
        return SymbolUtil.setExchange(DataRecordImpl.getTickerSymbol(cur), dataRecord.getExchange());
    }

}
