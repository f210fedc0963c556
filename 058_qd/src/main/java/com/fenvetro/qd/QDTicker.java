package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * A collector of the {@link QDContract#TICKER ticker} kind.
 */
public interface QDTicker extends QDCollector {
    /**
     * Points the owner's cursor at the current record of the symbol, when the ticker holds one.
     *
     * @return whether it holds one
     */
    boolean getDataIfAvailable(RecordCursor.Owner owner, DataRecord record, int cipher, String symbol);
}
