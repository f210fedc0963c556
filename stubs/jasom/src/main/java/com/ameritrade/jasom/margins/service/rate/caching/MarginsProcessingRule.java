// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * A rate or amount the margin processing applies, by kind.
 */
public class MarginsProcessingRule {
    public enum MarginsProcessingRuleType {
        CONVERTIBLEBONDREGT, CONVERTIBLEBONDMAINT, CORPORATEREGT, CORPORATEMAINT, MUNICIPALBONDREGT, MUNICIPALBONDMAINT,
        GOVBONDREGT, GOVBONDMAINT, SHORTVSBOXREGT, SHORTVSBOXMAINT, MINIMUMEQUITY, RMAACCTMINEQUITY, EQUITYOPTIONMAX,
        NAKEDOPTIONMINEQUITY, NAKEDINDEXOPTIONMINEQUITY, NARROWBASEDOPTIONMAX, BROADBASEDOPTIONMAX, MAJORFOREXMAINT,
        MINORFOREXMAINT, STOCKMAINT, MMBILLBONDREGT, MMBILLBONDMAINT, MMUTUALFUNDMAINT, IRASPREADMINEQUITY
    }

    private MarginsProcessingRuleType type;
    private double rate = Double.NaN;

    public MarginsProcessingRuleType getType() { return type; }
    public void setType(MarginsProcessingRuleType type) { this.type = type; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
}
