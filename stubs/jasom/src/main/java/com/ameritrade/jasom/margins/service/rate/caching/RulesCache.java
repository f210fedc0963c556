// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Source of the rates the margin calculation applies. Lookups give null where the source has no
 * rule, and the calculation then uses the exchange minimums.
 */
public interface RulesCache {
    ConcentrationDefaults getConcentrationDefaults();

    SRORule getSRORule(SRORule.SRORuleType type);

    OverrideRule getOverrideRule(String cusip);

    HouseRule getHouseRule(HouseRule.SecurityType type, String id);

    MarginsProcessingRule getMarginsProcessingRule(MarginsProcessingRule.MarginsProcessingRuleType type, String id);

    SpecialRule getSpecialRule(SpecialRule.SpecialRuleType type, String id, String cusip);

    PMRule getPMRule(String underlyingSymbol, boolean isUnderlying);

    PMSpecialRule getPMSpecialRule(PMSpecialRule.PMSpecialRuleType pmtype, SpecialRule.SpecialRuleType type, String id, String cusip);

    FuturesRule getFuturesRule(String symbol);

    FuturesSpecialRule getFuturesSpecialRule(FuturesSpecialRule.FuturesSpecialRuleType futuresType,
        SpecialRule.SpecialRuleType type, String id, String symbol);
}
