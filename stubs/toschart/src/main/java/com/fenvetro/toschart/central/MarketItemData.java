// Stand-in for the chart engine (com.fenvetro.toschart): the data that arrived for one symbol of a
// chart.
package com.fenvetro.toschart.central;

public final class MarketItemData {
    private final String symbolName;
    private final int barCount;

    public MarketItemData(String symbolName, int barCount) {
        this.symbolName = symbolName;
        this.barCount = barCount;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public int getBarCount() {
        return barCount;
    }
}
