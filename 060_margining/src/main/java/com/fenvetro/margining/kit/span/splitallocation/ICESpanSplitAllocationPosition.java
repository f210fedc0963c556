/*
 * Holds the contract code, instrument type, expiration day id and strike of one side of a split
 * allocation record, all fixed at construction.
 */
package com.fenvetro.margining.kit.span.splitallocation;

import com.fenvetro.margining.MarginableInstrumentType;

import java.io.Serializable;

/**
 * A contract named in an ICE Europe SPAN split allocation record.
 */
public final class ICESpanSplitAllocationPosition implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key by which ICESpanSplitAllocationParameters groups records, read from each record's
     * original position.
     */
    private final String contractCode;
    private final MarginableInstrumentType contractType;
    private final int expirationDayId;
    private final double strikePrice;

    /**
     * No argument is checked; each value, null included, is kept as given.
     */
    public ICESpanSplitAllocationPosition(String contractCode, MarginableInstrumentType contractType,
        int expirationDayId, double strikePrice)
    {
        this.contractCode = contractCode;
        this.contractType = contractType;
        this.expirationDayId = expirationDayId;
        this.strikePrice = strikePrice;
    }

    public String getContractCode() {
        return contractCode;
    }

    public MarginableInstrumentType getContractType() {
        return contractType;
    }

    public int getExpirationDayId() {
        return expirationDayId;
    }

    public double getStrikePrice() {
        return strikePrice;
    }
}
