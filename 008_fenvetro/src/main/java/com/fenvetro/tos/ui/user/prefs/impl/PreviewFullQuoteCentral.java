/*
 * Quote central for previews that always answers with one of the three shared quotes in
 * PreviewCentralHelper and never subscribes to anything.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;

/**
 * A {@link FullQuoteCentral} that serves fixed preview quotes without subscriptions
 */
public class PreviewFullQuoteCentral extends FullQuoteCentral {

    public PreviewFullQuoteCentral(ContextDescriptor cd) {
        super(cd);
    }

    /**
     * Symbols other than SYM1 and SYM2, including null, fall through to FQ_3, so this method never
     * returns null.
     */
    @Override
    public FullQuote getFullQuote(String symbol) {
        if ("SYM1".equals(symbol)) {
            return PreviewCentralHelper.FQ_1;
        } else if ("SYM2".equals(symbol)) {
            return PreviewCentralHelper.FQ_2;
        } else {
            return PreviewCentralHelper.FQ_3;
        }
    }

    /**
     * Left empty so that no subscription request is made.
     */
    @Override
    protected void resubscribeNow() {
    }

    /**
     * A quote with the same symbol is swapped for the shared preview instance. A null quote or a
     * null symbol is returned unchanged, and any unknown symbol becomes FQ_3.
     */
    @Override
    public FullQuote canonizeFullQuote(FullQuote fullQuote) {
        if (fullQuote == null || fullQuote.getSymbol() == null) {
            return fullQuote;
        } else {
            if (fullQuote.getSymbol().equals("SYM1")) {
                return PreviewCentralHelper.FQ_1;
            } else if (fullQuote.getSymbol().equals("SYM2")) {
                return PreviewCentralHelper.FQ_2;
            } else {
                return PreviewCentralHelper.FQ_3;
            }
        }
    }
}
