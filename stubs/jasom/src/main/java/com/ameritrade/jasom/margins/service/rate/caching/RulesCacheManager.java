// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Holds the rules cache every calculation reads. It starts with the built-in {@link
 * SwitchingRulesCache}.
 */
public final class RulesCacheManager {
    private static final RulesCacheManager INSTANCE = new RulesCacheManager();

    private volatile RulesCache cache = new SwitchingRulesCache();

    private RulesCacheManager() {
    }

    public static RulesCacheManager getInstance() {
        return INSTANCE;
    }

    public RulesCache getCache() {
        return cache;
    }

    public void setCache(RulesCache cache) {
        this.cache = cache;
    }
}
