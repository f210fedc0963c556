// Stand-in for the chart engine (com.fenvetro.toschart): one point of an account's portfolio history.
package com.fenvetro.toschart.portfolio.model;

/**
 * The account's cash, net liquidating value and open profit/loss at one time.
 */
public class PortfolioDataRecord {
    private final double totalCash;
    private final double forexCash;
    private final double netLiq;
    private final double openPl;
    private final double gkOpenPl;

    /**
     * @param openPl   open profit/loss by execution price
     * @param gkOpenPl open profit/loss by cost basis
     */
    public PortfolioDataRecord(double totalCash, double forexCash, double netLiq, double openPl, double gkOpenPl) {
        this.totalCash = totalCash;
        this.forexCash = forexCash;
        this.netLiq = netLiq;
        this.openPl = openPl;
        this.gkOpenPl = gkOpenPl;
    }

    public double getTotalCash() {
        return totalCash;
    }

    public double getForexCash() {
        return forexCash;
    }

    public double getNetLiq() {
        return netLiq;
    }

    public double getOpenPl() {
        return openPl;
    }

    public double getGkOpenPl() {
        return gkOpenPl;
    }
}
