/*
 * Keys futures margin profiles by their numeric profile id for the NumberKeyIndexer base, using
 * one shared instance that deserialization resolves back to.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;

class FuturesMarginProfileIdIndexer extends NumberKeyIndexer<FuturesMarginProfile> implements Serializable {
    private static final long serialVersionUID = 8766314424659359752L;
    static final FuturesMarginProfileIdIndexer INSTANCE = new FuturesMarginProfileIdIndexer();

    @Override
    public long getNumberKey(FuturesMarginProfile value) {
        return value.getProfileId();
    }

    protected Object readResolve() {
        return INSTANCE;
    }
}
