/*
 * Immutable record that links an execution id to the bid and ask prices seen at the fill. All
 * values are stored as given, without checks.
 */
package com.fenvetro.tos.data;

public class ForexOrderAuditData {

    private final long executionId;
    private final double bidPriceOnFill;
    private final double askPriceOnFill;

    public ForexOrderAuditData(long executionId, double bidPriceOnFill, double askPriceOnFill) {
        this.executionId = executionId;
        this.bidPriceOnFill = bidPriceOnFill;
        this.askPriceOnFill = askPriceOnFill;
    }

    /**
     * @return the execution id
     */
    public long getExecutionId() {
        return executionId;
    }

    public double getBidPriceOnFill() {
        return bidPriceOnFill;
    }

    public double getAskPriceOnFill() {
        return askPriceOnFill;
    }

}
