package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

/**
 * The cache used to obtain price formats.<br>
 * It feeds on min value increment obtained by the {@link MinIncrementCache}.<br>
 */
class FullQuoteFormatCache {
    /**
     * Price format.
     */
    private DoubleFormat generalFormat;

    /**
     * Bid-Ask-Last price format.
     */
    private DoubleFormat bidAskLastFormat;

    /**
     * Returns the format for the specified combination of parameters.<br>
     * @param isBidAskLast whether Bid-Ask-Last format is needed, or not.
     * @return the format if it is cached, {@code null} otherwise.
     * @see #updateFormat(Instrument, double, boolean, boolean)
     */
    public DoubleFormat getFormat(boolean isBidAskLast) {
        // Null until updateFormat has stored that kind, and again after reset. The cache holds one
        // format per kind, not per instrument.
        return isBidAskLast ? bidAskLastFormat : generalFormat;
    }

    /**
     * Gets the format from {@link FullQuoteFormatProvider}, puts it to cache and returns.
     *
     * @param instrument the instrument.
     * @param priceIncrement the price increment.
     * @param isFutureOptions whether it is future options chain.
     * @param isBidAskLast whether Bid-Ask-Last format is needed, or not.
     * @return the price format for full quotes.
     */
    public DoubleFormat updateFormat(Instrument instrument, double priceIncrement, boolean isFutureOptions, boolean isBidAskLast) {
        // The minimum value increment comes from the shared MinIncrementCache, independent of the
        // caller's priceIncrement.
        double minValueIncrement = MinIncrementCache.getInstance().getIncrement(instrument);
        DoubleFormat newFormat = FullQuoteFormatProvider.getFormat(DoubleFormatGroup.QUOTE, instrument, priceIncrement, minValueIncrement, 0, isFutureOptions, isBidAskLast);

        // Only the requested kind is replaced; the other slot keeps what was last stored, possibly
        // for another instrument.
        if (isBidAskLast) {
            bidAskLastFormat = newFormat;
        } else {
            generalFormat = newFormat;
        }
        return newFormat;
    }

    /**
     * Clears the cache.
     */
    public void reset() {
        generalFormat = null;
        bidAskLastFormat = null;
    }
}
