/*
 * Set of symbols, queried by clearing firm and symbol, whose margin parameters record carries the
 * 30-day non-marginable flag. The rest of the behaviour comes from SymbolsCentral through KEY.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.SymbolsCentral;

public class FreeEtfSymbolsMarginableCentral extends SymbolsCentral {

    public static final PropertyKey<FreeEtfSymbolsMarginableCentral> KEY = new PropertyKey<>(FreeEtfSymbolsMarginableCentral.class, false);

    public static FreeEtfSymbolsMarginableCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public FreeEtfSymbolsMarginableCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    @Override
    public char getSubscriptionPrefix() {
        // Uses the same 'F' prefix as FreeEtfSymbolsCentral.
        return 'F';
    }

    @Override
    public boolean shallBeAdded(MarginParametersRecord rec, RecordCursor cur) {
        // Despite the class name, membership depends only on the 30-day non-marginable flag, not
        // on the commission-free ETF flag.
        return rec.getIs30DaysNonMarginable(cur);
    }

    public boolean is30DayNonMarginable(ClearingFirm firm, String symbol) {
        return contains(firm, symbol);
    }
}
