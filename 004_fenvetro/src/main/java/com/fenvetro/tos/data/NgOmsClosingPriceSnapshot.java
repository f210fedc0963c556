/*
 * Immutable record of an instrument id, its CUSIP and a closing price, all fixed at construction.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * NgOmsClosingPriceSnapshot class represents composite for NG OMS Closing Price Snapshot.
 */
public class NgOmsClosingPriceSnapshot implements Serializable {

    private static final long serialVersionUID = -1421670316124085862L;

    private final long instrumentId;
    private final String cusip;
    /**
     * The price is a boxed Double, so it can be null where a double could not be, and callers must
     * check before unboxing.
     */
    private final Double price;

    public NgOmsClosingPriceSnapshot(long instrumentId, String cusip, Double price) {
        this.instrumentId = instrumentId;
        this.cusip = cusip;
        this.price = price;
    }

    public long getInstrumentId() {
        return instrumentId;
    }

    public String getCusip() {
        return cusip;
    }

    public Double getPrice() {
        return price;
    }
}
