/*
 * Keeps marginable underlyings per clearing firm, using SymbolsCentral with an 'M' subscription
 * prefix and answering isMarginable through contains.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.records.MarginParametersRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.SymbolsCentral;

public class MarginableSymbolsCentral extends SymbolsCentral {
    public static final PropertyKey<MarginableSymbolsCentral> KEY =
            new PropertyKey<>(MarginableSymbolsCentral.class, false);

    private static MarginableSymbolsCentral singleton;

    public MarginableSymbolsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        singleton = this;
    }

    public static MarginableSymbolsCentral getSingleton() {
        return singleton;
    }

    public boolean isMarginable(ClearingFirm clearingFirm, String underlyingSymbol) {
        return contains(clearingFirm, underlyingSymbol);
    }

    @Override
    public char getSubscriptionPrefix() {
        // 'M' sets these subscriptions apart from the 'R' ones used by the special-rules centrals.
        return 'M';
    }

    @Override
    public boolean shallBeAdded(MarginParametersRecord rec, RecordCursor cur) {
        // A record counts only when its marginable flag is true.
        return rec.getIsMarginable(cur);
    }
}
