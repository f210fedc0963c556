/*
 * Holds one fund position as an immutable serializable value made of text identifiers, numeric
 * figures and two enum classifications. ExchangeTradedFund writes it field by field through the
 * getters and rebuilds it through the constructor, and EtfHoldingCodec does the same for a keyed
 * text form, so both depend on the constructor's parameter order.
 */
package com.fenvetro.tos.data.etfholding;

import java.io.Serializable;

public class EtfHolding implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances written earlier unreadable through
     * standard Java serialization.
     */
    private static final long serialVersionUID = 510432329609927751L;
    private final String symbol;
    private final String description;
    private final double weighting;
    private final int gicsCode;
    private final double shares;
    private final double avgCost;
    private final double vendorPrice;
    private final double plOpen;
    private final double netLiq;
    private final String location;
    private final InvestmentIndicator investment;
    private final AssetGroup assetGroup;

    /**
     * Stores every argument without checks; symbol, investment and assetGroup may arrive null,
     * because the codec turns the text "null" into a null symbol and the -1 enum ordinal decodes
     * to null.
     */
    public EtfHolding(
        String symbol,
        String description,
        double weighting,
        int gicsCode,
        double shares,
        double avgCost,
        double vendorPrice,
        double plOpen,
        double netLiq,
        String location,
        InvestmentIndicator investment,
        AssetGroup assetGroup)
    {
        this.symbol = symbol;
        this.description = description;
        this.weighting = weighting;
        this.gicsCode = gicsCode;
        this.shares = shares;
        this.avgCost = avgCost;
        this.vendorPrice = vendorPrice;
        this.plOpen = plOpen;
        this.netLiq = netLiq;
        this.location = location;
        this.investment = investment;
        this.assetGroup = assetGroup;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getDescription() {
        return description;
    }

    public double getWeighting() {
        return weighting;
    }

    public int getGicsCode() {
        return gicsCode;
    }

    public double getShares() {
        return shares;
    }

    public double getAvgCost() {
        return avgCost;
    }

    public double getVendorPrice() {
        return vendorPrice;
    }

    public double getPlOpen() {
        return plOpen;
    }

    public double getNetLiq() {
        return netLiq;
    }

    public String getLocation() {
        return location;
    }

    public InvestmentIndicator getInvestment() {
        return investment;
    }

    public AssetGroup getAssetGroup() {
        return assetGroup;
    }
}
