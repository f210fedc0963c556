// Stand-in for the chart engine (com.fenvetro.toschart): one point of a position's history.
package com.fenvetro.toschart.portfolio.model;

/**
 * The quantity, average price and open profit/loss of a position at one time.
 */
public class PositionDataRecord {
    private final double quantity;
    private final double avgPrice;
    private final double openPl;
    private final double gkOpenPl;

    /**
     * @param openPl   open profit/loss by execution price
     * @param gkOpenPl open profit/loss by cost basis
     */
    public PositionDataRecord(double quantity, double avgPrice, double openPl, double gkOpenPl) {
        this.quantity = quantity;
        this.avgPrice = avgPrice;
        this.openPl = openPl;
        this.gkOpenPl = gkOpenPl;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getAvgPrice() {
        return avgPrice;
    }

    public double getOpenPl() {
        return openPl;
    }

    public double getGkOpenPl() {
        return gkOpenPl;
    }
}
