// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;

/**
 * How a transaction changes an account: the deltas of equity, requirements and available funds.
 */
public class Effect implements Serializable {
    private static final long serialVersionUID = 1L;

    private double deltaEquity;
    private double deltaMaintenance;
    private double deltaRegT;
    private double deltaAvailableFunds;

    public Effect() {
    }

    public Effect(double deltaEquity, double deltaMaintenance, double deltaRegT, double deltaAvailableFunds) {
        this.deltaEquity = deltaEquity;
        this.deltaMaintenance = deltaMaintenance;
        this.deltaRegT = deltaRegT;
        this.deltaAvailableFunds = deltaAvailableFunds;
    }

    public double getDeltaEquity() { return deltaEquity; }
    public double getDeltaMaintenance() { return deltaMaintenance; }
    public double getDeltaRegT() { return deltaRegT; }
    public double getDeltaAvailableFunds() { return deltaAvailableFunds; }

    /**
     * Adds the other effect's deltas; null adds nothing.
     */
    public void add(Effect other) {
        if (other == null)
            return;
        deltaEquity += other.deltaEquity;
        deltaMaintenance += other.deltaMaintenance;
        deltaRegT += other.deltaRegT;
        deltaAvailableFunds += other.deltaAvailableFunds;
    }

    @Override
    public String toString() {
        return "Effect[equity " + deltaEquity + ", maintenance " + deltaMaintenance + ", RegT " + deltaRegT
            + ", available funds " + deltaAvailableFunds + "]";
    }
}
