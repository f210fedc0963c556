package com.fenvetro.tos.data.forex.fxmap;

/**
 * The stock indexes of a currency's market center.
 */
public enum MarketCenterIndex {
    SNP_500("S&P 500", "SPX"),
    DOW_30("Dow 30", "$DJI");

    private final String name;
    private final String symbol;

    MarketCenterIndex(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * The name the currency map shows.
     */
    public String getName() {
        return name;
    }

    /**
     * The symbol whose quote the currency map shows.
     */
    public String getSymbol() {
        return symbol;
    }
}
