/*
 * Immutable value for one subscription change: record name, symbol, time, and whether the change
 * adds or removes the symbol.
 */
package com.fenvetro.tos.stats.subscriptions;

public class SubscriptionItem {
    private final String recordName;
    private final String symbol;
    private final long time;
    private final boolean isCancellation;

    public SubscriptionItem(String recordName, String symbol, long time, boolean isCancellation) {
        this.recordName = recordName;
        this.symbol = symbol;
        this.time = time;
        this.isCancellation = isCancellation;
    }

    public boolean isCancellation() {
        return isCancellation;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Renders e.g. {Trade AAPL ADD 123}, with REM in place of ADD for a cancellation; the
        // worker builds its own line format and does not call this.
        return '{' + recordName + " " + symbol + " " + (isCancellation ? "REM" : "ADD") + " " + time + '}';
    }
}
