/*
 * Keys futures margin profile overrides by symbol plus a TDAML or TOSML suffix, using one shared
 * instance that deserialization resolves back to.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.Indexer;

import java.io.Serializable;

public class FuturesMarginProfileOverrideIndexer extends Indexer<String, FuturesMarginProfileOverride> implements Serializable  {
    private static final long serialVersionUID = 6150520760539914124L;
    public static final FuturesMarginProfileOverrideIndexer INSTANCE = new FuturesMarginProfileOverrideIndexer();
    public static final String TOSML_SUFFIX = "TOSML";
    public static final String TDAML_SUFFIX = "TDAML";

    @Override
    public String getObjectKey(FuturesMarginProfileOverride value) {
        return composeKey(value.getSymbol(), value.isTdaml());
    }

    /**
     * For example, ("/ES", true) gives "/ES_TDAML", so the same symbol can hold a separate
     * override for each marker.
     */
    public static String composeKey(String symbol, boolean tdaml) {
        return symbol + "_" + (tdaml ? TDAML_SUFFIX : TOSML_SUFFIX);
    }

    protected Object readResolve() {
        return INSTANCE;
    }
}
