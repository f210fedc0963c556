// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.riskbasedmargin;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class groups whose risks offset each other: a class group's gains count against the others'
 * losses times the offset.
 */
public class ProductGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the product group of underlyings without one of their own.
     */
    public static final String DEFAULT_NAME = "DEFAULT";

    private final String name;
    private final double offset;
    private final RiskArray riskArray;
    private final Map<String, ClassGroup> classGroups = new LinkedHashMap<>();

    public ProductGroup(String name, double offset, int arraySize) {
        this.name = name;
        this.offset = offset;
        this.riskArray = new RiskArray(arraySize, 1);
    }

    public String getName() {
        return name;
    }

    public double getOffset() {
        return offset;
    }

    public boolean isDefaultProductGroup() {
        return DEFAULT_NAME.equals(name) || name == null;
    }

    /**
     * @return the class group of the name, created on first use.
     */
    public ClassGroup getOrCreateClassGroup(String className, int arraySize) {
        return classGroups.computeIfAbsent(className, n -> new ClassGroup(n, arraySize));
    }

    public ClassGroup getClassGroup(String className) {
        return classGroups.get(className);
    }

    public Collection<ClassGroup> getClassGroups() {
        return Collections.unmodifiableCollection(classGroups.values());
    }

    /**
     * @return the total of the class groups: each scenario's losses in full and its gains times
     * the offset.
     */
    public RiskArray getRiskArray() {
        return riskArray;
    }

    /**
     * Sums the class groups into the group's array.
     */
    public void total() {
        for (int i = 0; i < riskArray.getArraySize(); i++) {
            double losses = 0;
            double gains = 0;
            for (ClassGroup cg : classGroups.values()) {
                double r = cg.getRiskArray().getRisk(i);
                if (r < 0)
                    losses += r;
                else
                    gains += r;
            }
            riskArray.addRisk(i, losses + gains * offset);
        }
        for (ClassGroup cg : classGroups.values()) {
            riskArray.addEquity(cg.getRiskArray().getEquity());
            riskArray.addMinimum(cg.getRiskArray().getMinimum());
        }
    }
}
