// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.riskbasedmargin;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The risk-based margin of an account under one volatility assumption: its product groups.
 */
public class RBHGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, ProductGroup> productGroups = new LinkedHashMap<>();

    public ProductGroup getOrCreateProductGroup(String name, double offset, int arraySize) {
        return productGroups.computeIfAbsent(name, n -> new ProductGroup(n, offset, arraySize));
    }

    /**
     * @return the product group of the name, or the default group for null.
     */
    public ProductGroup getProductGroup(String name) {
        return productGroups.get(name == null ? ProductGroup.DEFAULT_NAME : name);
    }

    public Collection<ProductGroup> getProductGroups() {
        return Collections.unmodifiableCollection(productGroups.values());
    }

    /**
     * @return the requirement: the worst loss of every product group, or its minimum if larger.
     */
    public double getRequirement() {
        double requirement = 0;
        for (ProductGroup pg : productGroups.values())
            requirement += Math.max(-pg.getRiskArray().getWorstRisk(), pg.getRiskArray().getMinimum());
        return requirement;
    }
}
