/*
 * Keys MarginProfileOverride instances by their symbol, using one shared indexer.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.Indexer;

public class MarginProfileOverrideIndexer extends Indexer<String, MarginProfileOverride> {
    private static final long serialVersionUID = 6150520760539914124L;

    public static final MarginProfileOverrideIndexer INSTANCE = new MarginProfileOverrideIndexer();

    @Override
    public String getObjectKey(MarginProfileOverride value) {
        return value.getSymbol();
    }

    /**
     * Deserialization returns the shared INSTANCE in place of a new copy.
     */
    protected Object readResolve() {
        return INSTANCE;
    }
}
