// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * A self-regulatory organisation's maintenance rate for a kind of security.
 */
public class SRORule {
    public enum SRORuleType {
        SROBONDMUNI, SROBONDCORP, SROBONDGOV
    }

    private final double rate;
    private final SRORuleType type;

    public SRORule(double rate, SRORuleType type) {
        this.rate = rate;
        this.type = type;
    }

    public double getRate() {
        return rate;
    }

    public SRORuleType getType() {
        return type;
    }
}
