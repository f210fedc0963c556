// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * The built-in rules: the Reg T and exchange minimum rates. It has no account, security or
 * futures specific rules.
 */
public class SwitchingRulesCache implements RulesCache {
    @Override
    public ConcentrationDefaults getConcentrationDefaults() {
        return new ConcentrationDefaults();
    }

    @Override
    public SRORule getSRORule(SRORule.SRORuleType type) {
        return null;
    }

    @Override
    public OverrideRule getOverrideRule(String cusip) {
        return null;
    }

    /**
     * Long equity 25%; short equity below $2.50 $2.50 a share, below $5 100%, then $5 a share or
     * 30%, whichever is more; short equity options 20% of the underlying, broad based index
     * options 15%.
     */
    @Override
    public HouseRule getHouseRule(HouseRule.SecurityType type, String id) {
        HouseRule rule = new HouseRule();
        rule.setSecurityType(type);
        switch (type) {
            case LONGEQUITY:
                rule.addPart(HouseRulePart.of(0, Double.MAX_VALUE, false, 0.25));
                return rule;
            case SHORTEQUITY:
                rule.addPart(HouseRulePart.of(0, 2.5, true, 2.5));
                rule.addPart(HouseRulePart.of(2.5, 5, false, 1));
                rule.addPart(HouseRulePart.of(5, 5 / 0.3, true, 5));
                rule.addPart(HouseRulePart.of(5 / 0.3, Double.MAX_VALUE, false, 0.3));
                return rule;
            case SHORTEQUITYOPTION:
            case NARROWINDEXOPTION:
                rule.addPart(HouseRulePart.of(0, Double.MAX_VALUE, false, 0.2));
                return rule;
            case BROADINDEXOPTION:
                rule.addPart(HouseRulePart.of(0, Double.MAX_VALUE, false, 0.15));
                return rule;
            default:
                return null;
        }
    }

    /**
     * Minimum equity $2,000 for margin; stock maintenance 25%; naked options need $5,000 equity.
     */
    @Override
    public MarginsProcessingRule getMarginsProcessingRule(MarginsProcessingRule.MarginsProcessingRuleType type, String id) {
        double rate;
        switch (type) {
            case MINIMUMEQUITY:
                rate = 2000;
                break;
            case NAKEDOPTIONMINEQUITY:
            case NAKEDINDEXOPTIONMINEQUITY:
                rate = 5000;
                break;
            case STOCKMAINT:
                rate = 0.25;
                break;
            default:
                return null;
        }
        MarginsProcessingRule rule = new MarginsProcessingRule();
        rule.setType(type);
        rule.setRate(rate);
        return rule;
    }

    @Override
    public SpecialRule getSpecialRule(SpecialRule.SpecialRuleType type, String id, String cusip) {
        return null;
    }

    @Override
    public PMRule getPMRule(String underlyingSymbol, boolean isUnderlying) {
        return null;
    }

    @Override
    public PMSpecialRule getPMSpecialRule(PMSpecialRule.PMSpecialRuleType pmtype, SpecialRule.SpecialRuleType type, String id, String cusip) {
        return null;
    }

    @Override
    public FuturesRule getFuturesRule(String symbol) {
        return null;
    }

    @Override
    public FuturesSpecialRule getFuturesSpecialRule(FuturesSpecialRule.FuturesSpecialRuleType futuresType,
        SpecialRule.SpecialRuleType type, String id, String symbol)
    {
        return null;
    }
}
