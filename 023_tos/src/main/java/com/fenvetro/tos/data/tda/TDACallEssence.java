/*
 * Pairs a margin-call amount with a severity telling whether it is a current or a potential call.
 */
package com.fenvetro.tos.data.tda;

public class TDACallEssence {

    private final TDACallSeverity severity;
    private final double amount;

    public TDACallEssence(double amount, TDACallSeverity severity) {
        this.severity = severity;
        this.amount = amount;
    }

    public TDACallSeverity getSeverity() {
        return severity;
    }

    public double getAmount() {
        return amount;
    }
}
