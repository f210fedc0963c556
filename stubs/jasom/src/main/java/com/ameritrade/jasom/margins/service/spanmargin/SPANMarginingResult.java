// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.spanmargin;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SPAN margin of an account's futures positions, by commodity group.
 */
public class SPANMarginingResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, CommodityGroup> commodityGroups = new LinkedHashMap<>();

    public CommodityGroup getOrCreateCommodityGroup(String name) {
        return commodityGroups.computeIfAbsent(name == null ? "" : name, CommodityGroup::new);
    }

    public CommodityGroup getCommodityGroup(String name) {
        return commodityGroups.get(name);
    }

    public Collection<CommodityGroup> getCommodityGroups() {
        return Collections.unmodifiableCollection(commodityGroups.values());
    }

    public double getInitialMargin() {
        double margin = 0;
        for (CommodityGroup group : commodityGroups.values())
            margin += group.getInitialMargin();
        return margin;
    }

    public double getMaintenanceMargin() {
        double margin = 0;
        for (CommodityGroup group : commodityGroups.values())
            margin += group.getMaintenanceMargin();
        return margin;
    }
}
