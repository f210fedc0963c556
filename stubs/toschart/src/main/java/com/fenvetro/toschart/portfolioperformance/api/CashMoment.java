// Stand-in for the chart engine (com.fenvetro.toschart): money put into or taken out of the
// account at a moment, which the portfolio performance chart marks.
package com.fenvetro.toschart.portfolioperformance.api;

/**
 * The time in milliseconds and the amount: positive for funding, negative for a withdrawal.
 */
public final class CashMoment {
    private final long time;
    private final double amount;

    public CashMoment(long time, double amount) {
        this.time = time;
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public double getAmount() {
        return amount;
    }
}
