/*
 * Maps between candle price kinds and this enum, where ALL has no candle counterpart.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.dxfeed.event.candle.CandlePrice;

/**
 * {@link CandlePrice} extension
 */
public enum QuotePriceType {
    BID, ASK, MARK, LAST, ALL;

    public static QuotePriceType convertFrom(CandlePrice priceType) {
        switch (priceType) {
            case LAST:
                return LAST;
            case BID:
                return BID;
            case ASK:
                return ASK;
            case MARK:
                return MARK;
        }
        // Any other candle price kind maps to LAST.
        return LAST;
    }

    public CandlePrice toCandlePrice() {
        switch (this) {
            case LAST:
                return CandlePrice.LAST;
            case BID:
                return CandlePrice.BID;
            case ASK:
                return CandlePrice.ASK;
            case MARK:
                return CandlePrice.MARK;
        }
        // ALL, having no candle counterpart, maps to CandlePrice.LAST.
        return CandlePrice.LAST;
    }
}
