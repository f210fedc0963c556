/*
 * Kinds of full-quote update; isVisual holds only for VISUAL, the first constant.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

public enum FullQuoteUpdateType {
    VISUAL, MARKET, PROFILE, INSTRUMENT, SUBSCRIPTION;

    public boolean isVisual() {
        return ordinal() <= VISUAL.ordinal();
    }
}
