/*
 * Keys borrow records by their symbol for indexed sets, and readResolve hands back the shared
 * INSTANCE so that deserializing yields that one object.
 */
package com.fenvetro.tos.data.borrow;

import com.fenvetro.util.IndexerFunction;

public class BorrowInfoSymbolIndexer implements IndexerFunction<String, BorrowInfo> {
    private static final long serialVersionUID = 4974039219685307682L;
    public static final IndexerFunction<String,BorrowInfo> INSTANCE = new BorrowInfoSymbolIndexer();

    @Override
    public String getObjectKey(BorrowInfo value) {
        return value.getSymbol();
    }

    protected Object readResolve() {
        return INSTANCE;
    }
}
