/*
 * Lists three distributed caches, each tied to a fixed string that getName returns and that
 * differs from the constant's own name().
 */
package com.fenvetro.tos.distcache;

public enum TosDistributedCache {
    INITIALIZED_CACHES("InitializedCaches"),
    NGOMS_MARGIN_PROFILE("NgOmsMarginProfile"),
    MARKET_HOURS_DATA("MarketHoursData");

    private final String name;

    TosDistributedCache(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
