// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.spanmargin;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The combined commodities of a commodity group.
 */
public class CommodityGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, CombinedCommodity> combinedCommodities = new LinkedHashMap<>();

    public CommodityGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public CombinedCommodity getOrCreateCombinedCommodity(String code) {
        return combinedCommodities.computeIfAbsent(code, CombinedCommodity::new);
    }

    public CombinedCommodity getCombinedCommodity(String code) {
        return combinedCommodities.get(code);
    }

    public Collection<CombinedCommodity> getCombinedCommodities() {
        return Collections.unmodifiableCollection(combinedCommodities.values());
    }

    public double getInitialMargin() {
        double margin = 0;
        for (CombinedCommodity cc : combinedCommodities.values())
            margin += cc.getInitialFinalRisk();
        return margin;
    }

    public double getMaintenanceMargin() {
        double margin = 0;
        for (CombinedCommodity cc : combinedCommodities.values())
            margin += cc.getMaintenanceFinalRisk();
        return margin;
    }
}
