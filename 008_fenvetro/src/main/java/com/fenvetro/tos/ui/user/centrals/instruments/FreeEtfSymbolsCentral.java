/*
 * Set of commission-free ETF symbols, queried by clearing firm and symbol. It relies on
 * SymbolsCentral, registered under KEY, subscribing with prefix 'F'. It admits a margin parameters
 * record only when the record carries the commission-free ETF flag.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.SymbolsCentral;

public class FreeEtfSymbolsCentral extends SymbolsCentral {

    public static final PropertyKey<FreeEtfSymbolsCentral> KEY = new PropertyKey<>(FreeEtfSymbolsCentral.class, false);

    public FreeEtfSymbolsCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    /**
     * Returns whatever is bound under KEY, with no fallback empty instance, so callers must handle
     * a missing central.
     */
    public static FreeEtfSymbolsCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    @Override
    public char getSubscriptionPrefix() {
        return 'F';
    }

    @Override
    public boolean shallBeAdded(MarginParametersRecord rec, RecordCursor cur) {
        return rec.getIsCommissionFreeEtf(cur);
    }

    public boolean isFreeEtf(ClearingFirm firm, String symbol) {
        return contains(firm, symbol);
    }

}
